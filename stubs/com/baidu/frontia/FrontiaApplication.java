/*
 * Stand-in for the push SDK's Application base class, which no package registry serves.
 * A plain Application: the push service itself is not rebuilt here.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
