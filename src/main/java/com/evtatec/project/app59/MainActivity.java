/*
 * Hosts a SlidingPaneLayout with a MenuFragment panel and a ContentFragment web panel, and
 * animates both as the pane slides. The back key closes an open menu or goes to the content
 * fragment. mUploadMessage carries image-chooser results back to the WebView. When
 * PushApplication.hasUpdate is set, it registers with PgyUpdateManager and offers UpdateActivity
 * for a newer versionCode.
 */
package com.evtatec.project.app59;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.evtatec.project.push.PushApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private SlidingPaneLayout slidingPaneLayout;
    private MenuFragment menuFragment;
    private ContentFragment contentFragment;
    /**
     * Last slide offset, 0 until the pane first moves; onKeyDown uses it to decide whether back
     * closes the menu.
     */
    private float offset;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private int maxMargin = 0;
    public ValueCallback<Uri> mUploadMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        setContentView(R.layout.slidingpane_main_layout);
        slidingPaneLayout = (SlidingPaneLayout) findViewById(R.id.slidingpanellayout);//滑动面板
        menuFragment = new MenuFragment();
        contentFragment = new ContentFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.slidingpane_menu, menuFragment);
        transaction.replace(R.id.slidingpane_content, contentFragment);
        transaction.commit();

        // The content margin at full open is a tenth of the screen height, for example 192 px on a
        // 1920 px display.
        maxMargin = displayMetrics.heightPixels / 10;

        slidingPaneLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                offset = slideOffset;
                // The margin grows linearly with the offset: at 0.5 on a 1920 px screen it is 96
                // px above and below.
                int margin = (int) (maxMargin * slideOffset);

                FrameLayout.LayoutParams layoutParams = contentFragment.getCurrentViewParams();
                layoutParams.setMargins(0, margin, 0, margin);
                contentFragment.setCurrentViewParams(layoutParams);

                // Menu scale runs from 1 - 2*maxMargin/height, about 0.8 with the tenth margin,
                // when closed up to 1 when fully open. It pivots on the left edge at mid-height
                // while alpha fades in with the offset.
                float scale = 1 - (1 - slideOffset) * maxMargin * 2 / displayMetrics.heightPixels;
                menuFragment.getCurrentView().setScaleX(scale);
                menuFragment.getCurrentView().setScaleY(scale);
                menuFragment.getCurrentView().setPivotX(0);
                menuFragment.getCurrentView().setPivotY(displayMetrics.heightPixels / 2);
                menuFragment.getCurrentView().setAlpha(slideOffset);
            }

            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {

            }
        });
        if(PushApplication.hasUpdate){
        checkUpdate();
        }
    }

    public ContentFragment getContentFragment() {
        return contentFragment;
    }

    public void setContentFragment(ContentFragment contentFragment) {
        this.contentFragment = contentFragment;
    }

    public void setUploadMessage(ValueCallback uploadMessage) {
        mUploadMessage = uploadMessage;
    }

    public SlidingPaneLayout getSlidingPaneLayout(){
        return slidingPaneLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1, the chooser started by ContentFragment's chrome client, is handled.
        // A cancel or an empty result sends null so the page's upload still completes. The
        // callback is then cleared so it fires once.
        if (requestCode == 1 && mUploadMessage != null) {
            Uri mUri = null;
            if (intent != null && resultCode == RESULT_OK) {
                mUri = intent.getData();
            } else {
                mUri = null;
            }
            mUploadMessage.onReceiveValue(mUri);
            mUploadMessage = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is consumed on ACTION_DOWN: with the pane fully closed ContentFragment decides,
        // otherwise the pane closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (offset == 0) contentFragment.onKeyDown(keyCode, event);
            else {
                slidingPaneLayout.closePane();
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    public void toMenu(View view) {
        if (slidingPaneLayout.isOpen()) {
            slidingPaneLayout.closePane();
        } else {
            slidingPaneLayout.openPane();
        }
    }

    public void onRefresh(View view) {

    }

    private void checkUpdate() {
        PgyUpdateManager.register(this, PushApplication.pgyIdString,
                new UpdateManagerListener() {
                    @Override
                    public void onUpdateAvailable(String result) {
                        Log.e("", "result is -------------" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            jsonObject = jsonObject.getJSONObject("data");
                            // versionCode arrives as a string under "data"; only a strictly higher
                            // value than PushApplication.versionCode offers the download, while
                            // equal or lower shows a toast. Malformed JSON is printed and ignored.
                            if ((Integer.valueOf(jsonObject.getString("versionCode"))) > PushApplication.versionCode) {
                                showDownloadDialog(jsonObject.getString("releaseNote"),
                                        jsonObject.getString("appUrl"));
                            } else {
                                Toast.makeText(MainActivity.this, "已经是最新版本！",
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onNoUpdateAvailable() {
                    }
                });
    }

    /**
     * Accepting opens UpdateActivity with the download URL; declining only closes the dialog.
     */
    private void showDownloadDialog(String msg, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("更新提醒");
        builder.setMessage(msg);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra(UpdateActivity.URL, url);
                intent.setClass(MainActivity.this, UpdateActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }
}
