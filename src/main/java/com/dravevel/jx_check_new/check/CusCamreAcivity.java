/*
 * Hosts a full-screen barcode scanner built from the ZXing embedded library's CaptureManager and a
 * DecoratedBarcodeView from a custom layout. onCreate binds the manager to the view, reads the
 * scan settings from the launching intent and starts decoding. Each later lifecycle, state-saving,
 * permission and key callback is passed on to the manager or the view, which keeps the camera in
 * step with the activity.
 */
package com.dravevel.jx_check_new.check;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dravevel.jx_check_new.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CusCamreAcivity extends Activity {
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cus_camera);
        barcodeScannerView = findViewById(R.id.dbv_custom);

        // The CaptureManager drives the camera and decoding for this view and hands the scan
        // result back to the activity that launched this one.
        capture = new CaptureManager(this, barcodeScannerView);
        // Reads the scan options from the launching intent and restores saved state, so it must
        // run before decode().
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the camera preview along with the activity; without this the view stays blank
        // after returning to the scanner.
        capture.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while the activity is not in front.
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The manager gets the camera permission result so it can open the camera once access is
        // granted.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees each key first; only keys it does not consume reach the default
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }


}
