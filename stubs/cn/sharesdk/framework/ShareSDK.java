/*
 * Stand-in for the share SDK, which no package registry serves. Sharing is handed to
 * Android's own share sheet (see OnekeyShare), so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
