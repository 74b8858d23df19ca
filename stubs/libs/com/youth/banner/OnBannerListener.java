/*
 * Stand-in for the banner library's OnBannerListener (com.youth.banner, not served): told of a tap
 * on the banner with the position of the image shown.
 */
package com.youth.banner;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
