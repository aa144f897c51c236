/*
 * Walks the first-run screens: the splash loads the terms from Server, then terms, location, other
 * permissions, overlay permission, and finally login. Each screen is built from the intent the one
 * before started; next() pops and checks that intent, and grant() acts as the user allowing the
 * last prompt. Other tests cover refusing the terms, accepting while the terms are still "-", and
 * a server failure at the splash.
 */
package app.jallario.fahsai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.Server;
import standin.StartEndpoints;

public class StartTest extends AppTest {

    @Test
    public void acceptedTermsLeadThroughThePermissionScreensToLogin() {
        StartEndpoints.terms("Terms <b>of the test</b>");
        Activity terms = next(splash(), activity_termofuse_first.class);
        // The terms are set as HTML; the screen must show the text with its tags stripped.
        assertEquals("Terms of the test", text(terms, R.id.terms_of_use));
        assertEquals(StartEndpoints.privacyTime, text(terms, R.id.time_privacy));
        terms.findViewById(R.id.btnSayYes).performClick();
        // Accepting stores the server's terms time as the consent record.
        assertEquals(StartEndpoints.termsTime, terms.getSharedPreferences("SHARE_NAME", 0).getString("session_time_termofuse", null));

        Activity location = next(terms, activity_permission_location.class);
        location.findViewById(R.id.btnSayYes).performClick();
        // an interrupted request (no results) doesn't count as allowed
        location.onRequestPermissionsResult(shadowOf(location).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals("no", location.getSharedPreferences("SHARE_NAME", 0).getString("session_fahsai_permission_status", null));
        // Background location is granted alongside what the prompt asked, as the same prompt
        // would.
        Activity other = next(grant(location, Manifest.permission.ACCESS_BACKGROUND_LOCATION), activity_permission_other.class);
        other.findViewById(R.id.btnSayYes).performClick();
        Activity overlays = next(grant(other), activity_permission_drawoverlays.class);
        overlays.findViewById(R.id.btnSayYes).performClick();
        // Overlays are allowed before the settings result returns, so the screen sees the
        // permission when it checks.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(overlays).receiveResult(shadowOf(overlays).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(activity_login.class.getName(), shadowOf(overlays).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedTermsLeaveTheApp() {
        Activity terms = next(splash(), activity_termofuse_first.class);
        terms.findViewById(R.id.btnSayNo).performClick();
        assertTrue(shadowOf(terms).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(terms.isFinishing());
        // The default "no" makes the check pass both when nothing is stored and when "no" is
        // stored.
        assertEquals("no", terms.getSharedPreferences("SHARE_NAME", 0).getString("session_time_termofuse", "no"));
    }

    @Test
    public void acceptBeforeTheTermsArrivedRecordsNoConsent() {
        // "-" stands for terms that have not arrived yet.
        Activity terms = Robolectric.buildActivity(activity_termofuse_first.class, new Intent().putExtra("fahsai_data_msg_terms", "-")).setup().get();
        terms.findViewById(R.id.btnSayYes).performClick();
        assertEquals("no", terms.getSharedPreferences("SHARE_NAME", 0).getString("session_time_termofuse", "no"));
    }

    @Test
    public void serverErrorLeavesFromTheSplash() {
        Server.down(true);
        Activity splash = Robolectric.buildActivity(activity_splashscreen.class).setup().get();
        waitFor(splash::isFinishing);
        assertEquals("ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(splash).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    private Activity splash() {
        Activity splash = Robolectric.buildActivity(activity_splashscreen.class).setup().get();
        // Waits until the splash starts its next screen, by which time exactly one terms request
        // must have been made.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(1, Server.count("terms_of_use_mobile_code.php"));
        return splash;
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The user allows what the screen asked for (and the extra permissions the same prompt grants). */
    private static Activity grant(Activity a, String... extra) {
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Granted at application level as well, so later permission checks see them and not just
        // the callback.
        shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
        shadowOf(a.getApplication()).grantPermissions(extra);
        // One PERMISSION_GRANTED per requested permission, in the order asked, so the screen sees
        // every request allowed.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
