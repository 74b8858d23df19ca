/*
 * Wraps a banner view. On construction it shows a single placeholder image and starts the banner,
 * and setBanner later swaps in the picture URLs from banner models and restarts it.
 */
package com.obtavan.auction.home

import com.obtavan.auction.R
import com.obtavan.auction.adapter.GlideImageLoader
import com.obtavan.auction.model.BannerModel
import com.youth.banner.Banner
import com.youth.banner.Transformer

/**
 * 处理首页Banner的方法
 */
class DealBanner(private val banner: Banner){

    private var defaultImages = ArrayList<Int>()
    private var imageUrls = ArrayList<String>()

    init {

        initBanner()

    }

    private fun initBanner() {

        //设置默认图片
        defaultImages.add(R.mipmap.auction_default_banner)
        //设置图片加载器
        banner.setImageLoader(GlideImageLoader())
        //设置图片集合
        banner.setImages(defaultImages)
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default)
        /*设置指示器位置*/
        banner.setIndicatorGravity(6)
        //banner设置方法全部调用完毕时最后调用
        banner.start()
    }

    /**
     * The URL list is reused and cleared on each call, so it holds only the latest models'
     * pictures; an empty model list passes an empty list to the banner.
     */
    public fun setBanner(models: ArrayList<BannerModel>){
        imageUrls.clear()
        for(item in models){
            imageUrls.add(item.picUrl)
        }
        banner.setImages(imageUrls)
        banner.start()

    }

}
