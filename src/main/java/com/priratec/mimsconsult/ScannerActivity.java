/*
 * Runs a camera barcode scanner that decodes preview frames with ZBar, checks the first decoded
 * symbol against a URL pattern, and opens a matching URL in ScannerResultActivity. initViews
 * builds the camera, scanner, preview and overlay. It runs from onCreate, from onActivityResult
 * for request code 1, and from onResume once onPause has released the camera. The scanning flag is
 * shared by the preview callback, the autofocus loop and the lifecycle methods, and decides
 * whether autofocus keeps re-arming. A rejected scan restarts the preview at once and turns the
 * overlay red, while a valid one stops the preview and starts the result screen.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.PropKey;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScannerActivity extends AbstractActivity {
    Camera camera;
    private CameraPreview preview;
    private Button scanButton;

    ImageScanner scanner;
    DrawView overlay;

    Handler handler;

    TextView statusText;

    boolean validUrl = false;
    boolean showingInvalid = false;

    /**
     * Each frame's raw bytes are wrapped as a "Y800" grayscale image, sized from the current
     * preview size, and passed to the scanner. A nonzero return means at least one symbol was
     * decoded.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            Camera.Size size = cam.getParameters().getPreviewSize();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);

            if (result != 0) {
                // Detaching the callback and stopping the preview first keeps further frames from
                // being scanned while this result is handled.
                scanning = false;

                camera.setPreviewCallback(null);
                camera.stopPreview();

                SymbolSet syms = scanner.getResults();

                // url stays empty unless the symbol text matches, so the tracking call below
                // reports an empty string for non-URL scans.
                String url = "";

                // only the first decoded symbol is used
                Iterator<Symbol> iterator = syms.iterator();

                if (iterator.hasNext()) {
                    Symbol sym = iterator.next();
                    statusText.setText("barcode result " + sym.getData());
                    FrameLayout cameraOverlayFrame = (FrameLayout) findViewById(R.id.overlayFrame);
                    // Removing and re-adding the overlay moves it to the top of the frame's
                    // children before it turns green.
                    cameraOverlayFrame.removeView(overlay);
                    cameraOverlayFrame.addView(overlay);
                    overlay.setColor(0xFF00FF00);

                    try {
                        Pattern urlPattern = Pattern.compile("((https?|ftp)\\:\\/\\/([\\w-]+\\.)?([\\w-])+\\.(\\w)+\\/?[\\w\\?\\.\\=\\&\\-\\#\\+\\/]+)");

                        Matcher m = urlPattern.matcher(sym.getData());

                        if (m.lookingAt()) {
                            validUrl = true;
                            url = sym.getData();
                        } else {
                            validUrl = false;
                        }

                    } catch (Exception e) {
                        // Any exception while compiling or matching counts as an invalid URL.
                        validUrl = false;
                        new StringBuilder("Error:").append(e.getMessage());
                    }
                }

                // Every decoded scan is tracked, whether or not it held a URL.
                localeHelper.trackProperty(getApplication(), "QR", "QR Scanner Scan", url, PropKey.PROP_16, 1);

                if (validUrl) {
                    Intent i = new Intent(getApplicationContext(), ScannerResultActivity.class);
                    i.putExtra("data", url);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 1 is the value onActivityResult checks to rebuild the scanner
                    // when the user returns.
                    startActivityForResult(i, 1);
                } else {

                    // A rejected symbol resumes scanning at once with the same frame callback and
                    // autofocus loop, and the red overlay and toast mark the rejection.
                    camera.setPreviewCallback(previewCallback);
                    camera.startPreview();
                    scanning = true;
                    camera.autoFocus(autoFocusCallback);
                    overlay.setColor(0xFFFF0000);

                    Toast.makeText(ScannerActivity.this, "Not Valid URL", Toast.LENGTH_SHORT).show();
                }

            }
        }
    };

    /**
     * Re-arms autofocus only while scanning, so the loop with autoFocusCallback ends once a scan
     * is accepted or the activity pauses.
     */
    Runnable autoFocusRunnable = new Runnable() {
        public void run() {
            if (scanning) {
                camera.autoFocus(autoFocusCallback);
            }
        }
    };

    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // schedule camera to auto focus again in 1 second
            handler.postDelayed(autoFocusRunnable, 1000);
        }
    };

    boolean scanning = true;

    static {
        // Loads the native iconv library once, when the class is first loaded, before any instance
        // creates a scanner.
        System.loadLibrary("iconv");
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    private static Camera openCamera () {
        Camera c = null;

        try {
            c = Camera.open(); //attempt to get a Camera instance
        } catch (Exception e) {

        }

        return c; //returns null if camera is unavailable
    }

    private void initViews() {
        setContentView(R.layout.activity_scanner);

        // Fixes the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        handler = new Handler();

        camera = openCamera();

        scanner = new ImageScanner();
        // Density 3 on both axes makes the scanner read every third column and row of each frame,
        // which trades thoroughness for speed.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        preview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
        FrameLayout cameraPreview = (FrameLayout) findViewById(R.id.cameraPreview);
        cameraPreview.addView(preview);

        statusText = (TextView) findViewById(R.id.scanText);

        scanButton = (Button) findViewById(R.id.ScanButton);
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only while showingInvalid is set. It then clears the flag and restarts the
                // preview, frame callback and autofocus, in the same order used after a rejected
                // scan.
                if (showingInvalid) {
                    showingInvalid = false;
                    statusText.setText("Scanning...");
                    camera.setPreviewCallback(previewCallback);
                    camera.startPreview();
                    scanning = true;
                    camera.autoFocus(autoFocusCallback);
                }
            }
        });

        FrameLayout cameraOverlayFrame = (FrameLayout) findViewById(R.id.overlayFrame);
        // The overlay starts red and only turns green when a symbol is decoded.
        overlay = new DrawView(this, this, 0xFFFF0000);

        cameraOverlayFrame.addView(overlay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the result screen, onPause has already released the camera, so
        // everything is rebuilt here. The camera is then non-null when onResume runs.
        if (requestCode == 1) {
            initViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause released the camera; rebuild it unless onActivityResult already did.
        if (camera == null) {
            initViews();
            scanning = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (camera != null) {
            // Clearing scanning stops autofocus from re-arming. The frame callback is detached
            // before release so no frame reaches a released camera, and the null camera tells
            // onResume to rebuild.
            scanning = false;

            camera.setPreviewCallback(null);

            // Release the Camera object for use by other applications
            camera.release();
            camera = null;
            preview.getHolder().removeCallback(preview);
        }
    }

}
