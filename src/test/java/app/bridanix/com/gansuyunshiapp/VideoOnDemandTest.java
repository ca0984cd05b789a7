/*
 * Tests of the video-on-demand pages: the category tabs and section list, the filter center with
 * paging and combined filters, and the movie player with its details, episodes, description panel,
 * recommendations and wake lock. openVod and playerScreen open screens and wait for their server
 * data. settle runs the looper and draws the window so that layout and scrolling take place, and
 * drag sends synthetic touch gestures. text, titles, playing and marked read back the results, and
 * server.failPath forces the error cases.
 */
package app.bridanix.com.gansuyunshiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import app.bridanix.com.gansuyunshiapp.videopage.activity.FilterCenterActivity;
import app.bridanix.com.gansuyunshiapp.videopage.activity.MoviePlayerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class VideoOnDemandTest extends TestSupport {
    /**
     * Item id of a film with no episodes; also used as the path segment of its stream URL.
     */
    private static final String FILM = "28D178C1A0F664D2B7FF226CE72CC518";
    /**
     * Prefix of every stream URL asserted below: base, item id, then the episode number with
     * .m3u8.
     */
    private static final String VOD = "http://vod.tvservice.example:18009/vod/";

    @Test
    public void vodTabListsCategorySectionsAndOpensTheTappedVideo() {
        MainActivity main = openVod();
        TabLayout tabs = vod(main).getView().findViewById(R.id.tl_tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab has a custom view, so its label is read from R.id.textView inside it.
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.textView)).getText().toString());
        }
        assertEquals(List.of("推荐", "电影", "电视剧", "少儿"), names);

        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 0 is the first category's page.
        View page = vod(main).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_content + ":0").getView();
        final AbsListView sections = page.findViewById(R.id.homepagelist);
        // Needs both sections in the adapter and at least one row laid out before rows are read.
        waitFor("the sections", () -> sections.getAdapter().getCount() == 2 && sections.getChildCount() > 0);
        View first = sections.getChildAt(0);
        assertEquals("超时空救兵", text(first, R.id.title11));
        assertEquals("穿越时空的营救", text(first, R.id.title21));
        assertEquals("全6集", text(first, R.id.title22));
        // the section holds eight videos: the seventh is shown, the eighth has no place
        assertEquals("横冲直撞好莱坞", text(first, R.id.title17));
        assertEquals(View.VISIBLE, first.findViewById(R.id.video7).getVisibility());
        // getView with a null convertView builds a fresh row, which also reaches rows not on
        // screen.
        View second = sections.getAdapter().getView(1, null, sections);
        assertEquals("小果历险记", text(second, R.id.title14));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.video5).getVisibility());
        View reused = sections.getAdapter().getView(1, sections.getAdapter().getView(0, null, sections), sections);
        // The second section has fewer videos, so the fifth slot is hidden; a row first filled
        // with a full section must still hide it when reused.
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.video5).getVisibility()); // a row that showed eight
        final ImageView picture = first.findViewById(R.id.img1);
        // Pictures load asynchronously, after the texts.
        waitFor("the picture", () -> picture.getDrawable() != null);

        first.findViewById(R.id.video2).performClick();
        // The click starts the player at once, so no wait is needed.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(MoviePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("S2001", play.getStringExtra("id"));
        assertEquals("101", play.getStringExtra("columnid"));
    }

    @Test
    public void filterButtonShowsOnLaterCategoriesAndOpensTheFilterWithTheirColumn() {
        MainActivity main = openVod();
        View filter = vod(main).getView().findViewById(R.id.right_headlayout);
        // On the first category the filter button is invisible; it shows on later ones.
        assertEquals(View.INVISIBLE, filter.getVisibility());
        selectTab(main, 2);
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterCenterActivity.class.getName(), intent.getComponent().getClassName());
        // The filter gets the selected category's column id as epgcolumnid.
        assertEquals("101", intent.getStringExtra("epgcolumnid"));
        selectTab(main, 0);
        assertEquals(View.INVISIBLE, filter.getVisibility());

        server.failPath("video/gettopcategory");
        // A fresh MainActivity, so the category request runs again against the failing path and
        // the error toast appears.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.vodbutton).performClick();
        waitFor("the failure", () -> "获取分类出错".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void filterCenterLoadsMoreFiltersByAllChoicesAndOpensAResult() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger is used
        MainActivity main = openVod();
        selectTab(main, 1);
        vod(main).getView().findViewById(R.id.right_headlayout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final FilterCenterActivity filter = Robolectric.buildActivity(FilterCenterActivity.class, intent).setup().get();
        final AbsListView grid = filter.findViewById(R.id.videogrid);
        // The first page holds 12 results.
        waitFor("the first page", () -> grid.getAdapter().getCount() == 12);
        assertEquals("超时空救兵", titles(grid).get(0));

        drag(filter, -1000); // to the end of the results
        drag(filter, -400);  // and past it
        waitFor("the next page", () -> grid.getAdapter().getCount() > 12);
        assertEquals(13, grid.getAdapter().getCount());
        // Loading more adds exactly one item, and the set size shows that no title repeats across
        // pages.
        assertEquals(13, new HashSet<>(titles(grid)).size());
        assertEquals("最后一班车", titles(grid).get(12));

        choose(filter, R.id.totalorder, 1);   // 热播榜
        choose(filter, R.id.languageorder, 1); // 华语
        choose(filter, R.id.categoryorder, 3); // 爱情
        // The three choices combine, so only films matching all of them remain; the year then
        // narrows the list further.
        waitFor("popular Chinese love films", () -> titles(grid).equals(List.of("长河落日", "黄河之恋")));
        choose(filter, R.id.yearorder, 3);     // 2015
        waitFor("those of 2015", () -> titles(grid).equals(List.of("黄河之恋")));

        settle(filter);
        // settle lays out the grid first, since getChildAt sees only attached rows.
        grid.getChildAt(0).performClick();
        Intent play = shadowOf(filter).getNextStartedActivity();
        assertEquals(MoviePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("F1004", play.getStringExtra("id"));
        assertEquals("103", play.getStringExtra("columnid"));

        server.failPath("video/filtercenter");
        drag(filter, -400); // a load-more that fails ends its spinner
        // Child 2 of the pull-to-refresh layout is taken as the loading footer, so this depends on
        // that layout's child order.
        View loading = ((ViewGroup) filter.findViewById(R.id.pulltorefresh)).getChildAt(2);
        waitFor("the spinner to end", () -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void filmShowsItsDetailsAndPlaysItsUrlWithoutEpisodes() {
        MoviePlayerActivity player = openPlayer(FILM);
        assertEquals("超时空救兵", text(player, R.id.titile));
        // The play count and category are joined with a dash in one field.
        assertEquals("125600-科幻", text(player, R.id.playcount));
        assertEquals("类别：科幻", text(player, R.id.category));
        assertEquals("地区：华语", text(player, R.id.area));
        assertEquals("主演：陈远航,林晓雨", text(player, R.id.actor));
        assertEquals("导演：周立明", text(player, R.id.director));
        assertEquals("年份：2017", text(player, R.id.year));
        assertEquals("编剧：何静", text(player, R.id.screenwriter));
        assertEquals("一名程序员意外穿越回古代，凭借现代知识化解一场危机。", text(player, R.id.des));
        assertEquals(VOD + FILM + "/1.m3u8", playing(player));
        // Without episodes, the episode list is gone.
        assertEquals(View.GONE, player.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void seriesShowsNumberedEpisodesAndPlaysTheTappedOne() {
        MoviePlayerActivity player = openPlayer("S2001");
        final RecyclerView episodes = player.findViewById(R.id.recyclerView);
        waitFor("the episodes", () -> episodes.getChildCount() == 6);
        for (int i = 0; i < 6; i++) {
            assertEquals("" + (i + 1), ((TextView) episodes.getChildAt(i)).getText().toString());
        }
        // The first episode is marked when the player opens, and it is the one playing.
        assertTrue(marked(episodes.getChildAt(0)));
        assertEquals(VOD + "S2001/1.m3u8", playing(player));

        episodes.getChildAt(2).performClick();
        settle(player);
        // A tap moves the mark to the tapped chip and plays that episode's URL.
        assertTrue(marked(episodes.getChildAt(2)));
        assertFalse(marked(episodes.getChildAt(0)));
        assertEquals(VOD + "S2001/3.m3u8", playing(player));

        RecyclerView aired = openPlayer("K3001").findViewById(R.id.recyclerView); // 8 episodes planned, 5 out
        waitFor("its episodes", () -> aired.getChildCount() > 0);
        // The adapter holds only the episodes that are out.
        assertEquals(5, aired.getAdapter().getItemCount());
    }

    @Test
    public void descriptionOpensAndClosesAndARecommendationReplacesThePlayer() {
        ActivityController<MoviePlayerActivity> screen = playerScreen(FILM);
        MoviePlayerActivity player = screen.get();
        // The wake lock is taken when the player opens.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        View brief = player.findViewById(R.id.defaultlayout);
        View description = player.findViewById(R.id.desclayout);
        player.findViewById(R.id.showdesc).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals(View.GONE, brief.getVisibility());
        assertEquals("超时空救兵", text(player, R.id.title2));
        player.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, description.getVisibility());
        assertEquals(View.VISIBLE, brief.getVisibility());

        AbsListView recommended = player.findViewById(R.id.recormandlist);
        settle(player);
        assertEquals("陨石撞地球", text(recommended.getChildAt(1), R.id.title));
        recommended.performItemClick(recommended.getChildAt(1), 1, 1);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(MoviePlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("49FBA7B3338305ABC693A67AA7E1E6BD", next.getStringExtra("id"));
        // A recommendation starts a new player and finishes this one.
        assertTrue(player.isFinishing());
        assertTrue(lock.isHeld());
        // The lock stays held until pause.
        screen.pause();
        assertFalse(lock.isHeld()); // the screen may go dark once this one is left
    }

    private MainActivity openVod() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.vodbutton).performClick();
        // Four categories mean the tab list has arrived.
        waitFor("the VOD categories", () -> ((TabLayout) vod(main).getView().findViewById(R.id.tl_tab)).getTabCount() == 4);
        settle(main);
        return main;
    }

    private static Fragment vod(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("vodFragment");
    }

    private static void selectTab(MainActivity main, int index) {
        TabLayout tabs = vod(main).getView().findViewById(R.id.tl_tab);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        settle(main);
    }

    private static MoviePlayerActivity openPlayer(String id) {
        return playerScreen(id).get();
    }

    private static ActivityController<MoviePlayerActivity> playerScreen(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviePlayerActivity.class);
        intent.putExtra("id", id);
        // Every player here gets column 103, which is why the opened result reports 103.
        intent.putExtra("columnid", "103");
        ActivityController<MoviePlayerActivity> screen = Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup();
        final MoviePlayerActivity player = screen.get();
        // A non-empty title means the details request has been answered.
        waitFor("the details", () -> text(player, R.id.titile).length() > 0);
        settle(player);
        return screen;
    }

    /** Taps the filter value at that place in its row. */
    private static void choose(Activity activity, int row, int index) {
        // Settles first so the row's RecyclerView has attached children; getChildAt returns null
        // otherwise and the click throws.
        settle(activity);
        ((RecyclerView) activity.findViewById(row)).getChildAt(index).performClick();
    }

    /** Drags a finger slowly up (dy < 0) over the results. */
    private static void drag(Activity activity, int dy) {
        View layout = activity.findViewById(R.id.pulltorefresh);
        long t = SystemClock.uptimeMillis();
        float y = 200;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves of dy/20, 100 ms apart. For dy -400 the finger goes from y 200 to -200
            // in steps of 20, and lifts at t + 2100.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, y + i * dy / 20f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 100, y + dy, 0));
        settle(activity);
    }

    private static List<String> titles(AbsListView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A fresh row per item with no convertView, so every adapter item is read, not just
            // those on screen.
            out.add(text(grid.getAdapter().getView(i, null, grid), R.id.title));
        }
        return out;
    }

    private static String playing(Activity activity) {
        // The VideoView sits somewhere inside app_video_box, so a depth-first search finds the
        // first one.
        VideoView video = find((ViewGroup) activity.findViewById(R.id.app_video_box));
        assertNotNull(video);
        // The shadow reports the URI last set on the VideoView.
        return shadowOf(video).getVideoURIString();
    }

    private static VideoView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof VideoView) {
                return (VideoView) child;
            }
            VideoView inside = child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    private static boolean marked(View chip) {
        // Compares the chip's background colour with the marked colour; a background that is not a
        // ColorDrawable throws ClassCastException.
        return ((ColorDrawable) chip.getBackground()).getColor() == 0xFF5291FF;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs some frames: the main looper lays out what changed, drawing moves what scrolls. */
    private static void settle(Activity activity) {
        // The bitmap only gives draw a target, and its pixels are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            // Thirty rounds of 20 ms advance the looper by 600 ms in all, with a draw after each
            // so that scrolling moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }
}
