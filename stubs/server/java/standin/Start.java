package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.jallario.fahsai.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (mvn -B -q test-compile exec:exec@start): runs the phone app from its splash
 * screen, or with -Dstart=watch the watch app, under Robolectric against the server stand-in.
 * Follows the screens it opens, prints each one's texts and writes a PNG of it to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Server.start();
        String first = "watch".equals(System.getProperty("start")) ? "MainActivity" : "activity_splashscreen";
        if ("returning".equals(System.getProperty("start"))) {   // terms accepted and logged in before
            RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_NAME", 0).edit().putString("session_time_termofuse", "-")
                    .putString("session_login_status", "yes").putString("session_login_id", "1").putString("session_login_name", "Fahsai").commit();
        }
        Intent next = new Intent().setClassName(RuntimeEnvironment.getApplication(), "app.jallario.fahsai." + first);
        for (int n = 1; n <= 12 && next != null; n++) {
            if (next.getComponent() == null) { System.out.println("== leaves the app: " + next); break; }
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(screen, next).setup().get();
            for (int i = 0; i < 80 && shadowOf(a).peekNextStartedActivity() == null; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(25);
            }
            System.out.println("== " + n + ". " + screen.getSimpleName());
            print(a.getWindow().getDecorView());
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) { System.out.println("  [dialog]"); print(d.getWindow().getDecorView()); }
            if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
            png(a.getWindow().getDecorView(), n + "-" + screen.getSimpleName());
            next = shadowOf(a).getNextStartedActivity();
            if ((next == null || ASK.equals(next.getAction())) && a.findViewById(R.id.btnSayYes) != null) next = sayYes(a);
        }
    }

    /** The user says yes on a screen that waits for it, allows what it asks, and the settings app grants the overlay. */
    private static Intent sayYes(Activity a) {
        System.out.println("  [the user says yes]");
        a.findViewById(R.id.btnSayYes).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
            shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        Intent next = shadowOf(a).getNextStartedActivity();
        while (next != null && ASK.equals(next.getAction())) next = shadowOf(a).getNextStartedActivity();
        if (next != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
            ShadowSettings.setCanDrawOverlays(true);
            shadowOf(a).receiveResult(next, Activity.RESULT_OK, null);
            next = shadowOf(a).getNextStartedActivity();
        }
        return next;
    }

    private static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }

    private static void png(View v, String name) {
        try {
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            File dir = new File(System.getProperty("screens", "target/screens"));
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        } catch (Throwable quiet) {
            // no native graphics here: no picture
        }
    }
}
