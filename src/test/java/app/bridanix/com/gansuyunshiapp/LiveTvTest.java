/*
 * Robolectric tests of the live tab, the replay tab and the video player screen. Each test drives
 * the app through taps and item clicks, then compares the screen with what the inherited post
 * helper gets back for the same request. The private helpers build on one another: mainOn builds
 * the main page and picks a bottom tab, row scrolls a list until a row exists, playerIntent
 * captures the intent a row click starts, and play builds the player and waits for a video URI.
 * StaticStrings is shared static state: live_type and getuicid are read, and probe_url is
 * overwritten and restored in a finally block.
 */
package app.bridanix.com.gansuyunshiapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import app.bridanix.com.gansuyunshiapp.livepage.adapter.LiveFragmentAdapter;
import app.bridanix.com.gansuyunshiapp.livepage.adapter.LiveProgramListAdapter;
import app.bridanix.com.gansuyunshiapp.services.DemoIntentService;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/**
 * The inherited TestSupport supplies post, waitFor, waitForStarted, waitForReplies, phoneClockAt
 * and the server stub used below.
 */
public class LiveTvTest extends TestSupport {

    @Test
    public void liveTabListsCategoriesAndChannelsOnAirAndOpensThePlayer() throws Exception {
        MainActivity main = mainOn(R.id.livebutton);
        TabLayout tabs = main.findViewById(R.id.livetab);
        // The tabs are filled after setup, so their count is compared only once the condition
        // passes.
        waitFor("the live categories", () -> tabs.getTabCount() > 0);
        JSONArray types = post("program/querLiveTypeList").getJSONArray("data");
        assertEquals(types.size(), tabs.getTabCount());
        for (int i = 0; i < types.size(); i++) {
            // Titles are compared in order, so tab i must show the title of category i from the
            // custom view's textView.
            assertEquals(types.getJSONObject(i).getString("title"), text(tabs.getTabAt(i).getCustomView(), R.id.textView));
        }
        ListView list = main.findViewById(R.id.livelist);
        // Asks for the channels of the first category by its id, which is the category the live
        // list shows on opening.
        JSONArray channels = post("program/querLiveList", "type", types.getJSONObject(0).getString("id")).getJSONArray("data");
        JSONObject first = channels.getJSONObject(0);
        View row = row(list, 0);
        assertEquals(channels.size(), list.getAdapter().getCount());
        // The two arrays run in parallel: the JSON field shown[i] must appear in the view
        // views[i].
        String[] shown = {"programName", "channelName", "startTime", "endTime"};
        int[] views = {R.id.title, R.id.desc, R.id.starttime, R.id.endtime};
        for (int i = 0; i < views.length; i++) {
            assertEquals(first.getString(shown[i]), text(row, views[i]));
        }
        ProgressBar bar = row.findViewById(R.id.progress);
        // Progress is a percentage, so it must fall within 0 to 100 inclusive.
        assertTrue(bar.isShown() && bar.getProgress() >= 0 && bar.getProgress() <= 100);

        list.performItemClick(row, 0, 0);
        Intent play = waitForStarted(main, VideoPlayerActivity.class);
        // These are parallel arrays of JSON keys and intent extra keys; the extras use the names
        // "pid" and "chanelname" as they stand.
        String[] sent = {"surl", "hurl", "programId", "channelName"}, extras = {"surl", "hurl", "pid", "chanelname"};
        for (int i = 0; i < sent.length; i++) {
            assertEquals(first.getString(sent[i]), play.getStringExtra(extras[i]));
        }
        // Opening a live channel sets the mode to "1"; the replay test expects "2".
        assertEquals("1", StaticStrings.live_type);

        // the day's last program ends at midnight: at 23:xx on the phone, 22:00-00:00 is at least half over
        phoneClockAt(23);
        // Copies the real row and changes only its times, so every other field the adapter reads
        // stays valid.
        JSONObject late = new JSONObject();
        late.putAll(first);
        late.put("startTime", "22:00");
        late.put("endTime", "00:00");
        LiveProgramListAdapter adapter = (LiveProgramListAdapter) list.getAdapter();
        // A one-item list is enough; getView with a null convertView inflates a fresh row that
        // holds the computed progress.
        adapter.setData(new JSONArray(Collections.<Object>singletonList(late)));
        // With 00:00 read as midnight, 22:00 to 00:00 spans 120 minutes. At 23:00, 60 of them have
        // passed, which is 50. At 23:59, 119 have passed, which is about 99. So any minute of the
        // 23rd hour gives at least 50.
        assertTrue(((ProgressBar) adapter.getView(0, null, list).findViewById(R.id.progress)).getProgress() >= 50);

        // a page made before those in front of it, as on a jump to a far tab, is the one handed back
        LiveFragmentAdapter pages = new LiveFragmentAdapter(main.getSupportFragmentManager(), main, types);
        // getItem(2) builds page 2 before pages 0 and 1 exist, and getOneFragment(2) must return
        // that same instance rather than a new one.
        assertSame(pages.getItem(2), pages.getOneFragment(2));
    }

    @Test
    public void replayTabListsReplayChannelsWithTodayAndOpensReplayMode() throws Exception {
        MainActivity main = mainOn(R.id.videobutton);
        ListView list = main.findViewById(R.id.backlivelist);
        // Replay channels come from their own request and are matched by row count and the first
        // channel's name.
        JSONArray channels = post("program/querBackLiveList").getJSONArray("data");
        View row = row(list, 0);
        assertEquals(channels.size(), list.getAdapter().getCount());
        assertEquals(channels.getJSONObject(0).getString("tvname"), text(row, R.id.title));
        // The second line of each replay row is the phone's current date, formatted with the
        // default locale and time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.desc));

        list.performItemClick(row, 0, 0);
        Intent play = waitForStarted(main, VideoPlayerActivity.class);
        assertEquals(channels.getJSONObject(0).getString("pid"), play.getStringExtra("pid"));
        // Replay mode is "2", against "1" for live.
        assertEquals("2", StaticStrings.live_type);
    }

    @Test
    public void playerTakesInternalStreamsWhenTheProbeAnswersElseThePublicOnes() throws Exception {
        Intent intent = playerIntent(R.id.livebutton, R.id.livelist, 0);
        String surl = intent.getStringExtra("surl");
        VideoPlayerActivity inside = play(intent);
        // The default probe_url answers, so the player announces the internal address.
        assertEquals("使用内网地址", ShadowToast.getTextOfLatestToast());
        // The internal stream is the public surl with its host and port swapped for the internal
        // pair.
        assertEquals(surl.replace("live.tvstream.example:9090", "10.6.8.67:8060"), playing(inside));
        assertEquals(ShadowVideoView.START, shadowOf(videoView(inside)).getCurrentVideoState());
        // The thumbnail is the ImageView inside the video box; it counts as loaded once it has a
        // drawable.
        waitFor("the thumbnail", () -> find(inside.findViewById(R.id.app_video_box), ImageView.class).getDrawable() != null);

        // probe_url is static, so it is saved here and restored in finally, keeping the change
        // away from the other tests.
        String probe = StaticStrings.probe_url;
        // Points the probe at port 1 of the stub host, where the test expects no answer, so the
        // player falls back to the public stream.
        StaticStrings.probe_url = "http://" + System.getProperty("stub.ip", "127.0.0.1") + ":1/";
        try {
            VideoPlayerActivity outside = play(intent);
            assertEquals("请您使用广电网络收看，谢谢！", ShadowToast.getTextOfLatestToast());
            assertEquals(surl, playing(outside));

            // This socket is bound with a backlog of one and never accepts or answers, so a probe
            // sent to it gets no reply while the block runs. Try-with-resources closes it
            // afterwards.
            try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1")))) {
                StaticStrings.probe_url = "http://" + System.getProperty("stub.ip", "127.0.0.1") + ":" + silent.getLocalPort() + "/";
                ActivityController<VideoPlayerActivity> left = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
                left.pause().stop().destroy(); // before the probe answers: no player is built after
                // The check comes after waitForReplies, so a late probe result would already have
                // been handled by the destroyed activity.
                waitForReplies();
                assertNull(videoView(left.get()));
            }
        } finally {
            StaticStrings.probe_url = probe;
        }
    }

    @Test
    public void liveScheduleOpensOnTodayAtTheUnitOnAirAndSwitchesDays() throws Exception {
        Intent intent = playerIntent(R.id.livebutton, R.id.livelist, 2);
        // before and after bracket the activity's own reading of the clock in epoch seconds. The
        // schedule's times are compared with them as strings, which orders correctly only while
        // all have the same digit count, such as ten digits.
        String before = now();
        VideoPlayerActivity player = play(intent);
        ListView weeks = schedule(player, R.id.weeklist), units = schedule(player, R.id.unitlist);
        String after = now();
        JSONArray table = post("program/queryProgramTable", "pid", intent.getStringExtra("pid"), "cid", "").getJSONArray("data");
        assertEquals("今天", text(row(weeks, 0), R.id.week));
        assertHighlighted(weeks, 0);
        JSONArray today = table.getJSONObject(0).getJSONArray("data");
        // dropped is how many of today's units the adapter leaves out at the front. For example,
        // if 10 units come from the server and 7 are shown, the first 3 are dropped.
        int dropped = today.size() - units.getAdapter().getCount();
        for (int i = 0; i < today.size(); i++) {
            String end = today.getJSONObject(i).getString("endTime");
            // A dropped unit must have ended before after. A kept unit must not have ended before
            // before, and must equal the adapter item i minus dropped, so order is kept.
            assertTrue(i < dropped ? end.compareTo(after) < 0 : end.compareTo(before) >= 0
                    && today.getJSONObject(i).equals(units.getAdapter().getItem(i - dropped)));
        }
        // The list opens scrolled to the unit on air: it started no later than after and ends no
        // earlier than before.
        JSONObject sitting = (JSONObject) units.getAdapter().getItem(units.getFirstVisiblePosition());
        assertTrue(sitting.getString("startTime").compareTo(after) <= 0 && sitting.getString("endTime").compareTo(before) >= 0);
        // The first day row reads "today" and is highlighted; the unit on air carries the blue
        // on-air label.
        assertEquals("直播中", text(row(units, units.getFirstVisiblePosition()), R.id.icon_blue));

        weeks.performItemClick(row(weeks, 1), 1, 1);
        // Another day shows its full list with nothing dropped, starting at its first unit.
        assertEquals(table.getJSONObject(1).getJSONArray("data").size(), units.getAdapter().getCount());
        assertEquals(table.getJSONObject(1).getJSONArray("data").get(0), units.getAdapter().getItem(0));
        assertHighlighted(weeks, 1);
        weeks.performItemClick(row(weeks, 0), 0, 0);
        // The scroll back to the unit on air runs from the main looper, so the looper is idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sitting, units.getAdapter().getItem(units.getFirstVisiblePosition()));
        // Goes back to day 1, so that after the failed switch below the highlight is expected on
        // day 1.
        weeks.performItemClick(row(weeks, 1), 1, 1);

        Object shown = units.getAdapter();
        // Precondition on the stub data: day 3 has no units.
        assertTrue(table.getJSONObject(3).getJSONArray("data").isEmpty());
        weeks.performItemClick(row(weeks, 3), 3, 3);
        assertEquals("暂未获取到节目表,请稍后再试", ShadowToast.getTextOfLatestToast());
        // On an empty day, only a toast appears: the adapter object is not replaced and the
        // highlight stays where it was.
        assertSame(shown, units.getAdapter());
        assertHighlighted(weeks, 1);
    }

    @Test
    public void replayScheduleReplaysFinishedUnitsAndGoesBackToLive() throws Exception {
        Intent intent = playerIntent(R.id.videobutton, R.id.backlivelist, 0);
        VideoPlayerActivity player = play(intent);
        // This is the plain live URI; each replay URI is built from it.
        String live = playing(player);
        ListView weeks = schedule(player, R.id.weeklist), units = schedule(player, R.id.unitlist);
        JSONArray table = post("program/queryProgramHistoryTable", "pid", intent.getStringExtra("pid"), "cid", "").getJSONArray("data");
        // On the replay schedule, the first day is labelled with today's month and day instead of
        // "today".
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()), text(row(weeks, 0), R.id.week));
        assertHighlighted(weeks, 0);
        assertEquals(table.getJSONObject(0).getJSONArray("data").get(0), units.getAdapter().getItem(0));

        weeks.performItemClick(row(weeks, 1), 1, 1);
        for (int i = 0; i <= 1; i++) { // row 0 too: nothing is played back before a tap
            assertTrue(row(units, i).findViewById(R.id.icon_gray).isShown());
            assertEquals("回看", text(row(units, i), R.id.icon_gray));
            // tap clicks and then idles the main looper, so the new URI is set before it is read.
            tap(row(units, i).findViewById(R.id.icon_gray));
            JSONObject unit = table.getJSONObject(1).getJSONArray("data").getJSONObject(i);
            // A replay URI adds the unit's own times as a query. For example, live "u" with start
            // "a" and end "b" gives "u?starttime=a&endtime=b".
            assertEquals(live + "?starttime=" + unit.getString("startTime") + "&endtime=" + unit.getString("endTime"), playing(player));
            // The tapped row switches from the gray replay label to the green playing label.
            assertTrue(row(units, i).findViewById(R.id.icon_green).isShown());
            assertEquals("回看中", text(row(units, i), R.id.icon_green));
        }

        weeks.performItemClick(row(weeks, 0), 0, 0);
        // Today's last unit is the one on air; tapping its blue label goes back to the plain live
        // URI.
        View onAir = row(units, units.getAdapter().getCount() - 1).findViewById(R.id.icon_blue);
        assertTrue(onAir.isShown());
        tap(onAir);
        assertEquals(live, playing(player));
    }

    @Test
    public void bookingAUnitNotBegunMarksItAndTheServerKeepsIt() throws Exception {
        // Runs the service the app started at launch so that getuicid is set; the booking sends
        // that id, and server.bookings is looked up by it.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DemoIntentService.class, service).create().startCommand(0, 1);
        // Read after the service has run, since the booking is stored under this value.
        String clientId = StaticStrings.getuicid;
        VideoPlayerActivity player = play(playerIntent(R.id.livebutton, R.id.livelist, 0));
        ListView weeks = schedule(player, R.id.weeklist), units = schedule(player, R.id.unitlist);
        weeks.performItemClick(row(weeks, 1), 1, 1);
        // Units of the next day have not begun, so their green label offers a booking.
        assertEquals("预约", text(row(units, 0), R.id.icon_green));
        tap(row(units, 0).findViewById(R.id.icon_green));
        // The red booked mark appears only after the server has answered.
        waitFor("the booked mark", () -> row(units, 0).findViewById(R.id.icon_red).isShown());
        assertEquals("节目预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已预约", text(row(units, 0), R.id.icon_red));
        JSONArray booked = server.bookings(clientId);
        assertEquals(1, booked.size());
        // The unit's program_id is what the server stores as the booking's channelid.
        assertEquals(((JSONObject) units.getAdapter().getItem(0)).get("program_id"), booked.getJSONObject(0).get("channelid"));
    }

    @Test
    public void descriptionTabShowsTheProgramPageAndScheduleTabComesBack() throws Exception {
        Intent intent = playerIntent(R.id.livebutton, R.id.livelist, 0);
        VideoPlayerActivity player = play(intent);
        tap(player.findViewById(R.id.programdesc));
        // The description tab replaces the day list with the web view.
        waitFor("the description page", () -> player.findViewById(R.id.webview).isShown());
        assertFalse(player.findViewById(R.id.weeklist).isShown());
        String url = shadowOf((WebView) player.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page is addressed by the channel's pid, which the loaded URL must end with.
        assertTrue(url.endsWith("pid=" + intent.getStringExtra("pid")));
        // Fetches the same URL from the stub and checks that the page names the channel.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains(intent.getStringExtra("chanelname")));
        }

        tap(player.findViewById(R.id.programnit));
        // The schedule tab brings the day list back and hides the web view.
        waitFor("the schedule again", () -> player.findViewById(R.id.weeklist).isShown());
        assertFalse(player.findViewById(R.id.webview).isShown());
    }

    @Test
    public void backReleasesTheWakeLockAndTheLifecycleReachesThePlayer() throws Exception {
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, playerIntent(R.id.livebutton, R.id.livelist, 0)).setup();
        VideoPlayerActivity player = controller.get();
        // Waits until the player exists, so the wake lock has been taken before it is read.
        playing(player);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        ShadowVideoView video = shadowOf(videoView(player));
        // Pausing must reach the video as PAUSE and release the lock; resuming must bring back
        // both START and the lock.
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertFalse(lock.isHeld()); // not kept in the background
        controller.resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(lock.isHeld());
        // Back finishes the activity and releases the lock; the later destroy must stop the video.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertFalse(lock.isHeld());
        controller.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }

    /** Taps the bottom-bar item and the channel row, as a user does, and returns the intent the app starts. */
    private Intent playerIntent(int tab, int listId, int position) {
        // Builds a new main page on each call, so each intent comes from a fresh screen.
        MainActivity main = mainOn(tab);
        ListView list = main.findViewById(listId);
        list.performItemClick(row(list, position), position, position);
        return waitForStarted(main, VideoPlayerActivity.class);
    }

    private static MainActivity mainOn(int tab) {
        // setup runs the activity through create, start and resume, so the bottom bar exists
        // before the tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(tab));
        return main;
    }

    private VideoPlayerActivity play(Intent intent) {
        // Fully sets up the player from the captured intent, then blocks in playing until a stream
        // URI is set.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        playing(player);
        return player;
    }

    private static String playing(VideoPlayerActivity player) {
        // Both checks are needed: the VideoView can be in the box before it has been given a URI.
        waitFor("the player", () -> videoView(player) != null && shadowOf(videoView(player)).getVideoURIString() != null);
        return shadowOf(videoView(player)).getVideoURIString();
    }

    private static VideoView videoView(VideoPlayerActivity player) {
        // Returns null while the player has not added its VideoView to the video box.
        return find(player.findViewById(R.id.app_video_box), VideoView.class);
    }

    /**
     * Depth-first search that tests the view itself before its children and returns the first
     * match, or null. A view that is not a ViewGroup stops the loop at once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ListView schedule(VideoPlayerActivity player, int id) {
        ListView list = player.findViewById(id);
        // The schedule adapters are set after setup, so callers get the list only once it has an
        // adapter.
        waitFor("the schedule", () -> list.getAdapter() != null);
        return list;
    }

    /**
     * A ListView has child views only for visible positions, so a row out of range is scrolled to
     * with setSelection first. The child index is the position minus the first visible one:
     * position 5 with the first visible at 3 is child 2. The one-slot array carries the view out
     * of the lambda.
     */
    private static View row(ListView list, int position) {
        View[] found = new View[1];
        waitFor("row " + position, () -> {
            if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
                list.setSelection(position);
            }
            found[0] = list.getChildAt(position - list.getFirstVisiblePosition());
            // It also requires the position to lie within the adapter's count, so a recycled child
            // past the end does not count.
            return found[0] != null && position < list.getAdapter().getCount();
        });
        return found[0];
    }

    private static void tap(View view) {
        // Idling the main looper runs the work the click posted before the caller checks the
        // result.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String now() {
        // Epoch seconds as a decimal string, the same form as the schedule's startTime and
        // endTime.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Checks that exactly the given day's label has the highlight color, and that every other
     * day's does not.
     */
    private static void assertHighlighted(ListView weeks, int position) {
        for (int i = 0; i < weeks.getAdapter().getCount(); i++) {
            int color = ((TextView) row(weeks, i).findViewById(R.id.week)).getCurrentTextColor();
            assertEquals("day " + i, i == position, color == Color.parseColor("#5291FF"));
        }
    }
}
