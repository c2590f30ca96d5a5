/*
 * Stand-in for the update service SDK, which no package registry serves. register() reads the
 * release JSON from the URL in the system property "pgyer.update.url" (a file: URL, or http on
 * this machine) and hands the text to onUpdateAvailable; with the property unset, or when the
 * read fails, it calls onNoUpdateAvailable. The read is done at once, on the caller's thread.
 */
package com.pgyersdk.update;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PgyUpdateManager {

	public static void register(Activity activity, String appId,
			UpdateManagerListener listener) {
		String url = System.getProperty("pgyer.update.url");
		if (url == null) {
			listener.onNoUpdateAvailable();
			return;
		}
		String release;
		try (InputStream in = new URL(url).openStream()) {
			release = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			listener.onNoUpdateAvailable();
			return;
		}
		listener.onUpdateAvailable(release);
	}
}
