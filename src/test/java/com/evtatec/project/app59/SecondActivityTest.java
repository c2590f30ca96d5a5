/*
 * Opens SecondActivity on a fixed page and checks its title, link handling, back behaviour and
 * share button, plus MainActivity's bt5 share. Every test starts from open(), which passes the
 * page through the TURNURL extra. Title bar buttons are reached by position in the parent of
 * second_title: child 0 finishes the activity and child 2 shares.
 */
package com.evtatec.project.app59;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {

    private static final String PAGE = "https://m.shop.example/item?id=7";

    private SecondActivity activity;
    private ProgressWebView webView;
    private ViewGroup titleBar;

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class)
                .putExtra(SecondActivity.TURNURL, PAGE);
        activity = Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webview_second);
        // The title bar's children are used by index, so the layout order is part of what these
        // tests rely on.
        titleBar = (ViewGroup) activity.findViewById(R.id.second_title).getParent();
    }

    private boolean pressBack() {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Unwraps a share chooser, checks the inner ACTION_SEND is plain text with the expected
     * subject, and returns its text for the caller's own check.
     */
    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("掌上商城", send.getStringExtra(Intent.EXTRA_SUBJECT));
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void opensTheGivenPageWithItsTitle() {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // The page title from the chrome client becomes the title bar text.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "商品详情");
        assertEquals("商品详情", ((TextView) activity.findViewById(R.id.second_title)).getText().toString());
    }

    @Test
    public void linksLoadInPlaceOrGoToOtherApps() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, "http://m.shop.example/cart");
        assertEquals("http://m.shop.example/cart", shadowOf(webView).getLastLoadedUrl());

        // These three schemes are swallowed in SecondActivity: none starts an activity.
        for (String ignored : new String[] {"tmall://page", "taobaotravel://x", "suning://x"}) {
            client.shouldOverrideUrlLoading(webView, ignored);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // This scheme is handed to an ACTION_VIEW intent rather than loaded.
        client.shouldOverrideUrlLoading(webView, "weixin://dl/chat");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("weixin://dl/chat"), view.getData());

        // a scheme that no installed app handles leaves the page as it is
        shadowOf(activity.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(webView, "weixin://dl/chat");
        assertEquals("http://m.shop.example/cart", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backKeyGoesBackOrLeavesAfterARedirect() {
        shadowOf(webView).pushEntryToHistory("http://m.shop.example/list");
        shadowOf(webView).pushEntryToHistory(PAGE);
        // Back with an ordinary previous page goes back, consumes the key and keeps the activity
        // open.
        assertTrue(pressBack());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).pushEntryToHistory("http://s.click.taobao.com/t?e=1");
        shadowOf(webView).pushEntryToHistory(PAGE);
        // When the entry before the current page is the redirect link, back finishes the activity
        // instead: the goBack count stays at 1.
        assertTrue(pressBack());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backButtonFinishes() {
        // Child 0 of the title bar finishes the activity.
        titleBar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bothShareButtonsStartTheShareSheet() {
        titleBar.getChildAt(2).performClick();
        // SecondActivity's share text and MainActivity's both end with the same phrase and
        // address, MainActivity's with an extra path.
        assertTrue(sharedText(shadowOf(activity).getNextStartedActivity()).endsWith("超赞!http://m.huigou.example"));

        // A separate MainActivity is built because its bt5 item is the other share entry.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bt5).performClick();
        assertTrue(sharedText(shadowOf(main).getNextStartedActivity()).endsWith("超赞!http://m.huigou.example/d"));
    }
}
