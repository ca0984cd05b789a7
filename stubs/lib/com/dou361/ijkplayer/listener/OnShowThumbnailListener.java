// Stand-in for com.dou361.ijkplayer.listener.OnShowThumbnailListener (outside library dou361
// ijkplayer, not served by any registry).
package com.dou361.ijkplayer.listener;

import android.widget.ImageView;

public interface OnShowThumbnailListener {

    /** Fill the thumbnail shown over the video until it starts. */
    void onShowThumbnail(ImageView ivThumbnail);
}
