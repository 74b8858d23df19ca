/*
 * Fills a table with one row of up to three goods cards for a home-page area. Each card shows an
 * image, a corner badge, a name and a price, and opens the goods page in a web screen when tapped.
 * Each click is logged under a label chosen by the area string before navigation.
 */
package com.obtavan.auction.home

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.obtavan.auction.R
import com.obtavan.auction.model.GoodsModel
import com.obtavan.auction.statistics.StatisticsTracker
import com.obtavan.auction.util.AppUtils
import com.obtavan.auction.util.ImageLoadHelper
import com.obtavan.auction.web.WebActivity

/**
 * 首页新手和限时专区的商品布局方法
 */
class AddLayout(var mContext: Context) {

    /**
     * Both parent and goods must be non-null or the !! checks throw. The parent is cleared first,
     * so calling again replaces the row instead of stacking another. An empty list still adds one
     * empty row.
     */
    fun bindGoods(parent: TableLayout?, area: String, order: Int, goods: ArrayList<GoodsModel>?) {

        parent!!.removeAllViews()
        val tableRow = TableRow(mContext)
        for (i in 0 until goods!!.size) {
            if (i > 2) {
                break  //最多3个
            }
            val model = goods[i]
            val view = LayoutInflater.from(mContext).inflate(R.layout.auction_recycler_item, null)
            ImageLoadHelper.getInstance().loadImage(model.picUrl, view.findViewById<ImageView>(R.id.auction_goods_image), R.mipmap.auction_default_goods)
            ImageLoadHelper.getInstance().loadImage(model.cornerUrl, view.findViewById<ImageView>(R.id.auction_goods_corner))
            val goodsName = view.findViewById<TextView>(R.id.auction_goods_name)
            goodsName.text = AppUtils.toHalfWidth(model.goodsName)

            val goodsPrice = view.findViewById<TextView>(R.id.auction_goods_price)
            // A bid price equal to the string "0" shows as blank; any other value is shown as its
            // text.
            goodsPrice.text = if ("0" == model.bidPrice) "" else "" + model.bidPrice
            // Only cards after the first get a left margin, which puts a gap between cards without
            // indenting the first one.
            if (i != 0) {
                val params = TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT)
                params.leftMargin = mContext.resources.getDimensionPixelOffset(R.dimen.auction_line_height)
                view.layoutParams = params
            }

            tableRow.addView(view)

            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The position field joins order and the 1-based index as text, e.g. order 2
                    // and the first card give 21.
                    val goodsJson = AppUtils.buildGoodsJson(model.goodsName, "" + order + "" + (i + 1), model.goodsId, model.baseId, "")
                    // Only NewHand and LimitTime areas are logged; any other area skips tracking
                    // but still opens the page.
                    if ("NewHand" == area) {
                        StatisticsTracker.trackButtonClick("", "首页点击新手专区", goodsJson)
                    } else if ("LimitTime" == area) {
                        StatisticsTracker.trackButtonClick("", "首页点击限时专区", goodsJson)
                    }
                    val intent = Intent(mContext, WebActivity::class.java)
                    intent.putExtra("from", 3)
                    intent.putExtra("url", model.goods_url)
                    mContext.startActivity(intent)
                }

            })
        }
        parent.addView(tableRow)
    }

}
