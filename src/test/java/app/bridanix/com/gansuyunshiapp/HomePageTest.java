/*
 * Drives the app's home screen under Robolectric. Each test builds MainActivity, takes the view of
 * the fragment tagged "indexFragment", acts on it through clicks, text and touch events, and
 * checks what is shown and which activities start against JSON fetched from the same server paths
 * the app calls. The main looper only moves when a test calls idle, so timed banner turns, the
 * search filter and the refresh delay run at the points the test picks. The helpers share the main
 * field, which home sets; next and started read that activity's starts, so home must run before
 * them.
 */
package app.bridanix.com.gansuyunshiapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import app.bridanix.com.gansuyunshiapp.bandcard.ChargeActivity;
import app.bridanix.com.gansuyunshiapp.commonviews.*;
import app.bridanix.com.gansuyunshiapp.indexpage.activity.*;
import app.bridanix.com.gansuyunshiapp.indexpage.adapter.FragmentAdapter;
import app.bridanix.com.gansuyunshiapp.services.DemoIntentService;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;
import app.bridanix.com.gansuyunshiapp.videopage.activity.MoviePlayerActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.Request;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.*;
import java.util.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

public class HomePageTest extends TestSupport {
    /**
     * Set by home() and read by next() and started(); a test that builds its own screen leaves it
     * pointing at the last one home() built.
     */
    private MainActivity main;

    /**
     * Runs the full create-to-resume lifecycle on a fresh MainActivity and returns the home
     * fragment's view; each call replaces main.
     */
    private View home() {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        return main.getSupportFragmentManager().findFragmentByTag("indexFragment").getView();
    }

    /**
     * Removes and returns the oldest start not yet read from main, or null once none are left, so
     * a test must read starts in the order they happened.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Compares class names rather than whole intents so the caller can check extras on the
     * returned intent; if nothing was started the intent is null and getComponent throws instead
     * of the assert failing.
     */
    private Intent started(Class<?> target) {
        Intent intent = next();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Runs every main-looper task that falls due within ms of simulated time; postDelayed work
     * happens only here.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Posts the given name/value field pairs to the path and returns the "data" array of the JSON
     * answer.
     */
    private static JSONArray data(String path, String... fields) throws Exception {
        return post(path, fields).getJSONArray("data");
    }

    /** The push stand-in's service start, as the system runs it: the app gets its client id. */
    private static String clientId() {
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records the service start, so the service is created and given one
        // start command (flags 0, startId 1) by hand before the static client id is read.
        Robolectric.buildService(DemoIntentService.class, push).create().startCommand(0, 1);
        return StaticStrings.getuicid;
    }

    /**
     * Selects tab i, lets the selection settle, and returns the program list of that tab's
     * fragment as the pager adapter holds it.
     */
    private static ListView tab(View home, int i) {
        ViewPager pager = home.findViewById(R.id.vp_content);
        ((TabLayout) home.findViewById(R.id.tl_tab)).getTabAt(i).select();
        // Gives the tab selection's posted work a simulated second to run before the scroll is
        // pushed on.
        idle(1000);
        // the pager's smooth scroll moves on in draw passes, which Robolectric does not run
        pager.computeScroll();
        pager.computeScroll();
        return ((FragmentAdapter) pager.getAdapter()).getOneFragment(i).getView().findViewById(R.id.programlist);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The live line is the first child of the tv_banner group; tests compare its text with
     * channelName, two spaces, then programName.
     */
    private static String line(View home) {
        return ((TextView) ((ViewGroup) home.findViewById(R.id.tv_banner)).getChildAt(0)).getText().toString();
    }

    @Test
    public void bannerTurnsTheHomeAdsThroughThePageLoader() throws Exception {
        ViewGroup banner = home().findViewById(R.id.banner);
        // The banner is fetched as list type 2 and needs at least two ads for a turn to be
        // visible.
        int ads = data("ad/getadlist", "type", "2").size();
        assertTrue(ads > 1);
        // k runs one past the last ad so the final pass checks the wrap: with 3 ads, k = 3 gives
        // shown = 0 again.
        for (int k = 0; k <= ads; k++) {
            int shown = k % ads;
            // each page shows its image once the page's loader (Glide) has put it there
            waitFor("banner page " + k, () -> banner.getChildCount() == ads + 1 && banner.getChildAt(shown).isShown()
                    && ((ImageView) banner.getChildAt(shown)).getDrawable() != null && banner.getChildAt(shown).getTag() instanceof Request);
            for (int other = 0; other < ads; other++) {
                // Exactly one page is visible at a time: every ad except the shown one must be
                // hidden.
                assertEquals(other == shown, banner.getChildAt(other).isShown());
            }
            // Three simulated seconds move the banner on to the next page.
            idle(3000);
        }
    }

    @Test
    public void liveLineScrollsChannelsAndATapOpensThatChannel() throws Exception {
        // Live list type 1 must hold at least two entries, since the line is checked after one
        // turn.
        JSONArray live = data("program/querLiveList", "type", "1");
        View home = home();
        JSONObject first = live.getJSONObject(0);
        waitFor("the live line", () -> line(home).equals(first.getString("channelName") + "  " + first.getString("programName")));
        // After three seconds the line has moved from the first channel to the second.
        idle(3000);
        JSONObject second = live.getJSONObject(1);
        assertEquals(second.getString("channelName") + "  " + second.getString("programName"), line(home));
        for (int item : new int[]{R.id.videobutton, R.id.navigation_home}) { // the replay tab once, then home again
            main.findViewById(item).performClick();
        }
        // The tap opens the channel the line shows now, which is the second entry.
        home.findViewById(R.id.tv_banner).performClick();
        Intent play = started(VideoPlayerActivity.class);
        // Each pair is the extra's name followed by the JSON key whose value it must carry.
        for (String[] key : new String[][]{{"surl", "surl"}, {"hurl", "hurl"}, {"pid", "programId"}, {"chanelname", "channelName"}}) {
            assertEquals(second.getString(key[1]), play.getStringExtra(key[0]));
        }
        // A live_type of "1" means the player was opened as live.
        assertEquals("1", StaticStrings.live_type); // the player opens live, not as a replay
    }

    @Test
    public void featuredVideosShowTheirTitlesAndOpenTheMoviePlayer() throws Exception {
        JSONArray ads = data("ad/getadlist", "type", "4");
        View home = home();
        int[][] ids = {{R.id.livetext1, R.id.liveimg1}, {R.id.livetext2, R.id.liveimg2}};
        for (int i = 0; i < 2; i++) {
            TextView title = home.findViewById(ids[i][0]);
            // Only the part before the first "&" is shown: a title "News&More" would show "News".
            String expected = ads.getJSONObject(i).getString("title").split("&")[0];
            waitFor("featured title " + i, () -> expected.equals(title.getText().toString()));
            home.findViewById(ids[i][1]).performClick();
            Intent movie = started(MoviePlayerActivity.class);
            // The movie player gets the ad's imgurl under "id" and the same fixed column id "103"
            // for both tiles.
            assertEquals(ads.getJSONObject(i).getString("imgurl"), movie.getStringExtra("id"));
            assertEquals("103", movie.getStringExtra("columnid"));
        }
    }

    @Test
    public void programTabsListTodayAndTheSearchBoxFiltersTheCurrentTab() throws Exception {
        View home = home();
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tl_tab)).getTabCount());
        for (int i = 0; i < 3; i++) { // each tab: list i + 1 of today
            // Tab i lists today's programs of type i + 1, fetched with an empty cid.
            JSONArray today = data("program/querTodayCenterList", "type", String.valueOf(i + 1), "cid", "");
            ListView list = tab(home, i);
            waitFor("tab " + i, () -> list.getAdapter() != null && list.getChildCount() > 0);
            assertEquals(today.size(), list.getAdapter().getCount());
            assertEquals(today.getJSONObject(0).getString("programName"), text(list.getChildAt(0), R.id.title));
        }
        // The search is checked on the third tab, whose full count is kept to compare against.
        ListView list = tab(home, 2);
        int all = list.getAdapter().getCount();
        EditText search = home.findViewById(R.id.keywords);
        search.setText("CCTV");
        // The filter is applied on the looper, so it only shows after this short idle.
        idle(100);
        int shown = list.getAdapter().getCount();
        assertTrue(shown > 0 && shown < all);
        // Every remaining item must contain the search text somewhere in its JSON, not only in its
        // title.
        for (int i = 0; i < shown; i++) {
            assertTrue(((JSONObject) list.getAdapter().getItem(i)).toJSONString().contains("CCTV"));
        }
        // Clearing the box brings back the full unfiltered count.
        search.setText("");
        idle(100);
        assertEquals(all, list.getAdapter().getCount());
    }

    @Test
    public void bookingFromTheListPostsItAndABegunProgramPlays() throws Exception {
        phoneClockAt(15); // between the lists' first and last programs
        String cid = clientId();
        View home = home();
        ListView list = tab(home, 0);
        waitFor("the first tab", () -> list.getChildCount() > 1);
        for (int i = 0; i < 2; i++) {
            // The loop index is copied because the waitFor lambda needs an effectively final
            // value.
            int pos = i;
            // Notifications are allowed for the first row only, so the second tap meets the prompt
            // first.
            shadowOf(main.getSystemService(NotificationManager.class)).setNotificationsEnabled(i == 0);
            View book = list.getChildAt(i).findViewById(R.id.predetermine);
            assertTrue(book.isShown());
            book.performClick();
            if (i == 1) { // notifications off: the prompt comes first, and "later" still books
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            waitFor("row " + i + " booked", () -> list.getChildAt(pos).findViewById(R.id.predeterminesuccess).isShown());
            assertEquals("节目预约成功", ShadowToast.getTextOfLatestToast());
            // Fetching the list with this client id shows the row as booked on the server side.
            assertTrue(data("program/querTodayCenterList", "type", "1", "cid", cid).getJSONObject(i).getBooleanValue("predetermined"));
        }
        // Both taps end up as bookings stored for this client id, one each.
        assertEquals(2, server.bookings(cid).size());

        ListView second = tab(home, 1);
        waitFor("the second tab", () -> second.getChildCount() > 0);
        // A program that has begun shows the live mark, and tapping its row plays its surl.
        assertTrue(second.getChildAt(0).findViewById(R.id.live).isShown());
        second.getChildAt(0).performClick();
        assertEquals(((JSONObject) second.getAdapter().getItem(0)).getString("surl"),
                started(VideoPlayerActivity.class).getStringExtra("surl"));
        // The begun row's view is passed as the convertView for the first tab's first row, which
        // has not started yet; tapping it must start nothing.
        list.getAdapter().getView(0, second.getChildAt(0), list).performClick(); // a begun row reused for one to come
        assertNull(next());
    }

    @Test
    public void searchingPullingOrLeavingBeforeTheAnswersCrashesNothing() throws Exception {
        login("13900000012");
        // The ad list path is made to fail, so its error path also runs after the screen is gone.
        server.failPath("ad/getadlist");
        synchronized (server) { // nothing has answered yet
            org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
            View home = screen.get().getSupportFragmentManager().findFragmentByTag("indexFragment").getView();
            ((EditText) home.findViewById(R.id.keywords)).setText("CCTV"); // before the tab's list
            idle(100);
            home.findViewById(R.id.faultreport).performClick(); // asks for the user's fault report
            ViewGroup pull = home.findViewById(R.id.pulltorefresh);
            // A drag at x = 100 from y 10 to 500 over 150 ms, with the finger lifted at 500, is a
            // full pull-down.
            float[] ys = {10, 60, 500, 500};
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int i = 0; i < ys.length; i++) {
                pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0));
            }
            screen.pause().stop().destroy(); // left before the answers and the refresh
        }
        // The held-back answers now reach a destroyed screen, and 2100 ms covers the refresh
        // delay; the test passes if nothing throws.
        waitForReplies();
        idle(2100);
    }

    @Test
    public void tilesAskForLoginThenOpenTheirPages() throws Exception {
        View home = home();
        // While signed out, each of the three tiles opens the login page instead.
        for (int tile : new int[]{R.id.tvpay, R.id.faultreport, R.id.productpay}) {
            home.findViewById(tile).performClick();
            started(LoginActivity.class);
        }
        login("13900000005");
        home.findViewById(R.id.tvpay).performClick();
        started(ChargeActivity.class);
        home.findViewById(R.id.productpay).performClick();
        started(PackageOrderActivity.class);
        home.findViewById(R.id.faultreport).performClick();
        // The fault report start is waited for rather than read at once.
        assertNotNull(waitForStarted(main, FaultReportActivity.class));
    }

    @Test
    public void serviceLineAsksForThePhonePermissionThenCalls() throws Exception {
        View home = home();
        home.findViewById(R.id.tel).performClick();
        // The first tap only requests CALL_PHONE.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CALL_PHONE));
        // All starts from that tap are drained, and none may be a call.
        for (Intent other = next(); other != null; other = next()) {
            assertNotEquals(Intent.ACTION_CALL, other.getAction());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.tel).performClick();
        Intent call = next();
        // Action and number are joined so one assert checks both.
        assertEquals(Intent.ACTION_CALL + " tel:55555", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void webTilesOpenTheirPagesWhichLoadAndGoBack() throws Exception {
        View home = home();
        int[] tiles = {R.id.memberteach, R.id.tvliberary, R.id.scanshop, R.id.happyfamily};
        String[] titles = {"党建", "书香陇原", "智慧医疗", "小果点播"};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // The first tile opens DangjActivity with a fixed address; the others open
            // WebviewActivity on their payBaseUrl extra.
            Class<? extends Activity> cls = i == 0 ? DangjActivity.class : WebviewActivity.class;
            Intent open = started(cls);
            Activity page = Robolectric.buildActivity(cls, open).setup().get();
            assertEquals(titles[i], text(page.getWindow().getDecorView(), R.id.head_title));
            assertEquals(i == 0 ? "http://www.portal-site.example:18009/program/dangjian" : open.getStringExtra("payBaseUrl"),
                    shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
            // The header's back button finishes the page.
            page.findViewById(R.id.back).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void scannedWebAddressOpensInTheWebPageAndOtherTextIsDropped() throws Exception {
        View home = home();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // One code is a web address and one is plain text, covering both result branches.
        for (String code : new String[]{"https://www.app-host.example/activity/spring", "GSYS-CARD-8610"}) {
            home.findViewById(R.id.scanbutton).performClick();
            ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(ScanActivity.class.getName(), asked.intent.getComponent().getClassName());
            ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, asked.intent).setup().get();
            SurfaceView surface = scan.findViewById(R.id.surfaceview);
            // Each registered surface callback gets surfaceCreated by hand, as a real surface
            // would deliver it.
            shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(surface.getHolder()));
            // The camera is read from the activity's private field "camera" so a preview frame can
            // be pushed into it.
            Camera camera = ReflectionHelpers.getField(scan, "camera");
            // A single frame carrying the code is enough for the scanner to decode it and finish.
            shadowOf(camera).invokePreviewCallback(frame(code));
            assertTrue(scan.isFinishing());
            while (next() != null) { } // the scanner's own start
            // The scanner's result code and intent are handed back to main as its activity result.
            shadowOf(main).receiveResult(asked.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
            idle(100);
            // Only text that starts with "http" opens a web page; other text starts nothing.
            if (code.startsWith("http")) {
                assertEquals(code, started(WebviewActivity.class).getStringExtra("payBaseUrl"));
            } else {
                assertNull(next());
            }
        }
    }

    /** A 640x480 camera preview frame (NV21) showing the QR code of the text. */
    private static byte[] frame(String text) throws Exception {
        // The QR matrix is 480 by 480, the full frame height, and is centred across the 640-pixel
        // width.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 480, 480);
        // NV21 holds a full-size Y plane plus a half-size interleaved VU plane: 640 * 480 * 3 / 2
        // = 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 128 leaves the chroma neutral, so the frame is grey-scale.
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < 640 * 480; i++) {
            // Columns 80 to 559 hold the code, dark modules as luma 0 and all else 255; for
            // example i = 640 * 10 + 80 is column 80, row 10, read as qr.get(0, 10).
            nv21[i] = (byte) (i % 640 >= 80 && i % 640 < 560 && qr.get(i % 640 - 80, i / 640) ? 0 : 255);
        }
        return nv21;
    }

    @Test
    public void messageButtonListsTheUsersMessages() throws Exception {
        String userid = login("13900000010");
        String cid = clientId();
        JSONObject program = data("program/querTodayCenterList", "type", "1", "cid", "").getJSONObject(0);
        // The booking is posted before the message list is fetched, so the expected list already
        // reflects it.
        post("program/predetermine", "channelid", program.getString("programUid"), "gtclientid", cid, "tvname", program.getString("programName"));
        JSONArray messages = data("user/getmessagelist", "userid", userid, "cid", cid);
        // The head layout's right part opens the message page.
        home().findViewById(R.id.right_headlayout).performClick();
        MessageActivity page = Robolectric.buildActivity(MessageActivity.class, started(MessageActivity.class)).setup().get();
        ListView list = page.findViewById(R.id.messagelist);
        // The page must show the same number of rows as the server returned, in the same order.
        waitFor("the messages", () -> list.getChildCount() == messages.size());
        for (int i = 0; i < messages.size(); i++) {
            assertEquals(messages.getJSONObject(i).getString("title"), text(list.getChildAt(i), R.id.title));
        }
    }

    @Test
    public void pullingDownRebuildsTheHomePageAndTheSpinnerStops() throws Exception {
        View home = home();
        ViewGroup pull = home.findViewById(R.id.pulltorefresh);
        // The first load must finish before the pull so the refresh is not mixed with it.
        waitFor("the live line", () -> line(home).length() > 0);
        float[] ys = {10, 60, 500, 500};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0));
        }
        // The pull layout's second child is its refreshing header.
        View spinner = pull.getChildAt(1); // the stand-in's "refreshing" header
        assertTrue(spinner.isShown());
        // After the refresh delay, the home fragment's view has been replaced and the header is
        // hidden again.
        idle(2100);
        View rebuilt = main.getSupportFragmentManager().findFragmentByTag("indexFragment").getView();
        assertNotSame(home, rebuilt);
        assertEquals(View.GONE, spinner.getVisibility());
        waitFor("the rebuilt live line", () -> line(rebuilt).length() > 0);
    }
}
