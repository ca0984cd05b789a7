/*
 * Robolectric tests of the login and password pages, the my page, the card list, the payment
 * records and the bug report screen. Each test clicks and types as a user would, then checks both
 * the screen and the server stub's records, such as users, cards, orders, bug reports and uploaded
 * files. The stub's failPath switch is used to force failed reloads. Helpers build the password
 * page through the real login flow, place orders via post, flatten a row's text with rowText, and
 * send vertical drag gestures that trigger pull-to-refresh and loading more.
 */
package app.bridanix.com.gansuyunshiapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.bridanix.com.gansuyunshiapp.bandcard.BandStep1Activity;
import app.bridanix.com.gansuyunshiapp.bandcard.MyCardsActivity;
import app.bridanix.com.gansuyunshiapp.mypage.activity.BugReportActivity;
import app.bridanix.com.gansuyunshiapp.mypage.activity.MyPayRecordActivity;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginAndMyPageTest extends TestSupport {
    /**
     * An eleven-digit number that the login page accepts; the shorter number tried first is
     * refused without any message checked.
     */
    private static final String PHONE = "13912345678";

    @Test
    public void loginPageChecksNumberAndTermsAndShowsTheTerms() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, "1391234");
        click(login, R.id.email_sign_in_button);
        assertNull(shadowOf(login).getNextStartedActivity());

        // select toggles the terms box: after this first click the terms count as unaccepted, as
        // the toast shows, and the next click accepts them.
        click(login, R.id.select);
        type(login, R.id.email, PHONE);
        click(login, R.id.email_sign_in_button);
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        click(login, R.id.select);
        // The recphone value is passed on to the password page as the "recphone" extra.
        type(login, R.id.recphone, "13800000001");
        click(login, R.id.email_sign_in_button);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PassWordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("number"));
        assertEquals("13800000001", next.getStringExtra("recphone"));
        assertTrue(login.isFinishing());

        // Each pair holds the title the dialog must show and a phrase the loaded page must
        // contain.
        String[][] links = {{"服务条款", "用户服务协议"}, {"隐私协议", "隐私政策"}};
        for (String[] link : links) {
            // Compares by reference, so the first pair clicks usercod and the second clicks yinsi.
            click(login, link == links[0] ? R.id.usercod : R.id.yinsi);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(link[0], ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            String url = shadowOf((WebView) dialog.findViewById(R.id.details)).getLastLoadedUrl();
            // Fetches the dialog's URL directly from the stub to check the page's content.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(url, new String(in.readAllBytes(), "UTF-8").contains(link[1]));
            }
            // The update button closes the terms dialog.
            dialog.findViewById(R.id.update).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void passwordRegistersLogsInAndRefusesWrongOrEmptyPasswords() throws Exception {
        PassWordActivity page = passwordPage(PHONE);
        click(page, R.id.login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // An empty password stops before any request, so the server has no user for the number.
        assertNull(server.userId(PHONE));

        type(page, R.id.password, "secret1");
        click(page, R.id.login);
        // The first password registers the number and opens the main page.
        waitForStarted(page, MainActivity.class);
        assertTrue(page.isFinishing());
        String userid = server.userId(PHONE);
        // Clearing the static field makes the next check depend on what getUser_id reads through
        // the context, not on a leftover value.
        StaticStrings.user_id = "";
        assertEquals(userid, StaticStrings.getUser_id(page));
        assertEquals(PHONE, StaticStrings.getUser_phone(page));

        // Logs out, so the wrong password is tried without a stored user.
        StaticStrings.setUser_id(page, "");
        PassWordActivity again = passwordPage(PHONE);
        type(again, R.id.password, "wrong");
        click(again, R.id.login);
        waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        // The refused login leaves the page open and no user id stored.
        assertEquals("", StaticStrings.getUser_id(again));
    }

    @Test
    public void myPageOffersLoginThenShowsTheUserAndAppointments() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View my = showMyPage(main);
        assertEquals("登录/注册", text(my, R.id.phone));
        assertEquals(View.GONE, my.findViewById(R.id.logout).getVisibility());
        click(my, R.id.phone);
        // While logged out, tapping the phone label opens the login page.
        assertEquals(LoginActivity.class.getName(), started(main));

        String userid = login(PHONE);
        // Creates 21 orders whose remarks run from 09:01 to 09:21, with %02d padding, for example
        // 09:05 for i = 5.
        for (int i = 1; i <= 21; i++) {
            order(userid, "GXG01", "2030-01-01 09:" + String.format("%02d", i));
        }
        // A fresh main page, so the my page is built in the logged-in state.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        my = showMyPage(main);
        assertEquals(PHONE, text(my, R.id.phone));
        int[] entries = {R.id.mycards, R.id.payrecord, R.id.bugreport};
        Class<?>[] targets = {MyCardsActivity.class, MyPayRecordActivity.class, BugReportActivity.class};
        // Parallel arrays: each entry view must start the activity at the same index.
        for (int i = 0; i < entries.length; i++) {
            my.findViewById(entries[i]).performClick();
            assertEquals(targets[i].getName(), started(main));
        }

        ListView orders = (ListView) my.findViewById(R.id.datalist);
        waitFor("the first page", () -> orders.getCount() == 20);
        // Pages hold 20 rows, newest first, so the first page starts at 09:21 and leaves out
        // 09:01.
        assertTrue(rowText(orders, 0).contains("（预约2030-01-01 09:21）"));
        orders.setSelection(orders.getCount() - 1);
        settle();
        orders.scrollListBy(1000);
        settle();
        // The list is first scrolled to its end, and then an upward drag on its parent loads the
        // next page, which holds the single oldest order.
        drag((View) orders.getParent(), 300, 0);
        waitFor("the second page", () -> orders.getCount() != 20);
        assertEquals(21, orders.getCount());
        assertTrue(rowText(orders, 20).contains("09:01"));

        order(userid, "GXG01", "2030-01-02 10:00");
        orders.setSelection(0);
        settle();
        // At the top, a downward drag refreshes the list; it goes back to one page of 20 with the
        // new order first.
        drag((View) orders.getParent(), 0, 300);
        waitFor("the refreshed page", () -> orders.getCount() == 20 && rowText(orders, 0).contains("2030-01-02 10:00"));
        assertEquals(View.GONE, ((ViewGroup) orders.getParent()).getChildAt(1).getVisibility()); // "正在刷新…" ends
        server.failPath("tvcard/getorderlist");
        drag((View) orders.getParent(), 0, 300);
        // With the order list request failing, the refresh still ends and the list is left with no
        // rows.
        waitFor("the failed refresh to end", () -> ((ViewGroup) orders.getParent()).getChildAt(1).getVisibility() == View.GONE);
        assertEquals(0, orders.getChildCount());

        // Logout clears both stored values, resets the label and removes the order list from the
        // page.
        click(my, R.id.logout);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录/注册", text(my, R.id.phone));
        assertEquals("", StaticStrings.getUser_id(main));
        assertEquals("", StaticStrings.getUser_phone(main));
        assertNull(my.findViewById(R.id.datalist));
    }

    @Test
    public void myCardsListsUnbindsFamilyCardsAndOpensBinding() throws Exception {
        String userid = login(PHONE);
        // The first card bound becomes the main card and the second a family card, as the row
        // texts below show.
        post("tvcard/bindcard", "userid", userid, "cardnum", "8620001000000002");
        post("tvcard/bindcard", "userid", userid, "cardnum", "8620001000000003");
        MyCardsActivity cards;
        synchronized (server) { // the list isn't there yet: unbinding does nothing
            cards = Robolectric.buildActivity(MyCardsActivity.class).setup().get();
            click(cards, R.id.cancel);
        }
        ListView list = (ListView) cards.findViewById(R.id.cardlist);
        waitFor("the cards", () -> list.getCount() == 2);
        assertTrue(rowText(list, 0).contains("8620001000000002(主卡)"));
        assertTrue(rowText(list, 1).contains("8620001000000003(亲情卡)"));

        // With no row clicked, cancel acts on the main card and is refused with a toast.
        click(cards, R.id.cancel);
        assertEquals("不能解绑主卡哦", ShadowToast.getTextOfLatestToast());

        // Selects the family card by passing a freshly built row view for position 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        click(cards, R.id.cancel);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Unbinding needs the confirm dialog's positive button; the list then reloads from the
        // server.
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor("the reloaded list", () -> list.getCount() == 1 && !rowText(list, 0).contains("8620001000000003"));
        assertEquals(1, server.cards(userid).size());

        click(cards, R.id.bound);
        // The bind button opens the first binding step.
        assertEquals(BandStep1Activity.class.getName(), started(cards));
    }

    @Test
    public void payRecordsListOrdersAndPullToRefreshReloadsThem() throws Exception {
        String userid = login(PHONE);
        // An empty remark, so the row shows no booking text; the returned id is the order number
        // shown.
        String first = order(userid, "BQ01", "");
        MyPayRecordActivity records = Robolectric.buildActivity(MyPayRecordActivity.class).setup().get();
        ListView list = (ListView) records.findViewById(R.id.cardlist);
        waitFor("the records", () -> list.getCount() == 1);
        String row = rowText(list, 0);
        // A row must contain the order number, the product's name, its price, the unpaid status
        // and the order time the server stored.
        for (String part : new String[]{"订单号：" + first, "标清基本收视费（月）", "26.00元", "未支付",
                server.orders(userid).getJSONObject(0).getString("orderTime")}) {
            assertTrue(row, row.contains(part));
        }

        server.markPaid(first);
        String second = order(userid, "GQ12", "");
        // The pull down reloads the list with the newest order first, so the paid first order
        // moves to row 1.
        drag(records.findViewById(R.id.pulltorefresh), 0, 300);
        waitFor("the reloaded records", () -> list.getCount() == 2);
        assertTrue(rowText(list, 0).contains(second));
        assertTrue(rowText(list, 1).contains("已支付"));

        server.failPath("tvcard/getorderlist");
        drag(records.findViewById(R.id.pulltorefresh), 0, 300);
        waitFor("the failure", () -> "网络出现故障，请您稍后再试，谢谢！".equals(ShadowToast.getTextOfLatestToast()));
        // A failed reload shows the network toast and leaves no rows.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void bugReportPostsTheDescriptionOrUploadsPickedPhotos() throws Exception {
        BugReportActivity bug = Robolectric.buildActivity(BugReportActivity.class).setup().get();
        click(bug, R.id.uploadbug);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty description sends nothing and opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        type(bug, R.id.desc, "回看卡顿");
        click(bug, R.id.uploadbug);
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != null);
        JSONObject report = server.bugReports().getJSONObject(0);
        assertEquals(1, server.bugReports().size());
        // Checks the description and the image list in one string, so an empty image list gives a
        // trailing bar.
        assertEquals("回看卡顿|", report.getString("desc") + "|" + report.getString("images"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The two pictures have 3 and 2 bytes; the sum of 5 is checked after the upload.
        Files.write(new File(pictures, "a.png").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(pictures, "b.jpg").toPath(), new byte[]{4, 5});
        bug = Robolectric.buildActivity(BugReportActivity.class).setup().get();
        click(bug, R.id.seletimg);
        Intent pick = shadowOf(bug).getNextStartedActivity();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        // The picker's content root holds its done button as child 0 and its photo list as child
        // 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView photos = (ListView) root.getChildAt(1);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        root.getChildAt(0).performClick();
        // The picker's result is handed to the bug page by hand, since the two activities are
        // built separately.
        shadowOf(bug).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(2, ((android.widget.GridView) bug.findViewById(R.id.videogrid)).getCount());

        click(bug, R.id.uploadbug);
        waitFor("the report with photos", () -> server.bugReports().size() == 2);
        List<String> names = server.uploadedNames();
        assertEquals(2, names.size());
        String images = server.bugReports().getJSONObject(1).getString("images");
        // images is a comma-separated list of the uploaded names; sets are used so the order does
        // not matter.
        assertEquals(new HashSet<>(names), new HashSet<>(Arrays.asList(images.split(","))));
        assertEquals(5, server.uploaded(names.get(0)).length + server.uploaded(names.get(1)).length);

        new File(pictures, "b.jpg").delete(); // its upload fails: the progress closes, and a new submit starts over
        click(bug, R.id.uploadbug);
        // Only one more file reaches the server, and the progress dialog closes without a new
        // report.
        waitFor("the failed upload", () -> !ShadowDialog.getLatestDialog().isShowing() && server.uploadedNames().size() == 3);
        Files.write(new File(pictures, "b.jpg").toPath(), new byte[]{4, 5});
        click(bug, R.id.uploadbug);
        // The new submit uploads both photos again, bringing the totals to 3 reports and 5 files.
        waitFor("the second report with photos", () -> server.bugReports().size() == 3 && server.uploadedNames().size() == 5);
        images = server.bugReports().getJSONObject(2).getString("images");
        // The latest report names only the two files of the last submit, which are items 3 and 4
        // of the upload list.
        assertEquals(new HashSet<>(server.uploadedNames().subList(3, 5)), new HashSet<>(Arrays.asList(images.split(","))));
    }

    /**
     * Goes through the real login page so that the intent carries the number and recphone extras
     * the password page needs.
     */
    private PassWordActivity passwordPage(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, phone);
        type(login, R.id.recphone, "13800000001");
        click(login, R.id.email_sign_in_button);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(PassWordActivity.class, next).setup().get();
    }

    /**
     * Orders one month of the given product on a fixed subscriber and card, and returns the
     * orderId from the response's data.
     */
    private static String order(String userid, String product, String remark) throws Exception {
        return post("tvcard/renew_product", "userid", userid, "subscriberId", "S1001", "productBossid", product,
                "month", "1", "cardnum", "8620001000000001", "ostype", "android", "pushid", "", "remark", remark)
                .getJSONObject("data").getString("orderId");
    }

    /**
     * Idling runs the fragment transaction, so the my page fragment can be found by its tag and
     * its root view returned.
     */
    private static View showMyPage(AppCompatActivity main) {
        click(main, R.id.mybutton);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("myIndexFragment").getView();
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the next
     * start.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Unlike tap in the live tests, these clicks do not idle the main looper.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void click(View v, int id) {
        v.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view from the adapter, so rows that are off screen can be read too; their
     * texts are joined with spaces.
     */
    private static String rowText(ListView list, int position) {
        StringBuilder sb = new StringBuilder();
        collect(list.getAdapter().getView(position, null, list), sb);
        return sb.toString();
    }

    /**
     * Collects TextView texts in depth-first order; any other kind of view that is not a group
     * adds nothing.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /**
     * Advances the main looper by 100 ms of simulated time, so scrolling work that was posted with
     * a delay gets to run.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /**
     * Sends a down, two moves and an up at the view's horizontal center, 10 ms apart. Going from 0
     * to 300 gives y = 0, 150, 300, 300, which is a pull downwards. Afterwards the main looper is
     * idled.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
