/*
 * Tests of the start-up path and of the ways the main screen is entered: privacy consent, the
 * version check and update dialog, the splash ad and its fallback, bottom navigation, live
 * redirects and transfer links, scan results, and push messages. Each test builds activities with
 * Robolectric, drives the main looper through the waiting helpers it inherits, and reads started
 * intents from shadows. The server is reset before every test and set up per test with addVersion
 * or failPath. launch, dialogWith, waitForDialog, splashToMain, live and link build the inputs,
 * and assertPlays checks the player intent.
 */
package app.bridanix.com.gansuyunshiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.commonviews.MessageActivity;
import app.bridanix.com.gansuyunshiapp.commonviews.WebviewActivity;
import app.bridanix.com.gansuyunshiapp.indexpage.activity.ReportSuccessActivity;
import app.bridanix.com.gansuyunshiapp.services.DemoIntentService;
import app.bridanix.com.gansuyunshiapp.utils.SharedPreferencesHelper;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.igexin.sdk.GTIntentService;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartUpTest extends TestSupport {
    /**
     * Scheme prefix of the deep link; link() appends the URL-encoded JSON after transfer=.
     */
    private static final String LINK = "gansuyunshi://open?transfer=";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app from its launcher entry, as the home screen does. */
    private StartPageActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Runs the start page through create to resume with the launcher intent; the privacy
        // dialog is already showing when this returns, as the tests click it at once.
        return (StartPageActivity) Robolectric.buildActivity(StartPageActivity.class, launch).setup().get();
    }

    private static Dialog dialogWith(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is examined, so null means that dialog is missing, dismissed
        // or lacks the view, even when an older dialog with that id is still open.
        return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
    }

    private Dialog waitForDialog(final int id) {
        waitFor("a dialog with " + app.getResources().getResourceEntryName(id), new Condition() {
            public boolean holds() {
                return dialogWith(id) != null;
            }
        });
        // Asks dialogWith again instead of keeping the result from the condition; the looper is
        // not run in between, so the same dialog comes back.
        return dialogWith(id);
    }

    /** Lets the splash's delay run out and returns the MainActivity intent it starts. */
    private static Intent splashToMain(final Activity start) {
        waitFor("the splash to finish", new Condition() {
            public boolean holds() {
                // Each poll moves the looper clock on by one second so the splash delay can expire
                // within waitFor's bound.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return start.isFinishing();
            }
        });
        // waitForStarted skips intents for other classes, so the first MainActivity intent is
        // returned.
        return waitForStarted(start, MainActivity.class);
    }

    @Test
    public void privacyDialogRejectClosesAcceptStoresConsentAndChecksVersion() {
        // Registers a newer version, so that once consent is given the start page's check shows
        // the update dialog.
        server.addVersion(2, "新版本说明", "1", "http://www.app-host.example:18009/download/gsys-2.apk");
        StartPageActivity first = launch();
        // Rejecting on the first launch must finish the page and leave nothing under acceptYs in
        // the bridanix preferences; the empty default covers an absent key.
        dialogWith(R.id.reject).findViewById(R.id.reject).performClick();
        assertTrue(first.isFinishing());
        assertEquals("", new SharedPreferencesHelper(app, "bridanix").getSharedPreference("acceptYs", ""));

        launch();
        Dialog privacy = dialogWith(R.id.accept);
        privacy.findViewById(R.id.accept).performClick();
        assertFalse(privacy.isShowing());
        assertEquals("true", new SharedPreferencesHelper(app, "bridanix").getSharedPreference("acceptYs", ""));
        // The update dialog is dismissed so that the next count starts from a closed dialog.
        waitForDialog(R.id.update).dismiss();

        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        Dialog next = waitForDialog(R.id.update);
        // The third launch must add exactly one shown dialog, the update dialog, which proves the
        // stored consent keeps the privacy dialog away.
        assertEquals("no privacy dialog on the next start", shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("新版本说明", ((TextView) next.findViewById(R.id.details)).getText().toString());
    }

    @Test
    public void newerVersionShowsUpdateDialogWhoseButtonsOpenTheDownloadOrGoOn() {
        String url = "http://www.app-host.example:18009/download/gsys-2.apk";
        server.addVersion(2, "修复播放问题", "1", url);
        StartPageActivity start = launch();
        dialogWith(R.id.accept).findViewById(R.id.accept).performClick();
        Dialog update = waitForDialog(R.id.update);
        assertEquals("修复播放问题", ((TextView) update.findViewById(R.id.details)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.cancel).getVisibility());
        update.findViewById(R.id.update).performClick();
        // The update button opens the download link with ACTION_VIEW and finishes the start page
        // instead of going on to the main screen.
        Intent download = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(url, download.getDataString());
        assertTrue(start.isFinishing());

        start = launch();
        update = waitForDialog(R.id.update);
        // Cancel closes the dialog and lets the splash go on to MainActivity.
        update.findViewById(R.id.cancel).performClick();
        assertFalse(update.isShowing());
        assertNotNull(splashToMain(start));

        // With version 3 registered, the dialog has no cancel button, and Back must not dismiss
        // it.
        server.addVersion(3, "必须更新", "2", url);
        launch();
        Dialog forced = waitForDialog(R.id.update);
        assertEquals(View.GONE, forced.findViewById(R.id.cancel).getVisibility());
        forced.onBackPressed();
        assertTrue(forced.isShowing()); // the Back key skips no update
    }

    @Test
    public void splashShowsTheAdThenOpensMainOrTheBuiltInPictureWhenTheServiceFails() {
        StartPageActivity start = launch();
        dialogWith(R.id.accept).findViewById(R.id.accept).performClick();
        final ImageView ad = (ImageView) start.findViewById(R.id.adimg);
        waitFor("the ad picture", new Condition() {
            public boolean holds() {
                // The ad counts as loaded only when a bitmap one pixel wide is shown; the width is
                // what tells the server's picture apart from the built-in one.
                return ad.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth() == 1;
            }
        });
        assertNotNull(splashToMain(start));

        // With the ad list request failing, the splash must fall back to R.drawable.startpage,
        // which is recognised through the resource id the shadow records.
        server.failPath("ad/getadlist");
        start = launch();
        final ImageView builtIn = (ImageView) start.findViewById(R.id.adimg);
        waitFor("the built-in picture", new Condition() {
            public boolean holds() {
                return builtIn.getDrawable() != null
                        && shadowOf(builtIn.getDrawable()).getCreatedFromResId() == R.drawable.startpage;
            }
        });
        assertNotNull(splashToMain(start));
    }

    @Test
    public void bottomBarShowsEachPageKeepsItsStateAndMoreSelectsLive() {
        // A plain intent carries no redirect extras, so the main screen opens without starting
        // another page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        int[] items = {R.id.navigation_home, R.id.livebutton, R.id.videobutton, R.id.vodbutton, R.id.mybutton};
        // Parallel to items: tags[i] names the fragment that items[i] shows.
        String[] tags = {"indexFragment", "liveIndexFragment", "videoFragment", "vodFragment", "myIndexFragment"};
        View[] views = new View[items.length];
        // Two rounds: the first records each page's view, and the second asserts that the same
        // view objects come back, so switching hides and shows fragments instead of rebuilding
        // them.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < items.length; i++) {
                main.navigation.findViewById(items[i]).performClick();
                // idle runs the pending fragment transaction before visibility is checked.
                shadowOf(Looper.getMainLooper()).idle();
                for (int j = 0; j < items.length; j++) {
                    Fragment f = main.getSupportFragmentManager().findFragmentByTag(tags[j]);
                    // Exactly the fragment for item i is visible; a fragment not created yet
                    // counts as not visible.
                    assertEquals(tags[j] + " after item " + i, i == j, f != null && f.isVisible());
                }
                Fragment page = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
                if (round == 0) {
                    views[i] = page.getView();
                } else {
                    assertSame(tags[i] + " keeps its view", views[i], page.getView());
                }
            }
        }
        main.navigation.findViewById(R.id.navigation_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // views[0] is the home page view from the first round; its more button must select the
        // live item and show the live page.
        views[0].findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.livebutton, main.navigation.getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("liveIndexFragment").isVisible());

        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        turned.recreate(); // as on a rotation: the home page comes back once, and a page not opened before is made
        turned.get().navigation.findViewById(R.id.mybutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(turned.get().getSupportFragmentManager().findFragmentByTag("myIndexFragment").isVisible());
        // This would fail if the restored home fragment stayed visible next to the page opened
        // after recreation.
        assertFalse(turned.get().getSupportFragmentManager().findFragmentByTag("indexFragment").isVisible());
    }

    /**
     * The player intent must carry the pid, the channel name, and the sd and hd stream URLs built
     * from the pid in the same way live() builds them.
     */
    private static void assertPlays(Intent play, String pid, String name) {
        assertEquals(pid, play.getStringExtra("pid"));
        assertEquals("http://live.tvstream.example:9090/live/" + pid + "_sd.m3u8", play.getStringExtra("surl"));
        assertEquals("http://live.tvstream.example:9090/live/" + pid + "_hd.m3u8", play.getStringExtra("hurl"));
        assertEquals(name, play.getStringExtra("chanelname"));
    }

    private Intent live(String pid, String name) {
        // redirect=live without a pid sends the main screen to ReportSuccessActivity, as the test
        // below checks.
        Intent i = new Intent(app, MainActivity.class).putExtra("redirect", "live");
        if (pid != null) {
            i.putExtra("pid", pid).putExtra("chanelname", name)
                    .putExtra("surl", "http://live.tvstream.example:9090/live/" + pid + "_sd.m3u8")
                    .putExtra("hurl", "http://live.tvstream.example:9090/live/" + pid + "_hd.m3u8");
        }
        return i;
    }

    private Intent link(String json) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + URLEncoder.encode(json, "UTF-8")));
        // resolveActivity finds the activity that declares the link scheme, and setting the class
        // name makes the intent explicit so it can be built directly. A null resolution throws
        // here.
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return view;
    }

    @Test
    public void liveRedirectAndTransferLinkOpenThePlayerOrTheSuccessPage() throws Exception {
        String json = "{\"pid\":\"gsgg\",\"chanelname\":\"甘肃公共频道\",\"surl\":\"http://live.tvstream.example:9090/live/gsgg_sd.m3u8\","
                + "\"hurl\":\"http://live.tvstream.example:9090/live/gsgg_hd.m3u8\"}";
        assertEquals(MainActivity.class.getName(), link(json).getComponent().getClassName());

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, live("gstv", "甘肃卫视")).setup();
        assertPlays(waitForStarted(c.get(), VideoPlayerActivity.class), "gstv", "甘肃卫视");
        // newIntent hands each intent to the running activity, so routing is checked on
        // onNewIntent as well as on creation.
        c.newIntent(live(null, null));
        assertNotNull(waitForStarted(c.get(), ReportSuccessActivity.class));
        c.newIntent(link(json));
        assertPlays(waitForStarted(c.get(), VideoPlayerActivity.class), "gsgg", "甘肃公共频道");
        // An empty pid routes like a missing one, to the success page.
        c.newIntent(link("{\"pid\":\"\"}"));
        assertNotNull(waitForStarted(c.get(), ReportSuccessActivity.class));
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gansuyunshi://open"))); // no transfer, or not JSON: no page
        c.newIntent(link("频道"));
        // Each earlier wait removed the intent it matched, so a null here means neither of the
        // last two intents started any page.
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        // The same routing holds when the link or redirect is in the intent that creates the
        // activity.
        MainActivity fromLink = Robolectric.buildActivity(MainActivity.class, link(json)).setup().get();
        assertPlays(waitForStarted(fromLink, VideoPlayerActivity.class), "gsgg", "甘肃公共频道");
        MainActivity noPid = Robolectric.buildActivity(MainActivity.class, live(null, null)).setup().get();
        assertNotNull(waitForStarted(noPid, ReportSuccessActivity.class));
    }

    @Test
    public void scanAnsweredToMainOpensTheWebPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Intent scan = new Intent(main, ScanActivity.class);
        // Request code 1 is recorded so that receiveResult can answer it.
        main.startActivityForResult(scan, 1);
        String url = "http://www.portal-site.example:18009/program/yinsi";
        // The scanned text comes back under result; the main screen opens WebviewActivity with it
        // as payBaseUrl.
        shadowOf(main).receiveResult(scan, 1, new Intent().putExtra("result", url));
        Intent web = waitForStarted(main, WebviewActivity.class);
        assertEquals(url, web.getStringExtra("payBaseUrl"));
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, web).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void pushClientIdIsSentAsCidAndPayloadsOpenThePlayerOrTheSuccessPage() throws Exception {
        // The application registered DemoIntentService at start; the push service starts it with the client id.
        Intent registered = shadowOf(app).getNextStartedService();
        // At start-up the application started DemoIntentService, which is read here before
        // anything else starts one.
        assertEquals(DemoIntentService.class.getName(), registered.getComponent().getClassName());
        Robolectric.buildService(DemoIntentService.class, registered).create().startCommand(0, 1);
        String cid = registered.getStringExtra(GTIntentService.EXTRA_CLIENT_ID);
        // Running the service with the client id stores it in StaticStrings.getuicid, which the
        // base class clears before each test.
        assertEquals(cid, StaticStrings.getuicid);

        // Books a program with that client id as gtclientid; the message screen must then show a
        // reminder for it.
        post("program/predetermine", "channelid", "u1", "seconds", "今晚20:00", "gtclientid", cid, "pid", "gstv",
                "tvname", "黄金剧场：丝路花雨", "chanelname", "甘肃卫视");
        final MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class)).setup().get();
        waitFor("the booking reminder", new Condition() {
            public boolean holds() {
                ListView list = (ListView) messages.findViewById(R.id.messagelist);
                // Only the first list item is checked, through its toString; until the adapter is
                // set, the exception counts as not yet.
                return list.getAdapter().getItem(0).toString().contains("丝路花雨");
            }
        });

        Intent push = new Intent(app, DemoIntentService.class).putExtra(GTIntentService.EXTRA_PAYLOAD,
                ("{\"pid\":\"gstv\",\"chanelname\":\"甘肃卫视\",\"surl\":\"http://live.tvstream.example:9090/live/gstv_sd.m3u8\","
                        + "\"hurl\":\"http://live.tvstream.example:9090/live/gstv_hd.m3u8\"}").getBytes("UTF-8"));
        Robolectric.buildService(DemoIntentService.class, push).create().startCommand(0, 2);
        // A null source reads activities started from the application context, since the service
        // has no activity.
        assertPlays(waitForStarted(null, VideoPlayerActivity.class), "gstv", "甘肃卫视");
        // Replaces the payload on the same intent: one without a pid opens the success page
        // instead of the player.
        push.putExtra(GTIntentService.EXTRA_PAYLOAD, "{\"title\":\"报修已受理\"}".getBytes("UTF-8"));
        Robolectric.buildService(DemoIntentService.class, push).create().startCommand(0, 3);
        assertNotNull(waitForStarted(null, ReportSuccessActivity.class));
    }
}
