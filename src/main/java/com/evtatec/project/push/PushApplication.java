/*
 * Extends the Frontia application base so its setup runs when the process starts, then reads the
 * installed package's version code into a static field. The other public static fields hold
 * app-wide settings and feature flags that any class can read or change, acting as shared mutable
 * state.
 */
package com.evtatec.project.push;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.frontia.FrontiaApplication;

public class PushApplication extends FrontiaApplication{
	public static int versionCode;
	public static String APPID="YOUR_PUSH_API_KEY";
	public static String USERID="";
	public static String CHANNELId="";
	public static String MERCHANTID="121";
	public static String TELPHONE="";
	public static String pgyIdString="YOUR_PGY_APP_ID";
	public static boolean hasTitle=true;
	public static boolean hasBar=true;
	public static boolean hasLeft=true;
	public static int splash_num=0;
	public static boolean hasPush=true;
	public static boolean hasUpdate=true;
	@Override
	public void onCreate() {
		// The base class's own startup runs first, before this class adds its version lookup.
		super.onCreate();
		try {
			PackageManager pm=getPackageManager();
			PackageInfo pinfo=pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			// If the lookup throws, the catch below leaves versionCode unassigned, so it keeps the
			// int default of 0.
			versionCode=pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
