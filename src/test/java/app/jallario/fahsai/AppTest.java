package app.jallario.fahsai;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Server;

/** Shared set-up of the tests: the server stand-in, fresh for each test, and waiting for its replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        Server.start();
        Server.reset();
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
