/*
 * Scans QR codes end to end in Robolectric: a button on MainActivity starts CaptureActivity, a
 * synthetic camera frame carrying the code is fed to it, and its result is delivered back to
 * MainActivity. The test checks that a web address leads to SecondActivity while plain text starts
 * nothing.
 */
package com.evtatec.project.app59;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** Taps scan, shows the camera a QR code of text, and returns what the scanner answered. */
    private static Intent scan(MainActivity main, String text) throws Exception {
        main.findViewById(R.id.bt6).performClick();
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup();
        CaptureActivity capture = controller.get();

        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        // The activity is already resumed with an open camera, so firing surfaceCreated by hand is
        // what starts the preview and installs the frame callback.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // camera is private, so reflection reads it to reach the shadow camera.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        assertTrue(shadowOf(camera).isPreviewing());

        // an NV21 frame: the code on the luminance plane, neutral chroma after it
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 size is width*height*3/2: a 640x480 preview needs 460800 bytes, of which the first
        // 307200 are luminance.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark pixels for set modules and white elsewhere; the code is height pixels
                // square at the left, and the x bound keeps columns past its width white instead
                // of reading outside the matrix.
                frame[y * size.width + x] = (byte) (x < code.getWidth() && code.get(x, y) ? 0 : 255);
            }
        }
        // Runs onPreviewFrame synchronously, so the result is already set when the next line runs.
        shadowOf(camera).invokePreviewCallback(frame);

        assertTrue(capture.isFinishing());
        assertEquals(30000, shadowOf(capture).getResultCode());
        controller.pause();
        // Pausing goes through onPause, which releases the camera.
        assertTrue(shadowOf(camera).isReleased());
        Intent result = shadowOf(capture).getResultIntent();
        shadowOf(main).receiveResult(scanIntent, 30000, result);
        return result;
    }

    @Test
    public void scannedWebAddressOpensTheSecondScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://m.shop.example/item?id=9", scan(main, "http://m.shop.example/item?id=9").getStringExtra("Code"));
        Intent second = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), second.getComponent().getClassName());
        assertEquals("http://m.shop.example/item?id=9", second.getStringExtra(SecondActivity.TURNURL));

        assertEquals("just some text", scan(main, "just some text").getStringExtra("Code"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
