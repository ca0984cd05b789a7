/*
 * Drives the card, charging, ordering, payment, appointment and fault-report screens under
 * Robolectric against the test server reached through server and post. Most tests log in a
 * different number so their cards and orders stay apart. Cards are usually bound straight through
 * tvcard/bindcard before a screen opens. Screens are built with open and moved on with tap, which
 * runs the main looper after each click. Asynchronous replies are awaited with waitFor, and
 * server.orders is read with its first entry as the newest. StaticStrings.subscriberId is static
 * state that some tests set by hand.
 */
package app.bridanix.com.gansuyunshiapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.*;

import app.bridanix.com.gansuyunshiapp.bandcard.*;
import app.bridanix.com.gansuyunshiapp.bandcard.adapter.ProductListAdapter;
import app.bridanix.com.gansuyunshiapp.commonviews.PayWebviewActivity;
import app.bridanix.com.gansuyunshiapp.indexpage.activity.*;
import app.bridanix.com.gansuyunshiapp.indexpage.dialog.ProductDetailsDialog;
import app.bridanix.com.gansuyunshiapp.indexpage.fragment.HdTvFragment;
import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.InputStream;
import java.net.*;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * cards.getChildAt(1) below is only non-null when the second card row is laid out on screen.
 */
@Config(qualifiers = "w411dp-h891dp") // tall enough to show two cards in each list
public class CardsAndOrdersTest extends TestSupport {
    private static final String CARD1 = "8620001000000001"; // 标清; may order 产品, 宽带
    private static final String CARD2 = "8620001000000002"; // 高清; may order 甘小果, 套餐, 产品

    @Test
    public void bindingATypedOrScannedCard() throws Exception {
        String uid = login("13900000001");
        BandStep1Activity step1 = open(BandStep1Activity.class, null);
        ((EditText) step1.findViewById(R.id.email)).setText("8620009999999999");
        // The number just typed into the view with id email is unknown to the server.
        tap(step1, R.id.startquery);
        // Robolectric records started activities without launching them, so step 2 is built from
        // the recorded intent; its query for the unknown number ends in the not-found toast.
        open(BandStep2Activity.class, waitForStarted(step1, BandStep2Activity.class));
        waitForToast("未查询到该收视卡信息");

        // With the camera permission already granted, the scan tap starts the scanner for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(step1, R.id.startscan);
        ShadowActivity.IntentForResult scanning = shadowOf(step1).getNextStartedActivityForResult();
        ScanActivity scan = open(ScanActivity.class, scanning.intent);
        Camera camera = Camera.open();
        Camera.Parameters preview = camera.getParameters();
        // The preview size matches the 240-pixel frame from qrFrame, so the scanner reads the
        // bytes with the right width and height.
        preview.setPreviewSize(240, 240);
        camera.setParameters(preview);
        scan.onPreviewFrame(qrFrame(CARD1, 240), camera); // a preview frame showing the card's QR code
        // Decoding the card's code ends the scanner.
        assertTrue(scan.isFinishing());
        // Results are not routed back automatically; this hands the scanner's code and intent to
        // step 1, which then starts step 2 for the scanned card.
        shadowOf(step1).receiveResult(scanning.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        BandStep2Activity step2 = open(BandStep2Activity.class, waitForStarted(step1, BandStep2Activity.class));
        waitFor("the card's data", () -> text(step2, R.id.idcardnum).equals("收视卡号：" + CARD1));
        assertEquals("注册用户：张建国|联系电话：13800000001|装机地址：兰州市城关区张掖路1号",
                text(step2, R.id.username) + "|" + text(step2, R.id.registnum) + "|" + text(step2, R.id.deviceaddress));

        // Binding moves on to the charge screen and records the card for this user on the server.
        tap(step2, R.id.bound);
        waitForStarted(step2, ChargeActivity.class);
        assertEquals("1", server.cards(uid).getJSONObject(0).getString("cardType"));
        // A second bind of the same card is refused.
        tap(step2, R.id.bound);
        waitForToast("该卡已被绑定");
    }

    @Test
    public void chargingWithoutACardLeadsToBinding() throws Exception {
        login("13900000002");
        // Opening charge with no bound card starts the screen that offers binding.
        ChargeActivity charge = open(ChargeActivity.class, null);
        LoginSuccessActivity bindFirst = open(LoginSuccessActivity.class, waitForStarted(charge, LoginSuccessActivity.class));
        tap(bindFirst, R.id.band);
        waitForStarted(bindFirst, BandStep1Activity.class);
    }

    @Test
    public void chargingListsCardsAndOrdersTheChosenProduct() throws Exception {
        String uid = login("13900000003");
        bind(uid, CARD1);
        bind(uid, CARD2);
        ChargeActivity charge;
        // Holding the server's monitor keeps its replies back, so the buy tap lands before any
        // card or product has loaded.
        synchronized (server) { // the server holds its answers: nothing is chosen yet
            charge = open(ChargeActivity.class, null);
            tap(charge, R.id.buy);
            assertEquals("未选择套餐或者卡号", ShadowToast.getTextOfLatestToast());
        }
        ListView cards = charge.findViewById(R.id.cardlist);
        RecyclerView products = charge.findViewById(R.id.totalorder);
        // Card 1 is chosen first: its products start at ¥26 and its line1 marker shows.
        waitFor("card 1's 标清 products", () -> text(products, 0, R.id.price).equals("¥26")
                && charge.findViewById(R.id.line1).getVisibility() == View.VISIBLE);
        assertTrue(text(cards.getChildAt(1), R.id.cardnum).contains(CARD2));
        assertEquals(R.drawable.select, drawable(cards.getChildAt(0), R.id.simg1));

        // Choosing card 2 reloads the products (the first is now ¥38), moves the marker to line2
        // and moves the select icon to its row.
        cards.performItemClick(cards.getChildAt(1), 1, 1);
        waitFor("card 2's 高清 products", () -> text(products, 0, R.id.price).equals("¥38")
                && charge.findViewById(R.id.line2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, charge.findViewById(R.id.line1).getVisibility());
        assertEquals(R.drawable.select, drawable(cards.getChildAt(1), R.id.simg1));
        // Position 1 is card 2's second product, which the server records as GQ12 at 420.00.
        tap(products.findViewHolderForAdapterPosition(1).itemView);
        tap(charge, R.id.buy);
        Intent pay = waitForStarted(charge, PayWebviewActivity.class);
        JSONObject order = server.orders(uid).getJSONObject(0);
        // The pay page receives the id of the order the server just stored.
        assertEquals(order.getString("orderId"), pay.getStringExtra("orderid"));
        assertEquals("GQ12 S1002 420.00", order.getString("productId") + " " + order.getString("subscriberId") + " " + pay.getStringExtra("price"));
    }

    @Test
    public void aLaterChargeScreenLeavesTheFirstItsPicksAndARemovedProductShiftsThem() throws Exception {
        String uid = login("13900000009");
        bind(uid, CARD1);
        bind(uid, CARD2);
        ChargeActivity charge = open(ChargeActivity.class, null);
        ListView cards = charge.findViewById(R.id.cardlist);
        RecyclerView products = charge.findViewById(R.id.totalorder);
        waitFor("card 1's products", () -> text(products, 0, R.id.price).equals("¥26"));
        open(ChargeActivity.class, null).finish(); // as binding another card from this screen opens a second one
        // Lets the second screen's requests finish before the first screen is used again.
        waitForReplies();
        cards.performItemClick(cards.getChildAt(1), 1, 1);
        waitFor("card 2's products", () -> text(products, 0, R.id.price).equals("¥38"));
        tap(products.findViewHolderForAdapterPosition(1).itemView);
        tap(charge, R.id.buy);
        waitForStarted(charge, PayWebviewActivity.class);
        // The order still carries card 2's second product, the choice made on the first screen.
        assertEquals("GQ12", server.orders(uid).getJSONObject(0).getString("productId"));

        ((ProductListAdapter) products.getAdapter()).removeItem(0);
        // Removing the first product shifts every row up by one; a second of looper time lets the
        // list lay out the removal before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(products.findViewHolderForAdapterPosition(0).itemView); // the row that was second
        tap(charge, R.id.buy);
        waitFor("the second order", () -> server.orders(uid).size() == 2);
        // Row 0 now holds what was row 1, so the new, newest order is again GQ12; the pick follows
        // the row, not a stored position.
        assertEquals("GQ12", server.orders(uid).getJSONObject(0).getString("productId"));
    }

    @Test
    public void paymentWaitsForTheBillingPageThenShowsSuccess() throws Exception {
        String uid = login("13900000004");
        bind(uid, CARD1);
        ChargeActivity charge = open(ChargeActivity.class, null);
        RecyclerView products = charge.findViewById(R.id.totalorder);
        waitFor("products", () -> text(products, 0, R.id.price).equals("¥26"));
        // With nothing tapped, the first product, ¥26, is ordered.
        tap(charge, R.id.buy);
        PayWebviewActivity billing = open(PayWebviewActivity.class, waitForStarted(charge, PayWebviewActivity.class));
        String orderId = server.orders(uid).getJSONObject(0).getString("orderId");
        WebView web = billing.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(StaticStrings.GSYS_SERVICE + "pay/order?orderid=" + orderId, url);

        // While unpaid, the page only shows its status: no activity starts and billing stays open.
        assertTrue(browse(web, url).contains("状态：未支付"));
        assertNull(shadowOf(billing).getNextStartedActivity());
        assertFalse(billing.isFinishing() || server.orders(uid).getJSONObject(0).getBooleanValue("paid"));

        // Once the server marks the order paid, loading the same address again leads, through
        // browse's redirect handling, to the success screen.
        server.markPaid(orderId);
        browse(web, url);
        PaySuccessActivity done = open(PaySuccessActivity.class, waitForStarted(billing, PaySuccessActivity.class));
        // The ¥26 product shows here as 26.0元.
        assertEquals("26.0元", text(done, R.id.price));
        tap(done, R.id.email_sign_in_button);
        waitForStarted(done, MainActivity.class);
    }

    @Test
    public void bandStep3OrdersEachPlanOrGoesBackToBinding() throws Exception {
        String uid = login("13900000005");
        bind(uid, CARD1);
        StaticStrings.subscriberId = "S1001"; // as BandStep2Activity keeps it after binding
        BandStep3Activity plans = open(BandStep3Activity.class, null);
        tap(plans, R.id.buy); // nothing picked: the first plan, which the screen shows chosen
        assertEquals("0.01", waitForStarted(plans, PayWebviewActivity.class).getStringExtra("price"));
        int[] lines = {R.id.sline1, R.id.sline2, R.id.sline3};
        String[] expected = {"测试支付 0.01 10000212713", "数字机顶盒基本收视费 298 10000216921", "高清数字机顶盒收视费 598 10000216408"};
        // Going from the last plan to the first means each tap changes the choice; the first plan,
        // already chosen by default, is tapped last, after another plan has replaced it.
        for (int i = 2; i >= 0; i--) {
            tap(plans, lines[i]);
            tap(plans, R.id.buy);
            Intent pay = waitForStarted(plans, PayWebviewActivity.class);
            // Index 0 of the server's orders is the one just placed, so each pass checks its own
            // order.
            assertEquals(expected[i], pay.getStringExtra("pname") + " " + pay.getStringExtra("price") + " "
                    + server.orders(uid).getJSONObject(0).getString("productId"));
        }
        tap(plans, R.id.cancel);
        // Cancel leads back to the first binding step.
        waitForStarted(plans, BandStep1Activity.class);
    }

    @Test
    public void packageOrdersOpenAllowedCategoriesOnly() throws Exception {
        String uid = login("13900000006");
        // With no card bound, the package screen starts the binding offer.
        waitForStarted(open(PackageOrderActivity.class, null), LoginSuccessActivity.class);

        bind(uid, CARD1);
        bind(uid, CARD2);
        PackageOrderActivity order = open(PackageOrderActivity.class, null);
        ListView cards = order.findViewById(R.id.cardlist);
        RecyclerView products = order.findViewById(R.id.totalorder);
        waitFor("the cards", () -> cards.getCount() == 2);
        waitForReplies(); // 甘小果, opened first, is not allowed for card 1
        // No product list is set while the opened category is refused for the chosen card.
        assertNull(products.getAdapter());

        tap(order, R.id.kaundai);
        waitFor("宽带 products", () -> text(products, 1, R.id.month).equals("300M宽带"));
        assertEquals("确认支付", text(order, R.id.buy));
        // Tapping a product both chooses it and shows its details dialog.
        tap(products.findViewHolderForAdapterPosition(1).itemView);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("300M光纤宽带，不限流量。", text(details.findViewById(R.id.details), 0));
        tap(details.findViewById(R.id.back));
        tap(order, R.id.buy);
        // The tapped 300M row is what gets ordered, as KD300.
        String orderId = waitForStarted(order, PayWebviewActivity.class).getStringExtra("orderid");
        assertEquals(orderId, server.orders(uid).getJSONObject(0).getString("orderId"));
        assertEquals("KD300", server.orders(uid).getJSONObject(0).getString("productId"));

        cards.performItemClick(cards.getChildAt(1), 1, 1); // card 2: the page opens 套餐
        waitFor("套餐 products", () -> text(products, 0, R.id.month).equals("高清+宽带融合套餐"));
        tap(order, R.id.kaundai);
        // The refused category leaves the previous products and button text in place.
        waitForReplies(); // 宽带 is not allowed for card 2
        assertEquals("高清+宽带融合套餐", text(products, 0, R.id.month));
        assertEquals("预约安装", text(order, R.id.buy));
        // For this product the button books an installation, so it opens the confirmation screen
        // with the card, product, subscriber and user instead of the pay page.
        tap(order, R.id.buy);
        Intent confirm = waitForStarted(order, PayConfirmActivity.class);
        assertEquals(CARD2 + " TC01 S1002 李秀兰", confirm.getStringExtra("cardnum") + " " + confirm.getStringExtra("produceId")
                + " " + confirm.getStringExtra("subscribd") + " " + confirm.getStringExtra("userName"));
    }

    @Test
    public void packageOrderTellsOfFailuresAndOrdersTheDefaultProductForItsTerm() throws Exception {
        String uid = login("13900000010");
        bind(uid, CARD1);
        PackageOrderActivity order = open(PackageOrderActivity.class, null);
        RecyclerView products = order.findViewById(R.id.totalorder);
        waitFor("the cards", () -> ((ListView) order.findViewById(R.id.cardlist)).getCount() == 1);
        // Lets the opening category's request finish before another category is chosen.
        waitForReplies();
        tap(order, R.id.biaoqing);
        waitFor("产品 products", () -> text(products, 0, R.id.month).equals("影视VIP包（年）"));
        tap(order, R.id.buy); // the yearly product shown first, not tapped
        waitForStarted(order, PayWebviewActivity.class);
        // The untapped default is the yearly product CP12, ordered for 12 months.
        assertEquals("CP12 12", server.orders(uid).getJSONObject(0).getString("productId") + " " + server.orders(uid).getJSONObject(0).getString("month"));

        // From here the server fails the renew call, so buying shows the network-error toast.
        server.failPath("tvcard/renew_product");
        tap(order, R.id.buy);
        waitForToast("网络出现故障，请您稍后再试，谢谢！");
        // The same toast text comes next, so the old toast is cleared; otherwise the wait below
        // would pass at once.
        ShadowToast.reset();
        server.failPath("tvcard/queryCardListByUserid");
        PackageOrderActivity again = open(PackageOrderActivity.class, null);
        waitForToast("网络出现故障，请您稍后再试，谢谢！");
        // A failed card list closes the screen.
        assertTrue(again.isFinishing());
    }

    @Test
    public void hdTvPackageOrdersTheShownPlanAndStaysOnARefusal() throws Exception {
        // No user logs in here; the subscriber is set directly, and the order is filed under an
        // empty user id.
        StaticStrings.subscriberId = "S1002";
        MainActivity main = open(MainActivity.class, null);
        HdTvFragment hd = new HdTvFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.container, hd).commitNow();
        tap(hd.getView().findViewById(R.id.buy)); // nothing picked: the first plan
        waitForStarted(main, PayConfirmActivity.class);
        // The product id is the same one the binding step 3 screen orders for its first plan.
        assertEquals("10000212713 S1002", server.orders("").getJSONObject(0).getString("productId") + " "
                + server.orders("").getJSONObject(0).getString("subscriberId"));

        // With product_bossid set to "0" by reflection, buying shows the not-found toast and
        // starts nothing.
        ReflectionHelpers.setField(hd, "product_bossid", "0");
        tap(hd.getView().findViewById(R.id.buy));
        waitForToast("产品不存在");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void appointmentIsConfirmedWithDayTimeAndPhone() throws Exception {
        String uid = login("13900000007");
        bind(uid, CARD2);
        PackageOrderActivity order = open(PackageOrderActivity.class, null);
        RecyclerView products = order.findViewById(R.id.totalorder);
        // Card 2 is allowed the first category, so its products load at once.
        waitFor("甘小果 products", () -> text(products, 0, R.id.month).equals("甘小果智能终端"));
        tap(order, R.id.buy);
        PayConfirmActivity confirm = open(PayConfirmActivity.class, waitForStarted(order, PayConfirmActivity.class));
        String shown = "";
        // The six fields are joined with | so one assertion covers them all.
        for (int id : new int[] {R.id.pname, R.id.pprice, R.id.cardnum, R.id.name, R.id.pnumber, R.id.address}) {
            shown += text(confirm, id) + "|";
        }
        assertEquals("产品名称：甘小果智能终端|产品价格：199元|智能卡号：" + CARD2 + "|注册用户：李秀兰|联系电话：13800000002|"
                + "用户地址：兰州市七里河区西津西路8号|", shown);
        // Picks the second offered day and time; the strings are used later in the listed order's
        // description.
        String when = pick(confirm.findViewById(R.id.days)) + " " + pick(confirm.findViewById(R.id.times));

        // getLatestDialog below then returns the phone dialog only if tapping bound really opens
        // one.
        new ProductDetailsDialog(confirm, R.style.customDialog).show(); // a dialog given no layout shows empty
        tap(confirm, R.id.bound);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("13800000002", text(dialog.findViewById(R.id.phonenum), 0));
        tap(dialog.findViewById(R.id.reform));
        EditText phone = dialog.findViewById(R.id.newphone);
        // A ten-digit number is refused with a toast, and no order is placed.
        phone.setText("1391234567");
        tap(dialog.findViewById(R.id.submit_fault));
        assertEquals("请输入正确的联系方式", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.orders(uid).size());
        phone.setText("13912345678");
        tap(dialog.findViewById(R.id.submit_fault));
        assertFalse(dialog.isShowing()); // no second order from a second tap
        waitForStarted(confirm, ReportSuccessActivity.class);
        // The order carries the edited phone, not the one the dialog first showed.
        assertEquals("13912345678", server.orders(uid).getJSONObject(0).getString("phone"));
        // Listing with paytype "2" returns this one appointment, with its description built from
        // the product name and the picked day and time.
        JSONObject listed = post("tvcard/getorderlist", "userid", uid, "paytype", "2", "pageindex", "1", "pagesize", "10");
        assertEquals(1, listed.getJSONArray("data").size());
        assertEquals("甘小果智能终端（预约" + when + "）", listed.getJSONArray("data").getJSONObject(0).getString("orderDesc"));
    }

    @Test
    public void faultReportIsSubmittedOnceThenShownAsSent() throws Exception {
        String uid = login("13900000008");
        bind(uid, CARD1);
        bind(uid, CARD2);
        MainActivity main = open(MainActivity.class, null);
        tap(main, R.id.faultreport);
        FaultReportActivity report = open(FaultReportActivity.class, waitForStarted(main, FaultReportActivity.class));
        ListView cards = report.findViewById(R.id.cardlist);
        // Both rows must exist before card 2's row can be clicked.
        waitFor("the cards", () -> cards.getCount() == 2 && cards.getChildAt(1) != null);
        tap(report, R.id.submit);
        assertEquals("请填写故障描述", ShadowToast.getTextOfLatestToast());

        cards.performItemClick(cards.getChildAt(1), 1, 1);
        ((EditText) report.findViewById(R.id.desc)).setText("没有信号");
        tap(report, R.id.submit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows card 2's contact phone, so the chosen card drives it.
        assertEquals("13800000002", text(dialog.findViewById(R.id.phonenum), 0));
        tap(dialog.findViewById(R.id.submit_fault));
        waitForStarted(report, ReportSuccessActivity.class);
        JSONObject fault = server.faults().getJSONObject(0);
        assertEquals(uid + " " + CARD2 + " 没有信号", fault.getString("userid") + " " + fault.getString("cardnum") + " " + fault.getString("desc"));

        // After a report has been sent, the main screen's fault entry goes straight to the success
        // screen.
        tap(main, R.id.faultreport);
        waitForStarted(main, ReportSuccessActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start, resume and visible; without an intent, a
        // plain one for the class is used.
        return Robolectric.buildActivity(cls, intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    private static void bind(String uid, String card) throws Exception {
        // Binds through the server's API directly, skipping the binding screens, and fails the
        // test unless the status is "200".
        assertEquals("200", post("tvcard/bindcard", "userid", uid, "cardnum", card).getString("status"));
    }

    private static void tap(View view) {
        // Idling the main looper runs whatever the click posted, so assertions see its effects.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so an older toast with the same text satisfies it
        // until ShadowToast.reset is called.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id), 0);
    }

    /** The text of the view (id 0) or of its child with that id. */
    private static String text(View view, int id) {
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }

    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A row not yet laid out gives "" rather than an exception, so waitFor conditions keep
        // being checked.
        return holder == null ? "" : text(holder.itemView, id);
    }

    private static int drawable(View parent, int id) {
        // Returns the resource id the image's drawable was made from, through Robolectric's
        // shadow.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the spinner as a tap does and picks the second entry of its drop-down; returns what it shows. */
    private static String pick(MaterialSpinner spinner) {
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(spinner.getPopupWindow().isShowing());
        spinner.getListView().performItemClick(null, 1, 1); // the list leaves out the chosen entry
        // With entry 0 chosen, the drop-down holds entries 1, 2 and so on, so its position 1 is
        // entry 2: for items a, b, c the pick is c.
        return spinner.getItems().get(2).toString();
    }

    /** What the browser does: loads the page and follows where it sends, telling the page's WebViewClient. */
    private static String browse(WebView web, String url) throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the WebViewClient can be asked about each Location, as a
        // WebView would.
        c.setInstanceFollowRedirects(false);
        String next = c.getHeaderField("Location");
        // Responses with status 400 or above are read from the error stream, because
        // getInputStream throws on them.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            String body = new String(in.readAllBytes(), "UTF-8");
            // A redirect the client does not take over is followed recursively; if the client
            // takes it over, or there is none, this page's body is returned.
            return next != null && !client.shouldOverrideUrlLoading(web, next) ? browse(web, next) : body;
        }
    }

    /** A camera preview frame (NV21) showing the text as a QR code. */
    private static byte[] qrFrame(String text, int size) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 is a full-size luminance plane followed by half as many interleaved chroma bytes:
        // 240 × 240 gives 57600 + 28800 = 86400 bytes.
        byte[] frame = new byte[size * size * 3 / 2];
        // 128 is neutral chroma, so the frame has no colour; the loop then overwrites the
        // luminance part.
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < size * size; i++) {
            // Row-major: byte i is column i % size of row i / size, black (0) for a dark module
            // and white (255) for a light one.
            frame[i] = (byte) (code.get(i % size, i / size) ? 0 : 255);
        }
        return frame;
    }
}
