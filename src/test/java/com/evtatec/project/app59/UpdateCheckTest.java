/*
 * Feeds MainActivity's update check a release document from a temporary file and checks its
 * answer. A higher versionCode than the installed 1 raises a dialog whose positive button opens
 * UpdateActivity on appUrl. The same version gives a toast, and JSON without data gives neither.
 * The system property that names the update URL is set per launch and cleared after each test.
 */
package com.evtatec.project.app59;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private static final String APP_URL = "http://app.shop.example/app.apk";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void forgetRelease() {
        // Cleared so later tests in the same JVM do not read this test's release file.
        System.clearProperty("pgyer.update.url");
    }

    /** Launches the app with the update service answering the given release JSON. */
    private MainActivity launchWithRelease(String json) throws Exception {
        File release = folder.newFile();
        Files.write(release.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // A file: URI, so the check reads the document from disk instead of the network.
        System.setProperty("pgyer.update.url", release.toURI().toString());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String release(int versionCode) {
        // versionCode is sent as a JSON string, e.g. release(2) gives "versionCode":"2";
        // releaseNote becomes the dialog message.
        return "{\"data\":{\"versionCode\":\"" + versionCode + "\",\"releaseNote\":\"修复问题\",\"appUrl\":\"" + APP_URL + "\"}}";
    }

    @Test
    public void newerVersionOffersTheUpdatePage() throws Exception {
        MainActivity activity = launchWithRelease(release(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新提醒", shadowOf(dialog).getTitle().toString());
        assertEquals("修复问题", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click handling goes through the main looper, so it is idled before looking
        // for the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        UpdateActivity page = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        ProgressWebView webView = page.findViewById(R.id.webview);
        assertEquals(APP_URL, shadowOf(webView).getLastLoadedUrl());

        // UpdateActivity passes the download to an ACTION_VIEW intent for the same URL.
        shadowOf(webView).getDownloadListener().onDownloadStart(APP_URL, "", "", "application/vnd.android.package-archive", 10);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(APP_URL), view.getData());
    }

    @Test
    public void sameVersionOrBadAnswerOffersNothing() throws Exception {
        launchWithRelease(release(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("已经是最新版本！", ShadowToast.getTextOfLatestToast());
        // Cleared so the next null check sees only toasts from the second launch.
        ShadowToast.reset();

        launchWithRelease("{\"code\":1}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
