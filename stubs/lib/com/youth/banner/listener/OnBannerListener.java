// Stand-in for com.youth.banner.listener.OnBannerListener (outside library youth banner 1.4, not
// served by any registry).
package com.youth.banner.listener;

public interface OnBannerListener {

    /** The page at position (0 for the first image) was tapped. */
    void OnBannerClick(int position);
}
