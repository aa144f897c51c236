package app.jallario.fahsai;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.Server;

/** Shared set-up of the tests: the server stand-in, fresh for each test, and waiting for its replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        Server.start();
        Server.reset();
    }

    /** The Play services host: present on this device (it can't be had here). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
    }

    /** Runs the main looper until done holds: OkHttp answers on its own threads and the app posts to the UI thread. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("timed out waiting");
    }
}
