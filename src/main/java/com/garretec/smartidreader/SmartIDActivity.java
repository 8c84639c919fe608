/*
 * Hosts the camera scanning screen and turns its outcome into an activity result. onCreate sets up
 * the layout and hands the camera surface and root layout to the shared scanner. It also applies
 * the hint, back-button text and document frame chosen through SmartIdEngine, and requests camera
 * permission if it is missing, starting the scanner when the grant arrives. Results that pass the
 * checks are serialized and the scanner is paused. When recognition finishes, the activity closes
 * with code 1 if serialization succeeded or -1 otherwise, together with a message extra.
 */
package com.garretec.smartidreader;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import biz.garretec.smartid.swig.RecognitionResult;

public class SmartIDActivity extends AppCompatActivity implements ScanCallback {

    /**
     * Static, so every instance of this activity reuses the same scanner object.
     */
    private static ScanController scanner = new ScanController();
    /**
     * Set only after serialization succeeds; onRecognitionFinished uses it to pick the result
     * code.
     */
    private boolean resultReady = false;
    /**
     * Sent back as the message extra; it is replaced by an exception message or by the camera
     * error when those occur.
     */
    String resultMessage = "Recognition failed";
    /**
     * Static, so a grant seen by an earlier instance stays true until onCreate checks again.
     */
    private static  boolean cameraPermitted;

    /**
     * Always returns a non-null Intent, which lets SmartIDModule tell a failure apart from a close
     * with no data.
     */
    private void finishWithResult(int code) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("message", resultMessage);
        setResult(code, returnIntent);
        finish();
    }
    @Override
    public void restartScanning() {

        // Without camera permission, a restart request is ignored.
        if(cameraPermitted) {
            try {
                // Cleared before resuming, so a result from the previous pass cannot count for the
                // next one.
                resultReady = false;
                scanner.resume();
            } catch (Exception e) {
                resultMessage = e.getMessage();
                finishWithResult(-1);
            }
        }
    }
    @Override
    public void onScanAborted() {

    }

    @Override
    public void onRecognitionResult(RecognitionResult result) {
        // only a terminal result with document type, text and image fields is accepted
        if (result == null
                || !result.IsTerminal()
                || result.GetDocumentType() == null || result.GetDocumentType().isEmpty()
                || result.GetStringFields() == null || result.GetStringFields().empty()
                || result.GetImageFields() == null || result.GetImageFields().empty())
            return;
        try {
            // Stores the JSON in the shared ResultSerializer, where SmartIDModule reads it after
            // the activity returns.
            ResultSerializer.getInstance().serializeResult(result);
            resultReady = true;
        }catch (Exception e){
            resultMessage = e.getMessage();
            resultReady = false;
        }
        // The scanner is paused even when serialization failed, so no further results are taken
        // after the first one that passes the checks.
        scanner.pause();
    }
    @Override
    public void onRecognitionFinished() {
        // 1 is the success code expected by SmartIDModule
        if(resultReady){
            finishWithResult(1);
        }else{
            finishWithResult(-1);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLayout);
        // The scanner receives this activity both as its context and as its ScanCallback.
        scanner.initialize(this, this, (SurfaceView) findViewById(ViewIds.cameraSurface), (ConstraintLayout) findViewById(ViewIds.rootLayout));
        cameraPermitted = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        TextView backButton = findViewById(ViewIds.backButton);
        if(backButton != null) {
            // Texts set through setUpUI take priority; a null value falls back to the bundled
            // string resource.
            if (SmartIdEngine.getInstance().getBackButtonText() != null)
                backButton.setText(SmartIdEngine.getInstance().getBackButtonText());
            else
                backButton.setText(StringIds.defaultBackText);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        TextView hintText = findViewById(ViewIds.hintText);
        if(hintText != null) {
            if (SmartIdEngine.getInstance().getHintText() != null)
                hintText.setText(SmartIdEngine.getInstance().getHintText());
            else
                hintText.setText(StringIds.defaultHintText);
        }
            ImageView passportFrame = (AppCompatImageView) findViewById(ViewIds.passportFrame);
            ImageView idCardFrame = (AppCompatImageView) findViewById(ViewIds.idCardFrame);

            // Any other kind, including null, shows the passport frame; the comparison ignores
            // case.
            if("idcard".equalsIgnoreCase(SmartIdEngine.getInstance().getDocumentKind())){
                passportFrame.setVisibility(View.INVISIBLE);
                idCardFrame.setVisibility(View.VISIBLE);
            }else {
                passportFrame.setVisibility(View.VISIBLE);
                idCardFrame.setVisibility(View.INVISIBLE);
            }

        // Request code 1 must match the case handled in onRequestPermissionsResult.
        if(!cameraPermitted){
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.CAMERA},1);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case 1:
                // Any single granted entry is enough; an empty grantResults array leaves the flag
                // unchanged.
                for(int result:grantResults)
                    if( result== PackageManager.PERMISSION_GRANTED)
                        cameraPermitted = true;
                // Without the camera there is nothing to scan, so the activity closes at once with
                // -1 and an explanatory message.
                if(!cameraPermitted){
                    resultMessage = "Camera is not available";
                    finishWithResult(-1);
                }else
                    scanner.start();
        }
    }
}
