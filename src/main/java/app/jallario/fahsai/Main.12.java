package app.jallario.fahsai;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Activity that drives speech recognition, switches a call to speakerphone, and saves bitmaps. Its
 * state flags are strings holding "yes" or "no" and are compared with equals, so each one read in
 * onError must hold a value before that callback runs.
 */
public class Main extends Activity implements AudioManager.OnAudioFocusChangeListener {

    TelephonyManager telephonyManager;
    StatePhoneReceiver phoneStateReceiver;
    ImageButton micButton;
    ImageButton popupButton;
    ArrayList<String> textHistory;
    String currentText;
    ImageButton addQuizButton;
    ArrayList<String> textItems;
    String imageFileName;
    String currentLove;
    boolean callStarted = false;
    boolean speakerActive = false;
    private boolean performingSpeechSetup;
    String micBusy;
    String bannerShown;
    String busy;
    String clientError;
    String lastResult;
    String keyboardOpen;
    String readyPending;
    String inputLocked;
    String micState;
    String musicPlayerState;
    String speechState;
    String statusMessage;
    String isListening;


    /**
     * Turns on the speakerphone when a call goes off-hook after callStarted was set, and restores
     * normal audio when the call goes idle.
     */
    public class StatePhoneReceiver extends PhoneStateListener {
        public StatePhoneReceiver(Context context) {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Audio mode is restored only if this listener enabled the speaker, so idle
                    // events before a call leave it alone.
                    if (speakerActive) {
                        speakerActive = false;
                        ((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                        // The listener unregisters itself, so no further call states arrive until
                        // it is registered again.
                        telephonyManager.listen(phoneStateReceiver,
                                PhoneStateListener.LISTEN_NONE);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // callStarted is consumed here, so only the first off-hook after it is set
                    // changes routing. speakerActive then tells the idle branch to undo it.
                    if (callStarted) {
                        callStarted = false;
                        speakerActive = true;
                        try {
                            // Waits 500 ms before changing routing. An interrupt only cuts the
                            // wait short.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {

                        }
                        AudioManager callAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        callAudioManager.setMode(AudioManager.MODE_IN_CALL);
                        callAudioManager.setSpeakerphoneOn(true);

                        }
                    break;
            }
        }
    }

    private class listenerspeech implements RecognitionListener {

        @Override
        public void onBeginningOfSpeech() {
            Log.i("fahsai", "onBeginningOfSpeech");
            google_speech_to_text_check("speech");
            micButton.setImageResource(R.drawable.ic_action_mic);
            popupButton.setImageResource(R.drawable.ic_action_popup_use);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            Log.i("fahsai", "onBufferReceived");
            statusMessage = "ฟ้าใสกำลังฟังอยู่...";

        }

        @Override
        public void onEndOfSpeech() {
            Log.i("fahsai", "onEndOfSpeech");
            statusMessage = "กรุณารอสักครู่...";
            isListening = "no";
            if (status_animation.equals("yes")) {
                status_animation = "no";
                disable_text_box("เมื่อพูดจบประโยค");

            }
            sound_enable();
        }


        @Override
        public void onPartialResults(Bundle partialResults) {
            Log.i("fahsai", "onPartialResults");
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Log.i("fahsai", "onEvent");
            popupButton.setImageResource(R.drawable.ic_action_popup_use);
            micButton.setImageResource(R.drawable.ic_noaction_mic);
            bannerShown = "no";
            disable_progressbar();
        }


        @Override
        public void onError(int error) {
            Log.i("fahsai", "SpeechRecognizer ERROR = " + error);
            google_speech_to_text_check("stop");
            popupButton.setImageResource(R.drawable.ic_action_popup_use);
            micButton.setImageResource(R.drawable.ic_noaction_mic);
            // A null or empty currentLove hides the button. Otherwise the button shows only if the
            // text contains the escaped marker.
            if (currentLove != null && !currentLove.equals("")) {
                if (currentLove.contains("\u0e44\u0e3a\u0e21\u0e3a\u0e48\u0e40\u0e3a\u0e02\u0e3a\u0e49\u0e32\u0e3a\u0e43\u0e3a\u0e08\u0e3a\u0e04\u0e3a\u0e33\u0e3a\u0e16\u0e3a\u0e32\u0e3a\u0e21\u0e3a")) {
                    addQuizButton.setVisibility(View.VISIBLE);
                } else {
                    addQuizButton.setVisibility(View.GONE);
                }
            } else {
                addQuizButton.setVisibility(View.GONE);
            }
            // Used as the ERROR_CLIENT message only while readyPending is "yes".
            String result_speak = "กรุณาออกเสียงให้ชัดเจนอีกครั้ง";
            // "ไม่ได้ยิน" marks errors where nothing usable was heard
            String spachrecog = "ปกติ";
            // Only timeout, no-match, busy and network-timeout errors set the marker and close
            // keyboardOpen. Other codes keep "ปกติ" and fall through to the shared handling below.
            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO:
                    statusMessage = "พบปัญหาด้านระบบเสียง";
                    showtoast("พบปัญหาด้านระบบเสียง");
                    Log.i("fahsai", "ERROR_AUDIO");
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    if (readyPending.equals("yes"))
                        statusMessage = result_speak;
                    else
                        statusMessage = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
                    clientError = "yes";
                    Log.i("fahsai", "ERROR_CLIENT");
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    statusMessage = "ฟ้าใสไม่ได้ยินเสียงใดๆเลย";
                    Log.i("fahsai", "ERROR_SPEECH_TIMEOUT");
                    keyboardOpen = "no";
                    spachrecog = "ไม่ได้ยิน";
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    // During setup, before onReadyForSpeech, a no-match changes nothing here.
                    if (!performingSpeechSetup) {
                        statusMessage = "กรุณาออกเสียงให้ชัดเจนอีกครั้ง";
                        Log.i("fahsai", "ERROR_NO_MATCH");
                        keyboardOpen = "no";
                        spachrecog = "ไม่ได้ยิน";
                    }
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    status_animation = "no";
                    Log.i("fahsai", "ERROR_RECOGNIZER_BUSY");
                    keyboardOpen = "no";
                    spachrecog = "ไม่ได้ยิน";
                    break;

                case SpeechRecognizer.ERROR_NETWORK:
                    statusMessage = "เครือข่ายมีปัญหา";
                    showtoast("เครือข่ายมีปัญหา");
                    Log.i("fahsai", "ERROR_NETWORK");
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    statusMessage = "พบปัญหาการเชื่อมต่อล่าช้า";
                    showtoast("พบปัญหาการเชื่อมต่อล่าช้า");
                    Log.i("fahsai", "ERROR_NETWORK_TIMEOUT");
                    keyboardOpen = "no";
                    spachrecog = "ไม่ได้ยิน";
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    statusMessage = "พบปัญหาการอนุมัติใช้งานอุปกรณ์";
                    showtoast("พบปัญหาการอนุมัติใช้งานอุปกรณ์");
                    Log.i("fahsai", "ERROR_INSUFFICIENT_PERMISSIONS");
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    statusMessage = "การเชื่อมต่อกับ Server มีปัญหา";
                    showtoast("การเชื่อมต่อกับ Server มีปัญหา");
                    Log.i("fahsai", "ERROR_SERVER");
                    break;
            }
            sound_enable();
            // Copied to a field because the delayed runnable reads it a second later, after later
            // callbacks may have replaced it.
            lastResult = spachrecog;
            // The same condition is checked again inside the runnable, using the values current at
            // that time.
            if ((spachrecog.equals("ไม่ได้ยิน") || readyPending.equals("yes") ||  clientError.equals("yes")) && micBusy.equals("yes") && busy.equals("no") && keyboardOpen.equals("no") && isListening.equals("no"))
                disable_send_button();
            disable_progressbar();
            disable_progressbar2();
            // Both branches post the same one-second retry. They differ only in clearing the
            // animation flag first and in their log tags.
            if (status_animation.equals("yes")) {
                status_animation = "no";
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (((lastResult.equals("ไม่ได้ยิน") || readyPending.equals("yes") || clientError.equals("yes")) && micBusy.equals("yes") && busy.equals("no") && keyboardOpen.equals("no") && isListening.equals("no"))) {
                            // Cleared before restarting, so a pending ready does not trigger
                            // another retry on the next error.
                            readyPending = "no";
                            Log.i("fahsai", "เริ่ม fahsai_ready_command 1");
                            fahsai_ready_command(getBaseContext());
                        } else
                            enable_text_box("เปิดการใช้งานปุ่ม เนื่องจากไม่มีการตั้งค่าให้รับคำสั่งต่อเนื่อง 1");

                        // This runs after either branch, so a retry and a text-box unlock can both
                        // happen.
                        if (keyboardOpen.equals("yes")) {
                            keyboardOpen = "no";
                            enable_text_box("เปิดการใช้งานปุ่ม เนื่องจากได้ยินเสียงไม่ชัด และไม่ต้องการทำงานต่อ 1");

                        }
                    }
                }, 1000L);
            } else
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (((lastResult.equals("ไม่ได้ยิน") || readyPending.equals("yes") || clientError.equals("yes")) && micBusy.equals("yes") && busy.equals("no") && keyboardOpen.equals("no") && isListening.equals("no"))) {
                            readyPending = "no";
                            Log.i("fahsai", "เริ่ม fahsai_ready_command 2");
                            fahsai_ready_command(getBaseContext());
                        } else
                            enable_text_box("เปิดการใช้งานปุ่ม เนื่องจากไม่มีการตั้งค่าให้รับคำสั่งต่อเนื่อง 2");

                        if (keyboardOpen.equals("yes")) {
                            keyboardOpen = "no";
                            enable_text_box("เปิดการใช้งานปุ่ม เนื่องจากได้ยินเสียงไม่ชัด และไม่ต้องการทำงานต่อ 2");

                        }
                    }
                }, 1000L);
            bannerShown = "no";

        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.i("fahsai", "onReadyForSpeech");
            // The running state is stopped before "start", so the indicator is reset without
            // touching the progress bar.
            google_speech_to_text_check("stopwithoutprocessbar");
            google_speech_to_text_check("start");
            clientError = "no";
            bannerShown = "yes";
            // Cleared here, so no-match errors after this point are reported.
            performingSpeechSetup = false;
            isListening = "no";
            statusMessage = "ฟ้าใสกำลังฟังอยู่...";
            micButton.setImageResource(R.drawable.ic_action_mic);
            popupButton.setImageResource(R.drawable.ic_action_popup_use);
            enable_progressbar();
            micState = "stop";
            musicPlayerState = "work";
            speechState = "stop";
            disable_send_text_click();
            inputLocked = "yes";
            // The unlock happens only if musicPlayerState is still "work" after one second; if
            // anything changed it in the meantime, input stays locked.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (musicPlayerState.equals("work")) {
                        inputLocked = "no";
                        musicPlayerState = "stop";
                        enable_text_box("--------> ครบเวลา จึงทำการปลดล็อค BBBBB");
                    }
                }
            }, 1000);
            // Paired with sound_enable in onEndOfSpeech and onError.
            sound_disable();
            // status_first_animation is cleared only on the first ready callback that arrives
            // while the animation is on.
            if (status_animation.equals("yes")) {
                if (status_first_animation.equals("yes"))
                    status_first_animation = "no";
            }
        }

        /**
         * Sound levels are ignored.
         */
        @Override
        public void onRmsChanged(float rmsdB) {
        }

        /**
         * Final results are ignored here.
         */
        @Override
        public void onResults(Bundle results) {
        }
    }

    String status_animation = "no";
    private String status_first_animation = "yes";

    /**
     * Writes the bitmap as a quality-100 JPEG named imageFileName + ".jpg" in the "Fahsai" album,
     * so "shot1" becomes shot1.jpg. It shares the file only when action is "screenshot", and
     * action must be non-null. A successful save returns early, so the toast shows only after an
     * IOException, which also covers FileNotFoundException.
     */
    public void store(Bitmap bm, final String imageFileName, String action) {
        // The field is set before writing, so it keeps the new name even when the save fails.
        this.imageFileName = imageFileName;
        final String albumName = "Fahsai";
        try {
            File file = getAlbumStorageDir(albumName);
            File path = new File(file, imageFileName + ".jpg");
            OutputStream fOut = new FileOutputStream(path);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            // The gallery is updated before sharing, so the shared file is already registered.
            updateGallery(albumName, file, path);

            if (action.equals("screenshot"))
                shareImage(path);
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        showtoast("ขออภัย พบปัญหาในการบันทึกภาพค่ะ");
    }

}
