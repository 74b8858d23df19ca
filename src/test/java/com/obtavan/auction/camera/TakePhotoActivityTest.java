/*
 * Tests the photo screen and its CameraView against Robolectric's ShadowCamera. Setup registers
 * back camera 0 with orientation 90 and torch support. open() starts TakePhotoActivity with a
 * "path" extra and fakes the preview surface appearing. One test toggles the torch, shoots, and
 * then hands a real JPEG to the picture callback to check rotation and the saved file. The other
 * checks the path without camera permission. TakePhotoActivity.rotation is static; destroying the
 * activity sets it back to 0.
 */
package com.obtavan.auction.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obtavan.auction.AppTestBase;
import com.obtavan.auction.R;
import com.obtavan.auction.activity.TakePhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 拍照界面：预览、拍照、按方向旋转后存成 JPEG，返回媒体 Uri；没有相机权限时提示并关闭。
 * Robolectric 的相机（ShadowCamera）拍照时交给回调的是空数据，所以真实的 JPEG 由测试按相机驱动的方式交给拍照回调。
 */
public class TakePhotoActivityTest extends AppTestBase {

    /**
     * The file the screen writes and whose Uri it returns.
     */
    private File photo;

    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Camera id 0 is made a back camera mounted at 90 degrees.
        ShadowCamera.addCameraInfo(0, info);
        // 这台相机有手电筒模式
        Camera camera = Camera.open(0);
        // Adds torch to the flash modes; the test later reads the flash mode from parameters of a
        // freshly opened camera.
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH);
        // Released so the activity can open the camera itself.
        camera.release();
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
    }

    @Test
    public void shootSavesRotatedJpegAndReturnsUri() throws Exception {
        // Without this grant the screen toasts and closes, as the second test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<TakePhotoActivity> controller = open();
        TakePhotoActivity activity = controller.get();
        CameraView view = activity.findViewById(R.id.auction_cameraview);
        assertFalse(activity.isFinishing());

        // 手电筒开关
        Camera.Parameters parameters = Camera.open(0).getParameters();
        // Each click flips the flash mode between torch and off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, toggleTorch(view, parameters));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, toggleTorch(view, parameters));

        // 拍照：Robolectric 的相机马上交回空数据，界面照样带着路径的 Uri 返回
        view.findViewById(R.id.auction_take_photo).performClick();
        // Even with empty picture data, the screen finishes with RESULT_OK and a Uri of the given
        // path.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(photo.getPath(), shadowOf(activity).getResultIntent().getData().getPath());

        // 真实相机交回 200x100 的 JPEG，设备横过来（90 度）：存成 100x200 的 JPEG
        TakePhotoActivity.rotation = 90;
        view.pictureCallback.onPictureTaken(jpeg(200, 100), null);
        byte[] saved = java.nio.file.Files.readAllBytes(photo.toPath());
        // 0xFF is the first byte of a JPEG.
        assertEquals((byte) 0xFF, saved[0]);
        Bitmap bitmap = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals(100, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        controller.destroy();
        // Destroying the activity resets the static rotation.
        assertEquals(0, TakePhotoActivity.rotation);
    }

    @Test
    public void noCameraPermissionToastsAndCloses() {
        // No permission was granted here.
        TakePhotoActivity activity = open().get();
        assertEquals("请授权拍摄", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private ActivityController<TakePhotoActivity> open() {
        // Setup alone does not call surfaceCreated, so each callback registered on the fake holder
        // is invoked by hand, which starts the preview.
        ActivityController<TakePhotoActivity> controller = Robolectric.buildActivity(TakePhotoActivity.class,
                new Intent().putExtra("path", photo.getPath())).setup();
        // 预览界面出现：SurfaceView 通知 CameraView
        SurfaceView surface = controller.get().findViewById(R.id.auction_camera_surfaceview);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return controller;
    }

    private static String toggleTorch(CameraView view, Camera.Parameters parameters) {
        // Clicks the light button and reads the mode from parameters.
        view.findViewById(R.id.auction_take_photo_use_light).performClick();
        return parameters.getFlashMode();
    }

    private static byte[] jpeg(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap of the given size, encoded as JPEG at quality 90.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
