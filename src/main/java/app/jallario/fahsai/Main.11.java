package app.jallario.fahsai;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.zxing.integration.android.IntentIntegrator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Main extends Activity implements AudioManager.OnAudioFocusChangeListener {
    private GoogleApiClient googleApiClient;
    private Intent intent;
    private ProgressDialog dialogwait;
    RelativeLayout leftLayout;
    Handler handler;
    BluetoothSPP bluetooth;

    protected SpeechRecognizer speechRecognizer;
    ArrayList<String> wordList;

    /******* Google search , update voice , location , call *******/
    private String googlesearchstatus = "yes";
    private String autovoice = "yes"; //  (yes,no)
    private String latitude_text = "no";
    private String longitude_text = "no";

    /********** Variable for popupbanner.java  ***********/
    String bannerShown;
    String gpsPending;
    String isListening;
    String activeStatus; // check app is running  or not
    String bannerCloseStatus; //  "no" = banner may run again on resume
    String bannerPopupStatus;

    private String status_found_gps;

    /******** Number of location updates received so far *******/
    private int search_location_round;


    @Override
    protected void onDestroy() {
        super.onDestroy();

        /****** Google re stop ********/
        if(googlesearchstatus.equals("yes") && speechRecognizer != null) {

            speechRecognizer.destroy(); //  prevent registered leak window
        }

        /******* Fahsai Re stop ********/
        if(googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        /******* Service Re start ********/
        SharedPreferences session_fahsai = getApplicationContext().getSharedPreferences("SHARE_NAME", android.content.Context.MODE_PRIVATE);
        // A missing key reads as "no", so the service is only started when the flag was explicitly
        // stored as "yes".
        String session_state_readyforcommand  = session_fahsai.getString("session_fahsai_readyforcommand", "no" );

        if(session_state_readyforcommand.equals("yes")){
            Intent callService = new Intent(getApplicationContext(),  CallFahsaiService.class);
            callService.addCategory("MyServiceTag");
            this.startService(callService);
        }

        if (bluetooth != null) {
            bluetooth.stopService();
        }

        Log.i("fahsai","Close Fahsai : onDestroy");
    }



    /******* When location changed *****/
    public void onLocationChanged(Location location) {

        // Counts every fix, including the first. The fifth call brings it to 5 and is the first to
        // pass the check below.
        search_location_round++;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        latitude_text = String.valueOf(latitude);
        longitude_text = String.valueOf(longitude);
        Log.i("fahsai", "service_notification : ค้นพบตำแหน่ง " + latitude_text + " , "+ longitude_text);

        // The first four fixes only refresh latitude_text and longitude_text. From the fifth on,
        // the wait dialog is closed, the result is shown and updates are stopped, so dialogwait
        // must be non-null by then.
        if(search_location_round >= 5){

            if(location != null){
                status_found_gps = "yes";
                if (dialogwait.isShowing()) {dialogwait.dismiss();}
                showDialogInputGPS();
            }else{
                Log.i("notisweet", "service_notification : ไม่พบค่่า Location");

                latitude_text    = "no";
                longitude_text   = "no";

                if (dialogwait.isShowing()) {dialogwait.dismiss();}
                showtoast("ขออภัยค่ะ ไม่สามารถตรวจพบพิกัดนี้ได้ค่ะ เนื่องด้วยปัญหาบางประการค่ะ");
            }


            stopLocationUpdates();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        /***** Set active status *****/
        autovoice    = "no";
        gpsPending   = "yes";
        isListening  = "yes";

        sound_enable();

        /******* Stop Google voice *********/
        if(googlesearchstatus.equals("yes") && speechRecognizer != null) {
            speechRecognizer.cancel();

            // bannerShown must be non-null whenever a recognizer exists, because equals is called
            // on it directly.
            if (bannerShown.equals("yes")) {
                speechRecognizer.stopListening();
            }

            google_speech_to_text_check("stop");
        }

        enable_text_box("มีการสลับหน้าจอ");

        leftLayout.setVisibility(View.GONE);

        Log.i("fahsai","Pause Fahsai : onPause");

        SharedPreferences session_share = getBaseContext().getSharedPreferences("SHARE_NAME", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = session_share.edit();
        // Cleared on every pause, so the flag only acts on the next resume if it is stored as
        // "yes" again after this point.
        editor.putString("session_fahsai_use_texttospeech", "no");
        editor.apply();
    }


    /******* Called when the user responds to a permission request. *******/
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {

            // Only request code 124 is handled here; any other code is passed to the superclass.
            case 124: {
                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.READ_CALENDAR, 0);
                perms.put(Manifest.permission.CAMERA, 0);
                perms.put(Manifest.permission.READ_CONTACTS, 0);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, 0);
                perms.put(Manifest.permission.RECORD_AUDIO, 0);
                perms.put(Manifest.permission.CALL_PHONE, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
                // Results overwrite the defaults of 0. Since PERMISSION_GRANTED is 0, a listed
                // permission that is absent from the result counts as granted.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                final DialogInterface.OnClickListener return_home = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Below API 17 the button does nothing and the activity stays open.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            startActivity(intent);
                            finish();
                        }
                    }
                };
                // The two branches differ only in READ_EXTERNAL_STORAGE. That key is only put in
                // the map on API 16 and up; below that, perms.get would return null and unboxing
                // it would throw.
                if (Build.VERSION.SDK_INT >= 16) {
                    if (perms.get(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                    } else {
                        // Permission Denied
                        showMessageOKCancel("กรุณาเข้าสู่ App ใหม่อีกครั้ง และอนุญาติให้ฟ้าใสเข้าถึงอุปกรณ์ ตามที่ขอทุกอย่างด้วยนะคะ", return_home);
                    }
                } else {
                    if (perms.get(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                    } else {
                        // Permission Denied
                        showMessageOKCancel("กรุณาเข้าสู่ App ใหม่อีกครั้ง และอนุญาติให้ฟ้าใสเข้าถึงอุปกรณ์ ตามที่ขอทุกอย่างด้วยนะคะ", return_home);
                    }
                }


            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        /***** Set active status *****/
        activeStatus = "yes";
        gpsPending = "no";
        autovoice = "yes";

        // bannerCloseStatus must be assigned before the first resume, because equals is called on
        // it directly.
        if (bannerCloseStatus.equals("no")) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);   /*** prevent multiple event popup *****/
                bannerRun("topbottom");
            } else {
                Log.i("fahsai", "Main : status_banner_popup_run = " + bannerPopupStatus);
            }
        } else {
            Log.i("fahsai", "Main : banner_status_close = " + bannerCloseStatus);
        }

        SharedPreferences session_share = getApplicationContext().getSharedPreferences("SHARE_NAME", android.content.Context.MODE_PRIVATE);
        // The flag is read before it is reset to "no", so fahsai_ready_command runs once for each
        // time the flag was stored as "yes".
        String session_state_readyforcommand = session_share.getString("session_fahsai_use_texttospeech", "no");

        SharedPreferences.Editor editor = session_share.edit();
        editor.putString("session_fahsai_use_texttospeech", "no");
        editor.apply();

        if (session_state_readyforcommand.equals("yes")) {
            fahsai_ready_command(getBaseContext());
        }
    }

    /**
     * ****************************************************************************************
     * This callback method is called before the Layout goes to background.
     * ****************************************************************************************
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        sound_enable();
    }


    /**
     * ****************************************************************************************
     * This callback method is called before the visibility of
     * the application to the user becomes visible.
     * ****************************************************************************************
     */
    @Override
    public void onStart() {
        super.onStart();
        autovoice = "yes";
        activeStatus = "yes";

    }

    /**
     * ****************************************************************************************
     * This callback method is called when the Layout is no longer visible.
     * ****************************************************************************************
     */
    @Override
    public void onStop() {

        // Marked inactive before the superclass runs, so anything checking activeStatus during the
        // stop already sees "no".
        activeStatus = "no";
        sound_enable();

        super.onStop();

        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        Log.d("fahsai", "onStop");

    }


    public void scanQR(View v) {
        try {
            // Any failure while setting up or launching the scan is caught and reported with a
            // toast, so the activity keeps running.
            IntentIntegrator integrator = new IntentIntegrator(Main.this);
            integrator.setPrompt("ฟ้าใสทำการตรวจหา QR , Barcode");
            integrator.setOrientationLocked(true);
            integrator.setBeepEnabled(true);
            integrator.setCaptureActivity(activity_scanqrcode.class);

            integrator.initiateScan();
        } catch (Exception e) {
            e.printStackTrace();
            showtoast("ขออภัยค่ะ ไม่สามารถ Scan QR , Barcode ได้ค่ะ");
        }
    }

}
