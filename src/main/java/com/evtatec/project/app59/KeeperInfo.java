/*
 * Keeps a first-launch flag in the "user_login_info" SharedPreferences file; readIsFirst gives
 * true until keepIsFirst has stored a value.
 */
package com.evtatec.project.app59;

import android.content.Context;
import android.content.SharedPreferences;

public class KeeperInfo {
    private static final String USERLOGININFO = "user_login_info";
    private static final String ISFIRST="is_first";
    /**
     * Stores the first-launch flag.
     */
    public static void keepIsFirst(Context context, Boolean isFirst) {
        SharedPreferences pref = context.getSharedPreferences(
                USERLOGININFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(ISFIRST, isFirst);
        // commit writes synchronously; its success result is not checked.
        edit.commit();
    }

    /**
     * Reads the first-launch flag; defaults to true.
     */

    public static boolean readIsFirst(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                USERLOGININFO, Context.MODE_APPEND);
        return sharedPreferences.getBoolean(ISFIRST, true);
    }

}
