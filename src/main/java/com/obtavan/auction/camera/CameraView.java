/*
 * Shows a full-screen preview from the back camera with shutter, back and torch buttons, and saves
 * the rotated photo to a path the caller supplies. The surface callbacks control the camera's
 * lifetime: surfaceCreated opens it and starts the preview through startPreview and
 * configureCamera, and surfaceDestroyed releases it. setup has to run before the surface is
 * created, because configureCamera reads the screen size it stores. A shutter tap calls
 * takePicture, and pictureCallback then decodes, rotates and compresses the image before passing
 * the file path to the listener. The previewing flag links these steps: it gates capture and is
 * cleared on release and after each picture.
 */
package com.obtavan.auction.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.log.AppLogger;
import com.obtavan.auction.R;
import com.obtavan.auction.activity.TakePhotoActivity;
import com.obtavan.auction.util.AppUtils;
import com.obtavan.auction.util.BitmapHelper;

import java.io.IOException;
import java.util.List;

/**
 * 相机拍照的控制
 */

public class CameraView extends RelativeLayout implements SurfaceHolder.Callback {

    /**
     * Cast to Activity to finish the page and to read the window's display rotation, so this view
     * must be created with an Activity context.
     */
    private Context context;
    private SurfaceHolder surfaceHolder;
    /**
     * Holds a copy of the camera parameters, re-read after each preview start; the torch methods
     * edit this copy and write it back, and they do nothing while it is still null before the
     * first configure.
     */
    private Camera.Parameters cameraParameters;
    private Camera camera;
    /**
     * Set to true only in configureCamera once startPreview has run; cleared by releaseCamera and
     * by pictureCallback, because taking a picture stops the preview.
     */
    private boolean previewing =false;
    /**
     * Set by the first shutter tap so that further taps are ignored while takePicture is running.
     */
    public boolean capturing = false;

    private String filePath;
    /**
     * Taken from setup and used only to choose the preview and picture sizes; configureCamera
     * dereferences it, so it must be set before the surface appears.
     */
    private Point screenSize;

    private ImageView takePhotoButton;
    private ImageView returnButton;
    private ImageView lightButton;

    private OnPhotoSavedListener photoListener;
    private SurfaceView surfaceView;

    /**
     * The torch state the user chose; it is not reset when the camera is released, which lets
     * configureCamera restore it.
     */
    private boolean flashOn = false;

    public CameraView (Context context) {
        this (context, null);
    }

    public CameraView (Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    public CameraView (Context context, AttributeSet attrs, int defStyleAttr) {
        super (context, attrs, defStyleAttr);
        this.context = context;
        initViews ();
        initListeners ();
    }

    private void initViews () {
        LayoutInflater.from (context).inflate (R.layout.auction_camera_view, this);
        surfaceView = (SurfaceView) findViewById (R.id.auction_camera_surfaceview);
        takePhotoButton = (ImageView) findViewById (R.id.auction_take_photo);
        returnButton = (ImageView) findViewById (R.id.auction_take_photo_return);
        lightButton = (ImageView) findViewById (R.id.auction_take_photo_use_light);
        // The starting icon matches flashOn being false; the click listener swaps the two icons
        // every time flashOn flips.
        lightButton.setBackgroundResource (R.mipmap.auction_take_photo_use_light_on);
        // The surface is sized to the full screen regardless of the preview size chosen later, so
        // the preview is stretched if the two aspect ratios differ.
        Point point = AppUtils.getScreenSize ();
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams ();
        params.width = point.x;
        params.height = point.y;
        surfaceView.setLayoutParams (params);

        surfaceHolder = surfaceView.getHolder ();
        surfaceHolder.setFormat (PixelFormat.TRANSPARENT);
        // Needed only on very old Android versions; newer ones set this type automatically.
        surfaceHolder.setType (SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering the callback is what eventually opens the camera, because surfaceCreated
        // calls openCamera.
        surfaceHolder.addCallback (this);
    }

    private void initListeners () {
        takePhotoButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Guards against double taps. A tap before the preview runs takes nothing and leaves
                // capturing false.
                if (!capturing && previewing && camera != null) {
                    capturing = true;
                    camera.takePicture (shutterCallback, null, pictureCallback);
                }
            }
        });

        returnButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                ((Activity) context).finish ();
            }
        });

        lightButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                // flashOn flips even when the camera is closed or has no torch, since the torch
                // methods return silently in those cases.
                if (!flashOn) {
                    turnOnTorch ();
                    flashOn = true;
                    lightButton.setBackgroundResource (R.mipmap.auction_take_photo_use_light_off);
                }
                else {
                    turnOffTorch ();
                    flashOn = false;
                    lightButton.setBackgroundResource (R.mipmap.auction_take_photo_use_light_on);
                }
            }
        });
    }

    /**
     * Call this before the surface is created: configureCamera reads screenSize, and
     * pictureCallback passes filePath both to compressBitmap and to the listener.
     */
    public void setup (String filePath,
                                Point screenSize,
                                OnPhotoSavedListener photoListener) {
        this.filePath = filePath;
        this.screenSize = screenSize;
        this.photoListener = photoListener;
    }

    @SuppressLint ("NewApi")
    private void turnOnTorch() {
        if (camera == null ) return;
        if (cameraParameters == null) return;
        // A null list means the camera reports no flash modes, so the torch is left unchanged.
        final List<String> flashModes = cameraParameters.getSupportedFlashModes();
        if (flashModes == null) return;
        else {
            final String flashMode = cameraParameters.getFlashMode();
            // Parameters are written only when the torch is not already on and the camera lists
            // torch mode.
            if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode) && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParameters);
            }
        }
    }

    @SuppressLint ("NewApi")
    private void turnOffTorch() {
        if (camera == null) return;
        if (cameraParameters == null) return;
        final List<String> flashModes = cameraParameters.getSupportedFlashModes();
        if (flashModes == null) return;
        else {
            String flashMode = cameraParameters.getFlashMode();
            // Mirrors turnOnTorch: the write is skipped when the flash is already off or off mode
            // is not listed.
            if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode) && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
            }
        }
    }

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback () {
        @Override
        public void onShutter() {
        }
    };
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback () {
        @Override
        public void onPictureTaken (byte[] data, Camera camera) {
            // If the data is empty or cannot be decoded, saving is skipped, but the listener below
            // is still called with the same path.
            if (data != null && data.length > 0) {
                Bitmap realBitmap = BitmapFactory.decodeByteArray (data, 0, data.length);
                if (realBitmap != null) {
                    AppLogger.e ("newOrientation = " + TakePhotoActivity.rotation);
                    AppLogger.e ("Camera", "Build.MODEL = " + Build.MODEL);
                    // When the model name contains "SM", 90 degrees are added to the activity's
                    // rotation; for example, rotation 90 becomes 180.
                    if (Build.MODEL.contains ("SM")) {
                        realBitmap = BitmapHelper.rotateBitmap(realBitmap, TakePhotoActivity.rotation + 90);
                    }
                    else {
                        realBitmap = BitmapHelper.rotateBitmap (realBitmap, TakePhotoActivity.rotation);
                    }
                    BitmapHelper.compressBitmap (realBitmap, filePath);
                    // The bitmap is recycled after compressBitmap so its pixel memory is freed
                    // right away instead of waiting for garbage collection.
                    if (!realBitmap.isRecycled ()) {
                        realBitmap.recycle ();
                    }
                }
            }

            // takePicture leaves the preview stopped, so the shutter button stays inert until a
            // new preview starts.
            previewing = false;
            if (photoListener != null) {
                photoListener.onPhotoSaved (filePath);
            }
        }
    };

    @Override
    public void surfaceCreated (SurfaceHolder holder) {
        openCamera ();
    }

    @Override
    public void surfaceChanged (SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed (SurfaceHolder surfaceHolder) {
        // Releasing here frees the camera when the surface goes away, and nulling it lets the next
        // surfaceCreated open it again.
        releaseCamera ();
    }

    public void openCamera () {
        // Without permission the page is finished and the camera is not opened.
        if (ActivityCompat.checkSelfPermission (context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            showPermissionDenied ();
            return;
        }

        //如果camera为空，开启相机
        //如果相机不能开启，关闭页面
        if (camera == null) {
            // Camera.open throws a RuntimeException when the camera is busy or cannot be
            // connected; that case is handled like a denied permission.
            try {
                camera = Camera.open ();
            } catch (RuntimeException e) {
                e.printStackTrace ();
                showPermissionDenied ();
                return;
            }
            // Camera.open returns null when the device has no back-facing camera.
            if (camera == null) {
                showPermissionDenied ();
            }
            else {
                startPreview (surfaceHolder);
            }
        }
    }

    private void showPermissionDenied () {
        Toast.makeText (context, "请授权拍摄", Toast.LENGTH_SHORT).show ();
        ((Activity) context).finish ();
    }

    public void startPreview (SurfaceHolder holder) {
        // While a preview is running, this only stops it and returns; it does not start a new one.
        if (previewing) {
            camera.stopPreview ();
            return;
        }
        if (camera != null) {
            try {
                // The display must be bound before configureCamera calls startPreview; an
                // IOException here leaves the preview stopped and previewing false.
                camera.setPreviewDisplay (holder);
                configureCamera ();
            } catch (IOException e) {
                e.printStackTrace ();
            }
        }
    }

    public void releaseCamera () {
        if (camera != null) {
            // The order is: clear callbacks, stop the preview, then release; a released Camera
            // cannot be used again, so the field is set to null.
            camera.setPreviewCallback (null);
            camera.stopPreview ();
            previewing = false;
            camera.release ();
            camera = null;
        }
    }

    private void configureCamera () {
        if (camera != null) {
            cameraParameters = camera.getParameters ();

            //照片格式为jpeg
            cameraParameters.setPictureFormat (PixelFormat.JPEG);

            //计算预览尺寸与照片尺寸
            Camera.Size previewSize = CameraSizeHelper.getInstance ().getOptimalSize(cameraParameters.getSupportedPreviewSizes(), screenSize.y, screenSize.x);
            // The screen's y is passed before its x: for a 1080x1920 portrait screen the helper
            // receives 1920 and 1080, which matches the landscape orientation of camera sizes.
            Camera.Size pictureSize = CameraSizeHelper.getInstance ().getOptimalSize(cameraParameters.getSupportedPictureSizes(), screenSize.y, screenSize.x);
            AppLogger.e ("previewSize = " + previewSize.width + "  previewSize = " + previewSize.height);
            AppLogger.e ("pictureSize = " + pictureSize.width + "  pictureSize = " + pictureSize.height);

            AppLogger.e ("realWidth = " + screenSize.x + "  realHeight = " + screenSize.y);

            // 根据选出的PreviewSize来设置预览分辨率
            cameraParameters.setPreviewSize (previewSize.width, previewSize.height);

            // 根据选出的PictureSize来设置照片尺寸
            cameraParameters.setPictureSize (pictureSize.width, pictureSize.height);

            // Setting the rotation here means the picture rotation goes out in the same
            // setParameters call as the sizes.
            setCameraRotation ();

            // Continuous video focus is used only when listed; otherwise the camera keeps its
            // default focus mode.
            if (cameraParameters.getSupportedFocusModes ().
                    contains (Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                cameraParameters.setFocusMode (Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            //设置相机参数
            camera.setParameters (cameraParameters);
            camera.startPreview ();
            previewing = true;
            // Parameters are read back after the preview starts, so later torch changes begin from
            // the values the camera actually accepted.
            cameraParameters = camera.getParameters ();
            // A reopened camera starts with the flash off; turn the torch back on if it was on.
            if (flashOn) {
                turnOnTorch ();
            }
        }
    }

    private void setCameraRotation () {
        int degrees = 0;
        int rotation = ((Activity)context).getWindowManager ().getDefaultDisplay ().getRotation ();
        // Converts the display rotation constant to degrees; for example, a display at ROTATION_90
        // gives 90.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo ();
        Camera.getCameraInfo (Camera.CameraInfo.CAMERA_FACING_BACK, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: sensor orientation 270 with degrees 0 gives 270, and the mirror step
            // then gives (360 - 270) % 360 = 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Back example: orientation 90 with display degrees 0 gives (90 - 0 + 360) % 360 = 90;
            // with degrees 90 it gives 0.
            result = (info.orientation - degrees + 360) % 360;
        }

        AppLogger.e ("result = " + result);

        // One angle sets both the saved picture's rotation and the on-screen preview orientation.
        cameraParameters.setRotation (result);
        camera.setDisplayOrientation (result);
    }

    /**
     * Called once per completed picture from pictureCallback, with the path given to setup.
     */
    public interface OnPhotoSavedListener {
        void onPhotoSaved (String filePath);
    }
}
