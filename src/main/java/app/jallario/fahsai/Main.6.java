package app.jallario.fahsai;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Main extends Activity implements AudioManager.OnAudioFocusChangeListener {
    CountDownTimer countDownTimer;
    ImageButton micButton;
    ImageButton popupButton;
    SmoothProgressBar progressBar;
    private control_input control_input;
    EditText messageInput;
    SmoothProgressBar progressBar2;
    private ProgressDialog dialogwait;
    RelativeLayout leftLayout;
    RelativeLayout progressBarLayout2;
    String pendingText;
    protected SpeechRecognizer speechRecognizer;
    ListView chatList;
    ArrayList<String> chatHistory;
    ArrayList<String> avatarImages;
    ArrayList<String> dateHistory;
    String imageFileName;
    List<Integer> listTypes;
    Context appContext;
    String currentAvatar;
    private String googlesearchstatus = "yes";
    int lastSoundId = 0;
    /**
     * "no" marks that no coordinate is known. Both values are reset to it whenever a location
     * search fails.
     */
    private String latitude_text = "no";
    private String longitude_text = "no";
    String bannerShown;
    String replyStatus;
    String adapterStatus;
    String readyPending;
    String inputLocked;
    String statusMessage;
    String firstLaunchFlag;
    String firstSpeechFlag;
    String gpsPending;
    private String status_found_gps;
    private int search_location_round;


    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", new Locale("th", "TH")).format(new Date());
        // Kept in a field so the name prefix is available after this call.
        imageFileName = "Fahsai_Camera_" + timeStamp;
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // createTempFile inserts a generated number between prefix and suffix, so two photos in
        // the same second still get distinct names. If getExternalFilesDir returns null, the file
        // goes to the default temp directory.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */);
        image.getAbsolutePath();
        return image;
        }



    // START : Disable/Enable progressbar, Send button
    private void disable_progressbar() {
        if (firstLaunchFlag.equals("yes") || firstLaunchFlag.equals("first")) {
            progressBar.progressiveStop();
            firstLaunchFlag = "no";
        }
    }
    private void disable_progressbar2() {
        if (firstSpeechFlag.equals("yes") || firstSpeechFlag.equals("first") ) {
            progressBar2.progressiveStop();
            firstSpeechFlag = "no";
        }
    }


    private void disable_send_button() {
        micButton.setClickable(false);
        micButton.setEnabled(false);
        popupButton.setClickable(false);
        popupButton.setEnabled(false);
        micButton.setImageResource(R.drawable.ic_action_wait);
        popupButton.setImageResource(R.drawable.ic_action_popup_nouse);
        // Order matters: the first bar is stopped before the second one is started, so both are
        // never started by this call.
        disable_progressbar();
        enable_progressbar2();
    }

    private void disable_send_button_click() {
        micButton.setClickable(false);
        micButton.setEnabled(false);
        popupButton.setClickable(false);
        popupButton.setEnabled(false);
    }

    private void disable_send_text_click() {
        messageInput.setClickable(false);
        messageInput.setFocusable(false);
        messageInput.setFocusableInTouchMode(false);
        micButton.setClickable(false);
        micButton.setEnabled(false);
        popupButton.setClickable(false);
        popupButton.setEnabled(false);
    }

    final void disable_text_box(String status_from) {
        micButton.setClickable(false);
        micButton.setEnabled(false);
        popupButton.setClickable(false);
        popupButton.setEnabled(false);
        messageInput.setClickable(false);
        messageInput.setEnabled(false);
        messageInput.setFocusable(false);
        messageInput.setFocusableInTouchMode(false);
    }

    /**
     * firstLaunchFlag works as a guard: start only from "no", stop only from "yes" or "first".
     * Repeated calls therefore never restart or re-stop the bar. The field must be non-null before
     * either call.
     */
    private void enable_progressbar() {
        if (firstLaunchFlag.equals("no")) {
            leftLayout.setVisibility(View.VISIBLE);
            progressBar.progressiveStart();
            firstLaunchFlag = "yes";
        }
    }
    /**
     * Same guard as enable_progressbar, using firstSpeechFlag for the second bar.
     */
    private void enable_progressbar2() {
        if (firstSpeechFlag.equals("no")) {
            progressBarLayout2.setVisibility(View.VISIBLE);
            progressBar2.progressiveStart();
            firstSpeechFlag = "yes";
        }
    }
    private void enable_send_button() {
        // When inputLocked is "yes", nothing is re-enabled. inputLocked must be non-null.
        if (!inputLocked.equals("yes")) {
            micButton.setClickable(true);
            micButton.setEnabled(true);
            popupButton.setClickable(true);
            popupButton.setEnabled(true);
            if (googlesearchstatus.equals("yes")) {
                micButton.setImageResource(R.drawable.ic_noaction_mic);
                popupButton.setImageResource(R.drawable.ic_action_popup_use);
            } else {
                micButton.setImageResource(R.drawable.ic_action_typing_no);
                popupButton.setImageResource(R.drawable.ic_action_popup_use);
                // The ready message is set only when a recognizer exists. With googlesearchstatus
                // "yes", statusMessage is left as it was.
                if (speechRecognizer != null) {
                    statusMessage = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
                }
            }
            disable_progressbar2();
        }
    }

    private void enable_send_button_click() {
        if (!inputLocked.equals("yes")) {
            String get_status = statusMessage;
            String text = messageInput.getText().toString();
            String filter_text = control_input.input_filter(text);
            // Buttons are re-enabled unless both the filtered input and the status message equal
            // the wait text. One of them differing is enough.
            if (!filter_text.equals("กรุณารอสักครู่...") || !get_status.equals("กรุณารอสักครู่...")) {
                micButton.setClickable(true);
                micButton.setEnabled(true);
                popupButton.setClickable(true);
                popupButton.setEnabled(true);
            }
        }
    }

    private void enable_text_box(String status_from) {
        if (!inputLocked.equals("yes")) {
            String get_status = statusMessage;
            String text = messageInput.getText().toString();
            String filter_text = control_input.input_filter(text);
            if (!filter_text.equals("กรุณารอสักครู่...") || !get_status.equals("กรุณารอสักครู่...")) {
                micButton.setClickable(true);
                micButton.setEnabled(true);
                popupButton.setClickable(true);
                popupButton.setEnabled(true);
                messageInput.setClickable(true);
                messageInput.setEnabled(true);
                messageInput.setFocusable(true);
                messageInput.setFocusableInTouchMode(true);
                // Icons and the second bar change only while gpsPending is "yes". Otherwise the
                // controls are enabled but keep their current icons, and the second bar keeps
                // running.
                if (gpsPending.equals("yes")) {
                    if (googlesearchstatus.equals("yes")) {
                        if (messageInput.getText().toString().length() > 0) {
                            micButton.setImageResource(R.drawable.ic_action_typing);
                            popupButton.setImageResource(R.drawable.ic_action_popup_use);
                        } else {
                            micButton.setImageResource(R.drawable.ic_noaction_mic);
                            popupButton.setImageResource(R.drawable.ic_action_popup_use);
                        }
                    } else {
                        if (messageInput.getText().toString().length() > 0) {
                            micButton.setImageResource(R.drawable.ic_action_typing);
                            popupButton.setImageResource(R.drawable.ic_action_popup_use);
                        } else {
                            micButton.setImageResource(R.drawable.ic_action_typing_no);
                            popupButton.setImageResource(R.drawable.ic_action_popup_use);
                        }
                        if (speechRecognizer != null) {
                            statusMessage = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
                        }
                    }
                    disable_progressbar2();
                }
            }
        }
    }


    // END : Disable/Enable progressbar, Send button

    private void fahsai_permission_check() {
        final List<String> permissionsList = new ArrayList<String>();
        List<String> permissionsNeeded = new ArrayList<String>();

        // A label is collected whenever addPermission returns false, and those labels make up the
        // rationale text.
        if(!addPermission(permissionsList, Manifest.permission.READ_CALENDAR))
            permissionsNeeded.add("ปฏิทิน");
        if(!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("กล้อง");
        if(!addPermission(permissionsList, Manifest.permission.READ_CONTACTS))
            permissionsNeeded.add("สมุดโทรศัพท์");
        if(!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("ค้นหาพิกัด");
        if(!addPermission(permissionsList, Manifest.permission.RECORD_AUDIO))
            permissionsNeeded.add("ไมโครโฟน");
        if(!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
            permissionsNeeded.add("โทรศัพท์");
        if(!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add("พื้นที่เก็บข้อมูล");

        if(permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {

                // Need Rationale
                String message = "ฟ้าใสขออนุญาติเข้าถึง " + permissionsNeeded.get(0);
                // Labels are joined with ", " after the first. Two labels A and B give the prefix
                // followed by "A, B".
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // requestPermissions exists only from API 23. Below that, nothing
                                // is requested. The grant result comes back tagged with request
                                // code 124.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                            124);
                                }
                            }
                        });
                return;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        124);
                return;
            }
        }
    }


    private void fahsai_service_start(int time){
        //Run external service notification
        Intent service_notification = new Intent(Main.this, StartServiceWorker.class);
        // The delay is passed as a string, so 60 is sent as "60".
        service_notification.putExtra("nexttime", String.valueOf(time));
        service_notification.putExtra("nexttime_from","Main");
        // From API 26, a background start of a plain service is refused, so a foreground start is
        // used. That service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(service_notification);
        }else {
            startService(service_notification);
        }
    }

    final void fahsai_typing(final Context context,
                             ListView chatView,
                             ArrayList<String> chatArrayList,
                             List<Integer> listArrayType,
                             String userAvatar,
                             ArrayList<String> avatarImageList,
                             ArrayList<String> dateTimeList){
        appContext = context;
        chatList = chatView;
        chatHistory = chatArrayList;
        listTypes = listArrayType;
        currentAvatar = userAvatar;
        avatarImages = avatarImageList;
        dateHistory = dateTimeList;
        Log.i("fahsai", "ฟ้าใสกำลังประมวลผล...");
        // Adds one placeholder row to all four parallel lists, so index i refers to the same row
        // in each. This row's date is null.
        listTypes.add(3);
        chatHistory.add("ฟ้าใสกำลังประมวลผล...");
        avatarImages.add("q.gif");
        dateHistory.add(null);
        // A new adapter is built on each call. setSelection with the count scrolls to the
        // placeholder row just added.
        CustomListViewBlack adapter = new CustomListViewBlack(appContext, android.R.layout.simple_list_item_1, chatHistory, listTypes, avatarImages, dateHistory, adapterStatus);
        chatList.setAdapter(adapter); // Custom Adapter
        chatList.setSelection(chatList.getCount());
    }

    private void findlocation() {
        // Each search starts its round count from zero.
        search_location_round = 0;
        dialogwait = new ProgressDialog(Main.this);
        dialogwait.show();
        // The layout must be set after show(), because a ProgressDialog builds its own view during
        // show() and would replace an earlier content view. The dialog cannot be cancelled, so
        // only the timeout or a location result path closes it.
        dialogwait.setContentView(R.layout.dialog_loading);
        dialogwait.setCancelable(false);

        // The search needs both location services and a network. Otherwise the coordinates fall
        // back to "no" at once and the dialog is closed.
        if(SmartLocation.with(Main.this).location().state().locationServicesEnabled() && SmartLocation.with(this).location().state().isNetworkAvailable()) {
            // The no-argument Handler posts to this thread's looper. After 20000 ms this gives up
            // only if status_found_gps is still "no", and it resets both coordinates to the "no"
            // sentinel. status_found_gps must be non-null by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status_found_gps.equals("no")) {
                        Log.i("fahsai", "service_notification : ไม่พบค่่า Location โดยที่รอเกิน 20 วินาทีแล้ว");
                        stopLocationUpdates();
                        latitude_text ="no";
                        longitude_text ="no";
                        if(dialogwait.isShowing()){
                            dialogwait.dismiss();
                        }
                        showtoast("ขออภัยค่ะ ไม่สามารถตรวจพบพิกัดนี้ได้ค่ะ เนื่องด้วยปัญหาบางประการค่ะ");
                    }
                }
            }, 20000);
            Log.i("fahsai", "service_notification : เข้าสู่กระบวนการค้นหาพิกัด");
            LocationParams params = new LocationParams.Builder().setAccuracy(LocationAccuracy.HIGH).build();
            SmartLocation.with(Main.this)
                    .location(new LocationGooglePlayServicesWithFallbackProvider(Main.this))
                    .config(params)
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            onLocationChanged(location);
                        }
                    });
        } else {
            Log.i("fahsai", "service_notification : ผู้ใช้ปิดการใช้งาน GPS หรือ มีการตั้งค่า GPS จาก Sensors เท่านั้น");
            latitude_text = "no";
            longitude_text = "no";
            if(dialogwait.isShowing()){
                dialogwait.dismiss();
            }
            if(dialogwait.isShowing()){
                dialogwait.dismiss();
            }
            showtoast("ขออภัยค่ะ ไม่สามารถตรวจพบพิกัดนี้ได้ค่ะ เนื่องจากมีการปิดการเข้าถึง GPS ไว้ค่ะ");
            stopLocationUpdates();
        }
    }

    public static String getDate(long milliSeconds){
        // Day comes before month, with time in the device's zone. For example, 5 March at 14:07
        // gives "05/03/" plus the year, then " เวลา 14:07".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy เวลา HH:mm",new Locale("th", "TH"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String getDatetomorrow(long milliSeconds){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy",new Locale("th", "TH"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // Calendar.add rolls across month and year ends. For example, 31 January plus one day
        // formats as 01/02.
        calendar.add(Calendar.DATE,1);
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String getDateyesterday(long milliSeconds){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy",new Locale("th", "TH"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        calendar.add(Calendar.DATE,-1);
        return simpleDateFormat.format(calendar.getTime());
    }

    private void google_speech_to_text_check(String status) {
        if (status.equals("start")) {
            readyPending = "no";
            // Arms a 4000 ms watchdog with ticks ignored. If "speech", "stop" or
            // "stopwithoutprocessbar" does not cancel it within 4 seconds,
            // google_speech_to_text_fix runs.
            countDownTimer = new CountDownTimer(1000 * 4, 1000) {
                @Override
                public void onTick(long millisecondsUntilFinished) {
                }

                @Override
                public void onFinish() {
                    google_speech_to_text_fix();
                }
            };
            countDownTimer.start();
        } else if (status.equals("speech")) {
            readyPending = "no";
            Log.i("fahsai", "Google Speech to Text ทำงานเป็นปกติ");
            if (countDownTimer == null) {

            } else {
                countDownTimer.cancel();
            }
        } else if (status.equals("stop")) {
            readyPending = "no";
            disable_progressbar();
            if (countDownTimer == null) {

            } else {
                countDownTimer.cancel();
            }
        }else if (status.equals("stopwithoutprocessbar")) {
            readyPending = "no";
            if (countDownTimer == null) {

            } else {
                countDownTimer.cancel();
            }
        } else {
            disable_progressbar();
            if (countDownTimer == null) {

            } else {
                countDownTimer.cancel();
            }
        }
    }

    private void google_speech_to_text_fix() {
        Log.i("fahsai", "google_speech_to_text_fix");
        if (googlesearchstatus.equals("yes")) {
            if (speechRecognizer != null) {
                // Recognition is cancelled first. It is restarted through stopListening only when
                // the banner flag is "yes" and Check_Online_Status reports true, with readyPending
                // set to "yes" beforehand.
                speechRecognizer.cancel();
                if (bannerShown.equals("yes")) {
                    Boolean status = Check_Online_Status();
                    if (status) {
                        readyPending = "yes";
                        speechRecognizer.stopListening();
                    } else {
                        // lastSoundId records the clip before it plays.
                        lastSoundId = R.raw.s2_sorry_1;
                        playsound(R.raw.s2_sorry_1);
                        showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
                    }
                }
            }
        }
    }
}
