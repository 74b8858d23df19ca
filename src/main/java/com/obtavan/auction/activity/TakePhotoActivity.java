/*
 * Runs a full-screen camera screen that saves a photo to the path given in the "path" extra and
 * returns it to the caller. onCreate hides the title and status bar, starts an orientation
 * listener, reads the real display size and hands path, size and itself as listener to CameraView.
 * When CameraView reports the saved photo, the file becomes a media Uri returned with RESULT_OK.
 * The static rotation field holds the device angle snapped to 0, 90, 180 or 270 and is reset to 0
 * on destroy.
 */
package com.obtavan.auction.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.common.log.AppLogger;
import com.umeng.message.PushAgent;
import com.obtavan.auction.R;
import com.obtavan.auction.camera.CameraView;
import com.obtavan.auction.util.AppUtils;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 自定义相机拍摄界面
 */
public class TakePhotoActivity extends AppCompatActivity implements CameraView.OnPhotoSavedListener {

    private CameraView cameraView;
    private OrientationListener orientationListener;
    private String photoPath;
    private Point screenSize;

    /**
     * Static, so it is shared by all instances and keeps its last value until onDestroy resets it.
     */
    public static int rotation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; the platform throws if it comes
        // after.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_take_photo);
        PushAgent.getInstance(this).onAppStart();

        orientationListener = new OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);
        // Without an orientation sensor the listener stays off and rotation keeps 0.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }

        initCamera();
        startCapture();
    }

    private void initCamera() {
        cameraView = (CameraView) findViewById(R.id.auction_cameraview);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics, reached through reflection, reports the full display size without
        // subtracting system decorations; if the call fails, screenSize stays null and that null
        // goes to CameraView.setup.
        try {
            Class displayClass = Class.forName("android.view.Display");
            Method method = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            screenSize = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCapture() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without a "path" extra photoPath is null and that null is passed to setup.
            photoPath = intent.getStringExtra("path");
            AppLogger.e("path = " + photoPath);
            cameraView.setup(photoPath, screenSize, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera permission is only checked here, not requested; without it a toast shows and
        // the activity closes with the default canceled result.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(TakePhotoActivity.this, "请授权拍摄", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onPhotoSaved(String photoPath) {
        // The caller receives the photo as the result Intent's data Uri, not as a file path.
        Uri uri = AppUtils.fileToMediaUri(TakePhotoActivity.this, new File(photoPath));
        Intent result = new Intent();
        result.setData(uri);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because rotation is static, resetting it here keeps a later instance from starting with
        // this one's last angle.
        rotation = 0;
        cameraView.capturing = false;
        orientationListener.disable();
    }

    private class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Adding 45 before integer division rounds to the nearest multiple of 90, and % 360
            // folds 360 back to 0: 50 gives 95/90=1, so 90; 330 gives 375/90=4, 360, so 0; the
            // unknown value -1 gives 44/90=0, so 0.
            rotation = ((orientation + 45) / 90 * 90 % 360);
        }
    }
}
