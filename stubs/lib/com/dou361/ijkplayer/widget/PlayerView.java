// Stand-in for com.dou361.ijkplayer.widget.PlayerView (outside library dou361 ijkplayer, not
// served by any registry). It works inside the view with id app_video_box of the activity's
// layout and plays the chosen stream's url with the platform VideoView; the ijk renderer, the
// progress bar and the scaling modes of the library are not rebuilt.
package com.dou361.ijkplayer.widget;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dou361.ijkplayer.bean.VideoijkBean;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;

import java.util.ArrayList;
import java.util.List;

public class PlayerView {

    private static final String PANEL_TAG = "ijkplayer.standin.panel";

    private final Activity activity;
    private final VideoView videoView;
    private final ImageView thumbnail;
    private final TextView title;
    private final TextView streamSwitch;
    private final TextView centerPlay;

    private List<VideoijkBean> source = new ArrayList<VideoijkBean>();
    private int currentStream;
    private boolean hideSteam;
    private boolean hideCenterPlayer;
    private boolean forbidTouch;
    private boolean isLive;
    private boolean isLive2;
    private boolean playingBeforePause;

    public PlayerView(Activity activity, View rootView) {
        this.activity = activity;
        ViewGroup box = (ViewGroup) rootView.findViewById(activity.getResources()
                .getIdentifier("app_video_box", "id", activity.getPackageName()));
        // A PlayerView built earlier on the same box gives way to this one.
        View old = box.findViewWithTag(PANEL_TAG);
        if (old != null) {
            ((VideoView) ((ViewGroup) old).getChildAt(0)).stopPlayback();
            box.removeView(old);
        }
        FrameLayout panel = new FrameLayout(activity);
        panel.setTag(PANEL_TAG);
        panel.setBackgroundColor(Color.BLACK);

        videoView = new VideoView(activity);
        panel.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbnail = new ImageView(activity);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        panel.addView(thumbnail, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        title = label(panel, Gravity.TOP | Gravity.LEFT, 16);
        streamSwitch = label(panel, Gravity.TOP | Gravity.RIGHT, 14);
        centerPlay = label(panel, Gravity.CENTER, 40);
        centerPlay.setText("▶");
        box.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                thumbnail.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // a live stream that ends is opened again
                if (isLive || isLive2) {
                    startPlay();
                } else {
                    updateControls();
                }
            }
        });
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forbidTouch) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                updateControls();
            }
        });
        streamSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentStream = (currentStream + 1) % source.size();
                startPlay();
            }
        });
        centerPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.start();
                updateControls();
            }
        });
        updateControls();
    }

    private TextView label(FrameLayout panel, int gravity, int sp) {
        TextView view = new TextView(activity);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sp);
        view.setPadding(16, 8, 16, 8);
        panel.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    private void updateControls() {
        streamSwitch.setVisibility(!hideSteam && source.size() > 1 ? View.VISIBLE : View.GONE);
        if (currentStream < source.size()) {
            streamSwitch.setText(source.get(currentStream).getStream());
        }
        centerPlay.setVisibility(!hideCenterPlayer && !videoView.isPlaying() ? View.VISIBLE : View.GONE);
    }

    public PlayerView setTitle(String text) {
        title.setText(text);
        return this;
    }

    public PlayerView forbidTouch(boolean forbidTouch) {
        this.forbidTouch = forbidTouch;
        return this;
    }

    /** Hides the stream switch (the name of the playing stream; a tap plays the next one). */
    public PlayerView hideSteam(boolean hideSteam) {
        this.hideSteam = hideSteam;
        updateControls();
        return this;
    }

    /** Hides the play button shown in the middle while the video is not playing. */
    public PlayerView hideCenterPlayer(boolean hideCenterPlayer) {
        this.hideCenterPlayer = hideCenterPlayer;
        updateControls();
        return this;
    }

    public PlayerView showThumbnail(OnShowThumbnailListener listener) {
        listener.onShowThumbnail(thumbnail);
        return this;
    }

    /** The library places its progress and duration bar by this; the stand-in has no such bar. */
    public PlayerView setProcessDurationOrientation(int orientation) {
        return this;
    }

    /** The stand-in always fits the video into the box keeping its aspect, as VideoView does. */
    public PlayerView setScaleType(int scaleType) {
        return this;
    }

    public PlayerView setIsLive(boolean isLive) {
        this.isLive = isLive;
        return this;
    }

    public PlayerView setIsLive2(boolean isLive2) {
        this.isLive2 = isLive2;
        return this;
    }

    /** The streams to choose from; the chosen one stays chosen when it still exists. */
    public PlayerView setPlaySource(List<VideoijkBean> list) {
        source = list;
        if (currentStream >= list.size()) {
            currentStream = 0;
        }
        updateControls();
        return this;
    }

    /** Plays the chosen stream's url. */
    public PlayerView startPlay() {
        thumbnail.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(source.get(currentStream).getUrl()));
        videoView.start();
        updateControls();
        return this;
    }

    public PlayerView stopPlay() {
        videoView.stopPlayback();
        updateControls();
        return this;
    }

    /** ActivityInfo.SCREEN_ORIENTATION_PORTRAIT (1) or SCREEN_ORIENTATION_LANDSCAPE (0). */
    public int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** Called on every orientation change; subclasses rearrange the controls for it. */
    public PlayerView toggleProcessDurationOrientation() {
        return this;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        toggleProcessDurationOrientation();
    }

    /** In landscape a back press returns to portrait and is consumed. */
    public boolean onBackPressed() {
        if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    public void onPause() {
        playingBeforePause = videoView.isPlaying();
        videoView.pause();
        updateControls();
    }

    public void onResume() {
        if (playingBeforePause) {
            videoView.start();
        }
        updateControls();
    }

    public void onDestroy() {
        videoView.stopPlayback();
    }
}
