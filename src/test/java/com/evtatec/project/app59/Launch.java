/*
 * Starts MainActivity under Robolectric the way the platform does and prints what the screen shows
 * instead of asserting anything. The output covers the title text, the last URL the content
 * WebView loaded, the words of the side menu and tab bar, and the title and message of an alert
 * dialog if one is showing.
 */
package com.evtatec.project.app59;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as Android does (the manifest's Application, then MainActivity) and prints what
 * the screen shows. Run: mvn -q test -Dtest=Launch [-Durl=...] [-Dpgyer.update.url=file:...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Without the url system property no extra is set, so MainActivity starts with its default
        // page.
        if (System.getProperty("url") != null) intent.putExtra("url", System.getProperty("url"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work the launch posted to the main looper before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        ContentFragment content = activity.getContentFragment();
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.content_title)).getText());
        System.out.println("page: " + shadowOf(content.getWebView()).getLastLoadedUrl());
        System.out.println("menu: " + words(activity.findViewById(R.id.slidingpane_menu)));
        System.out.println("tab bar: " + words(activity.findViewById(R.id.menu_layout)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }

    /**
     * Collects text depth first: a TextView, Buttons included, gives its text plus a space and is
     * not searched further, a ViewGroup gives its children's words in order, anything else gives
     * nothing; a group holding a Button "A" and an ImageView yields "A ".
     */
    private static String words(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) text.append(words(group.getChildAt(i)));
        }
        return text.toString();
    }
}
