/*
 * Screen for posting an order show of won goods. It shows the goods parsed from the "data" intent
 * extra, collects text and photos, and uploads them as multipart parts. Adding a photo takes
 * several steps: onAddClick records the grid position and offers album or camera,
 * onRequestPermissionsResult starts the picker or TakePhotoActivity once permission is granted,
 * and onActivityResult scales the image, saves it as a jpg and adds it to both photoPaths and the
 * adapter. upload sends photoPaths in the order the photos were added. A successful result lets
 * the user reset the form for another post or close the screen.
 */
package com.obtavan.auction.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.obtavan.auction.R;
import com.obtavan.auction.adapter.WriteOrderAdapter;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.model.DetailModel;
import com.obtavan.auction.model.StateModel;
import com.obtavan.auction.net.AuctionRequestManager;
import com.obtavan.auction.net.ResultCallback;
import com.obtavan.auction.util.BitmapHelper;
import com.obtavan.auction.util.ImageLoadHelper;
import com.obtavan.auction.util.StatusBarUtil;
import com.obtavan.auction.util.StorageDirs;
import com.obtavan.auction.widget.dialog.SuccessDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 晒单界面：显示中奖商品，填写晒单内容，从相册或相机添加最多三张图片后上传
 */
public class WriteOrderActivity extends AppCompatActivity implements WriteOrderAdapter.OnImageActionListener {

    // 上传图片的最大边长
    private static final int MAX_IMAGE_SIDE = 1280;

    private EditText contentEdit;
    private RecyclerView imageList;
    private Button submitButton;

    private WriteOrderAdapter adapter;
    /**
     * Parsed once in onCreate and not null after onCreate returns normally, because a failed parse
     * closes the screen.
     */
    private DetailModel detail;
    // 已添加图片的文件路径
    private ArrayList<String> photoPaths = new ArrayList<>();
    // 正在添加图片的位置
    private int addPosition;
    /**
     * The file TakePhotoActivity is asked to write. It is set just before that activity starts and
     * is read back when request code 2 returns.
     */
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.setTranslucentStatus(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_order);
        PushAgent.getInstance(this).onAppStart();
        StatusBarUtil.addStatusBarPlaceholder(this);

        try {
            // fromJson throws on malformed JSON and returns null for a missing extra; either way
            // detail stays null.
            detail = new Gson().fromJson(getIntent().getStringExtra("data"), DetailModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 数据有误时关闭界面
        if (detail == null) {
            finish();
            return;
        }

        // initViews reads fields of detail, so it must run after the null check.
        initViews();
        resetForm();
    }

    private void initViews() {
        ImageView goodsImage = (ImageView) findViewById(R.id.auction_write_order_goods_img);
        TextView nameText = (TextView) findViewById(R.id.auction_write_order_goods_name);
        TextView periodText = (TextView) findViewById(R.id.auction_write_order_period);
        TextView priceText = (TextView) findViewById(R.id.auction_write_order_price);
        TextView timeText = (TextView) findViewById(R.id.auction_write_order_time);
        TextView failText = (TextView) findViewById(R.id.auction_write_order_fail);
        contentEdit = (EditText) findViewById(R.id.auction_write_order_content);
        imageList = (RecyclerView) findViewById(R.id.auction_write_order_images);
        submitButton = (Button) findViewById(R.id.auction_write_order_submit);

        ImageLoadHelper.getInstance().loadImage(detail.imgUrl, goodsImage, R.mipmap.auction_default_goods);
        nameText.setText(detail.goodsName);
        // The period, price and time are each formatted into a string resource that takes one
        // argument.
        periodText.setText(getString(R.string.auction_write_order_period, detail.goodsPeriod));
        priceText.setText(getString(R.string.auction_write_order_price, detail.dealPrice));
        timeText.setText(getString(R.string.auction_write_order_time, detail.dealTime));
        // 上次晒单未通过的原因
        if (!TextUtils.isEmpty(detail.failMsg)) {
            failText.setText(detail.failMsg);
            failText.setVisibility(View.VISIBLE);
        }

        // Three photos per row.
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        submitButton.setOnClickListener(view -> upload());
    }

    /**
     * 清空内容和图片
     */
    private void resetForm() {
        contentEdit.setText("");
        photoPaths.clear();
        // A fresh adapter returns the grid to its initial state, and photoPaths is cleared in the
        // same step so the upload list and the grid stay in sync.
        adapter = new WriteOrderAdapter(this);
        adapter.setActionListener(this);
        imageList.setAdapter(adapter);
    }

    @Override
    public void onAddClick(int position) {
        // Kept in a field because the position is needed only after the dialog, the permission
        // prompt and the picker have all returned.
        addPosition = position;
        new AlertDialog.Builder(this)
                .setItems(new String[]{getString(R.string.auction_write_order_album),
                        getString(R.string.auction_write_order_camera)}, (dialog, which) -> {
                    // Item 0 is the album, which needs only storage permission; the camera also
                    // needs CAMERA. Request codes 1025 and 1026 tell the two apart in
                    // onRequestPermissionsResult.
                    if (which == 0) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1025);
                    } else {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1026);
                    }
                })
                .show();
    }

    @Override
    public void onDeleteClick(int position, String path) {
        // The grid is updated by position and photoPaths by value, because photoPaths follows the
        // order of adding, not the grid position.
        adapter.removeImage(position);
        photoPaths.remove(path);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1025) {
            // An empty result array means the request was interrupted, and it is treated as a
            // denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "获取相册权限失败", Toast.LENGTH_SHORT).show();
            } else {
                Intent intentPhoto = new Intent(Intent.ACTION_PICK);
                intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 marks an album pick, whose Uri comes back in the result intent's
                // data.
                startActivityForResult(intentPhoto, 1);
            }
        } else if (requestCode == 1026) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "获取相机权限失败", Toast.LENGTH_SHORT).show();
            } else {
                // A timestamped file name in the app storage directory, such as 1000.jpg, passed
                // to TakePhotoActivity in the "path" extra.
                cameraPath = new File(StorageDirs.getDirectory(), System.currentTimeMillis() + ".jpg").getPath();
                Intent intentCamera = new Intent(this, TakePhotoActivity.class);
                intentCamera.putExtra("path", cameraPath);
                // Request code 2 marks a camera shot. Its result carries no Uri, so
                // onActivityResult rebuilds one from cameraPath.
                startActivityForResult(intentCamera, 2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the form unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri = null;
        // An album result with no data, or an unknown request code, leaves uri null, and the
        // method returns.
        if (requestCode == 1 && data != null) {
            uri = data.getData();
        } else if (requestCode == 2) {
            uri = Uri.fromFile(new File(cameraPath));
        }
        if (uri == null) {
            return;
        }
        try {
            // 缩小后另存为jpg，列表显示和上传都用这个文件
            Bitmap bitmap = decodeBitmap(uri);
            // A separate file with the "order_" prefix, so the compressed copy never replaces the
            // camera file it was read from.
            String path = new File(StorageDirs.getDirectory(), "order_" + System.currentTimeMillis() + ".jpg").getPath();
            BitmapHelper.compressBitmap(bitmap, path);
            // The path is added only after compressBitmap returns. An exception while decoding or
            // saving skips both the path list and the grid and shows the toast instead.
            photoPaths.add(path);
            adapter.replaceImage(addPosition, path, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
        }
    }

    private Bitmap decodeBitmap(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // The first decode read only the bounds, and each pass opens a new stream because the
        // first one was consumed. For example, a 4000x3000 image gives 4000 / 1280 = 3 as the
        // sample size, while an 800x600 image gives 0, which is raised to 1 so the image is
        // decoded at full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_IMAGE_SIDE);
        options.inJustDecodeBounds = false;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            return bitmap;
        }
    }

    /**
     * 上传晒单：内容、订单的id和图片，每项一个multipart部分
     */
    private void upload() {
        // One RequestBody per key. Text fields are sent as text/plain and photos as image/jpeg.
        Map<String, RequestBody> params = new HashMap<>();
        params.put("content", textPart(contentEdit.getText().toString()));
        params.put("showid", textPart(detail.showid));
        params.put("goodsId", textPart(detail.goodsId));
        // openid comes from the saved login; if it is empty, an empty part is sent.
        params.put("openid", textPart(AppConfig.openId));
        for (int i = 0; i < photoPaths.size(); i++) {
            File file = new File(photoPaths.get(i));
            // The key is photo1, photo2 and so on, followed by the file name, for example photo1";
            // filename="order_1000.jpg. When the key is placed inside a quoted name in the part
            // header, this yields a file part with that file name.
            params.put("photo" + (i + 1) + "\"; filename=\"" + file.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), file));
        }

        // The button stays disabled until either callback runs, so a second tap cannot start
        // another upload in the meantime.
        submitButton.setEnabled(false);
        AuctionRequestManager.getInstance().uploadOrderShow(params, new ResultCallback<StateModel>() {
            @Override
            public void onSuccess(StateModel model) {
                submitButton.setEnabled(true);
                // State 1 means success. Any other state shows the server's msg and keeps the form
                // as it is for a retry.
                if (model.state == 1) {
                    showSuccessDialog();
                } else {
                    Toast.makeText(WriteOrderActivity.this, model.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                submitButton.setEnabled(true);
                e.printStackTrace();
                Toast.makeText(WriteOrderActivity.this, R.string.auction_network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private RequestBody textPart(String text) {
        // Null fields are sent as empty text rather than left out.
        return RequestBody.create(MediaType.parse("text/plain"), text == null ? "" : text);
    }

    private void showSuccessDialog() {
        SuccessDialog dialog = new SuccessDialog(this);
        // Continue clears the text and photos for another post about the same goods, while finish
        // closes the screen.
        dialog.setListener(new SuccessDialog.ResultListener() {
            @Override
            public void onContinue() {
                // 继续晒单
                resetForm();
            }

            @Override
            public void onFinish() {
                finish();
            }
        });
        dialog.show();
    }
}
