/*
 * Plays a video whose id arrives in the launching intent, and shows its details, episode chips and
 * a fixed list of recommendations. onCreate inflates the layout, builds a main-thread Handler,
 * binds the views and posts message 274. Handling 274 calls getVideoDetail, which posts the id to
 * the server. When the reply has status 200, the detail fields are filled and the comma-separated
 * urls become play sources. With meta 2 each url becomes one episode in SeriesList, and message
 * 273 with position 0 starts the first; otherwise a PlayerView is built directly for each url. The
 * Handler, the shared player field and SeriesList tie these steps together, and the lifecycle
 * callbacks forward to the player while toggling audio focus and the wake lock.
 */
package app.bridanix.com.gansuyunshiapp.videopage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.bridanix.com.gansuyunshiapp.R;
import app.bridanix.com.gansuyunshiapp.utils.HttpRequestUtils;
import app.bridanix.com.gansuyunshiapp.utils.MediaUtils;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;
import app.bridanix.com.gansuyunshiapp.videopage.adapter.SpaceItemDecoration;
import app.bridanix.com.gansuyunshiapp.videopage.adapter.chooseItemAdapter;
import app.bridanix.com.gansuyunshiapp.videopage.adapter.recommendListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dou361.ijkplayer.bean.VideoijkBean;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;
import com.dou361.ijkplayer.widget.PlayerView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoviePlayerActivity extends AppCompatActivity {
    private Context mContext;


    /**
     * Used by both getVideoDetail and networkState.
     */
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    /**
     * Holds one inner list per episode, each with a single VideoijkBean for that episode's url,
     * indexed by the position carried in message 273. It stays null until a meta 2 reply arrives,
     * so 273 must not be handled before then.
     */
    private List<List<VideoijkBean>> SeriesList;
    /**
     * Created on the first 273 message, or once per url in the non-series branch. It is null until
     * then, which is why every lifecycle callback checks it.
     */
    private PlayerView player;
    View rootView;
    /**
     * Main-thread dispatcher for two codes: 273 plays the episode at msg.obj, and 274 loads the
     * details. It is also passed to the episode adapter.
     */
    private Handler handler;
    private ListView recommendList;
    private ScrollView details;
    private TextView title, playcount, showdesc, title2;
    private TextView videoDes, videoArea, videoYear, videoCategory, videoActor, videoDirector, videoScreenwriter, videoCount;
    private ImageView videoimg, closeimg;
    private LinearLayout deslayout, defaultlayout;
    /**
     * Process-wide image loader instance. It is initialised in onCreate with defaultOptions before
     * any displayImage call in the detail callback.
     */
    private ImageLoader loader = ImageLoader.getInstance();
    private RecyclerView recyclerView;
    private RelativeLayout app_video_box;
    private PowerManager.WakeLock wakeLock;
    /**
     * Caches loaded images in memory and on disk, and is installed as the loader default in
     * onCreate.
     */
    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Taken from the intent's "id" extra and sent unchanged in the detail request. getStringExtra
     * gives null when the extra is absent.
     */
    String id = "";
    String columnId = "";
    /**
     * Result of the probe in networkState; it stays empty until a probe reply arrives.
     */
    private String ifpoubaddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Read before the Handler is built, because message 274 later passes this id to
        // getVideoDetail.
        id = getIntent().getStringExtra("id");
        // Inflated explicitly so the same root view can be passed to every PlayerView constructed
        // later.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_movie_player, null);
        setContentView(rootView);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Code 273 plays the episode at the Integer position in msg.obj. With SeriesList
                // [[a],[b]] and obj 1, the play source becomes [b].
                if (msg.what == 273) {
                    Integer position = (Integer) msg.obj;
                    List<VideoijkBean> list = SeriesList.get(position);
                    // The first episode request builds and configures the player. The chained
                    // calls set an empty title, progress layout 0, scale type 1, touch enabled,
                    // watermark and centre button hidden, the episode source, a fixed remote
                    // thumbnail and non-live mode, then start playback.
                    if (player == null) {
                        player = new PlayerView(MoviePlayerActivity.this, rootView) {

                            @Override
                            public PlayerView toggleProcessDurationOrientation() {
                                // Portrait hides the watermark. The progress/duration
                                // layout flips between 0 and 1 at the same time.
                                hideSteam(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换竖屏的时候隐藏水印
                                return setProcessDurationOrientation(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 0 : 1);
                            }

                            @Override
                            public PlayerView setPlaySource(List<VideoijkBean> list) {

                                // Passes the source straight to the library implementation
                                // unchanged.
                                return super.setPlaySource(list);
                            }
                        }.setTitle("")
                                .setProcessDurationOrientation(0)
                                .setScaleType(1)
                                .forbidTouch(false)
                                .hideSteam(true)
                                .hideCenterPlayer(true)
                                .setPlaySource(list)
                                .showThumbnail(new OnShowThumbnailListener() {
                                    @Override
                                    public void onShowThumbnail(ImageView ivThumbnail) {
                                        // The thumbnail is the same fixed remote image for every
                                        // episode.
                                        Glide.with(mContext)
                                                .load("http://www.videohost.example:18010/videofile/adimg/time3.png")
                                                .into(ivThumbnail);
                                    }
                                })
                                .setIsLive(false)
                                .startPlay();
                    } else {
                        // Later requests reuse the existing player: stop it, set the new one-url
                        // list, then start it again.
                        player.stopPlay();
                        player.setPlaySource(list);
                        player.startPlay();
                    }

                }
                // Code 274 fetches details for the intent id, with an empty url argument and the
                // flag "yes".
                if (msg.what == 274) {
                    getVideoDetail(id, "", "yes");
                }
            }
        };

        // Binds the views that the detail callback later writes into.
        initView();
        // The loader must be initialised before displayImage runs in the detail callback.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        loader.init(config);
        // A screen-bright wake lock keeps the display on while this activity plays. It is released
        // in onPause and on back.
        PowerManager powerManager = (PowerManager)this.getSystemService(POWER_SERVICE); wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        // Reference-counted acquire. onResume checks isHeld before acquiring again, so one release
        // frees it.
        wakeLock.acquire();
        // The message is posted rather than getVideoDetail being called directly, so the request
        // starts from the message loop after onCreate has finished its setup.
        Message message = new Message();
        message.what = 274;
        handler.sendMessage(message);
    }


    /**
     * Binds the detail views and sets up the description toggle, the horizontal episode strip and
     * a fixed three-item recommendation list.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.titile);
        playcount = (TextView) findViewById(R.id.playcount);
        recommendList = (ListView) findViewById(R.id.recormandlist);
        deslayout = (LinearLayout) findViewById(R.id.desclayout);
        defaultlayout = (LinearLayout) findViewById(R.id.defaultlayout);
        showdesc = (TextView) findViewById(R.id.showdesc);
        videoCount = (TextView) findViewById(R.id.count);
        videoArea = (TextView) findViewById(R.id.area);
        videoActor = (TextView) findViewById(R.id.actor);
        videoCategory = (TextView) findViewById(R.id.category);
        videoDirector = (TextView) findViewById(R.id.director);
        videoYear = (TextView) findViewById(R.id.year);
        videoScreenwriter = (TextView) findViewById(R.id.screenwriter);
        videoDes = (TextView) findViewById(R.id.des);
        videoimg = (ImageView) findViewById(R.id.imageView5);
        title2 = (TextView) findViewById(R.id.title2);
        details = (ScrollView) findViewById(R.id.details);
        app_video_box = (RelativeLayout) findViewById(R.id.app_video_box);
        // The player area stays invisible until a status 200 detail reply makes it visible.
        app_video_box.setVisibility(View.INVISIBLE);
        // The two click handlers swap between the default panel and the full description panel,
        // leaving exactly one of them visible after each click.
        showdesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultlayout.setVisibility(View.GONE);
                deslayout.setVisibility(View.VISIBLE);
            }
        });
        closeimg = (ImageView) findViewById(R.id.close);
        closeimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deslayout.setVisibility(View.GONE);
                defaultlayout.setVisibility(View.VISIBLE);
            }
        });
        // Horizontal strip that holds one chip per episode when the reply has meta 2, and is
        // hidden for any other meta.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // Recommendations are built locally from three entries, each with an image url, title, id
        // and column id "103"; nothing is fetched for them.
        final List<HashMap<String, String>> datalist = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> item1 = new HashMap<>();
        item1.put("img", "http://203.0.113.10:8080/public/images/9BB6453B4CFC5DAB5CE9A37D12135556.jpg");
        item1.put("title", "超时空救兵");
        item1.put("id", "28D178C1A0F664D2B7FF226CE72CC518");
        item1.put("epgcolumnid", "103");
        datalist.add(item1);
        HashMap<String, String> item2 = new HashMap<>();
        item2.put("img", "http://203.0.113.10:8080/public/images/C22976DC601888EAB365AD9353C0967A.jpg");
        item2.put("title", "陨石撞地球");
        item2.put("id", "49FBA7B3338305ABC693A67AA7E1E6BD");
        item2.put("epgcolumnid", "103");
        datalist.add(item2);
        HashMap<String, String> item3 = new HashMap<>();
        item3.put("img", "http://203.0.113.10:8080/public/images/7D94038705C852F2C749668C1C9DD7D0.jpg");
        item3.put("title", "横冲直撞好莱坞");
        item3.put("id", "53F39FB9D9D36E6068BF84925DFB217C");
        item3.put("epgcolumnid", "103");
        datalist.add(item3);
        recommendListAdapter recommendListAdapter = new recommendListAdapter(this, datalist);
        recommendList = (ListView) findViewById(R.id.recormandlist);
        recommendList.setAdapter(recommendListAdapter);
        // Tapping a recommendation opens a new MoviePlayerActivity for that entry's id and
        // finishes this one. The "columnid" extra is "103" for every entry.
        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MoviePlayerActivity.this, MoviePlayerActivity.class);
                intent.putExtra("id", datalist.get(i).get("id"));
                intent.putExtra("columnid", "103");
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Probes StaticStrings.probe_url and records the outcome in ifpoubaddress: a successful
     * response stores "no" and a failure stores "yes".
     */
    private void networkState() {


        HashMap<String, String> map = new HashMap<String, String>();
        httpRequestUtils.check_network(StaticStrings.probe_url, map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                ifpoubaddress = "no";
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ifpoubaddress = "yes";
            }
        });
    }

    /**
     * Posts the id to video/getvideodetail and, on success, fills every detail view and then sets
     * up playback. Only the id is placed in the request map.
     */
    private void getVideoDetail(String id, String url, String ifpoubaddress) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        httpRequestUtils.post_req("video/getvideodetail", map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset and parsed as a JSON
                // object. Nothing is shown unless status is the string "200".
                String json = new String(bytes);
                JSONObject jsonObject = JSON.parseObject(json);
                String status = jsonObject.getString("status");
                if (status.equals("200")) {
                    app_video_box.setVisibility(View.VISIBLE);
                    details.setVisibility(View.VISIBLE);
                    JSONObject data = jsonObject.getJSONObject("data");
                    title.setText(data.getString("title"));
                    // Unboxed to int, so the reply must contain totalSerial.
                    final int totalSerial = data.getInteger("totalSerial");
                    // The subtitle joins play count and category with a dash, for example a play
                    // count of 1200 and category Action give "1200-Action".
                    playcount.setText(data.getString("playCount") + "-" + data.getString("category"));
                    title2.setText("" + data.getString("title"));

                    // Each label prefixes its field with a Chinese caption: episode count, area,
                    // lead actors, category, director, year and screenwriter.
                    videoCount.setText("集数：" + totalSerial);
                    videoArea.setText("地区：" + data.getString("area"));
                    videoActor.setText("主演：" + data.getString("actor"));
                    videoCategory.setText("类别：" + data.getString("category"));
                    videoDirector.setText("导演：" + data.getString("director"));
                    videoYear.setText("年份：" + data.getString("year"));
                    videoScreenwriter.setText("编剧：" + data.getString("screenwriter"));
                    videoDes.setText(data.getString("description"));
                    loader.displayImage(data.getString("image"), videoimg);
                    // urls is a comma-separated list, so "a,b,c" yields three sources: one per
                    // episode in the series branch, or one per player in the other branch.
                    String[] urlsList = data.getString("urls").split(",");
                    final int meta = data.getInteger("meta");
                    // meta 2 marks a series, which gets episode chips and SeriesList. Any other
                    // value plays the urls at once with no chips.
                    if (meta == 2) {
                        final List<String> list = new ArrayList<String>();
                        // The chip labels come from totalSerial while the sources come from urls:
                        // only episodes that have a url get a chip.
                        for (int serial = 1; serial <= totalSerial && serial <= urlsList.length; serial++) {
                            list.add(serial + "");
                        }

                        // With totalSerial 3 and urls "a,b", the chips are "1" and "2" and
                        // SeriesList is [[a],[b]], so chip positions line up with SeriesList
                        // indices.
                        SeriesList = new ArrayList<List<VideoijkBean>>();
                        for (int j = 0; j < urlsList.length; j++) {
                            String url = urlsList[j];
                            final List<VideoijkBean> listVideo = new ArrayList<VideoijkBean>();
                            VideoijkBean m1 = new VideoijkBean();
                            m1.setUrl(url);
                            listVideo.add(m1);
                            SeriesList.add(listVideo);
                        }
                        // The adapter receives the handler together with the chip labels; 273 is
                        // the code this activity handles for playing a position.
                        chooseItemAdapter chooseItemAdapter = new chooseItemAdapter(handler, list, MoviePlayerActivity.this);
                        recyclerView.addItemDecoration(new SpaceItemDecoration(7, 0));
                        recyclerView.setAdapter(chooseItemAdapter);

                        // Starts the first episode through the same 273 handling, using position
                        // 0.
                        if (SeriesList.size() > 0) {

                            Message message = new Message();
                            message.obj = 0;
                            message.what = 273;
                            handler.sendMessage(message);
                        }
                    } else {
                        // Outside a series the strip is hidden, and a PlayerView is built for each
                        // url in turn with a one-item source and started immediately. The field
                        // keeps the last one, so with urls "a,b" the lifecycle callbacks reach the
                        // player for b.
                        recyclerView.setVisibility(View.GONE);
                        for (int j = 0; j < urlsList.length; j++) {

                            final List<VideoijkBean> list = new ArrayList<VideoijkBean>();
                            String url = urlsList[j];
                            VideoijkBean m1 = new VideoijkBean();
                            m1.setUrl(url);
                            list.add(m1);
                            player = new PlayerView(MoviePlayerActivity.this, rootView) {

                                @Override
                                public PlayerView toggleProcessDurationOrientation() {
                                    hideSteam(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换竖屏的时候隐藏水印
                                    return setProcessDurationOrientation(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 0 : 1);
                                }

                                @Override
                                public PlayerView setPlaySource(List<VideoijkBean> list) {

                                    return super.setPlaySource(list);
                                }
                            }.setTitle("")
                                    .setProcessDurationOrientation(0)
                                    .setScaleType(1)
                                    .forbidTouch(false)
                                    .hideSteam(true)
                                    .hideCenterPlayer(true)
                                    .showThumbnail(new OnShowThumbnailListener() {
                                        @Override
                                        public void onShowThumbnail(ImageView ivThumbnail) {
                                            Glide.with(mContext)
                                                    .load("http://www.videohost.example:18010/videofile/adimg/time3.png")
                                                    .into(ivThumbnail);
                                        }
                                    })
                                    .setPlaySource(list)

                                    .setIsLive(false)
                                    .startPlay();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request only shows a short toast asking the user to try again later. On
                // the first load the player area stays invisible.
                Toast.makeText(MoviePlayerActivity.this, "网络出现故障，请您稍后再试，谢谢！", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // player is null until playback first starts, so each forwarding call is guarded.
        if (player != null)
            player.onPause();
        // Audio focus is muted while paused and restored in onResume, as is the wake lock.
        MediaUtils.muteAudioFocus(mContext, true);
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null)
            player.onResume();
        // Unmutes the audio focus that onPause muted.
        MediaUtils.muteAudioFocus(mContext, false);
        // The lock is reference counted; acquire only once so a single release frees it
        if(wakeLock!=null && !wakeLock.isHeld())
            wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards destruction to the player when one exists.
        if (player != null)
            player.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the player can react to the new configuration. This callback arrives only
        // if the activity handles configuration changes itself.
        if (player != null)
            player.onConfigurationChanged(newConfig);
    }


    @Override
    public void onBackPressed() {
        // Default back handling finishes the activity, and the wake lock is released afterwards.
        super.onBackPressed();
            if(wakeLock!=null)
            wakeLock.release();
    }


}
