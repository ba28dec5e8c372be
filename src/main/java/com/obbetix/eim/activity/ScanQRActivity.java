/*
 * Scans a code with the camera through ZXingScannerView and passes the decoded text to
 * WebAuthLoginActivity as the extra_QR_TEXT extra, then closes with RESULT_OK. The camera runs
 * only between onResume and onPause, and the first handled result ends the activity.
 */
package com.obbetix.eim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanQRActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    private static final String TAG = "ScanQRActivity";
    private ZXingScannerView scannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before startCamera on each resume, so every restart of the camera
        // reports to this activity.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Log.v(TAG, result.getText()); // Prints scan results
        Log.v(TAG, result.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)
        scannerView.resumeCameraPreview(this);
        Intent intent = getIntent();
        intent.putExtra("extra_QR_TEXT", result.getText());
        Intent webLoginIntent = new Intent(getContext(), WebAuthLoginActivity.class);
        webLoginIntent.putExtra("extra_QR_TEXT", result.getText());
        startActivity(webLoginIntent);
        setResult(RESULT_OK);
        finish();
    }
}
