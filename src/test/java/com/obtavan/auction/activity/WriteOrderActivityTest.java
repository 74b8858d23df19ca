/*
 * Robolectric tests for the show-order screen. It is opened either from the web bridge's
 * writeOrder call or straight from a "data" extra, gets photos from the album picker and the
 * camera screen, and submits them to the server object inherited from AppTestBase, which records
 * each submission in server.shows. The add, cell and cellText helpers drive the photo grid, and
 * cell lays the RecyclerView out first so view holders exist. AppConfig.openId is static, so it is
 * reset after every test.
 */
package com.obtavan.auction.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtavan.auction.AppTestBase;
import com.obtavan.auction.R;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.jsbridge.WebJsInterface;
import com.obtavan.auction.server.AuctionServer;
import com.obtavan.auction.widget.dialog.SuccessDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 晒单：网页的 writeOrder(json) 打开晒单界面，从相册和相机添加图片，上传到替身服务器
 */
public class WriteOrderActivityTest extends AppTestBase {

    /**
     * The screen shows goodsName, goodsPeriod (with a prefix) and failMsg, and sends showid and
     * goodsId back with the upload.
     */
    private static final String ORDER = "{\"showid\":\"s9\",\"goodsId\":\"g1\",\"goodsName\":\"蓝牙耳机\","
            + "\"goodsPeriod\":\"1024\",\"dealPrice\":\"12.50\",\"dealTime\":\"2024-05-01\",\"failMsg\":\"图片不清晰\"}";
    /**
     * Absolute, so Uri.fromFile gives the screen a full path for the album result and Files.copy
     * can use it as the camera's output.
     */
    private static final File PNG = new File(AuctionServer.DATA_DIR, "goods1.png").getAbsoluteFile();

    private WriteOrderActivity activity;

    @After
    public void logout() {
        // Static login state would otherwise leak into the next test.
        AppConfig.openId = "";
    }

    @Test
    public void pageWriteOrderUploadsPhotosAndShowsSuccess() throws Exception {
        // The submission carries this id as "openid".
        AppConfig.openId = "u1";
        // A plain Activity hosts the bridge. The next intent it starts is fed to buildActivity, so
        // the screen gets exactly what writeOrder produced.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new WebJsInterface(page, new android.webkit.WebView(page)).writeOrder(ORDER);
        activity = Robolectric.buildActivity(WriteOrderActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("蓝牙耳机", text(R.id.auction_write_order_goods_name));
        assertEquals("期号：1024", text(R.id.auction_write_order_period));
        assertEquals("图片不清晰", text(R.id.auction_write_order_fail));
        // With no photos the grid holds only the add cell.
        assertEquals("添加图片", cellText(0));

        // 相册：权限 -> 选图 -> 缩小另存为 jpg
        Intent pick = add(0, 0, 1025);
        // The album path starts the system picker on external images.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PNG)));
        // One photo is added, so the add cell moves to position 1 and its label counts the next
        // slot out of three.
        assertEquals("2/3", cellText(1));

        // 相机：拍照界面把照片存到给它的路径
        Intent camera = add(1, 1, 1026);
        assertEquals(TakePhotoActivity.class.getName(), camera.getComponent().getClassName());
        // The camera screen is expected to write its photo to the "path" it was given, so the test
        // puts the PNG there before returning RESULT_OK with an empty intent.
        Files.copy(PNG.toPath(), new File(camera.getStringExtra("path")).toPath());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals("3/3", cellText(2));

        ((EditText) activity.findViewById(R.id.auction_write_order_content)).setText("很好用");
        // The new submission is appended, so it sits at index before.
        int before = server.shows.size();
        activity.findViewById(R.id.auction_write_order_submit).performClick();
        // Submission is asynchronous; waitFor polls until the success dialog is the latest dialog.
        waitFor("order show", () -> ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        AuctionServer.Show show = server.shows.get(before);
        assertEquals("很好用", show.fields.get("content"));
        assertEquals("s9", show.fields.get("showid"));
        assertEquals("g1", show.fields.get("goodsId"));
        assertEquals("u1", show.fields.get("openid"));
        assertEquals(2, show.photos.size());
        // 0xFF is the first byte of a JPEG, so the camera photo was re-encoded rather than
        // uploaded as PNG.
        assertEquals((byte) 0xFF, show.photos.get(1)[0]);

        // 继续晒单清空表单；服务器拒绝时提示它的消息
        ShadowDialog.getLatestDialog().findViewById(R.id.auction_success_continue).performClick();
        // "Continue" empties both the text and the photo grid.
        assertEquals("", text(R.id.auction_write_order_content));
        assertEquals("添加图片", cellText(0));
        activity.findViewById(R.id.auction_write_order_submit).performClick();
        // Empty content is rejected by the server, and the screen toasts the server's message.
        waitFor("server message", () -> "请填写晒单内容".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 最多三张：满三张时没有添加格，删除后添加格回来，删掉的不上传；没有权限时只提示 */
    @Test
    public void threePhotoLimitAndDelete() throws Exception {
        // Opened directly with the JSON, without logging in.
        activity = Robolectric.buildActivity(WriteOrderActivity.class,
                new Intent().putExtra("data", ORDER)).setup().get();
        // Each pick targets the current add cell, which sits at position i after i photos.
        for (int i = 0; i < 3; i++) {
            shadowOf(activity).receiveResult(add(i, 0, 1025), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(PNG)));
        }
        RecyclerView list = activity.findViewById(R.id.auction_write_order_images);
        // At three photos the add cell is gone, so the count stays at three.
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, cell(i).findViewById(R.id.auction_default_layout).getVisibility());
        }

        // Deleting the middle photo leaves two photos plus an add cell, so there are still three
        // items, with "3/3" at position 2.
        cell(1).findViewById(R.id.auction_delete_image).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("3/3", cellText(2));
        // After a second delete only one photo remains, and the add cell is at position 1.
        cell(0).findViewById(R.id.auction_delete_image).performClick();
        assertEquals("2/3", cellText(1));

        // 拒绝权限只提示
        cell(1).findViewById(R.id.auction_default_layout).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        activity.onRequestPermissionsResult(1026, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("获取相机权限失败", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.auction_write_order_content)).setText("好");
        int before = server.shows.size();
        activity.findViewById(R.id.auction_write_order_submit).performClick();
        waitFor("order show", () -> ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        // Only the photo left in the grid is uploaded; deleted ones are not.
        assertEquals(1, server.shows.get(before).photos.size());
        // "Finish" closes the screen instead of resetting the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.auction_success_finish).performClick();
        assertTrue(activity.isFinishing());

        // 数据有误时关闭
        assertTrue(Robolectric.buildActivity(WriteOrderActivity.class,
                new Intent().putExtra("data", "{bad")).setup().get().isFinishing());
    }

    /** 点添加格，选相册(0)或拍照(1)，系统同意权限，返回界面发出的请求 */
    private Intent add(int position, int which, int request) {
        // Clicks the add cell at position and picks menu item which. The permission result is then
        // delivered directly as granted, using the request code the screen asked with, and the
        // intent the screen then starts is returned.
        cell(position).findViewById(R.id.auction_default_layout).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        activity.onRequestPermissionsResult(request, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return shadowOf(activity).getNextStartedActivity();
    }

    private View cell(int position) {
        RecyclerView list = activity.findViewById(R.id.auction_write_order_images);
        // Runs pending adapter updates. Measuring and laying out at 1080x600 then binds the view
        // holders; without that, findViewHolderForAdapterPosition returns null and the caller
        // fails.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String cellText(int position) {
        View cell = cell(position);
        // Also asserts the cell is an add cell, since only add cells show the default layout.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.auction_default_layout).getVisibility());
        return ((TextView) cell.findViewById(R.id.auction_default_text)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
