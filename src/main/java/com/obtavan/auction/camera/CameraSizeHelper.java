/*
 * Chooses the camera size whose aspect ratio best matches the screen, through a lazily created
 * single instance.
 */
package com.obtavan.auction.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * 相机预览和照片尺寸的选择
 */
public class CameraSizeHelper {

    private static CameraSizeHelper instance;

    public static CameraSizeHelper getInstance() {
        if (instance == null) {
            instance = new CameraSizeHelper();
        }
        return instance;
    }

    /**
     * 选出宽高比最接近w/h的尺寸，比例相同时取高度最接近h的
     *
     * @param sizes 相机支持的尺寸（宽为长边）
     * @param w     屏幕长边
     * @param h     屏幕短边
     */
    public Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        // Example: w=1920 and h=1080 give a target ratio of 1.777. If the sizes are 1280x720 and
        // 1920x1080, both differ by 0; 1280x720 is taken first, then 1920x1080 ties and replaces
        // it because |1080-1080| is less than |720-1080|. An empty list returns null.
        double targetRatio = (double) w / h;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double diff = Math.abs((double) size.width / size.height - targetRatio);
            if (diff < minDiff || (diff == minDiff
                    && Math.abs(size.height - h) < Math.abs(optimalSize.height - h))) {
                optimalSize = size;
                minDiff = diff;
            }
        }
        return optimalSize;
    }
}
