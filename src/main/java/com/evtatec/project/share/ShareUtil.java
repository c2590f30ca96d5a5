/*
 * Builds and shows a one-key share dialog through ShareSDK, using the Context given at
 * construction. The app name from resources fills the notification, title and site name. The given
 * URL is used as the title link, content link and site link, and is also appended to the shared
 * text.
 */
package com.evtatec.project.share;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.evtatec.project.app59.R;

public class ShareUtil {
	private Context context;

	public ShareUtil(Context context) {
		this.context = context;
	}

	/**
	 * The shared text is shareContent followed directly by shareUrl with no separator, so "Read "
	 * and "abc/p" give "Read abc/p".
	 */
	public void showShare(String shareUrl, String shareContent) {
		 // The SDK is initialised on every call, before the dialog is built.
		 ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        // 分享时Notification的图标和文字
         oks.setNotification(R.drawable.icon_notify, context.getString(R.string.app_name));
        // title标题
         oks.setTitle(context.getString(R.string.app_name));
        // titleUrl是标题的网络链接
         oks.setTitleUrl(shareUrl);
        // text是分享文本
         oks.setText(shareContent+shareUrl);
        // imageUrl是图片的网络路径
         oks.setImageUrl("http://pgy-app-icons.qiniudn.com/image/view/app_icons/d71868e25aec3aaa2f03ab7f8bfe911d/120");
         // The same URL is also set as the link of the shared content itself.
         oks.setUrl(shareUrl);
        // site是分享此内容的网站名称
         oks.setSite(context.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
         oks.setSiteUrl(shareUrl);

        // 启动分享GUI
        oks.show(context);
	}

}
