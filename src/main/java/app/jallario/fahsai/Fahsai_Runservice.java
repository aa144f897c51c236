/*
 * Runs one background pass that locates the device, resolves a province name, posts an encrypted
 * status string to the app's server and turns the reply into preferences, a sound and a
 * notification. Control flows from onStartCommand to findlocation or straight to start_process,
 * then to search_address, sometimes through the useWebAPIgeo geocoding call, and on to
 * runServiceGCM, which posts the data and books the next pass through fahsai_service_start. State
 * is shared through instance fields and the "SHARE_NAME" preferences, so start_process must load
 * sharedPrefs, prefsEditor, meetingDate, meetingAlertOption and nextTime before runServiceGCM
 * reads them.
 */
package app.jallario.fahsai;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.WorkManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnAudioFocusChangeListener so it can pass itself to requestAudioFocus and
 * abandonAudioFocus around alert playback. onBind returns null, so clients get no binder and the
 * class is driven only by start requests that reach onStartCommand. A partial wake lock, and on
 * Android O and later a foreground notification, cover the pass until the server post has been
 * queued.
 */
public class Fahsai_Runservice extends Service implements AudioManager.OnAudioFocusChangeListener {
    private static final String EXTRA_VOICE_REPLY = "extra_voice_reply";
    final static public int HTTP_POST_OK = 1;
    final static public int HTTP_POST_ERROR = 2;
    /**
     * Replaced by a newly built client on every geocoding request and every server post, so it
     * always refers to the most recently built client. okHttpClient_close clears the connection
     * pool of whichever client this field holds at the moment it runs.
     */
    OkHttpClient httpClient;
    Context appContext;

    /**
     * Points at the "SHARE_NAME" preferences file. It is assigned in onStartCommand and assigned
     * again inside the main-looper task in start_process, before any method that reads it runs.
     */
    SharedPreferences sharedPrefs;
    /**
     * Shared editor for the "SHARE_NAME" file. It is replaced at several points, and playsound,
     * the reply handler and the notification code all write through whichever editor it holds at
     * that moment instead of opening their own.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Partial wake lock acquired in onStartCommand with a 120000 ms timeout, which is two minutes.
     * runServiceGCM or onDestroy release it earlier if it is still held.
     */
    PowerManager.WakeLock wakeLock;

    private String session_login_id, session_login_name;
    private String session_login_id_r, session_login_name_r;
    /**
     * Last notification slot, held as text. start_process reloads it from
     * "session_fahsai_notification_id", and the reply handler moves it through the values 1 to 5.
     */
    private String session_fahsai_notification_id = "0";
    /**
     * Stored service texts, read in runServiceGCM with the default "-". Before sending, each is
     * rewritten in place as its service key followed by the stored text.
     */
    private String session_fahsai_services_weather, session_fahsai_services_weather_uv, session_fahsai_services_monk,
            session_fahsai_services_horo, session_fahsai_services_oil, session_fahsai_services_news, session_fahsai_services_traffic,
            session_fahsai_services_water, session_fahsai_services_fire, session_fahsai_services_msg;
    /**
     * Per-service alert options, read with the default "first". Before they go into the payload,
     * each is prefixed with its matching status key.
     */
    private String session_fahsai_alertopt_weather_r, session_fahsai_alertopt_weatheruv_r, session_fahsai_alertopt_monk_r,
            session_fahsai_alertopt_horo_r, session_fahsai_alertopt_oil_r, session_fahsai_alertopt_news_r, session_fahsai_alertopt_traffic_r,
            session_fahsai_alertopt_water_r, session_fahsai_alertopt_fire_r, session_fahsai_alertopt_msg_r;
    /**
     * Values copied from the server's JSON reply in the success callback. The calendar summary may
     * overwrite str_status, str_textsayno, str_sound, str_avatar and the banner fields before the
     * notification is built.
     */
    private String str_textsayno, str_status, str_avatar, str_sound, str_nexttime, str_banner_text, str_banner_link, str_service_key, str_time_alert, str_status_move;
    /**
     * Token read from "session_fahsai_gcm_token", or "-" when absent. It is sent as the ninth
     * payload field.
     */
    private String gcm_token;

    /**
     * Day of the last calendar scan, or "first" before any scan. It is compared with Datetime() so
     * the device calendar is read at most once per day.
     */
    String meetingDate; // yyyy-MM-dd
    /**
     * Calendar alert option loaded in start_process. A value of "yes" or "first" allows the
     * morning scan, and a "no" counts toward switching the whole service off.
     */
    String meetingAlertOption;

    /**
     * Value handed to fahsai_service_start when the pass ends. start_process draws it as 20 plus
     * nextInt(20), so it lies between 20 and 39. A non-zero message_nexttime in the server reply
     * replaces it.
     */
    int nextTime;

    /**
     * Province name, or "no" when it is unknown. It is saved as "session_fahsai_now_province" and
     * sent as the seventh payload field.
     */
    private String show_now_address = "no";
    /**
     * Coordinates held as text, with "no" meaning unknown. search_address skips geocoding for
     * "no", empty or "null" values, and start_process also turns "0.0" into "no".
     */
    private String latitude_text = "no";
    private String longitude_text = "no";
    /**
     * Numeric copy of the fix, set only inside the location callback.
     */
    private double latitude_d, longitude_d;

    /**
     * Per-service keys for the ten services. Each one prefixes its service's stored text in the
     * payload. The reply's message_service_key is compared with these values to decide which
     * stored text to overwrite, so a reply key must equal one of them exactly for anything to be
     * stored.
     */
    private String key_weather = "r1p5k6d7i8v9k2d5k3l";
    private String key_weather_uv = "81k2g3h4v5c6l7";
    private String key_monk = "c102h3g495n6v7o8y9o7r5i3t";
    private String key_horo = "1f263v5z466h9h8";
    private String key_oil = "1i5k987k5o3h2e5y8o";
    private String key_news = "ibdkic0hg9nvojkahkl";
    private String key_traffic = "g0nvodki0ik0i";
    private String key_water = "c0hibdkiohemj";
    private String key_fire = "c0hibdkiwawsh";
    private String key_msg = "8hv8isylkljo9y";

    /**
     * Status keys that prefix the matching alert options in the payload. Unlike the service keys,
     * nothing in the reply is compared with them.
     */
    private String key_weather_status = "l152k3o3r4p5k6d7i8v9k4d6k1l";
    private String key_weather_uv_status = "l958k7o6t5i4y6l1u2p362u";
    private String key_monk_status = "l155k9o8t7y5o6r4i2t";
    private String key_horo_status = "l253k4o5d6k7i8f964f5v6z26h";
    private String key_oil_status = "7l553k1o5t9i8k483k1o6h7e8y5o2";
    private String key_news_status = "l5kotjkxitklyryoahkl";
    private String key_traffic_status = "l5kotdki0ik0i";
    private String key_water_status = "l5kotohemjyj";
    private String key_fire_status = "l5kotwawsh";
    private String key_msg_status = "d6Pc0hv8kljovUt9yot";

    /**
     * Id returned by ShowFileSound for the current alert and passed on to playsound.
     */
    int soundResId = 0;

    /**
     * Wear background selector, "no" by default. It is set from the reply's service key (the
     * weather and UV keys leave it unchanged) or set to "schedule" by the calendar summary. It is
     * checked after the avatar has already chosen its bitmap.
     */
    String backgroundType = "no";

    ShowHtml htmlFormatter = new ShowHtml();
    /**
     * Only one player is held at a time. playsound stops and releases any earlier instance before
     * creating a new one, and the completion listener releases the player and clears this field.
     */
    private MediaPlayer mPlayer;

    /**
     * Set to "yes" once the location callback has run, with or without a fix. The six-second fallback in findlocation checks it
     * before moving on without coordinates.
     */
    private String status_found_gps = "no";

    // เช็คว่า Google Play services ใช้งานได้หรือเปล่า
    private boolean checkPlayServices() {
        // Any result other than SUCCESS makes this return false after logging, whether or not the
        // error could be resolved by the user.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if(result != ConnectionResult.SUCCESS) {
            googleAPI.isUserResolvableError(result);
            Log.i("fahsai", "Fahsai_Runservice : This device is not supported.");
            return false;
        }
        return true;
    }

    // ดูว่า user ตั้งเสียงมือถือไว้เป็นแบบไหน ปกติ สั่น เงียบ
    public static boolean checkVibrationIsOn(Context context) {
        // Returns true when the ringer is in silent or vibrate mode. It returns false for normal
        // ringer mode and when no AudioManager is available. playsound stays quiet whenever this
        // returns true.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager!=null) {
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // วันที่
    public static String Datetime()
    {
        // The result is both stored as "session_fahsai_meeting_date" and compared with that stored
        // value. Because both sides come from this same formatter, the once-per-day check does not
        // depend on the calendar system the locale selects.
        Calendar datetime = Calendar.getInstance();
        SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd", new Locale("th", "TH"));
        final String strDate = Dateformat.format(datetime.getTime());
        return strDate;
    }

    public static String Hourtime()
    {
        final String strDate;
        Calendar datetime = Calendar.getInstance();
        SimpleDateFormat Dateformat = new SimpleDateFormat("HH", new Locale("th", "TH"));
        strDate = Dateformat.format(datetime.getTime());
        return strDate;
    }

    // บันทึก LOG
    private void checklog_save(String message)
    {
        // Entries are written only when the fahsai_test_version string resource equals "yes";
        // otherwise the call does nothing. Each entry is prefixed with the HH:mm time and appended
        // to "session_fahsai_check_log", so the stored log grows with every call. Entries may
        // carry HTML such as <font> and <br>.
        if(getResources().getString(R.string.fahsai_test_version).equals("yes")) {
            long datetime = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", new Locale("th", "TH"));
            String strDate = simpleDateFormat.format(datetime);

            SharedPreferences prefs = getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
            String string_temp = prefs.getString("session_fahsai_check_log", "no");

            SharedPreferences.Editor prefsEditor = prefs.edit();
            // The default "no" marks an empty log, so the first entry is stored without a leading
            // "<br>". Every later entry is joined to the previous text with one.
            if (string_temp.equals("no")) {
                string_temp = strDate + " - Fahsai_Runservice : " + message;
            } else {
                string_temp = string_temp + "<br>" + strDate + " -  Fahsai_Runservice : " + message;
            }
            prefsEditor.putString("session_fahsai_check_log", string_temp);
            prefsEditor.apply();
        }
    }

    // ลบ gcm token
    private void delete_token(Context context){
        // Hands token removal to DeleteTokenGCM through startService. start_process calls this
        // when no user is logged in, or when every alert source and widget is switched off.
        startService(new Intent(this, DeleteTokenGCM.class));
    }

    private void fahsai_service_start(int where)
    {
        // Books the next pass by starting StartServiceWorker with the delay as the string extra
        // "nexttime" and this class as "nexttime_from". For example, nextTime 27 is sent as "27".
        // From Android O onward it uses startForegroundService, because O restricts starting
        // services from the background with startService.
        Intent myintent = new Intent(this, StartServiceWorker.class);
        myintent.putExtra("nexttime", String.valueOf(where));
        myintent.putExtra("nexttime_from", "Fahsai_Runservice");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(myintent);
        } else {
            startService(myintent);
        }
    }

    // สั่ง workmanager เพื่อยกเลิกการทำงาน Service
    private void disable_fahsai_service(){
        Log.i("fahsai", "หยุดการทำงาน Service");
        // Cancels every WorkManager job tagged "fahsaiservice" and marks the run status "no". The
        // logout variant below cancels the same work but writes "first", so the stored run status
        // shows which of the two reasons stopped the service.
        WorkManager.getInstance(appContext).cancelAllWorkByTag("fahsaiservice");

        Context context = getApplicationContext();
        SharedPreferences sharedPrefs = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putString("session_fahsai_service_run_status", "no");
        prefsEditor.apply();
    }

    private void disable_fahsai_service_logout(){
        Log.i("fahsai", "หยุดการทำงาน Service เพราะไม่ได้ Login อยู่");
        WorkManager.getInstance(appContext).cancelAllWorkByTag("fahsaiservice");

        Context context = getApplicationContext();
        SharedPreferences sharedPrefs = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        // "first" marks a stop caused by logout, as opposed to the "no" written when every alert
        // source is off.
        prefsEditor.putString("session_fahsai_service_run_status", "first");
        prefsEditor.apply();
    }

    // หา GPS ว่าเปิดไว้หรือเปล่า
    private void findlocation() {
        // A location fix is attempted only when both location services and the network are
        // available. Otherwise the coordinates are set to "no" and start_process runs at once, so
        // the pass continues without a position.
        if(SmartLocation.with(this).location().state().locationServicesEnabled() &&
                SmartLocation.with(this).location().state().isNetworkAvailable()){
            // Fallback timer on the calling thread's looper, which is the main thread when this is
            // reached from onStartCommand. If no callback has set status_found_gps within 6000 ms,
            // the pass continues with coordinates set to "no".
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(status_found_gps.equals("no")) {
                        Log.i("fahsai", "Fahsai_Runservice : พบปัญหาในการเรียก GPS");
                        checklog_save("<font color=#ff0000>พบปัญหาในการเรียก GPS</font>");
                        latitude_text = "no";
                        longitude_text = "no";
                        start_process();
                    }
                }
            }, 6000);

            Log.i("fahsai", "Fahsai_Runservice : เข้าสู่กระบวนการค้นหาพิกัด");
            // LOW accuracy combined with oneFix asks for a single coarse update. The provider uses
            // Google Play services and falls back to another source when Play services are not
            // usable.
            LocationParams params = new LocationParams.Builder().setAccuracy(LocationAccuracy.LOW).build();
            SmartLocation.with(this).location(new LocationGooglePlayServicesWithFallbackProvider(appContext)).oneFix().config(params).start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    // A null location is handled like disabled GPS. status_found_gps is still set
                    // in that case, so the fallback timer finds "yes" and does not start the
                    // process a second time. Both branches end in start_process.
                    if (location != null) {
                        status_found_gps = "yes";
                        latitude_d = location.getLatitude();
                        longitude_d = location.getLongitude();
                        latitude_text = String.valueOf(latitude_d);
                        longitude_text = String.valueOf(longitude_d);
                        Log.i("fahsai", "Fahsai_Runservice : ค้นพบตำแหน่ง " + latitude_text + " , " + longitude_text);
                        checklog_save("ได้พิกัด " + latitude_text + " , " + longitude_text);
                    } else {
                        Log.i("fahsai", "Fahsai_Runservice : ผู้ใช้ปิดการใช้งาน GPS");
                        checklog_save("<font color=#ff0000>ผู้ใช้ปิดการใช้งาน GPS</font>");
                        latitude_text = "no";
                        longitude_text = "no";
                        status_found_gps = "yes";
                    }
                    start_process();
                }
            });
        } else {
            Log.i("fahsai", "Fahsai_Runservice : ผู้ใช้ปิดการใช้งาน GPS");
            checklog_save("<font color=#ff0000>ผู้ใช้ปิดการใช้งาน GPS</font>");
            latitude_text = "no";
            longitude_text = "no";
            start_process();
        }
    }

    // หา Address ด้วย latitude longitude
    private void search_address() {
        // Geocoding is tried only when both coordinate strings hold real values. Each branch ends
        // in one runServiceGCM call: directly after the platform geocoder finds a province,
        // through useWebAPIgeo's callbacks when it does not, or through the call at the bottom
        // when the coordinates are missing or cannot be parsed.
        if(!latitude_text.equals("no") && latitude_text!=null && !latitude_text.isEmpty() && !latitude_text.equals("null") &&
                !longitude_text.equals("no") && longitude_text!=null && !longitude_text.isEmpty() && !longitude_text.equals("null")) {
            List<Address> addresses = null;
            Geocoder geocoder;

            // Reset first, so a province from an earlier pass does not survive a failed lookup.
            // handleBody relies on this "no" when no address component matches.
            show_now_address = "no";

            Log.i("fahsai", "Fahsai_Runservice : เริ่มทำการค้นหาที่อยู่ จาก latitude และ longitude ที่ได้");
            // The Thai locale asks the platform geocoder for Thai names, and getFromLocation below
            // requests a single result.
            geocoder = new Geocoder(this, new Locale("th", "TH"));
            try {
                double lat = Double.parseDouble(latitude_text);
                double lng = Double.parseDouble(longitude_text);
                try {
                    // getFromLocation can throw IOException when the geocoding backend cannot be
                    // reached, or IllegalArgumentException for coordinates outside the valid
                    // range. Both cases fall back to the web API below.
                    addresses = geocoder.getFromLocation(lat, lng, 1);
                    if(addresses!=null && addresses.size()!=0){
                        checklog_save("Fahsai_Runservice : ค้นหาที่อยู่จากฟังก์ชั่นบน Android");
                        Log.i("fahsai", "Fahsai_Runservice : ค้นหาที่อยู่จากฟังก์ชั่นบน Android");
                        Address addr = addresses.get(0);
                        // Only the admin area, the province level, is used. When it is missing or
                        // empty, the web API is tried instead.
                        if (addr.getAdminArea() != null && addr.getAdminArea().length() > 0) {
                            show_now_address = addr.getAdminArea();
                            if(show_now_address.equals("no") || show_now_address==null || show_now_address.isEmpty() || show_now_address.equals("null")) {
                                show_now_address = "no";
                                checklog_save("Fahsai_Runservice : ไม่พบจังหวัดจาก GoogleAPI (01)");
                                Log.i("fahsai", "Fahsai_Runservice : ไม่พบจังหวัดจาก GoogleAPI (01)");
                                useWebAPIgeo(lat, lng);
                            } else {
                                Log.i("fahsai", "พบ จังหวัด จากการพยายามครั้งที่ 1 : " + show_now_address);
                                checklog_save("Fahsai_Runservice : ได้จังหวัดจาก GoogleAPI พิกัด : " + show_now_address);
                                runServiceGCM();
                            }
                        } else {
                            checklog_save("Fahsai_Runservice : ไม่พบจังหวัดจาก GoogleAPI (02)");
                            Log.i("fahsai", "Fahsai_Runservice : ไม่พบจังหวัดจาก GoogleAPI (02)");
                            useWebAPIgeo(lat, lng);
                        }
                    } else {
                        checklog_save("Fahsai_Runservice : ค้นหาที่อยู่จาก WebAPI");
                        Log.i("fahsai", "Fahsai_Runservice : ค้นหาที่อยู่จาก WebAPI");
                        useWebAPIgeo(lat, lng);
                    }
                } catch (IOException e) {
                    Log.i("fahsai", "Fahsai_Runservice : เครือข่ายมีปัญหาในการแสดงที่อยู่");
                    checklog_save("<font color=#ff0000>เครือข่ายมีปัญหา พยายามอีกครั้ง โดยการใช้ WebAPI</font>");
                    useWebAPIgeo(lat, lng);
                } catch (IllegalArgumentException e) {
                    Log.i("fahsai", "Fahsai_Runservice : ที่อยู่ของ ค่า latitude และ longitude ที่ส่งมาผิด");
                    checklog_save("<font color=#ff0000>ที่อยู่ของ ค่า latitude และ longitude ที่ส่งมาผิด พยายามอีกครั้ง โดยการใช้ WebAPI</font>");
                    useWebAPIgeo(lat, lng);
                }
                // Returns here so that the runServiceGCM at the bottom runs only for the
                // missing-coordinate and NumberFormatException paths. The web API path calls
                // runServiceGCM itself from its callbacks.
                return;
            } catch(NumberFormatException e) {
                show_now_address = "no";
                Log.i("fahsai", "Fahsai_Runservice : ไม่สามารถตรวจพบที่อยู่ได้ เพราะ latitude และ longitude ได้ค่าที่ไม่ถูกต้อง คือ" + latitude_text + " / " + longitude_text);
                checklog_save("<font color=#ff0000>ไม่สามารถตรวจพบที่อยู่ได้ เพราะ latitude และ longitude ได้ค่าที่ไม่ถูกต้อง คือ" + latitude_text + " / " + longitude_text + "</font>");
            }
        } else {
            show_now_address = "no";
            Log.i("fahsai", "Fahsai_Runservice : ไม่สามารถตรวจพบที่อยู่ได้ เพราะไม่ทราบ latitude และ longitude");
            checklog_save("<font color=#ff0000>ไม่สามารถตรวจพบที่อยู่ latitude และ longitude</font>");
        }
        runServiceGCM();
    }

    /**
     * Asks the Google geocoding web service for a Thai-language address and takes the first-level
     * administrative area from the first result. Callbacks arrive on an OkHttp thread and post
     * their work to the main looper through mainHandler, so show_now_address and runServiceGCM are
     * handled on the main thread. Each failure path and the success path end in exactly one
     * runServiceGCM call.
     */
    private void useWebAPIgeo(final Double latitude, final Double longitude){
        String urlString = "https://maps.googleapis.com/maps/api/geocode/json?sensor=false&language=th&latlng=" + latitude + "," + longitude;
        final Handler mainHandler = new Handler(appContext.getMainLooper());
        System.setProperty("http.keepAlive", "false");
        // Connect, write and read timeouts are each 100 s. Combined with the retry interceptor, a
        // slow or unreachable host can hold the call open for several minutes before onFailure
        // runs.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder().build();
                        Response response = null;
                        int tryCount = 1;
                        // Makes up to seven attempts. After failed attempt n it sleeps 2000 × n
                        // ms, so the waits are 2, 4, 6, 8, 10 and 12 s, 42 s in total before the
                        // seventh try. An exception whose message is "Canceled" is rethrown at
                        // once so a cancelled call is not retried, and the seventh failure is
                        // rethrown so the call ends in onFailure.
                        while (tryCount <= 7) {
                            try {
                                response = chain.proceed(request);
                                Log.i("fahsai", "พยายามทำการเชื่อมต่อ googleapis ครั้งที่ " + tryCount);
                                break;
                            } catch (Exception e) {
                                if("Canceled".equalsIgnoreCase(e.getMessage())){
                                    Log.i("fahsai", "มีการยกเลิกการพยายามต่อ googleapis");
                                    throw e;
                                }
                                if(tryCount >= 7) {
                                    Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ googleapis");
                                    throw e;
                                }
                                try {
                                    Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อ googleapis ครั้งต่อไป");
                                    Thread.sleep(2000 * tryCount);
                                } catch (InterruptedException e1) {
                                    // An interruption during the wait is wrapped in a
                                    // RuntimeException instead of being retried.
                                    throw new RuntimeException(e1);
                                }
                            }
                            tryCount++;
                        }
                        // This is reached with a response only through the break above, because
                        // every failing path throws before getting here.
                        return response;
                    }
                })
                .retryOnConnectionFailure(true)
                .build();

        // The empty form body makes this a POST request. All parameters travel in the query string
        // of the URL.
        FormBody formBody = new FormBody.Builder()
                .build();

        Request request = new Request.Builder()
                .url(urlString)
                .post(formBody)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            private void runOnUiThread(Runnable runnable) {
                mainHandler.post(runnable);
            }
            @Override
            public void onFailure(Call call, IOException e) {
                // The connection pool is cleared on the OkHttp thread before the error handling is
                // posted to the main looper, where the province is left as "no".
                okHttpClient_close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("fahsai", "Fahsai_Runservice : found ERROR on googleapis 01");
                        checklog_save("<font color=#ff0000>found ERROR on googleapis 01</font>");
                        show_now_address = "no";
                        runServiceGCM();
                    }
                });
            }

            void handleBody(final String string) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject obj;
                        String key = "status";
                        try {
                            obj = new JSONObject(string);
                            // Only an "OK" status is parsed. Any other status leaves the province
                            // as "no" and still continues to runServiceGCM.
                            if(obj.getString(key).equalsIgnoreCase("OK")){
                                key = "results";
                                // Only the first result is examined. An empty results array makes
                                // getJSONObject(0) throw JSONException, which lands in the catch
                                // below and also ends in runServiceGCM.
                                JSONObject jsonObject1 = obj.getJSONArray(key).getJSONObject(0);
                                key = "address_components";
                                JSONArray resultSet2 = jsonObject1.getJSONArray(key);
                                key = "long_name";
                                for(int x=0; x<resultSet2.length(); x++) {
                                    String LevelLink = resultSet2.getJSONObject(x).getString(key);
                                    // The "types" entry is read as text and searched for
                                    // administrative_area_level_1. If several components match,
                                    // the last one wins. If none matches, show_now_address keeps
                                    // the "no" set in search_address.
                                    if(resultSet2.getJSONObject(x).getString("types").contains("administrative_area_level_1")) {
                                        show_now_address = LevelLink;
                                        Log.i("fahsai", "Fahsai_Runservice : พบ จังหวัด จากการพยายามครั้งที่ 2 : " + show_now_address);
                                    }
                                }
                            } else {
                                Log.i("fahsai", "Fahsai_Runservice : มีปัญหาบน googleapis 2");
                                checklog_save("<font color=#ff0000>มีปัญหาบน googleapis 2</font>");
                                show_now_address = "no";
                            }
                            runServiceGCM();
                        } catch (JSONException e) {
                            Log.i("fahsai", "Fahsai_Runservice : Cant connect network in googleapis");
                            checklog_save("<font color=#ff0000>Cant connect network in googleapis</font>");
                            show_now_address = "no";
                            runServiceGCM();
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx response closes its body here, because the finally clause below
                // belongs only to the success branch.
                if (!response.isSuccessful()) {
                    response.body().close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("fahsai", "Fahsai_Runservice : found ERROR on googleapis 03");
                            checklog_save("<font color=#ff0000>found ERROR on googleapis 03</font>");
                            show_now_address = "no";
                            runServiceGCM();
                        }
                    });
                } else {
                    try {
                        // string() reads the whole body on the OkHttp thread. Only the JSON
                        // parsing is posted to the main looper.
                        handleBody(response.body().string());
                    } catch (final IOException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("fahsai", "Fahsai_Runservice : found ERROR on googleapis 02");
                                checklog_save("<font color=#ff0000>found ERROR on googleapis 02</font>");
                                show_now_address = "no";
                                runServiceGCM();
                            }
                        });
                    } finally {
                        // Closes the body both after a successful read and after an IOException
                        // while reading.
                        response.body().close();
                    }
                }
                // Runs for both the error and the success branch, after the body has been read or
                // closed.
                okHttpClient_close();
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // appContext must be set first. findlocation, useWebAPIgeo, the WorkManager calls in the
        // disable methods and the notification colour all read it later in the pass.
        appContext = getApplicationContext();
        Log.i("fahsai", "Fahsai_Runservice : เข้าสู่ Fahsai_Runservice");
        checklog_save("ขอใช้พลังงานเพื่อเข้าถึงพิกัด");
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // The partial wake lock keeps the CPU running while the screen is off. The 120000 ms
            // timeout releases it after two minutes even if no code path releases it sooner.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Fahsai::WakeLockGPS");
            wakeLock.acquire(120000);
        }

        // Start time in the device's default locale, saved as "session_runservice_time".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        final String time = dateFormat.format(new Date());
        String message = "ประมวลผลเมื่อ "+time;

        Log.i("fahsai", "Fahsai_Runservice : " + message);

        // เอาไปบันทึกค่าไว้ในโปรแกรม
        sharedPrefs = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        prefsEditor = sharedPrefs.edit();
        prefsEditor.putString("session_runservice_time", time);
        prefsEditor.apply();

        String str_where = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the pass runs as a foreground service, using a silent,
            // minimum-importance, badge-less channel and notification id 10. startForeground is
            // called before any location or network work, because a service started with
            // startForegroundService must call it promptly.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("fahsai_backgroundservice", "ประมวลผลการแจ้งเตือน", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setSound(null, null);
            notificationChannel.setDescription("จากการแจ้งเตือนอัตโนมัติต่างๆของฟ้าใส");
            notificationChannel.setShowBadge(false);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "fahsai_backgroundservice");
            notificationBuilder.setSmallIcon(R.drawable.ic_action_wait);
            notificationBuilder.setOngoing(false);
            notificationBuilder.setGroup("fahsai_backgroundservice");
            notificationBuilder.setGroupSummary(false);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.bluesky_lv3_5));
            notificationBuilder.setContentTitle("ฟ้าใสกำลังประมวลผลการแจ้งเตือน...");
            notificationBuilder.setChannelId("fahsai_backgroundservice");

            Notification notification = notificationBuilder.build();
            startForeground(10, notification);
            str_where = "เริ่ม startForeground";
        } else {
            str_where = "เริ่ม startService";
        }
        Log.i("fahsai", str_where);

        // Location permission decides the path. From Android Q both fine and background location
        // are needed, and from M to P only fine location. Before M, permissions are granted at
        // install, so findlocation is called directly. Without permission the pass still runs,
        // with both coordinates set to "no".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if ((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    checklog_save("<font color=#ff0000>ไม่อนุญาติสิทธิ์การเข้าถึง GPS</font>");
                    latitude_text = "no";
                    longitude_text = "no";
                    start_process();
                } else {
                    findlocation();
                }
            } else {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    checklog_save("<font color=#ff0000>ไม่อนุญาติสิทธิ์การเข้าถึง GPS</font>");
                    latitude_text = "no";
                    longitude_text = "no";
                    start_process();
                } else {
                    findlocation();
                }
            }
        } else {
            findlocation();
        }
        // START_STICKY lets the system restart the service after it is killed. The intent is never
        // read, so a restart with a null intent takes the same path as a normal start.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases the wake lock only if it is still held, since runServiceGCM or the 120 s
        // timeout may already have released it. Then it abandons any audio focus taken for
        // playback.
        if(wakeLock.isHeld()) {
            wakeLock.release();
            checklog_save("ปิดการใช้พลังงาน");
        }
        sound_enable();
    }

    private void sound_disable(){
        // Requests transient audio focus on the music stream, so other apps receive a transient
        // focus loss while the alert sound plays. sound_enable abandons that focus again.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(audioManager!=null) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    private void sound_enable(){
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(audioManager!=null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Only a focus change value of 0 is logged. Every other value, whether a gain or a loss,
        // is ignored, so a focus loss does not pause the alert sound.
        if (focusChange != AudioManager.AUDIOFOCUS_GAIN && focusChange == 0) {
            Log.i("fahsai", "Audio focus failed.");
        }
    }

    private void playsound(int soundResId) {
        // Plays at most once per minute. The last play is stored as a yyyyMMdd_HHmm key, so a
        // second alert within the same minute finds an equal key and stays silent. Playback also
        // requires "session_fahsai_soundset", which defaults to "yes", to be "yes", and the ringer
        // to be in normal mode.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        String string_temp = prefs.getString("session_fahsai_soundset", "yes");
        String string_lastplay = prefs.getString("session_fahsai_playsoundlasttime", "no");

        long datetime = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm", new Locale("th", "TH"));
        final String strDate = simpleDateFormat.format(datetime);
        if(!string_lastplay.equals(strDate)) {
            if (string_temp.equals("yes")) {
                if (!checkVibrationIsOn(Fahsai_Runservice.this)) {
                    // Any earlier player is stopped if it is still playing or looping, then
                    // released before a new one is created.
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying() || mPlayer.isLooping()) {
                            mPlayer.stop();
                        }
                        mPlayer.release();
                        mPlayer = null;
                    }
                    mPlayer = MediaPlayer.create(Fahsai_Runservice.this, soundResId);
                    // Audio focus is taken before start, and the completion listener returns it
                    // after releasing the player.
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
                    // The minute key is written through the shared field editor, and only once a
                    // sound has actually started. When the ringer is silent or on vibrate the key
                    // stays unchanged, so a later alert in the same minute can still play.
                    prefsEditor.putString("session_fahsai_playsoundlasttime", strDate);
                    prefsEditor.apply();
                }
            } else {
                Log.i("fahsai", "ไม่เล่นเสียงเพราะมีการปิดเสียงไว้");
            }
        }
    }

    /**
     * Builds and posts the per-pass status string, then handles the reply. It is reached only
     * through search_address or useWebAPIgeo, after start_process has loaded sharedPrefs,
     * meetingDate, meetingAlertOption and nextTime. Location and province are stored first, so
     * they are saved even when nobody is logged in.
     */
    private void runServiceGCM(){
        prefsEditor = sharedPrefs.edit();
        prefsEditor.putString("session_fahsai_latitude", latitude_text);
        prefsEditor.putString("session_fahsai_longitude", longitude_text);
        prefsEditor.putString("session_fahsai_now_province", show_now_address);
        prefsEditor.apply();

        session_login_id = sharedPrefs.getString("session_login_id", "-");
        session_login_name = sharedPrefs.getString("session_login_name", "-");

        // With no login, nothing is posted. The wake lock is released, on Android O and later the
        // foreground notification is removed, and stopSelf at the end stops the service without
        // booking another pass.
        if(session_login_id.equals("-")){
            if(wakeLock.isHeld()) {
                wakeLock.release();
                checklog_save("ปิดการใช้พลังงาน");
            }
            Log.i("fahsai", "Fahsai_Runservice : Services จะไม่ทำงาน เพราะไม่มีการ Login");
            Log.i("fahsai", "Fahsai_Runservice : ปิดการใช้งาน Service");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
        } else {
            session_fahsai_services_weather = sharedPrefs.getString("session_fahsai_services_weather", "-");
            session_fahsai_services_weather_uv = sharedPrefs.getString("session_fahsai_services_weather_uv", "-");
            session_fahsai_services_monk = sharedPrefs.getString("session_fahsai_services_monk", "-");
            session_fahsai_services_horo = sharedPrefs.getString("session_fahsai_services_horo", "-");
            session_fahsai_services_oil = sharedPrefs.getString("session_fahsai_services_oil", "-");
            session_fahsai_services_news = sharedPrefs.getString("session_fahsai_services_news", "-");
            session_fahsai_services_traffic = sharedPrefs.getString("session_fahsai_services_traffic", "-");
            session_fahsai_services_water = sharedPrefs.getString("session_fahsai_services_water", "-");
            session_fahsai_services_fire = sharedPrefs.getString("session_fahsai_services_fire", "-");
            session_fahsai_services_msg = sharedPrefs.getString("session_fahsai_services_msg", "-");

            session_fahsai_alertopt_weather_r = sharedPrefs.getString("session_fahsai_alertopt_weather", "first");
            session_fahsai_alertopt_weatheruv_r = sharedPrefs.getString("session_fahsai_alertopt_weatheruv", "first");
            session_fahsai_alertopt_monk_r = sharedPrefs.getString("session_fahsai_alertopt_monk", "first");
            session_fahsai_alertopt_horo_r = sharedPrefs.getString("session_fahsai_alertopt_horo", "first");
            session_fahsai_alertopt_oil_r = sharedPrefs.getString("session_fahsai_alertopt_oil", "first");
            session_fahsai_alertopt_news_r = sharedPrefs.getString("session_fahsai_alertopt_news", "first");
            session_fahsai_alertopt_traffic_r = sharedPrefs.getString("session_fahsai_alertopt_traffic", "first");
            session_fahsai_alertopt_water_r = sharedPrefs.getString("session_fahsai_alertopt_water", "first");
            session_fahsai_alertopt_fire_r = sharedPrefs.getString("session_fahsai_alertopt_fire", "first");
            session_fahsai_alertopt_msg_r = sharedPrefs.getString("session_fahsai_alertopt_msg", "first");

            // An option still at "first" is saved as "yes". The local copy keeps "first", so this
            // pass sends "first" for that service and later passes send "yes".
            if(session_fahsai_alertopt_weather_r.equals("first")){prefsEditor = sharedPrefs.edit(); prefsEditor.putString("session_fahsai_alertopt_weather", "yes"); prefsEditor.apply();}
            if(session_fahsai_alertopt_weatheruv_r.equals("first")){prefsEditor = sharedPrefs.edit(); prefsEditor.putString("session_fahsai_alertopt_weatheruv", "yes"); prefsEditor.apply();}
            if(session_fahsai_alertopt_monk_r.equals("first")){prefsEditor = sharedPrefs.edit(); prefsEditor.putString("session_fahsai_alertopt_monk", "yes"); prefsEditor.apply();}
            if(session_fahsai_alertopt_horo_r.equals("first")){prefsEditor = sharedPrefs.edit(); prefsEditor.putString("session_fahsai_alertopt_horo", "yes"); prefsEditor.apply();}
            if(session_fahsai_alertopt_oil_r.equals("first")){prefsEditor = sharedPrefs.edit(); prefsEditor.putString("session_fahsai_alertopt_oil", "yes"); prefsEditor.apply();}
            if(session_fahsai_alertopt_news_r.equals("first")){prefsEditor = sharedPrefs.edit(); prefsEditor.putString("session_fahsai_alertopt_news", "yes"); prefsEditor.apply();}
            if(session_fahsai_alertopt_traffic_r.equals("first")){prefsEditor = sharedPrefs.edit(); prefsEditor.putString("session_fahsai_alertopt_traffic", "yes"); prefsEditor.apply();}
            if(session_fahsai_alertopt_water_r.equals("first")){prefsEditor = sharedPrefs.edit(); prefsEditor.putString("session_fahsai_alertopt_water", "yes"); prefsEditor.apply();}
            if(session_fahsai_alertopt_fire_r.equals("first")){prefsEditor = sharedPrefs.edit(); prefsEditor.putString("session_fahsai_alertopt_fire", "yes"); prefsEditor.apply();}
            if(session_fahsai_alertopt_msg_r.equals("first")){prefsEditor = sharedPrefs.edit(); prefsEditor.putString("session_fahsai_alertopt_msg", "yes"); prefsEditor.apply();}

            session_login_id_r = session_login_id;
            session_login_name_r = session_login_name;

            // An empty or "-" login id, or an empty login name, is replaced by the fixed filler
            // string before sending. This keeps every payload field non-empty.
            if(session_login_id_r.equals("") || session_login_id_r.equals("-") || session_login_id_r==null){
                session_login_id_r = "wju6fgpvjkot";
            }
            if(session_login_name_r.equals("") || session_login_name_r==null){
                session_login_name_r = "wju6fgpvjkot";
            }
            // Each service value becomes its key followed by the stored text, or followed by the
            // filler when the text is empty or "-". Each alert option becomes its status key
            // followed by the option value. The same pattern repeats for all ten services below.
            if(session_fahsai_services_weather.equals("") || session_fahsai_services_weather==null || session_fahsai_services_weather.equals("-")){
                session_fahsai_services_weather = key_weather + "wju6fgpvjkot";
            } else {
                session_fahsai_services_weather = key_weather + session_fahsai_services_weather;
            }
            session_fahsai_alertopt_weather_r = key_weather_status + session_fahsai_alertopt_weather_r;
            if(session_fahsai_services_weather_uv.equals("") || session_fahsai_services_weather_uv==null || session_fahsai_services_weather_uv.equals("-")){
                session_fahsai_services_weather_uv = key_weather_uv + "wju6fgpvjkot";
            } else {
                session_fahsai_services_weather_uv = key_weather_uv + session_fahsai_services_weather_uv;
            }
            session_fahsai_alertopt_weatheruv_r = key_weather_uv_status + session_fahsai_alertopt_weatheruv_r;
            if(session_fahsai_services_monk.equals("") || session_fahsai_services_monk==null || session_fahsai_services_monk.equals("-")){
                session_fahsai_services_monk = key_monk + "wju6fgpvjkot";
            } else {
                session_fahsai_services_monk = key_monk + session_fahsai_services_monk;
            }
            session_fahsai_alertopt_monk_r = key_monk_status + session_fahsai_alertopt_monk_r;
            if(session_fahsai_services_horo.equals("") || session_fahsai_services_horo==null || session_fahsai_services_horo.equals("-")){
                session_fahsai_services_horo = key_horo + "wju6fgpvjkot";
            } else {
                session_fahsai_services_horo = key_horo + session_fahsai_services_horo;
            }
            session_fahsai_alertopt_horo_r = key_horo_status + session_fahsai_alertopt_horo_r;
            if(session_fahsai_services_oil.equals("") || session_fahsai_services_oil==null || session_fahsai_services_oil.equals("-")){
                session_fahsai_services_oil = key_oil + "wju6fgpvjkot";
            } else {
                session_fahsai_services_oil = key_oil + session_fahsai_services_oil;
            }
            session_fahsai_alertopt_oil_r = key_oil_status + session_fahsai_alertopt_oil_r;
            if(session_fahsai_services_news.equals("") || session_fahsai_services_news==null || session_fahsai_services_news.equals("-")){
                session_fahsai_services_news = key_news + "wju6fgpvjkot";
            } else {
                session_fahsai_services_news = key_news + session_fahsai_services_news;
            }
            session_fahsai_alertopt_news_r = key_news_status + session_fahsai_alertopt_news_r;
            if(session_fahsai_services_traffic.equals("") || session_fahsai_services_traffic==null || session_fahsai_services_traffic.equals("-")){
                session_fahsai_services_traffic = key_traffic + "wju6fgpvjkot";
            } else {
                session_fahsai_services_traffic = key_traffic + session_fahsai_services_traffic;
            }
            session_fahsai_alertopt_traffic_r = key_traffic_status + session_fahsai_alertopt_traffic_r;
            if(session_fahsai_services_water.equals("") || session_fahsai_services_water==null || session_fahsai_services_water.equals("-")){
                session_fahsai_services_water = key_water + "wju6fgpvjkot";
            } else {
                session_fahsai_services_water = key_water + session_fahsai_services_water;
            }
            session_fahsai_alertopt_water_r = key_water_status + session_fahsai_alertopt_water_r;
            if(session_fahsai_services_fire.equals("") || session_fahsai_services_fire==null || session_fahsai_services_fire.equals("-")){
                session_fahsai_services_fire = key_fire + "wju6fgpvjkot";
            } else {
                session_fahsai_services_fire = key_fire + session_fahsai_services_fire;
            }
            session_fahsai_alertopt_fire_r = key_fire_status + session_fahsai_alertopt_fire_r;
            if(session_fahsai_services_msg.equals("") || session_fahsai_services_msg==null || session_fahsai_services_msg.equals("-")){
                session_fahsai_services_msg = key_msg + "wju6fgpvjkot";
            } else {
                session_fahsai_services_msg = key_msg + session_fahsai_services_msg;
            }
            session_fahsai_alertopt_msg_r = key_msg_status + session_fahsai_alertopt_msg_r;

            // The previous coordinates are read here, before this pass's coordinates overwrite
            // them further down. The payload therefore carries both the current fix and the one
            // from the last pass.
            final String session_fahsai_latitude_old = sharedPrefs.getString("session_fahsai_latitude_old", "no");
            final String session_fahsai_longitude_old = sharedPrefs.getString("session_fahsai_longitude_old", "no");

            gcm_token = sharedPrefs.getString("session_fahsai_gcm_token", "-");

            // App version string from resources, sent as the eighth field. urlString is reused
            // later to hold the endpoint address.
            String urlString = getApplicationContext().getString(R.string.fahsai_url_version);

            // Twenty-nine fields, each followed by the separator string: login id, login name,
            // latitude, longitude, old latitude, old longitude, province, version and token, then
            // one service-text and alert-option pair for each of weather, UV, monk, horo, oil,
            // news, traffic, water, fire and msg. Positions are fixed, so inserting or reordering
            // a field shifts every field after it.
            String fahsai_str_services_data = session_login_id_r + "jkgxjkwjuhv" +
                    session_login_name_r + "jkgxjkwjuhv" +latitude_text + "jkgxjkwjuhv" +
                    longitude_text + "jkgxjkwjuhv" +session_fahsai_latitude_old + "jkgxjkwjuhv" +
                    session_fahsai_longitude_old + "jkgxjkwjuhv" +show_now_address + "jkgxjkwjuhv" +
                    urlString + "jkgxjkwjuhv" +gcm_token + "jkgxjkwjuhv" +
                    session_fahsai_services_weather + "jkgxjkwjuhv" +session_fahsai_alertopt_weather_r + "jkgxjkwjuhv" +
                    session_fahsai_services_weather_uv + "jkgxjkwjuhv" +session_fahsai_alertopt_weatheruv_r + "jkgxjkwjuhv" +
                    session_fahsai_services_monk + "jkgxjkwjuhv" +session_fahsai_alertopt_monk_r + "jkgxjkwjuhv" +
                    session_fahsai_services_horo + "jkgxjkwjuhv" +session_fahsai_alertopt_horo_r + "jkgxjkwjuhv" +
                    session_fahsai_services_oil + "jkgxjkwjuhv" +session_fahsai_alertopt_oil_r + "jkgxjkwjuhv" +
                    session_fahsai_services_news + "jkgxjkwjuhv" +session_fahsai_alertopt_news_r + "jkgxjkwjuhv" +
                    session_fahsai_services_traffic + "jkgxjkwjuhv" +session_fahsai_alertopt_traffic_r + "jkgxjkwjuhv" +
                    session_fahsai_services_water + "jkgxjkwjuhv" +session_fahsai_alertopt_water_r + "jkgxjkwjuhv" +
                    session_fahsai_services_fire + "jkgxjkwjuhv" +session_fahsai_alertopt_fire_r + "jkgxjkwjuhv" +
                    session_fahsai_services_msg + "jkgxjkwjuhv" +session_fahsai_alertopt_msg_r + "jkgxjkwjuhv";

            // The current coordinates become the "old" values for the next pass. They are written
            // through the field editor left over from the earlier edits in this method.
            prefsEditor.putString("session_fahsai_latitude_old", latitude_text);
            prefsEditor.putString("session_fahsai_longitude_old", longitude_text);
            prefsEditor.apply();

            MCrypt mCrypt = new MCrypt();
            try
            {
                // The joined text is encrypted by MCrypt and converted to hex text by bytesToHex.
                // It is then posted as "fahsai_datasend".
                fahsai_str_services_data = MCrypt.bytesToHex(mCrypt.encrypt(fahsai_str_services_data));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Handler on the main looper. Each callback below posts its work here, so preferences,
            // fields and notifications are handled on the main thread.
            final Handler handler = new Handler(getMainLooper());
            System.setProperty("http.keepAlive", "false");

            // Same retry interceptor as in useWebAPIgeo: up to seven attempts, waits of 2, 4, 6,
            // 8, 10 and 12 s, and a cancellation rethrown at once.
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request().newBuilder().build();
                            Response response = null;
                            int tryCount = 1;
                            while (tryCount <= 7) {
                                try {
                                    response = chain.proceed(request);
                                    Log.i("fahsai", "Fahsai_Runservice : พยายามทำการเชื่อมต่อครั้งที่ " + tryCount);
                                    break;
                                } catch (Exception e) {
                                    if("Canceled".equalsIgnoreCase(e.getMessage())){
                                        Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                        throw e;
                                    }
                                    if(tryCount >= 7) {
                                        Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                        throw e;
                                    }
                                    try {
                                        Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                        Thread.sleep(2000 * tryCount);
                                    } catch (InterruptedException e1) {
                                        throw new RuntimeException(e1);
                                    }
                                }
                                tryCount++;
                            }
                            return response;
                        }
                    })
                    .retryOnConnectionFailure(true)
                    .build();

            // The current time in milliseconds as a query value makes each request URL different
            // from the last.
            urlString = "https://www.assistant-service.example/service_mobile_code.php?when=" + System.currentTimeMillis();

            FormBody formBody = new FormBody.Builder()
                    .add("fahsai_datasend", fahsai_str_services_data)
                    .build();

            Request request = new Request.Builder()
                    .url(urlString)
                    .post(formBody)
                    .build();

            // Each failure path below reschedules with nextTime, so a failed post
            // still books the next pass.
            httpClient.newCall(request).enqueue(new Callback() {

                private void runOnUiThread(Runnable runnable) {
                    handler.post(runnable);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // This path overwrites "session_fahsai_check_bug" with a fixed message. The
                    // non-success and IOException paths instead append the response text after
                    // "<br><br>".
                    okHttpClient_close();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("fahsai", "Fahsai_Runservice : ส่งข้อความไม่สำเร็จ");
                            Log.i("fahsai", "Fahsai_Runservice : found ERROR on fahsai service 01");
                            prefsEditor.putString("session_fahsai_check_bug", "Fahsai_Runservice : found ERROR on fahsai service 01");
                            prefsEditor.apply();
                            fahsai_service_start(nextTime);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("fahsai", "Fahsai_Runservice : ส่งข้อความไม่สำเร็จ");
                                Log.i("fahsai", "Fahsai_Runservice : found ERROR on fahsai service 03");
                                Log.i("fahsai", "Fahsai_Runservice : response : " + String.valueOf(response));
                                String bugfound = sharedPrefs.getString("session_fahsai_check_bug", "-");
                                bugfound = bugfound + "<br><br>" + String.valueOf(response);
                                prefsEditor.putString("session_fahsai_check_bug", bugfound);
                                prefsEditor.apply();
                                fahsai_service_start(nextTime);
                            }
                        });
                    } else {
                        try {
                            // The body is read on the OkHttp thread. The JSON handling and
                            // notification building run on the main thread.
                            final String string = response.body().string();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Log.i("fahsai", "Fahsai_Runservice : ได้รับข้อความจาก Server ฟ้าใส");
                                        // Every listed key is read with getString, so a reply
                                        // missing any one of them throws JSONException. That
                                        // exception books the next pass and shows nothing.
                                        JSONObject obj = new JSONObject(string);
                                        str_textsayno = obj.getString("message_textsayno");
                                        str_status = obj.getString("message_status");
                                        str_avatar = obj.getString("message_avatar");
                                        str_sound = obj.getString("message_sound");
                                        str_nexttime = obj.getString("message_nexttime");
                                        str_banner_text = obj.getString("message_banner_text");
                                        str_banner_link = obj.getString("message_banner_link");
                                        str_service_key = obj.getString("message_service_key");
                                        str_time_alert = obj.getString("message_time_alert");
                                        str_status_move = obj.getString("message_status_move");

                                        // A non-zero message_nexttime replaces the random value;
                                        // for example "45" gives nextTime 45, while "0" keeps the
                                        // value between 20 and 39 drawn in start_process. The next
                                        // pass is booked here, before any notification work.
                                        if(str_nexttime!=null && Integer.valueOf(str_nexttime)!=0){
                                            nextTime = Integer.valueOf(str_nexttime);
                                        }
                                        fahsai_service_start(nextTime);
                                        // A fresh editor is taken here. Every write that follows
                                        // reuses it, including the one in playsound and the
                                        // notification slot.
                                        prefsEditor = sharedPrefs.edit();
                                        prefsEditor.putString("session_fahsai_gcm_time_alert", str_time_alert);
                                        prefsEditor.apply();
                                        prefsEditor.putString("session_fahsai_status_move", str_status_move);
                                        prefsEditor.apply();

                                        // The reply's service key selects which stored service
                                        // text is replaced by message_textsayno. On the next pass
                                        // that text is sent back, prefixed with the same key. A
                                        // key that matches none of the ten stores nothing and
                                        // leaves backgroundType at "no".
                                        if(str_service_key.equals(key_weather)){
                                            prefsEditor.putString("session_fahsai_services_weather", str_textsayno);
                                            prefsEditor.apply();
                                        }
                                        if(str_service_key.equals(key_weather_uv)){
                                            prefsEditor.putString("session_fahsai_services_weather_uv", str_textsayno);
                                            prefsEditor.apply();
                                        }
                                        if(str_service_key.equals(key_monk)){
                                            prefsEditor.putString("session_fahsai_services_monk", str_textsayno);
                                            prefsEditor.apply();
                                            backgroundType = "holyday";
                                        }
                                        if(str_service_key.equals(key_horo)){
                                            prefsEditor.putString("session_fahsai_services_horo", str_textsayno);
                                            prefsEditor.apply();
                                            backgroundType = "horo";
                                        }
                                        if(str_service_key.equals(key_oil)){
                                            prefsEditor.putString("session_fahsai_services_oil", str_textsayno);
                                            prefsEditor.apply();
                                            backgroundType = "oil";
                                        }
                                        if(str_service_key.equals(key_news)){
                                            prefsEditor.putString("session_fahsai_services_news", str_textsayno);
                                            prefsEditor.apply();
                                            backgroundType = "news";
                                        }
                                        if(str_service_key.equals(key_traffic)){
                                            prefsEditor.putString("session_fahsai_services_traffic", str_textsayno);
                                            prefsEditor.apply();
                                            backgroundType = "traffic";
                                        }
                                        if(str_service_key.equals(key_water)){
                                            prefsEditor.putString("session_fahsai_services_water", str_textsayno);
                                            prefsEditor.apply();
                                            backgroundType = "water";
                                        }
                                        if(str_service_key.equals(key_fire)){
                                            prefsEditor.putString("session_fahsai_services_fire", str_textsayno);
                                            prefsEditor.apply();
                                            backgroundType = "fire";
                                        }
                                        if(str_service_key.equals(key_msg)){
                                            prefsEditor.putString("session_fahsai_services_msg", str_textsayno);
                                            prefsEditor.apply();
                                            backgroundType = "msg";
                                        }

                                        // The device calendar is considered only when the server
                                        // has nothing to show, so a server alert takes priority
                                        // over the calendar summary.
                                        if(str_status.equals("no")){

                                            // ดูปฏิทิน
                                            Log.i("fahsai", "Fahsai_Runservice : ยังไม่มีการแจ้งเตือนใดๆ");
                                            String viewCal = "no";
                                            // Before API 23, calendar access is granted at
                                            // install, so viewCal is "yes". From API 23 onward it
                                            // follows the READ_CALENDAR grant.
                                            if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                                                viewCal = "no";
                                            } else {
                                                viewCal = "yes";
                                            }
                                            if (viewCal.equals("yes")) {
                                                // The scan is allowed when the calendar option is
                                                // "yes" or still "first"; "no" skips it.
                                                if (meetingAlertOption.equals("yes") || meetingAlertOption.equals("first")) {
                                                    String mdate = Datetime();
                                                    int mHour = java.lang.Integer.valueOf(Hourtime());

                                                    // The calendar is scanned at most once per day, and
                                                    // only during hours 6, 7, 8 and 9. For example, a
                                                    // pass at 09:59 still qualifies, but one at 10:00
                                                    // does not.
                                                    if(!meetingDate.equals(mdate) && mHour>=6 && mHour<=9) {
                                                        ContentResolver cr = getContentResolver();
                                                        Uri uri = Uri.parse("content://com.android.calendar/events");
                                                        Calendar cl = Calendar.getInstance();
                                                        long start = cl.getTimeInMillis();

                                                        // Events from every calendar are queried with no
                                                        // selection and sorted by start time. Filtering down
                                                        // to today happens in the loop below.
                                                        Cursor cursor = cr.query(uri, new String[]{
                                                                CalendarContract.Events.CALENDAR_ID,
                                                                CalendarContract.Events.TITLE,
                                                                CalendarContract.Events.DESCRIPTION,
                                                                CalendarContract.Events.DTSTART,
                                                                CalendarContract.Events.DTEND,
                                                                CalendarContract.Events.EVENT_LOCATION,
                                                                CalendarContract.Events.ALL_DAY,
                                                        }, null, null, "dtstart ASC");

                                                        String strEvent = "";
                                                        String[] columnNames = null;
                                                        int[] eventId = null;
                                                        int cntloop = 0;
                                                        String events = "";
                                                        // A null cursor leaves cntloop at 0, so no summary
                                                        // is built. The date is still saved below.
                                                        if (cursor != null) {
                                                            cursor.moveToFirst();
                                                            int count = cursor.getCount();
                                                            columnNames = new String[count];
                                                            eventId = new int[cursor.getCount()];

                                                            // วันนี้ในรูป yyyyMMdd
                                                            String timenow = Main.getDate(Long.parseLong(String.valueOf(start)));
                                                            String temp_level_start_d = timenow.substring(0, 2);
                                                            String temp_level_start_m = timenow.substring(3, 5);
                                                            String temp_level_start_y = timenow.substring(6, 10);
                                                            String temp_level_start_dt = temp_level_start_y + temp_level_start_m + temp_level_start_d;
                                                            long date_start_now_long = Long.parseLong(temp_level_start_dt);

                                                            // Visits each row once. moveToFirst above and
                                                            // moveToNext at the end of the body keep the cursor
                                                            // on row i.
                                                            for (int i = 0; i < count; i++) {
                                                                eventId[i] = cursor.getInt(0);
                                                                strEvent = "Event" + cursor.getInt(0) + ": \nTitle: " + cursor.getString(1) + "\nDescription: " + cursor.getString(2)
                                                                        + "\nStart Date: " + cursor.getLong(3) + "\nEnd Date : " + cursor.getLong(4)
                                                                        + "\nLocation : " + cursor.getString(5);

                                                                columnNames[i] = strEvent;

                                                                long start_day = cursor.getLong(3);
                                                                long end_day = cursor.getLong(4);
                                                                String event_title = cursor.getString(1);
                                                                int event_allday = cursor.getInt(6);

                                                                String ndate = Main.getDate(Long.parseLong(String.valueOf(start_day)));
                                                                String start_date_text = ndate;

                                                                String temp_level_start_day_d = ndate.substring(0, 2);
                                                                String temp_level_start_day_m = ndate.substring(3, 5);
                                                                String temp_level_start_day_y = ndate.substring(6, 10);

                                                                String temp_level_start_day_dt = temp_level_start_day_y + temp_level_start_day_m + temp_level_start_day_d;
                                                                long date_start_day_long = Long.parseLong(temp_level_start_day_dt);

                                                                // ไม่มีวันสิ้นสุด ใช้วันเริ่มแทน
                                                                String end_day_empty = "no";
                                                                // An end time of 0 means no end was stored. The
                                                                // event is then treated as ending on its start day
                                                                // and shown without an end line.
                                                                if (String.valueOf(end_day).equals("0") || String.valueOf(end_day).equals("")) {
                                                                    end_day_empty = "yes";
                                                                    end_day = start_day;
                                                                }

                                                                ndate = Main.getDate(Long.parseLong(String.valueOf(end_day)));
                                                                String end_date_text = ndate;
                                                                temp_level_start_day_d = ndate.substring(0, 2);
                                                                temp_level_start_day_m = ndate.substring(3, 5);
                                                                temp_level_start_day_y = ndate.substring(6, 10);

                                                                temp_level_start_day_dt = temp_level_start_day_y + temp_level_start_day_m + temp_level_start_day_d;
                                                                long date_end_day_long = Long.parseLong(temp_level_start_day_dt);

                                                                // Day before the end, used for all-day events. Their
                                                                // end falls at midnight after the last day, so the
                                                                // last day they cover is one day earlier.
                                                                ndate = Main.getDateyesterday(Long.parseLong(String.valueOf(end_day)));
                                                                temp_level_start_day_d = ndate.substring(0, 2);
                                                                temp_level_start_day_m = ndate.substring(3, 5);
                                                                temp_level_start_day_y = ndate.substring(6, 10);

                                                                temp_level_start_day_dt = temp_level_start_day_y + temp_level_start_day_m + temp_level_start_day_d;
                                                                long date_end_day_yesterday_long = Long.parseLong(temp_level_start_day_dt);

                                                                // A timed event counts when today lies between its
                                                                // start day and end day, inclusive. An all-day event
                                                                // needs today to lie between its start day and the
                                                                // day before its end, so a one-day all-day event
                                                                // counts on its own day and not on the following
                                                                // day.
                                                                if (date_start_day_long <= date_start_now_long && date_start_now_long <= date_end_day_long) {
                                                                    if (event_allday == 0) {
                                                                        cntloop++;
                                                                        if (end_day_empty.equals("yes")) {
                                                                            events = events + "<br><br><strong>" + event_title + "</strong><br><small>เริ่ม : " + start_date_text + "</small>";
                                                                        } else {
                                                                            events = events + "<br><br><strong>" + event_title + "</strong><br><small>เริ่ม : " + start_date_text + "<br>สิ้นสุด : " + end_date_text + "</small>";
                                                                        }
                                                                    } else {
                                                                        if (date_start_day_long <= date_start_now_long && date_start_now_long <= date_end_day_yesterday_long) {
                                                                            cntloop++;
                                                                            events = events + "<br><br><strong>" + event_title + "</strong><br><small>ทั้งวัน</small>";
                                                                        }
                                                                    }
                                                                }
                                                                cursor.moveToNext();
                                                            }
                                                            cursor.close();
                                                        }

                                                        // One or more matching events turn the result into
                                                        // an alert. It gets status "yes", an HTML summary
                                                        // with the event count, a fixed sound string, a
                                                        // banner and the "schedule" background. The avatar
                                                        // is "h" for 1 event, "i" for 2 and "j" for 3 or
                                                        // more.
                                                        if (cntloop > 0) {
                                                            str_status = "yes";
                                                            str_textsayno = "<center><strong>รายงาน " + cntloop + " กำหนดการสำหรับวันนี้ค่ะ</strong>" + events + "</center>";

                                                            str_sound = "\u0e23\u0e3a\u0e32\u0e3a\u0e22\u0e3a\u0e07\u0e3a\u0e32\u0e3a\u0e19\u0e3a\u0e01\u0e3a\u0e33\u0e3a\u0e2b\u0e3a\u0e19\u0e3a\u0e14\u0e3a\u0e01\u0e3a\u0e32\u0e3a\u0e23\u0e3a\u0e2a\u0e3a\u0e33\u0e3a\u0e2b\u0e3a\u0e23\u0e3a\u0e31\u0e1a\u0e3a\u0e27\u0e3a\u0e31\u0e19\u0e3a\u0e19\u0e3a\u0e35\u0e49\u0e04\u0e3a\u0e48\u0e30\u0e3a";
                                                            str_banner_text = "ติดตามข่าวสารต่างๆจากทีมงาน ได้ที่<br>social.example/assistantpage";
                                                            str_banner_link = "https://www.social.example/assistantpage";
                                                            backgroundType = "schedule";
                                                            if (cntloop > 2) {
                                                                str_avatar = "j";
                                                            } else if (cntloop > 1) {
                                                                str_avatar = "i";
                                                            } else {
                                                                str_avatar = "h";
                                                            }
                                                        }
                                                        // The date is saved even when no event matched. A
                                                        // day with nothing scheduled is therefore not
                                                        // rescanned on later passes that day.
                                                        prefsEditor.putString("session_fahsai_meeting_date", mdate);
                                                        prefsEditor.apply();

                                                        Log.i("fahsai", "รายงานกำหนดการสำหรับวันนี้");
                                                    }
                                                }
                                            }
                                        }

                                        // Either a server alert or the calendar summary arrives
                                        // here. Both use the same str_ fields.
                                        if(str_status.equals("yes")){
                                            Log.i("fahsai", "Fahsai_Runservice : มีการแจ้งเตือนของฟ้าใส");
                                            String str_sound_2 = str_sound;

                                            // เล่นเสียง
                                            allfunction mFun = new allfunction();
                                            soundResId = mFun.ShowFileSound(str_sound_2);
                                            // ShowFileSound turns the sound text into an id that
                                            // playsound passes to MediaPlayer.create. The sound
                                            // plays unless that id equals 396058.
                                            if(soundResId!=396058) {
                                                playsound(soundResId);
                                            }

                                            // แจ้งเตือน
                                            int nextNotification = java.lang.Integer.valueOf(session_fahsai_notification_id);
                                            nextNotification = nextNotification + 1;
                                            if(nextNotification > 5){
                                                nextNotification = 1;
                                            }
                                            // A tap opens FahsaiEvent with the text, avatar,
                                            // banner text, banner link and slot id as extras.
                                            Intent intent = new Intent(getApplicationContext(), FahsaiEvent.class).setAction(android.content.Intent.ACTION_MAIN);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.putExtra("fahsai_say", str_textsayno);
                                            intent.putExtra("fahsai_avatar", str_avatar);
                                            intent.putExtra("fahsai_banner_text", str_banner_text);
                                            intent.putExtra("fahsai_banner_link", str_banner_link);
                                            intent.putExtra("fahsai_notification_id", String.valueOf(nextNotification));
                                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), nextNotification, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                            String text="สามารถติดตามข่าวสารต่างๆได้ที่ www.social.example/assistantpage";
                                            // A banner text containing a dot replaces the default
                                            // sub text, with each "<br>" turned into a space.
                                            if(str_banner_text.contains(".")){
                                                text = str_banner_text.replace("<br>", " ");
                                            }
                                            String str_textsayno_notstyle = str_textsayno;
                                            String pattern="<[iI][mM][gG][^>]+[sS][rR][cC]\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
                                            Pattern patterncompile = Pattern.compile(pattern);
                                            Matcher matchtext = patterncompile.matcher(str_textsayno);
                                            // When the text contains an img tag with a src
                                            // attribute, the img tags are removed and a bold
                                            // picture label is put in front. Font and link tags
                                            // are then stripped, which keeps their inner text.
                                            if(matchtext.find()) {
                                                str_textsayno_notstyle = "<strong>(รูปภาพ)</strong> " + str_textsayno_notstyle.replaceAll("<img.*?>", "");
                                                str_textsayno_notstyle = str_textsayno_notstyle.replaceAll("<img.*?>.*?</img>", "");
                                            }
                                            str_textsayno_notstyle = str_textsayno_notstyle.replaceAll("<font.*?>", "");
                                            str_textsayno_notstyle = str_textsayno_notstyle.replaceAll("</font>", "");
                                            str_textsayno_notstyle = str_textsayno_notstyle.replaceAll("<a href.*?>", "");
                                            str_textsayno_notstyle = str_textsayno_notstyle.replaceAll("</a>", "");

                                            NotificationCompat.Builder builder;
                                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                // High-importance channel with its own sound turned
                                                // off. Audible output comes from playsound, while
                                                // lights and vibration come from the channel and the
                                                // builder defaults.
                                                NotificationChannel notificationChannel = new NotificationChannel("fahsai_notification", "การแจ้งเตือนต่างๆ", NotificationManager.IMPORTANCE_HIGH);
                                                notificationChannel.setDescription("จากการแจ้งเตือนอัตโนมัติต่างๆของฟ้าใส");
                                                notificationChannel.setShowBadge(true);
                                                notificationChannel.setSound(null, null);
                                                notificationChannel.enableLights(true);
                                                notificationChannel.enableVibration(true);
                                                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                                                if(notificationManager != null) {
                                                    notificationManager.createNotificationChannel(notificationChannel);
                                                }

                                                builder = new NotificationCompat.Builder(getApplicationContext(), "fahsai_notification");
                                                // Title, text, sub text and big text all pass
                                                // through htmlFormatter.fromHtml, so markup left
                                                // after stripping is rendered rather than shown as
                                                // raw tags.
                                                builder.setContentTitle(htmlFormatter.fromHtml("<small>ฟ้าใส แจ้งเตือน...</small>"));
                                                builder.setContentText(htmlFormatter.fromHtml(str_textsayno_notstyle));
                                                builder.setSubText(htmlFormatter.fromHtml(text));
                                                builder.setContentIntent(pendingIntent);
                                                builder.setChannelId("fahsai_notification");
                                                builder.setOngoing(false);
                                                builder.setGroup("fahsai_notification");
                                                builder.setGroupSummary(false);
                                                builder.setColor(ContextCompat.getColor(appContext, R.color.bluesky_lv3_5));
                                                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                                                builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                                                // The second setDefaults call replaces the first, so
                                                // the defaults in effect are lights and vibration.
                                                builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE);
                                            } else {
                                                // Before Android O there are no channels, so the
                                                // builder takes only a context. The settings
                                                // otherwise match the O branch, except that no group
                                                // is set.
                                                builder = new NotificationCompat.Builder(getApplicationContext());
                                                builder.setContentTitle(htmlFormatter.fromHtml("<small>ฟ้าใส แจ้งเตือน...</small>"));
                                                builder.setContentText(htmlFormatter.fromHtml(str_textsayno_notstyle));
                                                builder.setSubText(htmlFormatter.fromHtml(text));
                                                builder.setContentIntent(pendingIntent);
                                                builder.setOngoing(false);
                                                builder.setGroupSummary(false);
                                                builder.setColor(ContextCompat.getColor(appContext, R.color.bluesky_lv3_5));
                                                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                                                builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                                                builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE);
                                            }
                                            // Blue notification light, 500 ms on and 500 ms off.
                                            builder.setLights(Color.BLUE, 500, 500);

                                            // Wear settings: the app icon is hidden, an inline
                                            // action opens the same pending intent on the phone,
                                            // and the background is chosen below.
                                            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
                                            wearableExtender.setHintHideIcon(true);

                                            NotificationCompat.Action.WearableExtender actionExtender = new NotificationCompat.Action.WearableExtender().setHintLaunchesActivity(true).setHintDisplayActionInline(true);
                                            wearableExtender.addAction(
                                                    new NotificationCompat.Action.Builder(R.drawable.ic_action_showall, "เปิดบนโทรศัพท์", pendingIntent)
                                                            .extend(actionExtender)
                                                            .build());

                                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                                            bigTextStyle.bigText(htmlFormatter.fromHtml(str_textsayno_notstyle));

                                            builder.setStyle(bigTextStyle);

                                            // เลือก icon ตามตัวแปร
                                            Bitmap bitmap = null;
                                            // Each avatar code from "a" to "q", with no "e", picks
                                            // a large icon, a small Wear icon and a base
                                            // background. Any other code, including "e", falls
                                            // back to the "a" set.
                                            if (str_avatar.equals("a")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.a));
                                                wearableExtender.setContentIcon(R.drawable.a_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_new);
                                            } else if (str_avatar.equals("b")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.b));
                                                wearableExtender.setContentIcon(R.drawable.b_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_new);
                                            } else if (str_avatar.equals("c")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.c));
                                                wearableExtender.setContentIcon(R.drawable.c_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_new);
                                            } else if (str_avatar.equals("d")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.d));
                                                wearableExtender.setContentIcon(R.drawable.d_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_bad);
                                            } else if (str_avatar.equals("f")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.f));
                                                wearableExtender.setContentIcon(R.drawable.f_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_new);
                                            } else if (str_avatar.equals("g")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.g));
                                                wearableExtender.setContentIcon(R.drawable.g_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_inlove);
                                            } else if (str_avatar.equals("h")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.h));
                                                wearableExtender.setContentIcon(R.drawable.h_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_new);
                                            } else if (str_avatar.equals("i")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.i));
                                                wearableExtender.setContentIcon(R.drawable.i_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_new);
                                            } else if (str_avatar.equals("j")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.j));
                                                wearableExtender.setContentIcon(R.drawable.j_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_shock);
                                            } else if (str_avatar.equals("k")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.k));
                                                wearableExtender.setContentIcon(R.drawable.k_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_shock);
                                            } else if (str_avatar.equals("l")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.l));
                                                wearableExtender.setContentIcon(R.drawable.l_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_new);
                                            } else if (str_avatar.equals("m")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.m));
                                                wearableExtender.setContentIcon(R.drawable.m_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_sunlight);
                                            } else if (str_avatar.equals("n")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.n));
                                                wearableExtender.setContentIcon(R.drawable.n_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_maku);
                                            } else if (str_avatar.equals("o")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.o));
                                                wearableExtender.setContentIcon(R.drawable.o_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_snow);
                                            } else if (str_avatar.equals("p")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.p));
                                                wearableExtender.setContentIcon(R.drawable.p_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_bad);
                                            } else if (str_avatar.equals("q")) {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.q));
                                                wearableExtender.setContentIcon(R.drawable.q_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_new);
                                            } else {
                                                builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.a));
                                                wearableExtender.setContentIcon(R.drawable.a_small);
                                                bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_new);
                                            }

                                            // Background precedence runs in order: first the
                                            // avatar's bitmap, then any backgroundType match, then
                                            // the two sound-text checks below. The last match
                                            // wins.
                                            wearableExtender.setBackground(bitmap);

                                            if(backgroundType.equals("holyday")) {
                                                wearableExtender.setBackground(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bg_holyday));
                                            }
                                            if(backgroundType.equals("horo")) {
                                                wearableExtender.setBackground(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bg_horo));
                                            }
                                            if(backgroundType.equals("oil")) {
                                                wearableExtender.setBackground(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bg_oil));
                                            }
                                            if(backgroundType.equals("news")) {
                                                wearableExtender.setBackground(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bg_news));
                                            }
                                            if(backgroundType.equals("traffic")) {
                                                wearableExtender.setBackground(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bg_traffic));
                                            }
                                            if(backgroundType.equals("water")) {
                                                wearableExtender.setBackground(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bg_water));
                                            }
                                            if(backgroundType.equals("fire")) {
                                                wearableExtender.setBackground(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bg_fire));
                                            }
                                            if(backgroundType.equals("msg")) {
                                                wearableExtender.setBackground(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bg_chat));
                                            }
                                            if(backgroundType.equals("schedule")) {
                                                wearableExtender.setBackground(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bg_schedule));
                                            }

                                            // Both checks compare str_sound with fixed escaped
                                            // strings. On a match, the background switches to one
                                            // of the night images.
                                            if(str_sound.contains("\u0e04\u0e3a\u0e37\u0e19\u0e3a\u0e19\u0e3a\u0e35\u0e49\u0e2d\u0e3a\u0e32\u0e3a\u0e01\u0e3a\u0e32\u0e3a\u0e28\u0e3a\u0e14\u0e3a\u0e35\u0e08\u0e3a\u0e31\u0e07\u0e3a\u0e40\u0e3a\u0e25\u0e3a\u0e22\u0e3a\u0e19\u0e3a\u0e30\u0e3a\u0e04\u0e3a\u0e30\u0e3a")) {
                                                wearableExtender.setBackground(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_night));
                                            }
                                            if(str_sound.contains("\u0e04\u0e3a\u0e07\u0e3a\u0e08\u0e3a\u0e30\u0e3a\u0e40\u0e3a\u0e1b\u0e3a\u0e47\u0e19\u0e3a\u0e04\u0e3a\u0e48\u0e33\u0e04\u0e3a\u0e37\u0e19\u0e3a\u0e17\u0e3a\u0e35\u0e48\u0e44\u0e3a\u0e23\u0e3a\u0e49\u0e0b\u0e3a\u0e36\u0e48\u0e07\u0e3a\u0e41\u0e3a\u0e2a\u0e3a\u0e07\u0e3a\u0e14\u0e3a\u0e32\u0e3a\u0e27\u0e3a")) {
                                                wearableExtender.setBackground(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fahsai_background_night_no_star));
                                            }
                                            builder.extend(wearableExtender);

                                            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
                                            // The slot is saved before notify, so the next pass
                                            // continues the 1 to 5 cycle from here.
                                            prefsEditor.putString("session_fahsai_notification_id", String.valueOf(nextNotification));
                                            prefsEditor.apply();
                                            notificationManagerCompat.notify(nextNotification, builder.build());
                                            Log.i("fahsai", "Fahsai_Runservice : สร้าง Notification สำเร็จ");
                                        }
                                    } catch (JSONException e) {
                                        // Handles a malformed or incomplete reply by booking the
                                        // next pass and showing nothing.
                                        Log.i("fahsai", "Fahsai_Runservice : Cant connect network");
                                        fahsai_service_start(nextTime);
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("fahsai", "Fahsai_Runservice : ส่งข้อความไม่สำเร็จ");
                                    Log.i("fahsai", "Fahsai_Runservice : found ERROR on fahsai service 02");
                                    Log.i("fahsai", "Fahsai_Runservice : response : " + String.valueOf(response));
                                    String bugfound = sharedPrefs.getString("session_fahsai_check_bug", "-");
                                    bugfound = bugfound + "<br><br>" + String.valueOf(response);
                                    prefsEditor.putString("session_fahsai_check_bug", bugfound);
                                    prefsEditor.apply();
                                    fahsai_service_start(nextTime);
                                }
                            });
                        } finally {
                            response.body().close();
                        }
                    }
                    okHttpClient_close();
                }
            });

            // enqueue returns at once, so the wake lock release, stopForeground and stopSelf run
            // before the server replies. The reply is handled later, through the callbacks above,
            // on the main looper.
            if(wakeLock.isHeld()) {
                wakeLock.release();
                checklog_save("Fahsai_Runservice : ปิดการใช้พลังงาน");
            }
            Log.i("fahsai", "Fahsai_Runservice : ปิดการใช้งาน Service");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
        }
        // Reached from both the logged-out branch and the posting branch, and ends this pass.
        stopSelf();
    }

    // start process
    private void start_process(){
        // Called from onStartCommand, the location callback or the fallback timer. It first stops
        // location updates, then draws nextTime as nextInt(20) + 20; for example, 7 gives 27. The
        // remaining work is posted to the main looper, so preference reads and the lookup chain
        // start there no matter which caller ran it.
        stopLocationUpdates();
        Random random = new Random();
        nextTime = random.nextInt(20);
        nextTime = nextTime + 20;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Preferences and the editor are reloaded here. runServiceGCM and the reply
                // handler depend on these fields.
                sharedPrefs = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                prefsEditor = sharedPrefs.edit();

                String status_widget1 = sharedPrefs.getString("session_fahsai_widget_status_1", "first");
                String status_widget2 = sharedPrefs.getString("session_fahsai_widget_status_2", "first");
                String alertopt_weather = sharedPrefs.getString("session_fahsai_alertopt_weather", "first");
                String alertopt_weatheruv = sharedPrefs.getString("session_fahsai_alertopt_weatheruv", "first");
                String alertopt_monk = sharedPrefs.getString("session_fahsai_alertopt_monk", "first");
                String alertopt_horo = sharedPrefs.getString("session_fahsai_alertopt_horo", "first");
                String alertopt_oil = sharedPrefs.getString("session_fahsai_alertopt_oil", "first");
                String alertopt_news = sharedPrefs.getString("session_fahsai_alertopt_news", "first");
                String alertopt_traffic = sharedPrefs.getString("session_fahsai_alertopt_traffic", "first");
                String alertopt_water = sharedPrefs.getString("session_fahsai_alertopt_water", "first");
                String alertopt_fire = sharedPrefs.getString("session_fahsai_alertopt_fire", "first");
                String alertopt_msg = sharedPrefs.getString("session_fahsai_alertopt_msg", "first");

                meetingDate = sharedPrefs.getString("session_fahsai_meeting_date", "first");
                meetingAlertOption = sharedPrefs.getString("session_fahsai_alertopt_meeting", "first");

                // An absent login id, read as "-", means logged out.
                String loginid = sharedPrefs.getString("session_login_id", "-");

                session_fahsai_notification_id = sharedPrefs.getString("session_fahsai_notification_id", "0");

                // When logged out, the scheduled work is cancelled with run status "first" and the
                // token is removed. The pass still continues to search_address, where
                // runServiceGCM stops without posting.
                if(loginid.equals("-")){
                    Log.i("fahsai", "ทำการลบ Token ออกเพราะไม่มีการ Login");
                    disable_fahsai_service_logout();
                    delete_token(getApplicationContext());
                } else {
                    // Thirteen switches are checked: ten alert options, two widgets and the
                    // calendar option. The work is cancelled and the token removed only when all
                    // of them are "no"; an unset "first" counts as on. The pass itself continues
                    // below either way.
                    if(alertopt_weather.equals("no") && alertopt_weatheruv.equals("no") && alertopt_monk.equals("no") && alertopt_horo.equals("no") &&
                            alertopt_oil.equals("no") && alertopt_news.equals("no") && alertopt_traffic.equals("no") && alertopt_water.equals("no") &&
                            alertopt_fire.equals("no") && alertopt_msg.equals("no") && status_widget1.equals("no") && status_widget2.equals("no") &&
                            meetingAlertOption.equals("no")){
                        Log.i("fahsai", "ทำการลบ Token ออกเพราะไม่มีการใช้งาน Services");
                        disable_fahsai_service();
                        delete_token(getApplicationContext());
                    }
                }

                if(!loginid.equals("-")) {
                    // Update Widget1
                    if(status_widget1.equals("yes")) {
                        prefsEditor.putString("session_fahsai_widget_update", "0");
                        prefsEditor.apply();
                        Intent intent2 = new Intent(appContext, MyWidgetIntentReceiver.class);
                        intent2.setAction("app.jallario.intent.action.UPDATE_WIDGET");
                        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            pi.send();
                            Log.i("fahsai", "Fahsai_Runservice : Update Widget1");
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                            Log.i("fahsai", "Fahsai_Runservice : Can't Update Widget1");
                        }
                    }

                    // Update Widget2
                    if(status_widget2.equals("yes")) {
                        prefsEditor.putString("session_fahsai_widget_update2", "0");
                        prefsEditor.apply();
                        Intent intent3 = new Intent(appContext, MyWidgetIntentReceiver2.class);
                        intent3.setAction("app.jallario2.intent.action.UPDATE_WIDGET");
                        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            pi.send();
                            Log.i("fahsai", "Fahsai_Runservice : Update Widget2");
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                            Log.i("fahsai", "Fahsai_Runservice : Can't Update Widget2");
                        }
                    }
                }

                // A value of 0.0 on either axis is treated as no fix. Both coordinates become
                // "no", so neither geocoding nor the payload uses it as a real position.
                if(latitude_text.equals("0.0") || longitude_text.equals("0.0")){
                    latitude_text = "no";
                    longitude_text = "no";
                }

                search_address();
            }
        });
    }

    private void stopLocationUpdates() {
        Log.i("fahsai", "Fahsai_Runservice : หยุดการตรวจหาพิกัด");
        // Stops any running SmartLocation location request. It is called as the first step of
        // start_process.
        SmartLocation.with(this).location().stop();
    }

    private void okHttpClient_close(){
        Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
        // Evicts the connections of the client currently stored in httpClient. Both HTTP paths
        // call it after their response or failure has been handled.
        httpClient.connectionPool().evictAll();
    }

}
