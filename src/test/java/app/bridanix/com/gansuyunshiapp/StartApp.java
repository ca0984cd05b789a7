/*
 * Drives the app once from its launcher entry to the main screen and records what that screen
 * shows. start() takes the launcher activity from the package manager and accepts the privacy
 * dialog. It advances the main looper until the splash finishes, then builds MainActivity from the
 * intent the splash started. It polls the decor view's visible texts until the home page content
 * has arrived, prints them, and renders the decor view into a PNG under target. collect gathers
 * the text list by walking the view tree.
 */
package app.bridanix.com.gansuyunshiapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (`mvn -B test -Dtest=StartApp`), not a test: starts the stand-in servers, launches the app
 * from its launcher entry as the host would, accepts the privacy dialog, lets the splash hand over to
 * MainActivity, prints the texts on the main screen and writes target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TestSupport {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The activity class is read from the launcher intent rather than named here, so the run
        // starts wherever the manifest's launcher entry points.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final Activity start = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The latest dialog is taken to be the privacy prompt raised during setup; if it has no
        // accept view, findViewById returns null and the click throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        waitFor("the splash", new Condition() {
            public boolean holds() {
                // Each poll moves the looper clock on by one second, so the splash's delayed
                // hand-over fires without real waiting; waitFor bounds the loop at 10 s of wall
                // time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return start.isFinishing();
            }
        });
        // Robolectric does not launch a started activity by itself, so the intent is captured here
        // and MainActivity is built from it by hand.
        Intent main = waitForStarted(start, MainActivity.class);
        final Activity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        final List<String> texts = new ArrayList<>();
        waitFor("the home page's live line and programs", new Condition() {
            public boolean holds() {
                texts.clear();
                collect(activity.getWindow().getDecorView(), texts);
                // Both checks run on the joined list string, so the double space can match inside
                // one text or where an element begins with a space after the ", " separator.
                return texts.toString().contains("  ") && texts.toString().contains("预约");
            }
        });
        System.out.println("Main screen of " + activity.getClass().getSimpleName() + ":");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; createBitmap throws if either size is zero. Native
        // graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "main-screen.png");
        // Creates target when it does not exist yet; the boolean result is ignored, and the stream
        // open below fails if the folder still cannot be made.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first and pre-order: a view that is not VISIBLE hides its whole subtree, and empty
     * texts are dropped. Buttons and other TextView subclasses are included.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
