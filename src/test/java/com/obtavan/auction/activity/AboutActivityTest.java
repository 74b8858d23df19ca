/*
 * Opens AboutActivity and checks four things: the version text, the build-info suffix that appears
 * on the sixteenth tap of the image, that the update button sends one version check to the test
 * server and shows SelfUpdateDialog, and that the back button finishes the activity.
 */
package com.obtavan.auction.activity;

import android.widget.TextView;

import com.obtavan.auction.AppTestBase;
import com.obtavan.auction.R;
import com.obtavan.auction.selfUpdate.SelfUpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 关于：名称和版本，点图片 16 次加上构建信息，检查更新按钮
 */
public class AboutActivityTest extends AppTestBase {

    @Test
    public void showsVersionBuildInfoAndChecksForUpdate() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = about.findViewById(R.id.about_version);
        String name = about.getString(R.string.app_name) + "1_1.0";
        assertEquals(name, version.getText().toString());

        // i runs from 1 to 15, so fifteen taps leave the text unchanged; the sixteenth tap below
        // adds the suffix.
        for (int i = 1; i < 16; i++) {
            about.findViewById(R.id.about_image).performClick();
        }
        assertEquals(name, version.getText().toString());
        about.findViewById(R.id.about_image).performClick();
        assertEquals(name + "_release_default", version.getText().toString());

        // 检查更新：替身服务器有新版本，弹出升级框
        int checks = server.clientVersions.size();
        about.findViewById(R.id.about_update).performClick();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof SelfUpdateDialog);
        // Each check records one client version on the server, so exactly one new request must
        // have arrived.
        assertEquals(checks + 1, server.clientVersions.size());

        about.findViewById(R.id.about_back).performClick();
        assertTrue(about.isFinishing());
    }
}
