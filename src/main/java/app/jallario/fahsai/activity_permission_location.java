/*
 * Walks the user through a chain of permission checks before the login screen. When a network
 * connection is active, onCreate shows an explanation with accept and decline buttons. On API 23+,
 * accept starts with fine and coarse location, then background location on API 29+, then seven
 * further permissions, then overlay drawing. Each step either asks the system, shows a dialog, or
 * hands off to another activity and finishes this one, and onRequestPermissionsResult resumes the
 * chain at the next step when a request comes back granted. A refusal writes "no" to
 * session_fahsai_permission_status in the SHARE_NAME preferences and leaves the user on this
 * screen to press accept again.
 */
package app.jallario.fahsai;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no permission state between calls; each check method queries the system again, so pressing
 * accept after a visit to app settings re-runs the whole chain against the current grants.
 */
public class activity_permission_location extends Activity {
    /**
     * Turns the HTML strings for the header and message in onCreate into text the TextViews can
     * show.
     */
    ShowHtml htmlFormatter = new ShowHtml();
    /**
     * Result of requestWindowFeature in onCreate; the custom title layout is applied only when the
     * window accepted the feature.
     */
    boolean titleBarFeatureEnabled;
    /**
     * Static, so the tracker set up in onCreate is shared by every instance of this class; both
     * fields stay null until onCreate finds a connected network.
     */
    public static Tracker tracker;
    public static GoogleAnalytics analytics;
    /**
     * The two request codes let onRequestPermissionsResult tell the foreground location request
     * from the background one; any other code is passed to the superclass.
     */
    private final int REQUEST_CODE_LOCATION = 124;
    private final int REQUEST_CODE_LOCATION_BACKGROUND = 421;

    /**
     * On API 23+, adds the permission to the list when it is not yet granted, and returns false
     * only in that case when the system would show no rationale, as on a first request or after
     * "don't ask again". Granted permissions and devices below API 23 leave the list unchanged and
     * return true, so callers decide what to request from the list size, not from the return
     * value.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        boolean permission_check=true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission)) {
                    permission_check=false;
                }
            }
        }
        return permission_check;
    }

    /**
     * Last step of the chain: on API 23+ without overlay permission it hands off to
     * activity_permission_drawoverlays, otherwise it goes straight to login through gotofahsai.
     * Calling finish() after startActivity removes this screen, so back does not return to it.
     */
    private void fahsai_permission_check_drawoverlays(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent goto_next = new Intent(this, activity_permission_drawoverlays.class);
                goto_next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goto_next);
                finish();
            } else {
                gotofahsai();
            }
        }else{
            gotofahsai();
        }
    }

    /**
     * First step after accept. Missing fine or coarse location are requested together under
     * REQUEST_CODE_LOCATION, and the chain resumes in onRequestPermissionsResult; when both are
     * already granted it moves on directly, to background location on API 29+ or to the other
     * permissions below that.
     */
    private void fahsai_permission_check_location(){
        List<String> permissionMessages = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();
        if(!addPermission(permissionsNeeded, Manifest.permission.ACCESS_FINE_LOCATION)){
            permissionMessages.add("ค้นหาพิกัด (เพื่อใช้ในการแจ้งเตือนต่างๆที่อิงตามตำแหน่งปัจจุบัน)");
        }
        if(!addPermission(permissionsNeeded, Manifest.permission.ACCESS_COARSE_LOCATION)){
            permissionMessages.add("ค้นหาพิกัด (เพื่อใช้ในการแจ้งเตือนต่างๆที่อิงตามตำแหน่งปัจจุบัน)");
        }
        if(permissionsNeeded.size()>0){
            // requestPermissions exists only from API 23; addPermission adds nothing below that
            // level, so the list is empty there anyway.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_CODE_LOCATION);
            }
        }else{
            // API 29 is the first level with a separate background location permission, so only
            // there is a further location step needed.
            if(Build.VERSION.SDK_INT>=29) {
                	fahsai_permission_check_location_background();
            }else{
                fahsai_permission_check_other();
            }
        }
    }

    /**
     * Asks for background location only once foreground location is granted. If the system would
     * show a rationale, a toast tells the user to pick the always-allow option and the request
     * goes out under REQUEST_CODE_LOCATION_BACKGROUND; otherwise a dialog that cannot be dismissed
     * sends the user to the app details page through goto_setting_app.
     */
    private void fahsai_permission_check_location_background(){
        List<String> permissionMessages = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();
        if(Build.VERSION.SDK_INT>=29) {
            if (!addPermission(permissionsNeeded, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                permissionMessages.add("ค้นหาพิกัด (เพื่อใช้ในการแจ้งเตือนต่างๆที่อิงตามตำแหน่งปัจจุบัน สำหรับการทำงานเบื้องหลัง)");
            }
        }
        if(permissionsNeeded.size()>0){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    Log.d("fahsai", "ยังไม่ได้มีการสั่งยกเลิกมาก่อน");
                    String fahsai_perm="กรุณาเลือก อนุญาตตลอด(Allow all the time)";
                    showtoast(fahsai_perm);
                    requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_CODE_LOCATION_BACKGROUND);
                } else {
                    Log.d("fahsai", "มีการสั่งซ่อนการขอสิทธิ์ไปแล้ว แต่เคยถูกปฏิเสธไป ดังนั้นจึงไม่สามารถขอได้อีก");
                    // The dialog's only button opens app settings and the chain does not continue
                    // from here; after changing the setting the user comes back and presses
                    // accept, which re-runs every check.
                    showMessageOK("ไปยังหน้าข้อมูลแอพ","เมื่ออยู่ในหน้า ข้อมูลแอพ(App info) ให้เลือก การอนุญาต(Permissions) แล้วตั้งค่า ตำแหน่ง(Location) ให้เป็น อนุญาตตลอด(Allow all the time) เมื่อทำการตั้งค่าเสร็จแล้ว ให้กลับมายังหน้านี้ แล้วกดปุ่ม ยอมรับ อีกครั้งนะคะ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    goto_setting_app();
                                }
                            });
                }
            }else{
                // Below API 23 the request call is unavailable, so this branch goes straight to
                // login.
                Intent goto_next = new Intent(this,activity_login.class);
                goto_next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goto_next);
                finish();
            }
        }else{
            fahsai_permission_check_other();
        }
    }

    /**
     * Checks seven runtime permissions without requesting any here: if one or more is missing,
     * activity_permission_other takes over and this screen finishes; only when all are granted
     * does the chain move on to the overlay check.
     */
    private void fahsai_permission_check_other(){
        List<String> permissionMessages = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();
        if(!addPermission(permissionsNeeded, Manifest.permission.READ_CALENDAR)){
            permissionMessages.add("ปฏิทิน (เพื่อใช้ในการแจ้งเตือนนัดหมายต่างๆ)");
        }
        if(!addPermission(permissionsNeeded, Manifest.permission.CAMERA)){
            permissionMessages.add("กล้อง (เพื่อใช้ในคำสั่ง Scan QR Code และ คำสั่งถ่ายรูป)");
        }
        if(!addPermission(permissionsNeeded, Manifest.permission.READ_CONTACTS)){
            permissionMessages.add("สมุดโทรศัพท์ (เพื่อใช้ในการแสดงรายชื่อ)");
        }
        if(!addPermission(permissionsNeeded, Manifest.permission.RECORD_AUDIO)){
            permissionMessages.add("ไมโครโฟน (เพื่อใช้ในการรับคำสั่งด้วยเสียง)");
        }
        if(!addPermission(permissionsNeeded, Manifest.permission.CALL_PHONE)){
            permissionMessages.add("โทรศัพท์ (เพื่อใช้ในการสั่งงานโทรออก)");
        }
        if(!addPermission(permissionsNeeded, Manifest.permission.READ_EXTERNAL_STORAGE)){
            permissionMessages.add("อ่านพื้นที่เก็บข้อมูล (เพื่อใช้ในการทำงานของระบบ)");
        }
        if(!addPermission(permissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            permissionMessages.add("เขียนพื้นที่เก็บข้อมูล (เพื่อใช้ในการทำงานของระบบ)");
        }
        if(permissionsNeeded.size()>0){
            Intent goto_next = new Intent(this,activity_permission_other.class);
            goto_next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goto_next);
            finish();
        }else{
            fahsai_permission_check_drawoverlays();
        }
    }

    /**
     * Opens the system app details page for this package. NEW_TASK starts it outside this task,
     * and NO_HISTORY with EXCLUDE_FROM_RECENTS keep it off the back stack and the recents list
     * once the user leaves. This activity is not finished, so returning lands back on the
     * explanation screen.
     */
    private void goto_setting_app(){
        Intent intent2 = new Intent();
        intent2.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", "app.jallario.fahsai", null);
        intent2.setData(uri);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent2.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent2);
    }

    /**
     * Builds a Holo Light alert with a single button. setCancelable(false) means back or an
     * outside tap cannot close it; only the button can, and the listener passed in decides what
     * follows, while an empty listener just closes the dialog.
     */
    private void showMessageOK(String btn_txt,String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(new ContextThemeWrapper(activity_permission_location.this, android.R.style.Theme_Holo_Light));
        alertbox.setMessage(message);
        alertbox.setPositiveButton(btn_txt, okListener);
        alertbox.create();
        alertbox.setCancelable(false);
        alertbox.show();
    }

    /**
     * Same dialog style as showMessageOK, but with fixed settings and cancel button labels and a
     * listener for each.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okv,DialogInterface.OnClickListener canc) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(new ContextThemeWrapper(activity_permission_location.this, android.R.style.Theme_Holo_Light));
        alertbox.setMessage(message);
        alertbox.setPositiveButton("ไปยังหน้าตั้งค่า", okv);
        alertbox.setNegativeButton("ยกเลิก", canc);
        alertbox.create();
        alertbox.setCancelable(false);
        alertbox.show();
    }

    /**
     * Posts the toast through runOnUiThread, so it works whichever thread calls it; a null text
     * shows nothing.
     */
    private void showtoast(final String text) {
        if(text!=null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast=Toast.makeText(activity_permission_location.this,text, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
    }
    /**
     * Shows the toast, then starts the home screen with a MAIN/HOME intent and finishes this
     * activity, so the app leaves the foreground without running the permission flow. A null text
     * does nothing at all, not even the exit.
     */
    private void showtoastandexit(final String text) {
        if(text!=null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast=Toast.makeText(activity_permission_location.this,text, Toast.LENGTH_LONG);
                    toast.show();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    /**
     * Final hand-off to activity_login once every check has passed; finish() keeps back from
     * returning here.
     */
    public void gotofahsai(){
        Intent goto_next = new Intent(activity_permission_location.this,activity_login.class);
        goto_next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goto_next);
        finish();
    }

    /**
     * The state callbacks only delegate to the superclass; nothing of the flow needs saving,
     * because each check reads the current grants again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; its return value is kept so the
        // custom title is applied later only if it was accepted.
        titleBarFeatureEnabled = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_permission);
        // Status bar colouring uses window calls from API 21, so older devices keep the theme
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.bluedark));
        }
        // Passing the same set as flags and mask turns these four bits on and leaves the others as
        // they are: the screen wakes, shows above the lock screen, dismisses a non-secure keyguard
        // and stays on while this activity is visible.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // getActiveNetworkInfo returns null when there is no default network; in that case, or
        // when the network is not connected, the screen setup is skipped and showtoastandexit
        // sends the user home.
        ConnectivityManager connManager = (ConnectivityManager)this.getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        try {
            if ((networkInfo!= null) && networkInfo.isConnected()) {
                // Analytics is created only on a connected device, and the tracker is stored in
                // the static field so it outlives this instance.
                analytics = GoogleAnalytics.getInstance(activity_permission_location.this);
                tracker = analytics.newTracker("UA-00000000-0");
                tracker.enableExceptionReporting(true);
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);
                if (titleBarFeatureEnabled) {
                    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_only);
                }
                TextView title = (TextView)findViewById(R.id.title_main);
                title.setText("การขอสิทธิ์การเข้าถึง");
                TextView txtHead = (TextView)findViewById(R.id.txtHead);
                TextView txtMsg = (TextView)findViewById(R.id.txtMsg);
                Button btnSayYes = (Button)findViewById(R.id.btnSayYes);
                Button btnSayNo = (Button)findViewById(R.id.btnSayNo);
                txtHead.setText(htmlFormatter.fromHtml("การขอสิทธิ์การเข้าถึงตำแหน่งของอุปกรณ์นี้<br><small>Foreground and background location</small>"));
                txtHead.setLinkTextColor(ContextCompat.getColor(activity_permission_location.this, R.color.textlink));
                txtHead.setMovementMethod(LinkMovementMethod.getInstance());
                txtMsg.setText(htmlFormatter.fromHtml("<p>แอปพลิเคชัน ฟ้าใส:เลขาส่วนตัว มีความจำเป็นต้องใช้สิทธิ์เข้าถึงตำแหน่ง ทั้งในแบบเบื้องหน้า และเบื้องหลัง เพื่อให้แอปพลิเคชันสามารถเรียกตำแหน่งปัจจุบันของผู้ใช้บริการมาใช้ในการประมวลผล เช่น การใช้งานคำสั่งพยากรณ์อากาศ , คำสั่งคุณภาพอากาศ , คำสั่งบันทึกตำแหน่ง เป็นต้น สำหรับการเข้าถึงตำแหน่งเบื้องหลัง เช่น การแจ้งเตือนสภาพอากาศ , การแจ้งเตือนสภาพการจราจร , การแจ้งเตือนเหตุไฟไหม้ เป็นต้น ซึ่งการแจ้งเตือนต่างๆ นี้สามารถทำงานได้แม้ผู้ใช้บริการจะทำการปิดแอปพลิเคชัน ดังนั้นแอปพลิเคชันจึงต้องมีการขอเข้าถึงตำแหน่ง ทั้งในแบบเบื้องหน้า และเบื้องหลัง ทั้งนี้ บริษัทอาจจะใช้ข้อมูลนี้ใช้ในการวิเคราะห์เพื่อแสดงโฆษณา หรือ สนับสนุนโฆษณา ในรูปแบบต่างๆ เช่น การแจ้งเตือน , ข้อความโฆษณา หรือ Banner</p><p>ในหน้าการขออนุญาต กรุณาเลือกการเข้าถึงตำแหน่งตลอดเวลาเป็น อนุญาตตลอด (Allow all the time)</p>"));
                txtMsg.setLinkTextColor(ContextCompat.getColor(activity_permission_location.this, R.color.textlink));
                txtMsg.setMovementMethod(LinkMovementMethod.getInstance());

                // Accept starts the chain on API 23+; older devices receive their permissions at
                // install time, so they go straight to login.
                btnSayYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            fahsai_permission_check_location();
                        }else{
                            Intent goto_main = new Intent(activity_permission_location.this,activity_login.class);
                            goto_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(goto_main);
                            finish();
                        }
                    }
                });
                // Decline records nothing; it only shows the toast and leaves to the home screen.
                btnSayNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showtoastandexit("เพื่อให้ฟ้าใสสามารถดำเนินการต่อได้ กรุณากด ยอมรับ ด้วยนะคะ");
                    }
                });
            }else{
                showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
            }
        }catch(Exception e){
            // Any exception during setup is printed and swallowed, so the activity stays open with
            // whatever was set up before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode){
            case REQUEST_CODE_LOCATION:
                // Both entries default to their current grant state, so a permission left out of the
                // request because it was already granted still counts. An empty result array
                // therefore falls back to that state too.
                Map<String, Integer> permissionResults = new HashMap<>();
                permissionResults.put(Manifest.permission.ACCESS_FINE_LOCATION, ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION));
                permissionResults.put(Manifest.permission.ACCESS_COARSE_LOCATION, ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION));
                // Results overwrite the defaults key by key. Example: fine was already granted,
                // and only coarse was requested and denied. The map then holds fine = 0 (granted)
                // from checkSelfPermission and coarse = -1 from grantResults, so the refusal
                // branch runs.
                for(int i = 0; i < permissions.length; i++){permissionResults.put(permissions[i], grantResults[i]);
                }
                // Both must be granted to advance; on API 29+ the next step is background
                // location, and below that it is the remaining permissions.
                if((permissionResults.get(Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED)
                        &&(permissionResults.get(Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED)){
                    if(Build.VERSION.SDK_INT>=29) {
                         fahsai_permission_check_location_background();
                    }else{
                        fahsai_permission_check_other();
                    }
                }else{
                    // A refusal is recorded as "no" under session_fahsai_permission_status in the
                    // private SHARE_NAME preferences; apply() writes it in the background without
                    // blocking.
                    SharedPreferences share_data = this.getApplicationContext().getSharedPreferences("SHARE_NAME", this.MODE_PRIVATE);
                    SharedPreferences.Editor editor = share_data.edit();
                    editor.putString("session_fahsai_permission_status","no");
                    editor.apply();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // With a rationale available for either permission, the dialog only
                        // acknowledges the refusal and the user can press accept to be asked
                        // again; without one, the dialog's button opens the app settings page
                        // instead.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)||shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            showMessageOK("รับทราบ", "เพื่อให้การทำงานของฟ้าใสสมบูรณ์ในทุกๆคำสั่ง กรุณาอนุญาตให้ฟ้าใสเข้าถึงอุปกรณ์ ตามที่ขอทุกอย่างด้วยนะคะ", new DialogInterface.OnClickListener() {@Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        } else {
                            showMessageOK("ไปยังหน้าข้อมูลแอพ","เมื่ออยู่ในหน้า ข้อมูลแอพ(App info) ให้เลือก การอนุญาต(Permissions) แล้วทำการอนุญาตในทุกๆสิทธิ์ เมื่อทำการตั้งค่าเสร็จแล้ว ให้กลับมายังหน้านี้ แล้วกดปุ่ม ยอมรับ อีกครั้งนะคะ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    goto_setting_app();
                                }
                            });
                        }
                    }
                }
                break;
            case REQUEST_CODE_LOCATION_BACKGROUND:
                // fahsai_perm is filled only on the refusal branch, where it becomes the dialog
                // message.
                String fahsai_perm="";
                // ACCESS_BACKGROUND_LOCATION is defined from API 29, so older levels skip straight
                // to the other permissions.
                if(Build.VERSION.SDK_INT>=29) {
                    Map<String, Integer> permissionResults_background = new HashMap<>();
                    // As with foreground location, a missing entry falls back to the current grant
                    // state, and only a denial takes the refusal branch.
                    permissionResults_background.put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION));
                    for (int i = 0; i < permissions.length; i++) {
                        permissionResults_background.put(permissions[i], grantResults[i]);
                    }
                    // A grant moves on to the other permissions; a denial stores the same "no"
                    // flag and shows an acknowledgement dialog with the always-allow instruction,
                    // leaving the user here to press accept again.
                    if(permissionResults_background.get(Manifest.permission.ACCESS_BACKGROUND_LOCATION)==PackageManager.PERMISSION_GRANTED){
                        fahsai_permission_check_other();
                    }else{
                        SharedPreferences share_data = this.getApplicationContext().getSharedPreferences("SHARE_NAME", this.MODE_PRIVATE);
                        SharedPreferences.Editor editor = share_data.edit();
                        editor.putString("session_fahsai_permission_status", "no");
                        editor.apply();
                        fahsai_perm = "กรุณาเลือกการเข้าถึงตำแหน่งตลอดเวลาเป็น อนุญาตตลอด(Allow all the time)";
                        showMessageOK("รับทราบ", fahsai_perm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                }else{
                    fahsai_permission_check_other();
                }
                break;
            // Codes this activity did not issue go to the superclass handler.
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                break;
        }
    }

    /**
     * onStart and onStop only delegate; the flow is driven from onCreate and the button handlers.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
}
