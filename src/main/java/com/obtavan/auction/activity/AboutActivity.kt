/*
 * Shows the app's about screen with its name and version and handles three taps. The back area
 * closes the screen, repeated taps on the image reveal extra build details, and the update button
 * logs a click and starts an immediate update check. The version text built in onCreate is kept in
 * a field so the click handler can append to it.
 */
package com.obtavan.auction.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.umeng.message.PushAgent
import com.obtavan.auction.R
import com.obtavan.auction.config.AppConfig
import com.obtavan.auction.selfUpdate.SelfUpdateHelper
import com.obtavan.auction.statistics.StatisticsTracker
import com.obtavan.auction.util.AppUtils
import com.obtavan.auction.util.StatusBarUtil

class AboutActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Counts taps on the about image for the life of this screen and is never reset.
     */
    private var count = 0 //点击次数
    private var version = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        //沉浸式状态栏
        StatusBarUtil.setTranslucentStatus(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        //添加推送统计功能
        PushAgent.getInstance(this).onAppStart()

        //给状态栏一个占位
        StatusBarUtil.addStatusBarPlaceholder(this)
        // Joins name, version code and version name, e.g. name X, code 12 and name 1.2 give
        // X12_1.2.
        version = getString(R.string.app_name) + "" + AppUtils.getVersionCode() + "_" + AppUtils.getVersionName()
        val versionText = findViewById<TextView>(R.id.about_version)
        versionText.text = version

        findViewById<LinearLayout>(R.id.about_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.about_image).setOnClickListener(this)
        findViewById<ImageView>(R.id.about_update).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.about_back -> finish()
            R.id.about_image -> {
                count += 1
                // Because this tests equality, the extra info is appended only on exactly the 16th
                // tap; later taps keep counting but leave the text alone.
                if (count == 16) {
                    val str = "_" + AppConfig.extraVersionInfo + "_" + AppConfig.extraBuildInfo
                    val versionText = findViewById<TextView>(R.id.about_version)
                    versionText.text = version + str
                }
            }
            R.id.about_update -> {
                StatisticsTracker.trackButtonClick("", "", "")
                SelfUpdateHelper.checkUpdateNow(this)
            }
        }
    }

}
