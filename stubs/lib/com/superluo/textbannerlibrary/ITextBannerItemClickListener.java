// Stand-in for com.superluo.textbannerlibrary.ITextBannerItemClickListener (outside library
// superluo TextBannerView, not served by any registry).
package com.superluo.textbannerlibrary;

public interface ITextBannerItemClickListener {

    /** The line data, at position in the list given to setDatas, was tapped. */
    void onItemClick(String data, int position);
}
