/*
 * Shows a CustomLoading dialog on a bare activity and checks three things: its down_msg text
 * starts as the constructor's message, it follows setText while showing, and closeDialog hides the
 * dialog.
 */
package com.evtatec.project.app59;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomLoadingTest {

    @Test
    public void showsItsMessageUntilClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomLoading loading = new CustomLoading(activity, "加载中");
        loading.showDialog();
        assertTrue(loading.isShowing());
        // The TextView is read from the dialog that is actually showing, so the setText check
        // proves the live view is updated.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.down_msg);
        assertEquals("加载中", message.getText().toString());
        loading.setText("快好了");
        assertEquals("快好了", message.getText().toString());
        loading.closeDialog();
        assertFalse(loading.isShowing());
    }
}
