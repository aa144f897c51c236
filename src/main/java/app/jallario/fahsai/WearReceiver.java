/*
 * Turns a text command relayed from a wearable into a server round trip, then pushes the answer
 * back to the watch. onReceive checks the login flag in the "SHARE_NAME" preferences and calls
 * sendRequest. sendRequest joins the command with session fields, encrypts it and POSTs it with
 * OkHttp, and its callback hands the body to parseResponse on the main looper. parseResponse uses
 * either a pending answer that helpers such as lookupContactEmail stored in preferences or the
 * decrypted server reply, and sends the result to connected nodes through MessageSendThread. All
 * steps share instance fields and the GoogleApiClient made in onReceive, so onReceive must run
 * first.
 */
package app.jallario.fahsai;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WearReceiver extends BroadcastReceiver implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built and connected anew in each onReceive. The request path leaves it open for
     * MessageSendThread, and either the HTTP error callbacks or that thread disconnect it.
     */
    GoogleApiClient apiClient;
    /**
     * Obtained at the end of onReceive; CallStateListener uses it to stop listening once a call
     * ends.
     */
    TelephonyManager telephonyManager;
    CallStateListener callStateListener;

    /**
     * The MediaPlayer currently playing, if any. playSound releases it before starting another,
     * and its completion listener sets it back to null.
     */
    private MediaPlayer player;
    public Intent intent;

    /**
     * Relationship status from the last answer. "0" and "no" both mean no status line is shown;
     * any other text is appended beneath the reply.
     */
    private String loveStatus = "0";
    /**
     * Reply text of the last answer, before the "0" apology substitution and the status line are
     * applied.
     */
    private String replyText = "0";
    private String callStateCode = "0";
    private String callStatus = "Unknow Status!";
    int soundResId = 0;
    /**
     * Flags read by CallStateListener: pending is consumed at the next off-hook state to switch
     * the speaker on, and ready then lets the idle state restore normal audio mode.
     */
    boolean pending = false , ready = false;
    /**
     * Set in onReceive and read by every helper, so playSound and the preference writers depend on
     * onReceive having run.
     */
    public Context context;

    /**
     * lastMessage here and lastTime below travel as the sixth and seventh fields of the request
     * payload built in sendRequest.
     */
    private String lastMessage;
    /**
     * shownLove and shownText hold the final status line and message that parseResponse or
     * onFailure produce for display and for the wearable push.
     */
    private String shownLove;
    private String shownText;
    private String lastTime;
    /**
     * Raw command text taken from the "message_reply" extra in onReceive.
     */
    public String lastMessage2;

    private int retryCount;

    private AlarmManager alarmManager;private PendingIntent alarmIntent;
    private final int requestCode = 123;
    private NotificationManager notificationManager;
    private String lastAnswer;
    public static Camera camera = null;
    /**
     * Copies of the pending answer, read from preferences at the start of parseResponse;
     * answerLove is also set back to "0" by the delayed cleanups.
     */
    private String answerStatus, answerMessage, answerTag, answerLove, answerAvatar ,avatarImage;

    /**
     * Tag text set alongside each stored answer. onFailure's delayed cleanup sets it back to "no"
     * only when it equals one of four specific tag values.
     */
    public String mood = "no";

    public String status = "Unknown";
    public String callerName = "Unknown";
    private String soundSetting = "yes";
    /**
     * Banner text and link come from the reply's fifth and sixth fields, or from fixed defaults,
     * and are saved for the wearable screen.
     */
    private String bannerLink;
    private String bannerText;
    /**
     * Tenth and last field of the request payload.
     */
    private String extraData = "no";
    /**
     * Read in onFailure: "no" selects the generic connection-error text, and any other value
     * selects the avatar2 sound branch, which sets it back to "no".
     */
    public String errorFlag = "no";
    /**
     * Picks the sound in onFailure's non-error branch ("yes", "no", "switch", "mobiledata",
     * "hotspot" or "wifi"). Each match sets it back to "nouse", so at most one sound plays.
     */
    public String avatar2 = "nouse";
    private String googleSearchPackage = "com.google.android.googlequicksearchbox";
    private String fahsaiPrefix;
    /**
     * Command tag of the last answer. parseResponse saves it as "session_fahsaitag", and
     * sendRequest sends that back as the second payload field of the next request.
     */
    private String fahsaiTag;
    private String avatar;


    /**
     * Renders epoch milliseconds in the device's default time zone as day/month/year, a fixed Thai
     * word, then 24-hour HH:mm; an instant at 09:05 local time ends in "09:05". A new
     * SimpleDateFormat is built on each call, so callers share no formatter state.
     */
    public static String formatDateTime(long dateTimeInMillis) {
        // Define the desired date and time format
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy เวลา HH:mm");

        // Convert the long date and time value to a Calendar instance
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTimeInMillis);

        // Format the date and time
        String formattedDateTime = formatter.format(calendar.getTime());

        return formattedDateTime;
    }
    /**
     * Plays a raw resource only when the "session_fahsai_soundset" preference is "yes" (its
     * default) and isSilentMode is false. Any earlier player is stopped and released first, so
     * sounds never overlap. The completion listener clears the field only if it still points at
     * the finished player, so a newer player started meanwhile is kept.
     */
    private void playSound(int sound) {

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);

        String localSoundSetting = prefs.getString("session_fahsai_soundset", "yes");

        if(localSoundSetting.equals("yes") && !isSilentMode(context)) {
            if (player != null) {
                player.stop();
                player.release();
            }

            player = MediaPlayer.create(context, sound);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (player == mp) {
                        player = null;
                    }
                    mp.release();
                }
            });
            player.start();
        }
    }

    /**
     * Looks up a contact's e-mail and stores the outcome in preferences as a pending answer
     * (status "yes", message, tag, love "no", avatar). parseResponse shows that answer on the next
     * reply instead of the server's. There are four outcomes. An address with lookupNumber "1"
     * asks for a subject (h.gif). An address otherwise is shown as a mailto link (c.gif). A
     * contact without an address gets an apology (k.gif), and so does a name with no contact
     * (b.gif). mood receives the tag each time.
     */
    private void lookupContactEmail(String contactName, String lookupNumber) {

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);

        String email = null;
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

        StringBuffer output = new StringBuffer();
        ContentResolver cr = context.getContentResolver();
        // "like ?" with no wildcard in the argument matches the whole display name rather than
        // part of it, yet several contacts can still match; each one is scanned below.
        Cursor cur = cr.query(contactUri, null, "display_name like ?", new String[]{contactName}, null);
        if (cur.getCount() > 0) {
            System.out.print("ค้นพบข้อมูลจากสมุดโทรศัพท์");
            while (cur.moveToNext()) {
                // The e-mail rows of every matched contact are queried, so email ends up as the
                // last address of the last contact that has one.
                String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // use contact id in uri
                Cursor emailCur = cr.query(emailUri, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                while (emailCur.moveToNext()) {
                    // The last address found is kept
                    email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                }
                emailCur.close();
            }
            // Only whether any address was found matters here, not which contact supplied it.
            if (email != null){
                // "1" asks for the subject of a new e-mail, anything else just shows the address
                if (lookupNumber.equals("1")) {
                    SharedPreferences.Editor editor3 = prefs.edit();
                    editor3.putString("session_fahsai_ans_status", "yes");
                    editor3.putString("session_fahsai_ans_message", "ต้องการระบุหัวเรื่องว่าอะไรคะ?<br><br><small>ส่งถึง : " + email + "</small><br><br><font color='#999999'><small>สามารถยกเลิกการส่ง E-mail ได้โดยการสั่งว่า ยกเลิก</small></font>");
                    // hideMailWord masks the address as well as the fixed text, so an address at
                    // mailbox.example is stored inside the tag as "m-x-a-x-i-x-lbox.example"; mood
                    // receives the same masked value.
                    editor3.putString("session_fahsai_ans_tag", hideMailWord("\u0e02\u0e3a\u0e2d\u0e3a\u0e17\u0e3a\u0e23\u0e3a\u0e32\u0e3a\u0e1a\u0e3a\u0e02\u0e3a\u0e49\u0e2d\u0e3a\u0e21\u0e3a\u0e39\u0e25\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e34\u0e48\u0e21\u0e3a\u0e40\u0e3a\u0e15\u0e3a\u0e34\u0e21\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30\u0e3a_\u0e2a\u0e3a\u0e48\u0e07\u0e3a\u0e40\u0e3a\u0e21\u0e3a\u0e25\u0e3a_" + email));
                    mood = hideMailWord("\u0e02\u0e3a\u0e2d\u0e3a\u0e17\u0e3a\u0e23\u0e3a\u0e32\u0e3a\u0e1a\u0e3a\u0e02\u0e3a\u0e49\u0e2d\u0e3a\u0e21\u0e3a\u0e39\u0e25\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e34\u0e48\u0e21\u0e3a\u0e40\u0e3a\u0e15\u0e3a\u0e34\u0e21\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30\u0e3a_\u0e2a\u0e3a\u0e48\u0e07\u0e3a\u0e40\u0e3a\u0e21\u0e3a\u0e25\u0e3a_" + email);

                    editor3.putString("session_fahsai_ans_love", "no");
                    editor3.putString("session_fahsai_ans_avatar", "h.gif");
                    // apply() writes to disk in the background but updates the in-memory
                    // preferences at once, so a later read in parseResponse already sees these
                    // values.
                    editor3.apply();
                }else{
                    SharedPreferences.Editor editor3 = prefs.edit();
                    editor3.putString("session_fahsai_ans_status", "yes");
                    editor3.putString("session_fahsai_ans_message", "E-mail ของ " + contactName + " คือ <a href='mailto:" + email + "'>" + email + "</a>");
                    editor3.putString("session_fahsai_ans_tag", "\u0e44\u0e3a\u0e14\u0e3a\u0e49\u0e02\u0e3a\u0e49\u0e2d\u0e3a\u0e21\u0e3a\u0e39\u0e25\u0e3a\u0e21\u0e3a\u0e32\u0e3a\u0e41\u0e3a\u0e25\u0e3a\u0e49\u0e27\u0e3a\u0e04\u0e3a\u0e48\u0e30\u0e3a");
                    mood = hideMailWord("\u0e44\u0e3a\u0e14\u0e3a\u0e49\u0e02\u0e3a\u0e49\u0e2d\u0e3a\u0e21\u0e3a\u0e39\u0e25\u0e3a\u0e21\u0e3a\u0e32\u0e3a\u0e41\u0e3a\u0e25\u0e3a\u0e49\u0e27\u0e3a\u0e04\u0e3a\u0e48\u0e30\u0e3a");

                    editor3.putString("session_fahsai_ans_love", "no");
                    editor3.putString("session_fahsai_ans_avatar", "c.gif");
                    editor3.apply();
                }
            }else{
                SharedPreferences.Editor editor3 = prefs.edit();
                editor3.putString("session_fahsai_ans_status", "yes");
                editor3.putString("session_fahsai_ans_message", "ขออภัยค่ะ ฟ้าใสไม่พบข้อมูล E-mail ของ " + contactName + " จากสมุดโทรศัพท์ค่ะ");
                editor3.putString("session_fahsai_ans_tag", "\u0e02\u0e3a\u0e2d\u0e3a\u0e2d\u0e3a\u0e20\u0e3a\u0e31\u0e22\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30");
                mood = "\u0e02\u0e3a\u0e2d\u0e3a\u0e2d\u0e3a\u0e20\u0e3a\u0e31\u0e22\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30";
                editor3.putString("session_fahsai_ans_love", "no");
                editor3.putString("session_fahsai_ans_avatar", "k.gif");
                editor3.apply();
            }
        }else{
            SharedPreferences.Editor editor3 = prefs.edit();
            editor3.putString("session_fahsai_ans_status", "yes");
            editor3.putString("session_fahsai_ans_message", "ขออภัยค่ะ ฟ้าใสไม่พบข้อมูล " + contactName + " จากสมุดโทรศัพท์ค่ะ");
            editor3.putString("session_fahsai_ans_tag", "\u0e02\u0e3a\u0e2d\u0e3a\u0e2d\u0e3a\u0e20\u0e3a\u0e31\u0e22\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30");
            mood = "\u0e02\u0e3a\u0e2d\u0e3a\u0e2d\u0e3a\u0e20\u0e3a\u0e31\u0e22\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30";
            editor3.putString("session_fahsai_ans_love", "no");
            editor3.putString("session_fahsai_ans_avatar", "b.gif");
            editor3.apply();
        }
        // The contacts cursor is closed after the loop; each per-contact e-mail cursor is closed
        // inside it.
        cur.close();
    }

    /**
     * Records a pending answer that shows recipient, title and body, then opens the device's mail
     * app with a mailto ACTION_SENDTO intent. If no activity resolves the intent, the same
     * preference keys are overwritten with a "no mail app" apology and avatar b.gif. Because of
     * that overwrite, only the later answer reaches parseResponse.
     */
    private void sendEmailIntent(final String email, final String emailTitle, final String emailText) {

        // Retrieve the existing SharedPreferences file or create a new one if it doesn't exist
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);

        Log.i("fahsai" , "ส่งเมลไปยัง " + email);

        SharedPreferences.Editor editor4 = prefs.edit();
        editor4.putString("session_fahsai_ans_status", "yes");
        editor4.putString("session_fahsai_ans_message", "ฟ้าใสทำการเชื่อมต่อระบบ E-mail<br><br><small>ส่งถึง : " + email + "<br>เรื่อง : " + emailTitle + "<br>เนื้อหา : " + emailText + "</small>");
        editor4.putString("session_fahsai_ans_tag", "\u0e17\u0e3a\u0e33\u0e01\u0e3a\u0e32\u0e3a\u0e23\u0e3a\u0e40\u0e3a\u0e0a\u0e3a\u0e37\u0e48\u0e2d\u0e3a\u0e21\u0e3a\u0e15\u0e3a\u0e48\u0e2d\u0e3a\u0e23\u0e3a\u0e30\u0e3a\u0e1a\u0e3a\u0e1a\u0e3a");
        mood = "\u0e17\u0e3a\u0e33\u0e01\u0e3a\u0e32\u0e3a\u0e23\u0e3a\u0e40\u0e3a\u0e0a\u0e3a\u0e37\u0e48\u0e2d\u0e3a\u0e21\u0e3a\u0e15\u0e3a\u0e48\u0e2d\u0e3a\u0e23\u0e3a\u0e30\u0e3a\u0e1a\u0e3a\u0e1a\u0e3a";
        editor4.putString("session_fahsai_ans_love", "no");
        editor4.putString("session_fahsai_ans_avatar", "c.gif");
        editor4.apply();

        // Create an Intent to send email
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + email)); // Set the email address
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailTitle); // Set the email subject
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailText); // Set the email body text
        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called with a receiver's
        // Context rather than an Activity. resolveActivity below returns null when no installed
        // app handles mailto, and starting the intent anyway would throw
        // ActivityNotFoundException.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Check if there is an activity to handle this intent
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            // Open the email client after a short delay
            new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            // Start email client with Intent
            context.startActivity(emailIntent);
            }
            }, 2500);

            // activity_wear opens immediately, while the mail app starts 2500 ms later through a
            // Handler bound to the calling thread's Looper, so it comes up second.
            Intent wearIntent = new Intent(context, activity_wear.class);
            wearIntent.putExtra("fahsai_ans_call_intent", "no");
            wearIntent.putExtra("fahsai_ans_avatar", "c.gif");
            wearIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            wearIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(wearIntent);
        } else {
            SharedPreferences.Editor editor8 = prefs.edit();
            editor8.putString("session_fahsai_ans_status", "yes");
            editor8.putString("session_fahsai_ans_message", "ขออภัยค่ะ ฟ้าใสไม่พบโปรแกรม E-mail ใดๆในเครื่องเลยค่ะ");
            editor8.putString("session_fahsai_ans_tag", "\u0e02\u0e3a\u0e2d\u0e3a\u0e2d\u0e3a\u0e20\u0e3a\u0e31\u0e22\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30");
            mood = "\u0e02\u0e3a\u0e2d\u0e3a\u0e2d\u0e3a\u0e20\u0e3a\u0e31\u0e22\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30";
            editor8.putString("session_fahsai_ans_love", "no");
            editor8.putString("session_fahsai_ans_avatar", "b.gif");
            editor8.apply();
        }

    }

    /**
     * Schedules an RTC_WAKEUP broadcast to AlarmReceiver at the time in c. The PendingIntent uses
     * request code 1 with FLAG_UPDATE_CURRENT, so every call yields the same PendingIntent and
     * replaces the earlier alarm instead of adding another. From API 23, setExactAndAllowWhileIdle
     * fires even in Doze. From API 19, setExact keeps the exact timing that plain set no longer
     * gives, and before 19 set is already exact.
     */
    private void scheduleAlarm(Calendar c) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), alarmIntent);
        }

        // Keep the boot receiver enabled so the alarm can be restored after reboot
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP changes the component's enabled state without stopping the running app.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Vibrate counts as silent too, so playSound stays quiet in both ringer modes; only
     * RINGER_MODE_NORMAL lets sounds play.
     */
    public static boolean isSilentMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * The date is taken from Calendar.getInstance() plus one calendar day and printed as
     * dd/MM/yyyy. add(DATE, 1) rolls month and year, so the 31st of a 31-day month becomes the 1st
     * of the next.
     */
    public static String formatTomorrowDate(long dateTimeInMillis) {
        // Define the desired date format
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        // Get today's date
        Calendar calendar = Calendar.getInstance();

        // Add 1 day to get tomorrow's date
        calendar.add(Calendar.DATE, 1);

        // Format tomorrow's date without time
        String formattedDate = formatter.format(calendar.getTime());

        return formattedDate;
    }

    /**
     * Starts the UpdateWidget service with the status as extra "updatewidget_status";
     * parseResponse passes "online" when the tag contains either of two markers.
     */
    private void startWidgetUpdate(String s) {
        Intent fahsai = new Intent(context, UpdateWidget.class);
        fahsai.putExtra("updatewidget_status", s);
        context.startService(fahsai);
    }

    /**
     * Masks a word by putting "-x-" between its letters, so "mail" becomes "m-x-a-x-i-x-l".
     * Matching is case-sensitive, so "MAIL" is left as it is. restoreMailWord applies the exact
     * reverse mapping.
     */
    private String hideMailWord(String s) {
        String translatedText = s.replace("mail", "m-x-a-x-i-x-l");
        translatedText = translatedText.replace("Mail", "M-x-a-x-i-x-l");
        translatedText = translatedText.replace("เมล", "เ-x-ม-x-ล");
        return translatedText;
    }

    /**
     * Reverses hideMailWord: "Em-x-a-x-i-x-l" becomes "Email" again, and text without the masked
     * forms passes through unchanged.
     */
    private String restoreMailWord(String s) {
        String translatedText = s.replace("m-x-a-x-i-x-l", "mail");
        translatedText = translatedText.replace("M-x-a-x-i-x-l", "Mail");
        translatedText = translatedText.replace("เ-x-ม-x-ล", "เมล");
        return translatedText;
    }

    /**
     * Handles each broadcast. context and intent are kept in fields because every helper and
     * callback reads them. The GoogleApiClient is built and connect() is started before the action
     * is checked, so the client already exists when the request path later sends through it. When
     * no request is sent, the client is disconnected again at the end.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;

        apiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();
        boolean requestSent = false;

        // Only the SENDWEAR action is handled; for any other action the client is just built and
        // released.
        if(this.intent.getAction().equals("app.jallario.fahsai.SENDWEAR") ||
                this.intent.getAction().equals("app.jallario.fahsai.SENDWEAR")) {
            // The wearable's command arrives in the extras under "message_reply"; with no extras
            // nothing is sent.
            Bundle remoteInput = intent.getExtras();
            if (remoteInput != null) {
                lastMessage2 = remoteInput.getString("message_reply");
                Log.d("fahsai","Your Message : "+lastMessage2);
                String status;
                SharedPreferences sharedPreferences = this.context.getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                // Requests go out only when "session_login_status" is exactly "yes"; the default
                // "0" covers a user who never logged in.
                status = sharedPreferences.getString("session_login_status", "0");
                if (status.equals("yes")) {
                    Log.d("fahsai", "Start Command from Android Wear");
                    sendRequest(context, lastMessage2);
                    requestSent = true;
                }else{
                    // The Toast and refusal sound tell the user why nothing happened; requestSent
                    // stays false, so the client is disconnected below.
                    Log.d("fahsai", "Your not Login fahsai system");
                    Toast.makeText(this.context, "ไม่ได้นะคะ ต้อง Login นะคะ เพื่อเปิดการเชื่อมต่อ Android Wear ค่ะ", Toast.LENGTH_LONG).show();
                    soundResId = R.raw.s3_fahsai_say_no;
                    playSound(soundResId);
                }
            }
        }
        // After sendRequest the client must stay open, because the HTTP callbacks or
        // MessageSendThread disconnect it later.
        if (!requestSent) {
            apiClient.disconnect();
        }
        // Created on each broadcast. Its state handling relies on the pending and ready flags, and
        // it stops listening through telephonyManager.
        callStateListener = new CallStateListener(this.context);
        telephonyManager = (TelephonyManager) this.context.getSystemService(this.context.TELEPHONY_SERVICE);
    }
    /**
     * Connection events take no action here; MessageSendThread waits for its own results with
     * await().
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }



    /**
     * Sends one Data Layer message on its own thread, because GoogleApiClient's await() blocks and
     * may not run on the main thread. It fetches the connected nodes, sends the path and payload
     * bytes to each node in turn and logs the result per node. Afterwards it disconnects the
     * shared client, closing the connection opened in onReceive. With no connected nodes nothing
     * is sent, but the client is still disconnected.
     */
    class MessageSendThread extends Thread {
        String message;
        String payload;

        // Constructor to send a message to the data layer
        MessageSendThread(String m, String p) {
            message = m;
            payload = p;
        }

        public void run() {

            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await();
            for (Node node : nodes.getNodes()) {
                // getBytes() uses the platform default charset, which is UTF-8 on Android, so Thai
                // text survives if the other side decodes UTF-8.
                MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(apiClient, node.getId(), message, payload.getBytes()).await();
                if (result.getStatus().isSuccess()) {
                    Log.d("fahsai", "Message: {" + payload + "} sent to: " + node.getDisplayName());
                }
                else {
                    // Log an error
                    Log.d("fahsai", "ERROR: failed to send Message");
                }
            }
            apiClient.disconnect();
        }
    }


    /**
     * Builds the request for one command and posts it asynchronously. The session tag, login id,
     * login name and token come from preferences. Empty or missing values become a placeholder
     * marker that parseResponse maps back on the reply. The joined payload is encrypted,
     * hex-encoded and sent as form field "message_data_fahsai". The OkHttp callback then either
     * parses the body or reports the failure, on an OkHttp thread.
     */
    public void sendRequest(final Context context,String messageText){
        // A Handler on the main looper lets OkHttp's background callbacks run Toasts and
        // parseResponse on the UI thread.
        final Handler handler = new Handler(context.getMainLooper());
        String fahsaitag,fahsaiusername,fahsaiuserid,fahsaitoken;
        SharedPreferences fahsai_session_data = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        fahsaitag = fahsai_session_data.getString("session_fahsaitag", null);
        fahsaiuserid = fahsai_session_data.getString("session_login_id", null);
        fahsaiusername = fahsai_session_data.getString("session_login_name", null);
        fahsaitoken = fahsai_session_data.getString("session_fahsai_token", "0");


        // Two multi-character sequences are rewritten as single characters, so equivalent typings
        // reach the server in one form.
        messageText = messageText.replace("\u0e4d\u0e32","\u0e33");
        messageText = messageText.replace("\u0e40\u0e40","\u0e41");
        // Every field must be non-empty, so blanks are replaced by the same marker string that
        // parseResponse turns back into an empty or default value.
        if (messageText == null || messageText.equals("")) {
            messageText = "wju6fgpvjkot";
        }
        if (fahsaitag == null || fahsaitag.equals("")) {
            fahsaitag = "wju6fgpvjkot";
        }
        if (fahsaiuserid == null || fahsaiuserid.equals("")) {
            fahsaiuserid = "wju6fgpvjkot";
        }
        if (fahsaiusername == null || fahsaiusername.equals("")) {
            fahsaiusername = "wju6fgpvjkot";
        }
        if (fahsaitoken == null || fahsaitoken.equals("")) {
            fahsaitoken = "wju6fgpvjkot";
        }

        String latitudeold, longitudeold;

        // Last saved coordinates, or "no" when none were saved.
        SharedPreferences fahsai_latitudeold_data = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        latitudeold = fahsai_latitudeold_data.getString("session_fahsai_latitude_old", "no");
        longitudeold = fahsai_latitudeold_data.getString("session_fahsai_longitude_old", "no");

        // Ten fields are joined by the separator in a fixed order: command, tag, user id, user
        // name, token, lastMessage, lastTime, latitude, longitude, extraData. The server must
        // split them in this order, and replies use the same separator.
        String data_message = messageText + "jkgxjkwjuhv" + fahsaitag + "jkgxjkwjuhv" + fahsaiuserid + "jkgxjkwjuhv" + fahsaiusername + "jkgxjkwjuhv" + fahsaitoken + "jkgxjkwjuhv" + lastMessage + "jkgxjkwjuhv" + lastTime + "jkgxjkwjuhv" + latitudeold + "jkgxjkwjuhv" + longitudeold+"jkgxjkwjuhv"+extraData;

        MCrypt encry_tudkumjarkcode = new MCrypt();
        try {
            // The encrypted bytes are written as hex so the value can travel in a form field.
            data_message = MCrypt.bytesToHex(encry_tudkumjarkcode.encrypt(data_message));


        } catch (Exception e1) {
            e1.printStackTrace();
        }


        System.setProperty("http.keepAlive", "false");

        // Connect, write and read may each take up to 100 seconds per attempt.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request request = chain.request();
                        request = request.newBuilder().build();

                        Response response = null;
                        // The interceptor retries the whole call. Each failed attempt waits 2000
                        // ms times the attempt number, so the waits are 2, 4, 6, 8, 10 and 12 s,
                        // 42 s in all, before the seventh failure is rethrown to onFailure. An
                        // exception whose message is "Canceled" is rethrown at once. Any response,
                        // including an HTTP error status, ends the loop without a retry. The
                        // sleeps run on OkHttp's dispatcher thread.
                        int tryCount = 1;
                        int maxLimit = 7;
                        // Retry the call up to maxLimit times, waiting longer after each failure
                        while (tryCount <= maxLimit) {
                            try {
                                response = chain.proceed(request);
                                Log.i("fahsai","\u0e1e\u0e22\u0e32\u0e22\u0e32\u0e21\u0e17\u0e33\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e04\u0e23\u0e31\u0e49\u0e07\u0e17\u0e35\u0e48 "+tryCount);
                            } catch (Exception e) {
                                if("Canceled".equalsIgnoreCase(e.getMessage())){
                                    Log.i("fahsai","\u0e21\u0e35\u0e01\u0e32\u0e23\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01\u0e01\u0e32\u0e23\u0e1e\u0e22\u0e32\u0e22\u0e32\u0e21\u0e15\u0e48\u0e2d");
                                    throw e;
                                }
                                if(tryCount >= maxLimit){
                                    Log.i("fahsai","\u0e2a\u0e34\u0e49\u0e19\u0e2a\u0e38\u0e14\u0e01\u0e32\u0e23\u0e1e\u0e22\u0e32\u0e22\u0e32\u0e21\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d");
                                    throw e;
                                }else{
                                    try {
                                        Log.i("fahsai","\u0e2b\u0e22\u0e38\u0e14\u0e23\u0e2d\u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a\u0e01\u0e32\u0e23\u0e1e\u0e22\u0e32\u0e22\u0e32\u0e21\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e04\u0e23\u0e31\u0e49\u0e07\u0e15\u0e48\u0e2d\u0e44\u0e1b");
                                        Thread.sleep(2000*tryCount);
                                        tryCount++;
                                        continue;
                                    } catch (InterruptedException e1) {
                                        throw new RuntimeException(e1);
                                    }
                                }
                            }
                            // Reached only when proceed returned a response; failures either
                            // continue the loop or throw above.
                            break;
                        }

                        return response;
                    }
                }).retryOnConnectionFailure(true).build();

        //----Server version
        String my_version = context.getResources().getString(R.string.fahsai_url_version);
        //----


        FormBody formBody = new FormBody.Builder()
                .add("message_data_fahsai", data_message)
                .build();

        // The version from resources goes in as a query parameter, and "when" adds the current
        // milliseconds, so every request URL differs.
        Request request = new Request.Builder()
                .url("https://www.assistant-server.example/process_mobile_20161014_code.php?version="+my_version+"&when=" + System.currentTimeMillis())
                .post(formBody)
                .build();

        // enqueue returns at once; both callbacks run on an OkHttp background thread.
        client.newCall(request).enqueue(new Callback() {


            @Override
            public void onResponse(Call call, Response response) {
                // isSuccessful covers status codes 200 to 299; any other status goes to the error
                // branch.
                if (response.isSuccessful()) {

                    try {
                        // body().string() reads the whole body into memory and closes it; parsing
                        // then continues on the main looper.
                        parseResponse(response.body().string());
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        apiClient.disconnect();
                        postToUi(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WearReceiver.this.context, "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e01\u0e32\u0e23\u0e08\u0e31\u0e14\u0e2a\u0e48\u0e07\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e44\u0e1b\u0e22\u0e31\u0e07 Server \u0e02\u0e2d\u0e07\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e04\u0e48\u0e30", Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                } else {
                    // For an error status the response is closed to free the connection, the
                    // client is released and the user is told; nothing is pushed to the wearable.
                    response.close();
                    apiClient.disconnect();
                    postToUi(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WearReceiver.this.context, "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e1a\u0e19 Server \u0e02\u0e2d\u0e07\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e04\u0e48\u0e30", Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }

            // Runs after the interceptor gives up or the call is canceled. A love-state reset is
            // queued on the main looper for 100 ms later. This thread then sets the texts and
            // avatar: the connection-error text when errorFlag is "no", or otherwise a sound
            // chosen by avatar2, with the pending answer cleared. The tag is stored as "0", the
            // client is disconnected and nothing is pushed to the wearable.
            @Override
            public void onFailure(Call call, IOException e) {

                new android.os.Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            public void run() {
                                SharedPreferences fahsaiinfo = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = fahsaiinfo.edit();
                                editor.putString("session_fahsai_ans_love", "no");
                                editor.apply();
                                answerLove = "0";

                                loveStatus = "0";
                                // mood returns to "no" only for these four exact tag values; any
                                // other mood survives the failure.
                                if (mood.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e40\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a")
                                        || mood.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a\u0e16\u0e3a\u0e31\u0e14\u0e3a\u0e44\u0e3a\u0e1b\u0e3a")
                                        || mood.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a\u0e01\u0e3a\u0e48\u0e2d\u0e3a\u0e19\u0e3a\u0e2b\u0e3a\u0e19\u0e3a\u0e49\u0e32\u0e3a")
                                        || mood.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a\u0e15\u0e3a\u0e48\u0e2d\u0e3a")) {
                                    mood = "no";
                                }
                            }
                        }, 100);

                SharedPreferences sharedPreferencescheck = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                String fahsainame;
                fahsainame = sharedPreferencescheck.getString("session_login_name", null);
                    // errorFlag "no" is the usual case: show the connection error with the login
                    // name and avatar b.gif.
                    if (errorFlag.equals("no")) {
                        shownText ="\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22\u0e04\u0e48\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e43\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d Internet \u0e02\u0e2d\u0e07 "
                                + fahsainame
                                + " \u0e01\u0e23\u0e38\u0e13\u0e32\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e19\u0e30\u0e04\u0e30 \u0e2b\u0e23\u0e37\u0e2d\u0e16\u0e49\u0e32\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 Internet \u0e1b\u0e01\u0e15\u0e34 \u0e23\u0e1a\u0e01\u0e27\u0e19\u0e41\u0e08\u0e49\u0e07\u0e17\u0e32\u0e07\u0e1c\u0e39\u0e49\u0e14\u0e39\u0e41\u0e25\u0e23\u0e30\u0e1a\u0e1a\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e17\u0e33\u0e01\u0e32\u0e23\u0e0b\u0e48\u0e2d\u0e21\u0e41\u0e0b\u0e21\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e17\u0e35\u0e19\u0e30\u0e04\u0e30";
                        avatarImage = "b.gif";

                    }else {
                        errorFlag = "no";
                        // Each matching branch sets avatar2 to "nouse", so the later checks fail
                        // and at most one sound plays. An unknown avatar2 plays nothing and leaves
                        // avatarImage unchanged.
                        if (avatar2.equals("yes")) {

                            soundResId = R.raw.s3_fahsai_say_yes_4;
                            playSound(soundResId);

                            avatar2 = "nouse";
                            avatarImage = "a.gif";
                        }
                        if (avatar2.equals("no")) {
                            soundResId = R.raw.cancle;
                            playSound(soundResId);
                            avatar2 = "nouse";
                            avatarImage = "h.gif";
                        }
                        if (avatar2.equals("switch")) {
                            soundResId = R.raw.fahsai_switch_network;
                            playSound(soundResId);
                            avatar2 = "nouse";
                            avatarImage = "a.gif";
                        }
                        if (avatar2.equals("mobiledata")) {
                            soundResId = R.raw.fahsai_mobile_data_connect;
                            playSound(soundResId);
                            avatar2 = "nouse";
                            avatarImage = "a.gif";
                        }
                        if (avatar2.equals("hotspot")) {
                            soundResId = R.raw.fahsai_hotspot_connect;
                            playSound(soundResId);
                            avatar2 = "nouse";
                            avatarImage = "a.gif";
                        }
                        if (avatar2.equals("wifi")) {
                            soundResId = R.raw.fahsai_wifi_connect;
                            playSound(soundResId);
                            avatar2 = "nouse";
                            avatarImage = "a.gif";
                        }

                        // Clearing the pending answer keeps parseResponse from replaying it after
                        // this failure.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("session_fahsai_ans_status", "no");
                        editor.putString("session_fahsai_ans_message", "-");
                        editor.putString("session_fahsai_ans_tag", "-");
                        mood = "-";
                        editor.putString("session_fahsai_ans_love", "no");
                        editor.putString("session_fahsai_ans_avatar", "a.gif");
                        editor.apply();


                    }
                    shownLove = "no";
                    answerLove = "0";

                loveStatus = "0";
                    // Storing "0" as session_fahsaitag means the next request sends "0" as its tag
                    // field.
                    fahsaiTag = "0";


                    SharedPreferences sharedfahsai = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorfahsai = sharedfahsai.edit();
                    editorfahsai.putString("session_fahsaitag", fahsaiTag);
                    editorfahsai.apply();
                    apiClient.disconnect();
            }

            // Runs the given work on the main looper through the handler made in sendRequest.
            private void postToUi(Runnable runnable) {

                handler.post(runnable);


            }

            // Runs on the main looper. The body is parsed as JSON first, so a non-JSON body lands
            // in the catch even when a pending answer exists. A pending answer (status "yes" in
            // preferences) then takes priority over the server reply and is cleared after use.
            // Otherwise the "message_fahsai_rub" field is decrypted and split into six fields.
            // Both paths converge on the text, status line, avatar and background, which are saved
            // and sent to the wearable.
            void parseResponse(final String body) {
        postToUi(new Runnable() {
    @Override
    public void run() {
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(body);


            SharedPreferences sharedPreferencescheck = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);

            // Thanks to the defaults, a missing pending answer reads as status "no", which selects
            // the server branch.
            answerStatus = sharedPreferencescheck.getString("session_fahsai_ans_status", "no");
            answerMessage = sharedPreferencescheck.getString("session_fahsai_ans_message", null);
            answerTag = sharedPreferencescheck.getString("session_fahsai_ans_tag", null);
            answerLove = sharedPreferencescheck.getString("session_fahsai_ans_love", null);
            answerAvatar = sharedPreferencescheck.getString("session_fahsai_ans_avatar", null);

            if (answerStatus.equals("yes")) { //--Check whether a stored answer is pending first
                replyText = answerMessage;
                fahsaiTag = answerTag;
                loveStatus = answerLove;

                avatar = answerAvatar;
                // A pending answer carries no banner, so the default banner text and link are
                // used.
                bannerText ="\u0e15\u0e34\u0e14\u0e15\u0e32\u0e21\u0e02\u0e48\u0e32\u0e27\u0e2a\u0e32\u0e23\u0e15\u0e48\u0e32\u0e07\u0e46\u0e08\u0e32\u0e01\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19 \u0e44\u0e14\u0e49\u0e17\u0e35\u0e48<br>facebook.com/example-assistant";
                bannerLink = "https://www.facebook.com/example-assistant";

                allfunction res = new allfunction();
                // ShowFileSound maps the tag to a raw resource id; when it returns 396058 nothing
                // is played.
                soundResId = res.ShowFileSound(fahsaiTag);
                if (soundResId != 396058) {
                    playSound(soundResId);
                }


                SharedPreferences sharedtudtruckcheck = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorcheck = sharedtudtruckcheck.edit();

                // Setting the status back to "no" makes the pending answer a one-time reply; the
                // next response goes through the server branch.
                editorcheck.putString("session_fahsai_ans_status", "no");
                editorcheck.putString("session_fahsai_ans_message", "0");
                editorcheck.putString("session_fahsai_ans_tag", "0");
                editorcheck.putString("session_fahsai_ans_love", "no");
                editorcheck.putString("session_fahsai_ans_avatar", "0");
                editorcheck.apply();

                answerLove = "0";
                // With "no" here, the check below sets shownLove to "no", so no relationship line
                // is appended. For example, the stored message alone becomes showlove.
                loveStatus = "no";


            } else {
                String data_fahsai = jObj.getString("message_fahsai_rub");
                MCrypt data_fahsai_encryptor = new MCrypt();
                try {
                    // A decryption failure is rethrown as JSONException, so it takes the same
                    // error path as a malformed body.
                    byte[] data_fahsai_result = data_fahsai_encryptor.decrypt(data_fahsai);
                    data_fahsai = new String(data_fahsai_result);

                } catch (Exception e) {
                    e.printStackTrace();
                    throw new JSONException(e.toString());
                }

                // Fields arrive in this order: reply, tag, love status, avatar file, banner text,
                // banner link.
                String[] data_fahsai_array = data_fahsai.split("jkgxjkwjuhv");

                int index=0;
                replyText = data_fahsai_array[index++];
                System.out.println("\u0e23\u0e31\u0e1a\u0e04\u0e33\u0e15\u0e2d\u0e1a\u0e08\u0e32\u0e01\u0e1f\u0e49\u0e32\u0e43\u0e2a----->" + replyText);

                fahsaiTag = data_fahsai_array[index++];
                System.out.println("\u0e23\u0e31\u0e1a\u0e41\u0e17\u0e01\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e2d\u0e31\u0e19\u0e25\u0e48\u0e32\u0e2a\u0e38\u0e14----->" + fahsaiTag);

                loveStatus = data_fahsai_array[index++];
                System.out.println("\u0e23\u0e31\u0e1a\u0e02\u0e49\u0e2d\u0e04\u0e27\u0e32\u0e21\u0e41\u0e08\u0e49\u0e07\u0e2a\u0e16\u0e32\u0e19\u0e30\u0e04\u0e27\u0e32\u0e21\u0e2a\u0e31\u0e21\u0e1e\u0e31\u0e19\u0e18\u0e4c----->" + loveStatus);

                avatar = data_fahsai_array[index++];
                System.out.println("\u0e20\u0e32\u0e1e Avatar----->" + avatar);

             bannerText = data_fahsai_array[index++];
                System.out.println("\u0e20\u0e32\u0e1e Avatar----->" + bannerText);

                bannerLink = data_fahsai_array[index++];
                System.out.println("\u0e20\u0e32\u0e1e Avatar----->" + bannerLink);

                // Trimming happens before the marker checks, so a marker with surrounding
                // whitespace still matches.
                replyText = replyText.trim();
                fahsaiTag = fahsaiTag.trim();
                loveStatus = loveStatus.trim();
                avatar = avatar.trim();
                bannerText = bannerText.trim();
                bannerLink = bannerLink.trim();

                // The placeholder marker stands for an empty value: the text fields become "", and
                // the banner fields fall back to the defaults.
                if (replyText.equals("wju6fgpvjkot")) {
                    replyText = "";
                }
                if (fahsaiTag.equals("wju6fgpvjkot")) {
                    fahsaiTag = "";
                }
                if (loveStatus.equals("wju6fgpvjkot")) {
                    loveStatus = "";
                }
                if (avatar.equals("wju6fgpvjkot")) {
                    avatar = "";
                }
                if (bannerText.equals("wju6fgpvjkot")) {
                    bannerText = "\u0e15\u0e34\u0e14\u0e15\u0e32\u0e21\u0e02\u0e48\u0e32\u0e27\u0e2a\u0e32\u0e23\u0e15\u0e48\u0e32\u0e07\u0e46\u0e08\u0e32\u0e01\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19 \u0e44\u0e14\u0e49\u0e17\u0e35\u0e48<br>facebook.com/example-assistant";
                }
                if (bannerLink.equals("wju6fgpvjkot")) {
                    bannerLink = "https://www.facebook.com/example-assistant";
                }

                // An empty status becomes "no", so no status line is appended.
                if (loveStatus == null || loveStatus.equals("")) {
                    loveStatus = "no";
                }

                // Either marker in the tag refreshes the widget to "online".
                if (fahsaiTag.contains("\u0e41\u0e3a\u0e01\u0e3a\u0e49\u0e44\u0e3a\u0e02\u0e3a\u0e1a\u0e3a\u0e31\u0e19\u0e3a\u0e02\u0e3a\u0e2d\u0e3a\u0e07\u0e3a\u0e1c\u0e3a\u0e39\u0e49\u0e43\u0e3a\u0e0a\u0e3a\u0e49")
                        || fahsaiTag.contains("\u0e40\u0e23\u0e3a\u0e34\u0e48\u0e21\u0e08\u0e3a\u0e14\u0e1a\u0e3a\u0e31\u0e19\u0e17\u0e3a\u0e36\u0e01")) {
                    startWidgetUpdate("online");
                }
                //---Open url--
                if (fahsaiTag.contains("\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e3a\u0e1a\u0e3a\u0e23\u0e3a\u0e4a\u0e32\u0e3a\u0e27\u0e3a\u0e40\u0e3a\u0e0b\u0e3a\u0e2d\u0e3a\u0e23\u0e3a\u0e4c_\u0e17\u0e3a\u0e31\u0e19\u0e3a\u0e17\u0e3a\u0e35_")) {

                    // For a tag that opens a web address, the part after the first separator is
                    // the URL. If it is non-empty and passes the character check, the browser
                    // opens 2500 ms later while activity_wear shows at once with h.gif; otherwise
                    // a Toast reports a problem.
                    String[] valueSplit = fahsaiTag.split("_u\u0e3ar\u0e3al\u0e3a_");
                    final String url = valueSplit[1];
                    if (!url.equals("")&&!url.contains("\u0e3a")) {
                        // This Handler is bound to the main looper, because parseResponse's
                        // runnable runs there.
                        android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String target = url;
                                Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        WearReceiver.this.context.startActivity(intent);
                            }
                        }, 2500);

                        Intent intent = new Intent(WearReceiver.this.context, activity_wear.class);
                        intent.putExtra("fahsai_ans_call_intent", "no");
                        intent.putExtra("fahsai_ans_avatar", "h.gif");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        WearReceiver.this.context.startActivity(intent);
                    } else {
                Toast.makeText(WearReceiver.this.context, "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e1a\u0e32\u0e07\u0e2d\u0e22\u0e48\u0e32\u0e07 \u0e43\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e23\u0e30\u0e1a\u0e1a\u0e04\u0e48\u0e30", Toast.LENGTH_LONG).show();
            }
                }

                // For a tag that opens an app, the text after the separator is used as a package
                // name. getLaunchIntentForPackage returns null for an app that is not installed,
                // so addFlags throws and the catch opens the store listing instead. It tries the
                // market scheme first and the web store page when no activity handles that.
                if (fahsaiTag.contains("\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e3a\u0e41\u0e3a\u0e2d\u0e3a\u0e1e\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e40\u0e3a\u0e04\u0e3a\u0e0a\u0e3a\u0e31\u0e48\u0e19\u0e3a_\u0e17\u0e3a\u0e31\u0e19\u0e3a\u0e17\u0e3a\u0e35_")) {
                    String[] valueSplit = fahsaiTag.split("_u\u0e3ar\u0e3al\u0e3a_");
                    final String url = valueSplit[1];
                    if (!url.equals("")&&!url.contains("\u0e3a")) {
                        android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String uri = url;
                                Intent showImg=WearReceiver.this.context.getPackageManager().getLaunchIntentForPackage(uri);
                                showImg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                WearReceiver.this.context.startActivity(showImg);

                            } catch (Exception e) {

                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    WearReceiver.this.context.startActivity(intent);

                                } catch (ActivityNotFoundException ee) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    WearReceiver.this.context.startActivity(intent);
                                }
                            }
                        }
                    }, 2500);

                        Intent intent = new Intent(WearReceiver.this.context, activity_wear.class);
                        intent.putExtra("fahsai_ans_call_intent", "no");
                        intent.putExtra("fahsai_ans_avatar", "h.gif");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        WearReceiver.this.context.startActivity(intent);
                    } else {
                        Toast.makeText(WearReceiver.this.context, "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e1a\u0e32\u0e07\u0e2d\u0e22\u0e48\u0e32\u0e07 \u0e43\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e23\u0e30\u0e1a\u0e1a\u0e04\u0e48\u0e30", Toast.LENGTH_LONG).show();
                    }
                }


                // The sound is picked from the final tag, after the URL and app handling, with the
                // same skip value as the pending branch.
                allfunction res = new allfunction();
                soundResId = res.ShowFileSound(fahsaiTag);
                if (soundResId != 396058) {
                    playSound(soundResId);
                }
                // This reset runs at least 100 ms later on the main looper, after the current
                // runnable has finished. loveStatus is therefore read below before it is set
                // back to "0".
                new android.os.Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            public void run() {
                                SharedPreferences fahsaiinfo = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = fahsaiinfo.edit();
                                editor.putString("session_fahsai_ans_love", "no");
                                editor.apply();
                                answerLove = "0";

                                loveStatus = "0";

                            }
                        }, 100);

            }

            // Both branches end here, so avatar and replyText from either source decide the
            // display.
            avatarImage = avatar;
            // shownLove mirrors loveStatus except that "0" stays "0". For example, "no" gives
            // "no" and any other text gives that text.
            if (loveStatus.equals("0")) {
                shownText = replyText;
                shownLove = "0";
            } else {
                shownText = replyText;
                shownLove = loveStatus;
            }

            // A reply of exactly "0" is replaced with a fixed apology text.
            if (shownText.equals("0")) {
                shownText = "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22\u0e04\u0e48\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e44\u0e21\u0e48\u0e40\u0e02\u0e49\u0e32\u0e43\u0e08\u0e04\u0e27\u0e32\u0e21\u0e2b\u0e21\u0e32\u0e22\u0e04\u0e48\u0e30";
            }
            // The stored tag becomes the second payload field of the next request.
            SharedPreferences sharedfahsai = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorfahsai = sharedfahsai.edit();
            editorfahsai.putString("session_fahsaitag", fahsaiTag);
            editorfahsai.apply();


        } catch (JSONException e) {
            // Invalid JSON or a failed decryption sets love state back after 100 ms, shows a
            // server-error text with avatar b.gif and stores tag "0". Execution then continues
            // below, so this error is still pushed to the wearable.
            e.printStackTrace();
            e.printStackTrace();

            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            SharedPreferences fahsaiinfo = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = fahsaiinfo.edit();
                            editor.putString("session_fahsai_ans_love", "no");
                            editor.apply();
                            answerLove = "0";

                            loveStatus = "0";

                        }
                    }, 100);

            SharedPreferences sharedPreferencescheck = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
            String fahsainame = sharedPreferencescheck.getString("session_login_name", null);

            shownText = "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e43\u0e19\u0e01\u0e32\u0e23\u0e41\u0e2a\u0e14\u0e07\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01 Server \u0e02\u0e2d\u0e07\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e04\u0e48\u0e30";
            avatarImage = "b.gif";
            fahsaiTag = "0";
            shownLove = "0";


            SharedPreferences sharedfahsai = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorfahsai = sharedfahsai.edit();
            editorfahsai.putString("session_fahsaitag", fahsaiTag);
            editorfahsai.apply();


        }

        //---Append the relationship status line when there is one
        String showlove;
        // For example, shownText "Hello" with shownLove "X" gives "Hello<br><br><font
        // color='#999999'><small>X</small></font>"; with "no" or "0" it stays "Hello".
        if (shownLove.equals("no") || shownLove.equals("0")) {
            showlove = shownText;
        } else {
            showlove = shownText + "<br><br><font color='#999999'><small>" + shownLove + "</small></font>"; //--จะแสดงก็ต่อเมื่อมี string ข้อความ
        }


        /**Avatar and mood**/
        String avatarsmallImage, avatarbackground = "-";

        // "c.gif" becomes "c", which picks "c_small" below.
        String avatar_name = avatarImage.replace(".gif", "");
        // avatar_use becomes "yes" when shownLove contains either of two markers. Those markers
        // set a love background that the avatar chain below then keeps; if both appear, the second
        // check wins.
        String avatar_use = "no";
        //---Selected love status
        if (shownLove.contains("\u0e23\u0e31\u0e1a\u0e41\u0e15\u0e49\u0e21")) {
            avatarbackground = "background_wear_love_good";
            avatar_use = "yes";
        }
        if (shownLove.contains("\u0e25\u0e14\u0e41\u0e15\u0e49\u0e21")) {
            avatarbackground = "background_wear_love_bad";
            avatar_use = "yes";
        }


        // Each known letter picks its "_small" image and, unless a love background was set, its
        // own background. For example, "j" gives "j_small" with "fahsai_background_shock". Unknown
        // names, including an empty avatar, fall back to "a_small" and "fahsai_background_new".
        if (avatar_name.equals("a")) {
            avatarsmallImage = "a_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("b")) {
            avatarsmallImage = "b_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("c")) {
            avatarsmallImage = "c_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("d")) {
            avatarsmallImage = "d_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_bad";
            }
        } else if (avatar_name.equals("f")) {
            avatarsmallImage = "f_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("g")) {
            avatarsmallImage = "g_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_inlove";
            }
        } else if (avatar_name.equals("h")) {
            avatarsmallImage = "h_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("i")) {
            avatarsmallImage = "i_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("j")) {
            avatarsmallImage = "j_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_shock";
            }
        } else if (avatar_name.equals("k")) {
            avatarsmallImage = "k_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("l")) {
            avatarsmallImage = "l_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("m")) {
            avatarsmallImage = "m_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_sunlight";
            }
        } else if (avatar_name.equals("n")) {
            avatarsmallImage = "n_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_maku";
            }
        } else if (avatar_name.equals("o")) {
            avatarsmallImage = "o_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_snow";
            }
        } else if (avatar_name.equals("p")) {
            avatarsmallImage = "p_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_bad";
            }
        } else if (avatar_name.equals("q")) {
            avatarsmallImage = "q_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else {
            avatarsmallImage = "a_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        }

        // Three parts joined by the separator in this order: display text, small avatar name,
        // background name. The receiving side must split on the same string.
        String data_push = showlove + "tudkumjarkcodeneotrugnee" + avatarsmallImage + "tudkumjarkcodeneotrugnee" + avatarbackground;
        SharedPreferences fahsai_session_data_wear = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = fahsai_session_data_wear.edit();
        // The same values are saved in preferences, so other screens can show the last answer and
        // banner.
        editor.putString("session_fahsai_wear_say", showlove);
        editor.putString("session_fahsai_ans_old",showlove);
        editor.putString("session_fahsai_wear_avatar", avatarsmallImage);

        editor.putString("session_fahsai_wear_banner_text", bannerText);
        editor.putString("session_fahsai_wear_banner_link", bannerLink);
        editor.apply();
// The push and the final disconnect happen on this new thread, after the main-thread work above.
new MessageSendThread("/message_path",data_push).start();
    }
});
            }
        });

    }

    /**
     * Tracks call state through the outer receiver's pending and ready flags. Off-hook with
     * pending set clears pending, sets ready, waits 500 ms on the callback thread, then switches
     * audio to MODE_IN_CALL with the speaker on. Idle with ready set restores MODE_NORMAL and
     * unregisters the outer callStateListener. Ringing and any other combination change nothing.
     */
    public class CallStateListener extends PhoneStateListener {
        Context context;

        public CallStateListener(Context _context) {
            context = _context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            super.onCallStateChanged(state, incomingNumber);
            // Turns the speakerphone on once a requested call goes off-hook and restores normal audio when it ends
            switch(state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if(pending) {
                        pending = false;
                        ready = true;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        AudioManager audiomanage = (AudioManager) WearReceiver.this.context.getSystemService(Context.AUDIO_SERVICE);
                        audiomanage.setMode(AudioManager.MODE_IN_CALL);
                        audiomanage.setSpeakerphoneOn(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if(ready) {
                        ready = false;
                        ((AudioManager) WearReceiver.this.context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                        // LISTEN_NONE stops all callbacks for this listener, so the speaker
                        // handling runs once for each registration.
                        telephonyManager.listen(callStateListener,PhoneStateListener.LISTEN_NONE);
                    }
                    break;
            }
        }
    }
}
