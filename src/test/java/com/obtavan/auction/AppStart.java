/*
 * Launches the main activity as the launcher would, under Robolectric with native graphics, and
 * waits until the home page has filled in from the test server. It then renders the window into a
 * 1080x1920 bitmap, saves it as target/screen.png and prints every visible text on the page.
 */
package com.obtavan.auction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtavan.auction.ui.view.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动命令（mvn -B test -Dtest=AppStart）：像桌面图标那样启动应用，等启动页结束、首页从替身服务器加载完，
 * 把窗口截图存到 target/screen.png，并打印首页显示的内容
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = launchMain().get();
        View root = activity.getWindow().getDecorView();
        // More than 20 non-empty visible texts are taken as the sign that the home data has
        // arrived.
        waitFor("home page", () -> texts(root).size() > 20);
        finishSplash(activity);
        Thread.sleep(1000); // Glide 在后台线程取图

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 2; i++) { // 图片渐显从第一次绘制开始，结束后再画一次
            finishSplash(activity);
            // Exact measure specs and layout give the decor view the bitmap's size, whatever the
            // Robolectric display size is.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            root.draw(new Canvas(bitmap));
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home page shows: " + texts(root));
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Depth-first in child order. A TextView counts only if it and all its ancestors are
        // visible and its text is non-empty. A TextView is never searched as a group.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
