/*
 * Stand-in for the update service SDK's listener, which no package registry serves.
 */
package com.pgyersdk.update;

public interface UpdateManagerListener {

	void onUpdateAvailable(String result);

	void onNoUpdateAvailable();
}
