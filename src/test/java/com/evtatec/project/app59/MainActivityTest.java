/*
 * Exercises MainActivity and its ContentFragment under Robolectric. Each test starts from a fresh
 * launch, then drives buttons, the back key and the WebView's clients directly. It checks what the
 * shadow WebView loaded, the left button's tag and icon, dialogs, toasts and started intents. The
 * left button's tag is "0" with the menu icon and "1" with the back icon, as
 * leftButtonGoesBackWithRememberedTitle shows. Sliding-pane checks need frames drawn, so they
 * advance the looper and draw the window in steps.
 */
package com.evtatec.project.app59;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evtatec.project.push.PushApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The home page a plain launch loads; also written back into ContentFragment's URL1 after the
     * test that can change it.
     */
    private static final String HOME = "http://app.shop.example/";

    private MainActivity activity;
    private ProgressWebView webView;
    private View leftMenu;

    @Before
    public void launch() {
        activity = launch(null);
        webView = activity.getContentFragment().getWebView();
        leftMenu = activity.findViewById(R.id.left_menu);
    }

    /**
     * A null url sends no extra at all, which differs from an empty string extra; idling the main
     * looper lets posted startup work finish before the test looks.
     */
    private static MainActivity launch(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (url != null) intent.putExtra("url", url);
        MainActivity started = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** Lets the device draw frames, which moves the sliding pane. */
    private void frames() {
        // 40 steps of 16 ms move the looper clock by 640 ms, and the whole window is drawn to an
        // offscreen 320x470 canvas after each step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private void pressBack() {
        // Calls onKeyDown directly, so only the activity's own back handling runs, with no
        // dispatch through views.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(webView).getWebChromeClient();
    }

    private int leftIcon() {
        // The drawable resource the left button's background was built from, which tells btn_menu
        // from btn_back.
        return shadowOf(leftMenu.getBackground()).getCreatedFromResId();
    }

    private static AlertDialog exitDialog() {
        // Asserts the newest alert dialog is showing the exit message and returns it so the caller
        // can press its buttons.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void launchLoadsHomePageWithTitleAndTabBar() {
        assertTrue(activity.getApplication() instanceof PushApplication);
        // The release check in UpdateCheckTest compares offered versions against this 1.
        assertEquals(1, PushApplication.versionCode);
        assertEquals(HOME, loaded());
        assertEquals("0", leftMenu.getTag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.merchant_title).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_layout).getVisibility());
    }

    @Test
    public void urlExtraBecomesHomePageOnlyWhenWeb() throws Exception {
        Field home = ContentFragment.class.getDeclaredField("URL1");
        home.setAccessible(true);
        try {
            // Neither an empty extra nor a tel: address replaces the home page.
            for (String ignored : new String[] {"", "tel:10086"}) {
                MainActivity other = launch(ignored);
                assertEquals(HOME, shadowOf(other.getContentFragment().getWebView()).getLastLoadedUrl());
            }
            String page = "https://m.shop.example/item?id=7";
            MainActivity other = launch(page);
            assertEquals(page, shadowOf(other.getContentFragment().getWebView()).getLastLoadedUrl());
            // A page passed at launch counts as home: the left button keeps tag "0".
            assertEquals("0", other.findViewById(R.id.left_menu).getTag());
        } finally {
            // URL1 is static and outlives this test, so it is reset to HOME whatever the launches
            // did to it.
            home.set(null, HOME);
        }
    }

    @Test
    public void sideMenuOpensSlidesAndCloses() {
        // The first child of the menu pane, whose alpha follows the slide from 0 closed to 1 open.
        View menu = ((ViewGroup) activity.findViewById(R.id.slidingpane_menu)).getChildAt(0);
        leftMenu.performClick();
        frames();
        assertTrue(activity.getSlidingPaneLayout().isOpen());
        // Opening the pane gives the content view a top margin of 47, and closing it sets the
        // margin back to 0.
        assertEquals(47, activity.getContentFragment().getCurrentViewParams().topMargin);
        assertEquals(1f, menu.getAlpha(), 0.01f);

        pressBack();
        frames();
        assertFalse(activity.getSlidingPaneLayout().isOpen());
        assertEquals(0, activity.getContentFragment().getCurrentViewParams().topMargin);
        assertEquals(0f, menu.getAlpha(), 0.01f);

        leftMenu.performClick();
        frames();
        // A menu item clicked while the pane is open also closes it.
        activity.findViewById(R.id.bt4).performClick();
        frames();
        assertFalse(activity.getSlidingPaneLayout().isOpen());
    }

    @Test
    public void menuItemsLoadTheirPages() {
        int[] buttons = {R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt7, R.id.bt8, R.id.bottom_01, R.id.bottom_02};
        String[] pages = {"jiu", "shijiu", "ask/", "zhi", "ju", "brand", "user", "gift"};
        // buttons[i] pairs with pages[i]; every item loads a page under a host other than HOME and
        // switches the left button to tag "1".
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals("http://app.huigou.example/" + pages[i], loaded());
            assertEquals("1", leftMenu.getTag());
        }
    }

    @Test
    public void clearCacheDeletesWebViewDatabases() throws Exception {
        // Creates an empty webview.db in the app's database folder; the clear-cache button removes
        // it synchronously.
        File db = activity.getDatabasePath("webview.db");
        db.getParentFile().mkdirs();
        assertTrue(db.createNewFile());

        activity.findViewById(R.id.bottom_03).performClick();
        assertFalse(db.exists());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("缓存清理中...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.down_msg)).getText().toString());

        // The loading dialog stays up until 3 seconds of looper time pass, then closes and a toast
        // with the expected text appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("缓存清理成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabBarAndRefreshLoadTheirPages() {
        int[] tabs = {R.id.product, R.id.guangbo, R.id.gouwuche, R.id.mytaobao, R.id.sy, R.id.refresh};
        // Paths are relative to HOME: sy loads HOME itself and refresh loads the user/ page.
        String[] pages = {"jiu/index.html", "shijiu", "brand", "zhi", "", "user/"};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertEquals(HOME + pages[i], loaded());
        }
    }

    @Test
    public void leftButtonGoesBackWithRememberedTitle() {
        // The title received on the home page is the one going back must restore later.
        chrome().onReceivedTitle(webView, "首页标题");
        activity.findViewById(R.id.product).performClick();
        chrome().onReceivedTitle(webView, "九块九");
        TextView title = activity.findViewById(R.id.content_title);
        assertEquals("九块九", title.getText().toString());
        assertEquals("1", leftMenu.getTag());
        assertEquals(R.drawable.btn_back, leftIcon());

        // Two history entries make canGoBack true in the shadow WebView, so the left button goes
        // back instead of asking to exit.
        shadowOf(webView).pushEntryToHistory(HOME);
        shadowOf(webView).pushEntryToHistory(HOME + "jiu/index.html");
        leftMenu.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals("首页标题", title.getText().toString());
        assertEquals("0", leftMenu.getTag());
        assertEquals(R.drawable.btn_menu, leftIcon());

        // no history left: the exit dialog
        activity.findViewById(R.id.guangbo).performClick();
        leftMenu.performClick();
        exitDialog();
    }

    @Test
    public void linksInsideTheContent() {
        // Ordinary web links load in the same WebView and switch to tag "1".
        client().shouldOverrideUrlLoading(webView, "https://m.shop.example/list");
        assertEquals("https://m.shop.example/list", loaded());
        assertEquals("1", leftMenu.getTag());

        // Links on this one host open SecondActivity with the address in TURNURL instead of
        // loading here.
        client().shouldOverrideUrlLoading(webView, "http://s.click.taobao.com/t?e=1");
        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), second.getComponent().getClassName());
        assertEquals("http://s.click.taobao.com/t?e=1", second.getStringExtra(SecondActivity.TURNURL));

        client().shouldOverrideUrlLoading(webView, "taobaotravel://x");
        client().shouldOverrideUrlLoading(webView, "suning://x");
        // These two schemes are swallowed: no activity is started for them.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // tel: goes to an ACTION_VIEW intent while the current page stays loaded.
        client().shouldOverrideUrlLoading(webView, "tel:10086");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("tel:10086"), view.getData());
        assertEquals("https://m.shop.example/list", loaded());

        // a scheme that no installed app handles leaves the page as it is
        shadowOf(activity.getApplication()).checkActivities(true);
        client().shouldOverrideUrlLoading(webView, "weixin://dl/chat");
        assertEquals("https://m.shop.example/list", loaded());
    }

    @Test
    public void failedPageShowsErrorViewUntilAPageLoads() {
        View error = activity.findViewById(R.id.erroe_show);
        client().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", HOME);
        // The error view appears only once the failed page finishes loading.
        client().onPageFinished(webView, HOME);
        assertEquals(View.VISIBLE, error.getVisibility());
        // A second finish with no new error hides it, so each error shows for one load.
        client().onPageFinished(webView, HOME);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void progressShowsInTheBarAndHidesAtTheEnd() {
        // 100 hides the bar; a value below it, such as 40, shows the bar with that progress.
        chrome().onProgressChanged(webView, 100);
        assertEquals(View.GONE, webView.getProgressbar().getVisibility());
        chrome().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, webView.getProgressbar().getVisibility());
        assertEquals(40, webView.getProgressbar().getProgress());
    }

    @Test
    public void downloadsGoToViewerAndLocationIsAskedFor() {
        // Downloads go to an ACTION_VIEW intent for their URL.
        shadowOf(webView).getDownloadListener().onDownloadStart(HOME + "a.apk", "", "", "application/vnd.android.package-archive", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(HOME + "a.apk"), view.getData());

        Boolean[] allowed = new Boolean[1];
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> allowed[0] = allow;
        int[] answers = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        for (int answer : answers) {
            // Reset each round, so the null check proves the callback waits for the dialog answer.
            allowed[0] = null;
            chrome().onGeolocationPermissionsShowPrompt(HOME, callback);
            assertNull(allowed[0]);
            ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Negative denies location, positive grants it.
            assertEquals(answer == DialogInterface.BUTTON_POSITIVE, allowed[0]);
        }
    }

    @Test
    public void fileUploadHandsThePickedImageToThePage() throws Exception {
        // openFileChooser is not part of WebChromeClient's public API, so it is found by
        // reflection on the concrete client class; getMethod finds it only if it is public there.
        Method chooser = chrome().getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
        chooser.setAccessible(true);
        Uri[] received = new Uri[1];
        ValueCallback<Uri> page = value -> received[0] = value;

        chooser.invoke(chrome(), page, "image/*", "");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent wraps, under EXTRA_INTENT, an ACTION_GET_CONTENT for the accepted
        // type.
        Intent content = pick.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        Uri image = Uri.parse("content://media/external/images/media/5");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, received[0]);

        chooser.invoke(chrome(), page, "image/*", "");
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // received still held the first image, so null here proves a cancel calls back with null.
        assertNull(received[0]);
    }

    @Test
    public void backKeyGoesBackOrAsksToExit() {
        activity.findViewById(R.id.product).performClick();
        shadowOf(webView).pushEntryToHistory(HOME);
        shadowOf(webView).pushEntryToHistory(HOME + "jiu/index.html");
        // With history, back goes back, resets the tag to "0" and shows no dialog.
        pressBack();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals("0", leftMenu.getTag());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        pressBack();
        AlertDialog dialog = exitDialog();
        // Cancelling the exit dialog closes it and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
