package app.jallario.fahsai;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.google.android.gms.common.api.GoogleApiClient;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Broadcast receiver that also serves as the Google API client's connection callbacks. The helpers
 * shown all use the "SHARE_NAME" preferences file.
 */
public class WearReceiver extends BroadcastReceiver implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    GoogleApiClient apiClient;
    TelephonyManager telephonyManager;
    CallStateListener callStateListener;

    private MediaPlayer player;
    public Intent intent;

    private String lastCallState = "0";
    private String callStateCode = "0";
    private String callStatus = "Unknow Status!";
    int soundResId = 0;
    boolean pending = false , ready = false;
    public Context context;

    private String lastMessage;
    private String lastLove;
    private String lastAvatar;
    private String lastTime;
    public String lastMessage2;

    private int retryCount;

    private AlarmManager alarmManager;private PendingIntent alarmIntent;
    private final int requestCode = 123;
    private NotificationManager notificationManager;
    private String lastAnswer;
    public static Camera camera = null;
    private String answerStatus, answerMessage, answerTag, answerLove, answerAvatar ,avatarImage;

    public String mood = "no";

    public String status = "Unknown";
    public String callerName = "Unknown";
    private String soundSetting = "yes";
    private String bannerLink;
    private String bannerText;
    private String extraData = "no";
    public String errorFlag = "no";
    public String avatar2 = "nouse";
    private String googleSearchPackage = "com.google.android.googlequicksearchbox";
    private String fahsaiPrefix;
    private String fahsaiTag;
    private String avatar;


    /**
     * Formats in the default time zone with a 24-hour clock. The Thai word is literal text, since
     * pattern letters are only A-Z and a-z. For example, 0 ms at UTC+7 gives "01/01/1970 เวลา
     * 07:00".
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
    private void playSound(int sound) {

        // Uses the same "SHARE_NAME" file that the answer keys are written to.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);

        String localSoundSetting = prefs.getString("session_fahsai_soundset", "yes");

        // Vibrate counts as silent too, so sound plays only in normal ringer mode. A missing
        // setting defaults to "yes".
        if(localSoundSetting.equals("yes") && !isSilentMode(context)) {
            // The previous player is stopped and released before a new one is created. This way
            // only one sound plays and its resources are freed.
            if (player != null) {
                player.stop();
                player.release();
            }

            player = MediaPlayer.create(context, sound);
            player.start();
        }
    }

    /**
     * Answers by writing the five session_fahsai_ans_* keys and setting mood. Every branch sets
     * status to "yes" and only the message, tag and avatar differ.
     */
    private void lookupContactEmail(String contactName, String lookupNumber) {

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);

        String email = null;
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

        StringBuffer output = new StringBuffer();
        ContentResolver cr = context.getContentResolver();
        // The name is passed as a LIKE pattern with no wildcards added, so it matches whole
        // display names only. Any % or _ in the name acts as a wildcard.
        Cursor cur = cr.query(contactUri, null, "display_name like ?", new String[]{contactName}, null);
        if (cur.getCount() > 0) {
            System.out.print("ค้นพบข้อมูลจากสมุดโทรศัพท์");
            // If several contacts match, each one with an address overwrites email. The result
            // comes from the last matching contact that has one.
            while (cur.moveToNext()) {
                String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // use contact id in uri
                Cursor emailCur = cr.query(emailUri, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
                while (emailCur.moveToNext()) {
                    // The last address found is kept
                    email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                }
                // Each per-contact email cursor is closed inside the loop, so only one is open at
                // a time.
                emailCur.close();
            }
            // Email is null here when contacts matched but none had an address. That case gets its
            // own apology message.
            if (email != null){
                // "1" asks for the subject of a new e-mail, anything else just shows the address
                if (lookupNumber.equals("1")) {
                    SharedPreferences.Editor editor3 = prefs.edit();
                    editor3.putString("session_fahsai_ans_status", "yes");
                    editor3.putString("session_fahsai_ans_message", "ต้องการระบุหัวเรื่องว่าอะไรคะ?<br><br><small>ส่งถึง : " + email + "</small><br><br><font color='#999999'><small>สามารถยกเลิกการส่ง E-mail ได้โดยการสั่งว่า ยกเลิก</small></font>");
                    editor3.putString("session_fahsai_ans_tag", hideMailWord("\u0e02\u0e3a\u0e2d\u0e3a\u0e17\u0e3a\u0e23\u0e3a\u0e32\u0e3a\u0e1a\u0e3a\u0e02\u0e3a\u0e49\u0e2d\u0e3a\u0e21\u0e3a\u0e39\u0e25\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e34\u0e48\u0e21\u0e3a\u0e40\u0e3a\u0e15\u0e3a\u0e34\u0e21\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30\u0e3a_\u0e2a\u0e3a\u0e48\u0e07\u0e3a\u0e40\u0e3a\u0e21\u0e3a\u0e25\u0e3a_" + email));
                    mood = hideMailWord("\u0e02\u0e3a\u0e2d\u0e3a\u0e17\u0e3a\u0e23\u0e3a\u0e32\u0e3a\u0e1a\u0e3a\u0e02\u0e3a\u0e49\u0e2d\u0e3a\u0e21\u0e3a\u0e39\u0e25\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e34\u0e48\u0e21\u0e3a\u0e40\u0e3a\u0e15\u0e3a\u0e34\u0e21\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30\u0e3a_\u0e2a\u0e3a\u0e48\u0e07\u0e3a\u0e40\u0e3a\u0e21\u0e3a\u0e25\u0e3a_" + email);

                    editor3.putString("session_fahsai_ans_love", "no");
                    editor3.putString("session_fahsai_ans_avatar", "h.gif");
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
    }

    private void sendEmailIntent(final String email, final String emailTitle, final String emailText) {

        // Retrieve the existing SharedPreferences file or create a new one if it doesn't exist
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);

        Log.i("fahsai" , "ส่งเมลไปยัง " + email);

        // The answer is stored before any activity starts, so activity_wear finds it already
        // applied.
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
        // NEW_TASK is required because the start comes from a receiver context, not an Activity.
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

            // Excluded from recents and started in a new task. The extras mark it as not coming
            // from a call and pick the c.gif avatar.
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

    private void scheduleAlarm(Calendar c) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 1 with FLAG_UPDATE_CURRENT always yields the same PendingIntent. Scheduling
        // again replaces the earlier alarm instead of adding one.
        alarmIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From M on, setExactAndAllowWhileIdle lets the alarm fire in Doze. From KitKat on, plain
        // set may be deferred, so setExact is used. Before KitKat, set is already exact.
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

        // DONT_KILL_APP keeps the running process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static boolean isSilentMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * The result is always the day after the current date. Calendar.add rolls month and year, so
     * the last day of a month gives the 1st of the next.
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
     * Starts UpdateWidget as a started service and passes s under "updatewidget_status".
     */
    private void startWidgetUpdate(String s) {
        Intent fahsai = new Intent(context, UpdateWidget.class);
        fahsai.putExtra("updatewidget_status", s);
        context.startService(fahsai);
    }

    /**
     * Replacement is case-sensitive, so "mail" and "Mail" each need a call and "MAIL" is left as
     * is. For example, "sendMail mail" becomes "sendM-x-a-x-i-x-l m-x-a-x-i-x-l". restoreMailWord
     * reverses exactly these three marker forms.
     */
    private String hideMailWord(String s) {
        String translatedText = s.replace("mail", "m-x-a-x-i-x-l");
        translatedText = translatedText.replace("Mail", "M-x-a-x-i-x-l");
        translatedText = translatedText.replace("เมล", "เ-x-ม-x-ล");
        return translatedText;
    }

    /**
     * This is the inverse of hideMailWord. Text that already held a marker form before hiding
     * comes back with "mail" in its place.
     */
    private String restoreMailWord(String s) {
        String translatedText = s.replace("m-x-a-x-i-x-l", "mail");
        translatedText = translatedText.replace("M-x-a-x-i-x-l", "Mail");
        translatedText = translatedText.replace("เ-x-ม-x-ล", "เมล");
        return translatedText;
    }

}
