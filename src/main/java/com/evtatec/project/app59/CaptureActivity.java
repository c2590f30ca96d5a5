/*
 * Shows the camera preview on the capture_preview surface and tries to decode a QR code from every
 * preview frame. The camera is opened in onResume and released in onPause, while the surface
 * callbacks keep hasSurface current. Whichever of the open camera and the ready surface comes
 * second starts the preview. Each frame goes through ZXing's QRCodeReader, and the first text it
 * decodes is set as the result before the activity finishes.
 */
package com.evtatec.project.app59;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描界面: previews the camera and reads a QR code from its frames. The first code read is
 * returned with result code 30000 and the extra "Code", as MenuFragment expects.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume reads it to know whether the
	 * preview can start at once.
	 */
	private boolean hasSurface;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		if (hasSurface)
			startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The frame callback is removed before release so no frame reaches this activity after
			// the camera is gone; camera is then nulled so a later surfaceCreated does not touch
			// the released object.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// On failure the preview callback is never installed, so no frames are decoded.
			Log.e("", "preview failed", e);
			return;
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	// NV21 frames: the first width*height bytes are the luminance plane
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			String code = reader.decode(
					new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Stops further frames from reaching this method, so only the first decoded code
			// produces a result.
			camera.setPreviewCallback(null);
			Intent intent = new Intent();
			intent.putExtra("Code", code);
			setResult(30000, intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			reader.reset();
		}
	}
}
