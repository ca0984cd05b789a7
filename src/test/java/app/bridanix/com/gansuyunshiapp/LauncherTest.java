/*
 * Resolves the app's launcher intent from the package manager, loads the class it names, builds
 * that activity under Robolectric, and checks that it is the start page. It also checks that the
 * most recent dialog is showing and has an accept view. Loading the class by name makes the test
 * follow the manifest's launcher entry.
 */
package app.bridanix.com.gansuyunshiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsTheStartPageWithItsPrivacyDialog() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(StartPageActivity.class, activity.getClass());
        // The dialog has to be shown during setup, because getLatestDialog only returns what
        // Robolectric recorded up to now.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.accept));
    }
}
