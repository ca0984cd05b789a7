package app.bridanix.com.gansuyunshiapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.bridanix.com.gansuyunshiapp.utils.StaticStrings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/** Base of the app's tests: the stand-in server in this JVM, fresh app state, waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    protected StandInServer server;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startServer() {
        // One server is shared by every test in the JVM and reset before each test.
        server = StandInServer.startOnce();
        server.reset();
        // Cleared so that a user or client id set by an earlier test does not carry over.
        StaticStrings.user_id = "";
        StaticStrings.getuicid = "";
    }

    @After
    public void restoreZone() {
        // phoneClockAt changes the JVM-wide default zone, so the zone is put back after every
        // test.
        TimeZone.setDefault(zone);
    }

    /** Sets the phone's clock to that hour (minutes as they are) by moving the default time zone, until the test ends. */
    protected static void phoneClockAt(int hour) {
        // The offset is wrapped into -12..+11 hours. E.g. hour 20 at 06 UTC gives (20 - 6 + 12)
        // mod 24 - 12 = -10, so "GMT-10:00" shows 20 locally.
        int hours = Math.floorMod(hour - LocalTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hours)));
    }

    /** Runs the main looper (where loopj answers) until the condition holds, for at most 10 s. */
    protected static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // An exception from the condition, such as a view or adapter not filled yet,
                // counts as "not yet", and the check is repeated.
                if (condition.holds()) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                // not there yet
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until no loopj request of the app is under way, then runs what they posted. */
    protected static void waitForReplies() {
        // Any thread with an AsyncHttpRequest frame on its stack means a request is still running.
        // The final idle then delivers the callbacks they posted to the main looper.
        waitFor("the app's requests to be answered", () -> Thread.getAllStackTraces().values().stream().noneMatch(
                stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith("com.loopj.android.http.AsyncHttpRequest"))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity (or the application) starts an activity of that class, and returns its intent. */
    protected static Intent waitForStarted(final Activity from, final Class<?> target) {
        final Intent[] found = new Intent[1];
        waitFor(target.getSimpleName() + " to start", new Condition() {
            public boolean holds() {
                Intent next = from != null ? shadowOf(from).getNextStartedActivity()
                        : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Intents of other classes are taken off the queue and dropped, so a later wait
                // cannot find them.
                while (next != null && !next.getComponent().getClassName().equals(target.getName())) {
                    next = from != null ? shadowOf(from).getNextStartedActivity()
                            : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                found[0] = next;
                return next != null;
            }
        });
        return found[0];
    }

    /** Posts form fields to the stand-in service, as the app's requests do, and returns its answer. */
    protected static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields come as name, value pairs. Only values are URL-encoded, and an odd count fails
        // with an index error.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(StaticStrings.GSYS_SERVICE + path).openConnection();
        c.setDoOutput(true);
        // Writing a body makes HttpURLConnection send a POST.
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // A non-2xx answer makes getInputStream throw, which fails the test.
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** Registers the phone at the server and stores the user as PassWordActivity does; returns the user id. */
    protected String login(String phone) throws Exception {
        // The password is fixed and recphone is left empty.
        String userid = post("user/login", "phone", phone, "password", "123456", "recphone", "")
                .getJSONObject("data").getString("userid");
        StaticStrings.setUser_id(RuntimeEnvironment.getApplication(), userid);
        StaticStrings.setUser_phone(RuntimeEnvironment.getApplication(), phone);
        return userid;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
