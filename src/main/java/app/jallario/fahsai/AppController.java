package app.jallario.fahsai;

import android.app.Application;

import androidx.work.Configuration;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * The Application class: one Volley queue for the whole app (activity_gift), and the start-up
 * work that library content providers do in a Gradle build (WorkManager on demand, Firebase for
 * the token calls, the Facebook SDK for LoginButton).
 */
public class AppController extends Application implements Configuration.Provider {

    public static final String TAG = AppController.class.getSimpleName();

    private RequestQueue mRequestQueue;

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Placeholder ids: the app ships no google-services file.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setApiKey("AIzaSy000000000000000000000000000000000")
                    .setProjectId("fahsai-app")
                    .setGcmSenderId("000000000000")
                    .build());
        }
        // App id and client token come from the manifest meta-data.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        req.setTag(TAG);
        mRequestQueue.add(req);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
