/*
 * Fills a hot-goods panel from a list of GoodsModel items and attaches click handlers to its
 * slots. A list of exactly four items uses two images in the first slot; any other size fills
 * three slots from items 0 to 2. Each click maps a slot position to a list index, sends a tracking
 * event, then either broadcasts a category change or opens a web page. A separate countdown writes
 * the time left into the panel every second and asks HomeView to reload area data when it ends.
 */
package com.obtavan.auction.home

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.obtavan.auction.R
import com.obtavan.auction.config.AppConfig
import com.obtavan.auction.model.GoodsModel
import com.obtavan.auction.statistics.StatisticsTracker
import com.obtavan.auction.util.AppUtils
import com.obtavan.auction.util.ImageLoadHelper
import com.obtavan.auction.web.WebActivity
import java.util.ArrayList

class HotLayout{

    /**
     * Used to send the category broadcast and to start WebActivity, so it must be able to do both.
     */
    var mContext: Context

    constructor(context: Context) {
        this.mContext = context
    }

    /**
     * Needs a non-null view and list with at least three items, since index 2 is always read.
     * Exactly four items selects the split first slot. Any other size, including five or more,
     * takes the three-slot branch and ignores extra items.
     */
    fun setHotLayout(models: ArrayList<GoodsModel>?, order: Int, view: View?) {
        view!!.findViewById<TextView>(R.id.hot_name_one).text = models!![0].goodsName
        view.findViewById<TextView>(R.id.hot_des_one).text = models[0].desc
        if (models.size == 4) {
            view.findViewById<ImageView>(R.id.hot_image_one).visibility = View.GONE
            view.findViewById<ImageView>(R.id.hot_image_one1).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.hot_image_one2).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.hot_image_one1).let {
                ImageLoadHelper.getInstance().loadImage(models[0].picUrl, it, R.mipmap.auction_default_goods)
            }
            view.findViewById<ImageView>(R.id.hot_image_one2).let {
                ImageLoadHelper.getInstance().loadImage(models[1].picUrl, it, R.mipmap.auction_default_goods)
            }
            view.findViewById<TextView>(R.id.hot_name_two).text = models[2].goodsName
            view.findViewById<TextView>(R.id.hot_des_two).text = models[2].desc
            view.findViewById<ImageView>(R.id.hot_image_two).let {
                ImageLoadHelper.getInstance().loadImage(models[2].picUrl, it, R.mipmap.auction_default_goods)
            }
            view.findViewById<TextView>(R.id.hot_name_three).text = models[3].goodsName
            view.findViewById<TextView>(R.id.hot_des_three).text = models[3].desc
            view.findViewById<ImageView>(R.id.hot_image_three).let {
                ImageLoadHelper.getInstance().loadImage(models[3].picUrl, it, R.mipmap.auction_default_goods)
            }
        } else {
            view.findViewById<ImageView>(R.id.hot_image_one).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.hot_image_one1).visibility = View.GONE
            view.findViewById<ImageView>(R.id.hot_image_one2).visibility = View.GONE
            view.findViewById<ImageView>(R.id.hot_image_one).let {
                ImageLoadHelper.getInstance().loadImage(models[0].picUrl, it, R.mipmap.auction_default_goods)
            }
            view.findViewById<TextView>(R.id.hot_name_two).text = models[1].goodsName
            view.findViewById<TextView>(R.id.hot_des_two).text = models[1].desc
            view.findViewById<ImageView>(R.id.hot_image_two).let {
                ImageLoadHelper.getInstance().loadImage(models[1].picUrl, it, R.mipmap.auction_default_goods)
            }
            view.findViewById<TextView>(R.id.hot_name_three).text = models[2].goodsName
            view.findViewById<TextView>(R.id.hot_des_three).text = models[2].desc
            view.findViewById<ImageView>(R.id.hot_image_three).let {
                ImageLoadHelper.getInstance().loadImage(models[2].picUrl, it, R.mipmap.auction_default_goods)
            }
        }
        view.findViewById<RelativeLayout>(R.id.hot_one).setOnClickListener {
            onGoodsClick(0, order, models)
        }
        // The second first-slot image only gets its own listener in the four-item layout, where it
        // is visible and shows item 1.
        if (view.findViewById<ImageView>(R.id.hot_image_one2).visibility == View.VISIBLE) {
            view.findViewById<ImageView>(R.id.hot_image_one2).setOnClickListener {
                onGoodsClick(1, order, models)
            }
        }
        view.findViewById<RelativeLayout>(R.id.hot_two).setOnClickListener {
            onGoodsClick(2, order, models)
        }
        view.findViewById<RelativeLayout>(R.id.hot_three).setOnClickListener {
            onGoodsClick(3, order, models)
        }
    }

    /**
     * Holds at most one running countdown; setLimitTime replaces it.
     */
    private var timer: CountDownTimer? = null

    /**
     * The slot position runs 0 to 3 no matter how many items are shown, so it has to be turned
     * into a list index here.
     */
    private fun onGoodsClick(position: Int, order: Int, models: ArrayList<GoodsModel>) {
        // With three items the second image slot is unused, so clicks after the first shift down by one
        val index = when {
            models.size == 3 -> if (position == 0) position else position - 1
            models.size == 4 -> position
            else -> 0
        }
        // The second argument joins order with the slot position plus one, not the mapped index.
        // For example, order 2 and position 0 give "21".
        StatisticsTracker.trackButtonClick("", "", AppUtils.buildGoodsJson(models[index].goodsName,
                "" + order + "" + (position + 1),
                models[index].goodsId,
                models[index].baseId, ""))
        // A non-empty labelId switches category. The shared AppConfig.categoryId is set before the
        // broadcast so that receivers can read it. Otherwise the item's goods_url opens in
        // WebActivity.
        if (!TextUtils.isEmpty(models[index].labelId)) {
            val mIntent = Intent("com.obtavan.auction.BACK_PAGE")
            AppConfig.categoryId = models[index].labelId
            mIntent.putExtra("position", 3)
            mContext.sendBroadcast(mIntent)
        } else {
            val intent = Intent(mContext, WebActivity::class.java)
            intent.putExtra("from", 3)
            intent.putExtra("url", models[index].goods_url)
            mContext.startActivity(intent)
        }
    }

    /**
     * Cancelling first stops two timers from writing into the same views. The duration includes
     * one extra second, so 59 seconds runs for 60000 ms, ticking every 1000 ms.
     */
    fun setLimitTime(seconds: Long, view: View?, homeView: HomeView) {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        timer = LimitTimer(view, homeView, seconds, (seconds + 1) * 1000, 1000)
        timer!!.start()
    }

    class LimitTimer(private val mView: View?, private val mHomeView: HomeView, private val mTime: Long, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // formatTime must return at least three strings, in the order hour, minute, second.
            val list = AppUtils.formatTime(millisUntilFinished)
            mView!!.findViewById<TextView>(R.id.limit_hour).text = list[0]
            mView.findViewById<TextView>(R.id.limit_minute).text = list[1]
            mView.findViewById<TextView>(R.id.limit_second).text = list[2]
        }

        /**
         * When the countdown ends, HomeView reloads its area data.
         */
        override fun onFinish() {
            Log.e("HomeView", "time over")
            mHomeView.loadAreaData()
        }

    }
}
