/*
 * Runs a background service that listens for a spoken wake phrase with PocketSphinx keyword
 * spotting and opens the app when it hears it. Each start reports a screen view to Google
 * Analytics, builds the recognizer on a background task from synced assets, and posts an ongoing
 * notification that shows the service is listening. When a partial hypothesis equals the
 * keyphrase, the service takes a partial wake lock, shuts the recognizer down, plays an activation
 * sound and starts the login activity. The recognizer, wake lock, media player and a destroyed
 * flag are shared between these callbacks and onDestroy, which tears them down.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class CallFahsaiService extends Service implements
        RecognitionListener, AudioManager.OnAudioFocusChangeListener{

    /**
     * Static and replaced on every onStartCommand, so the latest start's tracker is the one other
     * code sees.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    /**
     * One name serves both for registering the keyphrase search in initRecognizer and for starting
     * or restarting it in switchSearch.
     */
    private static final String KWS_SEARCH = "wakeup";
    /**
     * onPartialResult compares the whole hypothesis string to this value, so the recognizer must
     * report exactly these words.
     */
    private static final String KEYPHRASE = "WATDEE FAHSAI";
    /**
     * Maps a search name to a caption string resource; rebuilt in onStartCommand with one entry.
     */
    private HashMap<String, Integer> captions;
    public static final String TAG = "MyServiceTag";
    NotificationManager notificationManager;
    public SpeechRecognizer recognizer;
    /**
     * Posts and cancels the single ongoing notification, in onStartCommand, onPartialResult,
     * onDestroy and on recognizer setup failure.
     */
    public static final int NOTIFICATION_IDX = 88888;
    /**
     * Acquired when the keyphrase is heard and released on the next detection or in onDestroy.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Set in onDestroy and read by the setup task's onPostExecute, which may finish after the
     * service is gone.
     */
    private boolean destroyed;

    int soundResId =0;
    private MediaPlayer mPlayer;
    ShowHtml htmlHelper = new ShowHtml();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start the service.
        return null;
    }

    /**
     * Treats both vibrate and silent ringer modes as "quiet"; returns false if no AudioManager is
     * available.
     */
    public static boolean checkVibrationIsOn(Context context)
    {
        AudioManager myAudioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        if(myAudioManager != null) {
            return myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || myAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT ;
        }
        return false;
    }

    private void playsound(int audio) {

        // Defaults to "yes", so the sound plays until the preference has been saved with another
        // value.
        String sound_set = getApplicationContext().getSharedPreferences("SHARE_NAME", Activity.MODE_PRIVATE).getString("session_fahsai_soundset","yes");

        if(sound_set.equals("yes") && !checkVibrationIsOn(this)){

            // Any earlier player is stopped and released first, so at most one sound plays and its
            // native resources are freed.
            if (mPlayer != null) {

                if (mPlayer.isPlaying() || mPlayer.isLooping()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            }
            mPlayer = MediaPlayer.create(this, audio);
            // Focus is requested before start so other audio yields while the sound plays; the
            // completion listener gives it back.
            sound_disable();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mPlayer.release();
                    mPlayer = null;
                    sound_enable();
                }
            });

            mPlayer.start();
        }
    }

    /**
     * Requests transient audio focus while a sound of this app plays
     */
    private void sound_disable(){
        AudioManager mAudioManager;
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        if(mAudioManager!=null) {
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * Abandons the audio focus requested by sound_disable
     */
    private void sound_enable(){
        AudioManager mAudioManager;
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        if(mAudioManager!=null) {
            mAudioManager.abandonAudioFocus(this);
        }
    }
    @Override
    public void onDestroy() {

        // cancel then shutdown stops listening and frees the recognizer; the destroyed flag covers
        // a setup that is still running.
        super.onDestroy();
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.shutdown();
        }
        destroyed = true;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        NotificationManager notificationManager;
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Removes the ongoing notification, since nothing listens after this point.
        notificationManager.cancel(NOTIFICATION_IDX);
    }
    @Override
    public void onBeginningOfSpeech() {

    }
    /**
     * Switches back to keyword spotting when another search was active
     */
    @Override
    public void onEndOfSpeech() {

        // Only the keyphrase search is registered in initRecognizer, so this returns to it after
        // speech in any other search.
        if (!recognizer.getSearchName().equals(KWS_SEARCH)){
            switchSearch(KWS_SEARCH);
        }
    }
    /**
     * In partial result we get quick updates about current hypothesis. In
     * keyword spotting mode we can react here, in other modes we need to wait
     * for final result in onResult.
     */
    @Override
    public void onPartialResult(Hypothesis hypothesis) {

        if (hypothesis == null)
            return;

        // Only an exact, whole-string match triggers; a hypothesis with extra words does nothing.
        if (hypothesis.getHypstr().equals(KEYPHRASE)) {

            // Releasing any earlier lock first keeps at most one lock held across repeated
            // detections.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fahsai:service");
            // Acquired without a timeout; it stays held until the next detection or onDestroy.
            wakeLock.acquire();

            // The recognizer is shut down here, so listening does not resume until a new
            // onStartCommand builds another one.
            recognizer.cancel();
            recognizer.shutdown();

            soundResId = R.raw.fahsai_active;
            playsound(R.raw.fahsai_active);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_IDX);

            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
            // context rather than an Activity.
            Intent intent = new Intent(getBaseContext(), activity_login.class);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }
    }
    /**
     * This callback is called when we stop the recognizer.
     */
    @Override
    public void onResult(Hypothesis hypothesis) {

        if (hypothesis != null) {
            hypothesis.getHypstr();
        }
    }
    @Override
    public void onError(Exception e) {
        // Errors are only logged; listening is not restarted from here.
        Log.d("fahsai", "Error");
    }

    private void switchSearch(String searchName) {
        // The recognizer runs one search at a time, so the current one is stopped and cancelled
        // before the named search starts.
        recognizer.stop();
        recognizer.cancel();
        recognizer.startListening(searchName);
    }
    @Override
    public void onTimeout() {

        // After a timeout the keyphrase search is restarted, so spotting continues.
        switchSearch(KWS_SEARCH);
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Runs on every start, including a sticky restart, so analytics, the recognizer and the
        // notification are all rebuilt each time.
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("CallFahsaiService");
        HitBuilders.ScreenViewBuilder hit = new HitBuilders.ScreenViewBuilder();
        tracker.send(hit.build());

        captions = new HashMap<String, Integer>();
        captions.put(KWS_SEARCH, R.string.kws_caption);

        //Prepare to open recognizer
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    Assets assets = new Assets(CallFahsaiService.this);
                    File assetDir = assets.syncAssets();
                    initRecognizer(assetDir);
                } catch (IOException e) {
                    return e;
                }
                return null;
            }
            @Override
            protected void onPostExecute(Exception result) {
                // If onDestroy ran while setup was in progress, the new recognizer is shut down
                // instead of started.
                if (destroyed) {
                    if (recognizer != null) {
                        recognizer.cancel();
                        recognizer.shutdown();
                    }
                    return;
                }
                // Success starts keyphrase spotting; failure removes the notification because
                // nothing will be listening.
                if (result == null) {
                    switchSearch(KWS_SEARCH);
                } else {
                    Log.e(TAG, "Recognizer setup failed", result);
                    notificationManager.cancel(NOTIFICATION_IDX);
                }
            }
        }.execute();



        //open notification
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent targetIntent = null;
        // Tapping the notification opens the splash screen activity as a launcher entry.
        targetIntent = new Intent(this, activity_splashscreen.class);
        targetIntent.setAction(Intent.ACTION_MAIN);
        targetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PendingIntent contentIntent = PendingIntent.getActivity
                (
                        this,
                        0,
                        targetIntent,
                        0
                );


        NotificationCompat.Builder mBuilder = null;


        // From API 26 a notification must belong to a channel; low importance and a null sound
        // keep this one silent.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            String nameChannel = "รอรับคำสั่ง";
            String descriptionChannel = "จากการระบบรอรับคำสั่งที่เปิดการใช้งานด้วยประโยค" +
                    " หวัดดีฟ้าใส";
            int importance = NotificationManager.IMPORTANCE_LOW;
            String CHANNEL_ID = "fahsai_waitcommand";
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID,
                    nameChannel,
                    importance
            );
            mChannel.setSound(null,null); //disable Sound
            mChannel.setDescription(descriptionChannel);
            mChannel.setShowBadge(false);

            NotificationManager mNotificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            if (mNotificationManager != null) {
                // Calling this again on later starts with the same ID does not change the
                // importance of a channel that already exists.
                mNotificationManager.createNotificationChannel(mChannel);
            }
            mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_noaction_mic)
                    .setChannelId(CHANNEL_ID)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.q))
                    .setOngoing(true)
                    .setShowWhen(false)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setGroup(CHANNEL_ID)
                    ;
        }else{

            // Before API 26 there are no channels, so the minimum priority set here controls how
            // quietly it shows.
            mBuilder = new NotificationCompat.Builder(this)
                   .setSmallIcon(R.drawable.ic_noaction_mic)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.q))
                    .setOngoing(true)
                    .setShowWhen(false)
                    .setPriority(NotificationCompat.PRIORITY_MIN);

        }

        // These settings apply on both API paths.
        mBuilder.setGroupSummary(false);
        mBuilder.setColor(ContextCompat.getColor(this, R.color.bluesky_lv3_5));
        mBuilder.setContentTitle(htmlHelper.fromHtml("พูดว่า \"หวัดดี ฟ้าใส\" เพื่อเปิดการใช้งาน"));
        mBuilder.setContentText(htmlHelper.fromHtml("<small>หมายเหตุ : การทำงานระบบนี้ ฟ้าใสจะใช้พลังงานมากกว่าปกติ และยังอยู่ในระหว่างการทดสอบ</small>"));
        mBuilder.setSubText(htmlHelper.fromHtml("<small>แตะที่นี่ เพื่อเข้าสู่ ฟ้าใส:เลขาส่วนตัว</small>"));

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(false);

        // Ongoing with auto-cancel off, it stays until cancelled by NOTIFICATION_IDX.
        notificationManager.notify(NOTIFICATION_IDX, mBuilder.build());

        // START_STICKY lets the system recreate the service after killing it; the intent is not
        // read, so a null restart intent is fine.
        return START_STICKY;
    }

    /**
     * Called from the background task; it shuts down any previous recognizer, loads the acoustic
     * model and dictionary from the synced asset directory, and registers this service as
     * listener. It only adds the keyphrase search; listening starts later in switchSearch.
     */
    protected void initRecognizer(File assetsDir) throws IOException {

        File modelsDir = new File(assetsDir, "");

        if (recognizer != null) {
            recognizer.cancel();
            recognizer.shutdown();
        }

        recognizer = SpeechRecognizerSetup.defaultSetup()
                .setAcousticModel(new File(modelsDir, "fahsai.ci_cont"))
                .setDictionary(new File(modelsDir, "fahsai.dict"))
                .setKeywordThreshold(1e-20f)
                .getRecognizer();

        recognizer.addListener(this);

        recognizer.addKeyphraseSearch(KWS_SEARCH, KEYPHRASE);

    }
    @Override
    public void onAudioFocusChange(int i) {

    }
}
