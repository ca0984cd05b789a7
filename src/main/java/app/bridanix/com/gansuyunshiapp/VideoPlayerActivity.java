/*
 * Plays one channel's live stream in an activity, with a program-list tab that can switch playback
 * to a replay window and back to live. onCreate reads the sd/hd URLs, program id and channel name
 * from the intent, wires a Handler that rebuilds the player's source on message 0x111 (replay) or
 * 0x112 (live), sets up two tabs that swap fragments in one container, and holds a screen-bright
 * wake lock. It then probes the network, and only the probe's success or failure callback creates
 * the PlayerView: success first rewrites the URL hosts to internal addresses, failure keeps them.
 * The shared list and player fields are filled there, and the handler and lifecycle methods use
 * them afterwards.
 */
package app.bridanix.com.gansuyunshiapp;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.commonviews.WebViewFragment;
import app.bridanix.com.gansuyunshiapp.livepage.fragment.LiveProgramunitFragment;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.utils.MediaUtils;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.bumptech.glide.Glide;
import com.dou361.ijkplayer.bean.VideoijkBean;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;
import com.dou361.ijkplayer.widget.PlayerView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*在线视频播放模块*/
public class VideoPlayerActivity extends AppCompatActivity {


    /**
     * Handed to the program-list fragment; its handleMessage swaps the play source on the shared
     * player and list.
     */
    private Handler handler;
    private PowerManager.WakeLock wakeLock;
    private Context mContext;
    /**
     * Used only for the network probe in networkState.
     */
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();

    // 视频的播放地址
    private String surl = "";
    /**
     * HD stream URL; like surl it stays null if the intent lacks it, and a successful probe
     * overwrites it with the internal host.
     */
    private String hurl = "";
    private String pid = "";
    private String chanelname = "";

    private LinearLayout line1;
    private LinearLayout line11;
    private LinearLayout line2;
    private LinearLayout line22;
    private TextView title1;
    private TextView title2;

    private FrameLayout programnit;  //回放列表

    // 播放器
    private PlayerView player;
    private FrameLayout programdesc; //节目介绍
    /**
     * Created in a probe callback; the handler clears and refills this same instance, always SD
     * first and HD second.
     */
    private List<VideoijkBean> list;
    View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // rootView is kept because each PlayerView is later built on it.
        rootView = LayoutInflater.from(this).inflate(R.layout.video_player, null);
        setContentView(rootView);
        surl = getIntent().getStringExtra("surl");
        hurl = getIntent().getStringExtra("hurl");
        pid = getIntent().getStringExtra("pid");
        chanelname = getIntent().getStringExtra("chanelname");

        // Only chanelname is defaulted; surl, hurl and pid stay null when the intent lacks them.
        if(chanelname == null)
            chanelname = "";

        // 处理节目单发来的切换播放消息
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                //刷新播放的视频，obj 为 "开始时间,结束时间"
                if (msg.what == 0x111) {
                    try {
                        String pindex = (String) msg.obj;
                        // Playback stops before obj is parsed, so an obj without a comma throws at
                        // the [1] lookup and the empty catch leaves the player stopped.
                        player.stopPlay();
                        // For obj "100,200", starttime is "100" and endtime "200", giving URLs
                        // ending "?starttime=100&endtime=200".
                        String starttime = pindex.split(",")[0];
                        String endtime = pindex.split(",")[1];

                        // Reuses the list already given to the player instead of making a new one.
                        list.clear();
                        VideoijkBean m2 = new VideoijkBean();
                        m2.setStream("标清");
                        Log.e("xxxxx",surl);
                        // Copies are cut, so surl and hurl keep their query for the 0x112 live
                        // branch.
                        String surl = VideoPlayerActivity.this.surl, hurl = VideoPlayerActivity.this.hurl;
                        if(surl != null && surl.length() >0 && surl.contains("?")) {
                            // The query is cut at the last "?" so the replay's starttime/endtime
                            // replace it, e.g. "a?x=1" becomes "a?starttime=…&endtime=…".
                            surl = surl.substring(0, surl.lastIndexOf("?"));
                        }
                        m2.setUrl(surl+"?starttime="+starttime + "&endtime="+endtime);
                        VideoijkBean m3 = new VideoijkBean();
                        m3.setStream("高清");
                        // A URL without "?" is kept whole and the replay query is appended to it.
                        if(hurl != null && hurl.length() > 0 && hurl.contains("?")) {
                            hurl = hurl.substring(0, hurl.lastIndexOf("?"));
                        }
                        m3.setUrl(hurl+"?starttime="+starttime + "&endtime="+endtime);

                        list.add(m2);
                        list.add(m3);
                        player.setPlaySource(list);
                        // Both flags false marks a replay here; the live branch and both probe
                        // callbacks set false then true.
                        player.setIsLive(false);
                        player.setIsLive2(false);
                        player.startPlay();

                    } catch (Exception e) {
                    }
                }
                //刷新直播的视频
                if(msg.what == 0x112) {
                    try{
                        player.stopPlay();

                        list.clear();
                        VideoijkBean m2 = new VideoijkBean();
                        m2.setStream("标清");
                        // These are the fields, which keep their query and, after a successful
                        // probe, the rewritten internal host.
                        m2.setUrl(surl);
                        VideoijkBean m3 = new VideoijkBean();
                        m3.setStream("高清");
                        m3.setUrl(hurl);

                        list.add(m2);
                        list.add(m3);
                        player.setPlaySource(list);
                        player.setIsLive(false);
                        player.setIsLive2(true);
                        player.startPlay();
                    }catch(Exception rr){}
                }
            }
        };

        title1 = (TextView)this.findViewById(R.id.title1);
        title2 = (TextView)this.findViewById(R.id.title2);
        line1 = (LinearLayout)this.findViewById(R.id.line1);
        line11 = (LinearLayout)this.findViewById(R.id.line11);
        line2 = (LinearLayout)this.findViewById(R.id.line2);
        line22 = (LinearLayout)this.findViewById(R.id.line22);

        // 初始化历史节目对应碎片组件
        programnit = (FrameLayout)this.findViewById(R.id.programnit);
        // Must be set before performClick below, since the click listener uses it.
        fragmentManager = getSupportFragmentManager();
        programnit .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                hideFragments(transaction);

                // Created once, on the first click; later clicks only show it. Because
                // performClick runs in onCreate before the probe answers, the fragment receives
                // the URLs as they came in the intent.
                if(liveProgramunitFragment == null)
                {
                    liveProgramunitFragment = new LiveProgramunitFragment();
                    liveProgramunitFragment.setHandler(handler);
                    Bundle data = new Bundle();
                    data.putString("pid",pid);         //直播频道ID
                    data.putString("surl",surl);         //标清URL
                    data.putString("hurl",hurl);     //高清URL
                    liveProgramunitFragment.setArguments(data);
                    transaction.add(R.id.container,liveProgramunitFragment);
                } else {
                    transaction.show(liveProgramunitFragment);
                }

                transaction.commit();
                // The selected tab's title turns blue and bold, the other grey; line1/line22 show
                // for this tab and line11/line2 for the other.
                title1.setTextColor(Color.parseColor("#5291FF"));
                title2.setTextColor(Color.parseColor("#999999"));
                title1.getPaint().setFakeBoldText(true);
                title2.getPaint().setFakeBoldText(false);
                line1.setVisibility(LinearLayout.VISIBLE);
                line11.setVisibility(LinearLayout.GONE);
                line2.setVisibility(LinearLayout.GONE);
                line22.setVisibility(LinearLayout.VISIBLE);
            }
        });
        // Selects the program-list tab on start, which adds that fragment with the handler.
        programnit.performClick();

        // 初始化节目说明碎片组件
        programdesc = (FrameLayout)this.findViewById(R.id.programdesc);
        programdesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                hideFragments(transaction);

                // Unlike the program list, this fragment gets no arguments.
                if(webViewFragment == null)
                {
                    webViewFragment = new WebViewFragment();
                    transaction.add(R.id.container,webViewFragment);
                } else  {
                    transaction.show(webViewFragment);
                }

                transaction.commit();
                title2.setTextColor(Color.parseColor("#5291FF"));
                title1.setTextColor(Color.parseColor("#999999"));
                title2.getPaint().setFakeBoldText(true);
                title1.getPaint().setFakeBoldText(false);
                line1.setVisibility(LinearLayout.GONE);
                line11.setVisibility(LinearLayout.VISIBLE);
                line2.setVisibility(LinearLayout.VISIBLE);
                line22.setVisibility(LinearLayout.GONE);
            }


        });

        mContext = this;
        // 保持屏幕常亮
        PowerManager pm = (PowerManager) this.getSystemService(
                Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        // onCreate 与 onResume 都会 acquire，一次 release 即可释放
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

      // Runs last; until the probe answers, player and list are null, which the null checks in the
      // lifecycle methods allow for.
      networkState();


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // player is null until the probe callback has run.
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // true means the player consumed the press, so the activity is not finished.
        if (player != null && player.onBackPressed()) {
            return;
        }
        super.onBackPressed();
        // The player gets back first and may consume the press, e.g. to leave fullscreen, in which
        // case the lock stays held; onPause releases it too.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Lets the player pause its own playback along with the activity.
            player.onPause();
        }
        // Audio focus is muted while paused and restored in onResume, so other audio can play
        // while this screen is in the background; the screen may go dark until then.
        MediaUtils.muteAudioFocus(mContext, true);
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }

        MediaUtils.muteAudioFocus(mContext, false);
        if (wakeLock != null) {
            // Reacquires the lock released in onPause; with counting off, repeated acquires need
            // only one release.
            wakeLock.acquire();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released here; the wake lock was released in onPause.
        super.onDestroy();
        if (player != null) {
            // Hands the player its own teardown.
            player.onDestroy();
        }
    }

    /**
     * Set in onCreate; both tab listeners build their transactions from it.
     */
    private FragmentManager fragmentManager;

    /**
     * Both fragments are created lazily and then toggled with show/hide rather than replaced.
     */
    LiveProgramunitFragment liveProgramunitFragment;
    WebViewFragment webViewFragment;

    /**
     * Hides whichever fragments exist, so after the caller adds or shows one, only that one is
     * visible.
     */
    private void hideFragments(FragmentTransaction transaction){
        if(liveProgramunitFragment!=null)
            transaction.hide(liveProgramunitFragment);
        if(webViewFragment!=null)
            transaction.hide(webViewFragment );
    }

    private void networkState() {
        HashMap<String, String> map = new HashMap<String, String>();
        // map is sent empty.
        httpRequestUtils.check_network(StaticStrings.probe_url,map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // a screen closed before the answer builds no player
                if (isDestroyed()) {
                    return;
                }
                Toast.makeText(VideoPlayerActivity.this, "使用内网地址", Toast.LENGTH_SHORT).show();

                // A fresh list each time; the handler later mutates this instance.
                list = new ArrayList<>();

                VideoijkBean m21 = new VideoijkBean();
                m21.setStream("标清");
                // replaceAll takes a regex, so each dot in the pattern matches any character. The
                // SD pattern includes the port and the HD one below does not, so any port in hurl
                // stays. The fields themselves are overwritten, so later live and replay messages
                // use the internal host too.
                surl = surl.replaceAll("live.tvstream.example:9090", "10.6.8.67:8060");
                m21.setUrl(surl);
                VideoijkBean m31 = new VideoijkBean();
                m31.setStream("高清");
                hurl = hurl.replaceAll("live.tvstream.example", "10.6.8.70");
                m31.setUrl(hurl);
                list.add(m21);
                list.add(m31);


                // The anonymous subclass overrides the orientation hook; the chained builder calls
                // then set the title, touch, the hidden stream switch and the center button, the
                // thumbnail, the source and live flags, and startPlay comes last.
                player = new PlayerView(VideoPlayerActivity.this,rootView){
                    @Override
                    public PlayerView toggleProcessDurationOrientation() {
                        hideSteam(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        // In portrait the stream switch is hidden, and the duration layout
                        // flips between 1 and 0.
                        return setProcessDurationOrientation(getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 1 : 0);
                    }

                    // Only delegates to the superclass.
                    @Override
                    public PlayerView setPlaySource(List<VideoijkBean> list) {
                        return super.setPlaySource(list);
                    }
                }
                        .setTitle(chanelname)
                        .forbidTouch(false)
                        .hideSteam(true)
                        .hideCenterPlayer(true)
                        .showThumbnail(new OnShowThumbnailListener() {
                            @Override
                            public void onShowThumbnail(ImageView ivThumbnail) {

                                // Loads a fixed image into the thumbnail view the player supplies.
                                Glide.with(mContext)
                                        .load("http://www.tvstream.example:18010/tvstreamfile/adimg/time2.jpg")
                                        .into(ivThumbnail);
                            }
                        })
                        .setPlaySource(list)
                        .setIsLive(false)
                        .setIsLive2(true)
                        .startPlay();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Same guard as onSuccess; this branch differs only in its toast, in keeping the
                // intent URLs unchanged and in wrapping the thumbnail load in a try.
                if (isDestroyed()) {
                    return;
                }
                // Shown when the probe fails; playback still starts with the original URLs.
                Toast.makeText(VideoPlayerActivity.this, "请您使用广电网络收看，谢谢！", Toast.LENGTH_SHORT).show();
                list = new ArrayList<>();
                VideoijkBean m2 = new VideoijkBean();
                m2.setStream("标清");
                m2.setUrl(surl);
                VideoijkBean m3 = new VideoijkBean();
                m3.setStream("高清");
                m3.setUrl(hurl);
                list.add(m2);
                list.add(m3);

                // Built the same way as in onSuccess, so orientation handling and live flags match
                // in both branches.
                player = new PlayerView(VideoPlayerActivity.this,rootView){
                    @Override
                    public PlayerView toggleProcessDurationOrientation() {
                        hideSteam(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        return setProcessDurationOrientation(getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 1 : 0);
                    }

                    @Override
                    public PlayerView setPlaySource(List<VideoijkBean> list) {
                        return super.setPlaySource(list);
                    }
                }
                        .setTitle(chanelname)
                        .forbidTouch(false)
                        .hideSteam(true)
                        .hideCenterPlayer(true)
                        .showThumbnail(new OnShowThumbnailListener() {
                            @Override
                            public void onShowThumbnail(ImageView ivThumbnail) {

                                // Any exception from the thumbnail load is dropped, leaving the
                                // thumbnail empty.
                                try {
                                    Glide.with(mContext)
                                            .load("http://www.tvstream.example:18010/tvstreamfile/adimg/time2.jpg")
                                            .into(ivThumbnail);
                                }catch(Exception ee){}
                            }
                        })
                        .setPlaySource(list)
                        .setIsLive(false)
                        .setIsLive2(true)
                        .startPlay();
            }
        });
    }


}
