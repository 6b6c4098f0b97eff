package com.priratec.mimsconsult;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera preview surface of the scanner. Once the surface exists it shows the camera's preview
 * in portrait, hands every preview frame to the frame callback and starts the focus loop.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
			Camera.AutoFocusCallback autoFocusCallback) {
		super(context);
		this.camera = camera;
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null)
				camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null)
			return;
		camera.stopPreview();
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(previewCallback);
		camera.startPreview();
		camera.autoFocus(autoFocusCallback);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
