/*
 * Checks that readIsFirst is true before anything is stored and reads back false once keepIsFirst
 * has stored false.
 */
package com.evtatec.project.app59;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeeperInfoTest {

    @Test
    public void firstLaunchFlagDefaultsToTrueAndIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric starts each test with empty app storage, which is why the default shows
        // here.
        assertTrue(KeeperInfo.readIsFirst(context));
        KeeperInfo.keepIsFirst(context, false);
        assertFalse(KeeperInfo.readIsFirst(context));
    }
}
