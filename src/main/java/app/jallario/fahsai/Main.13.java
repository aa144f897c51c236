package app.jallario.fahsai;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageButton;
import java.util.ArrayList;

public class Main extends Activity implements AudioManager.OnAudioFocusChangeListener {

    /* Varivable for holding current speech listening state */
    String isListening;

    /* Variable for holding the message that is being sent */
    String nowmessage;

    /* Variable about UI */
    EditText messageInput;
    ImageButton micButton, popupButton;

    /* Filter applied to the input text before it is sent */
    private control_input control_input;

    String bannerShown;

    /* Status text and fast text request state */
    String statusMessage, fasttextRequested, reservedText;
    String pendingText;

    /* Variable for telling what data stored in Session Storage */
    private String session_fahsai_fasttext_r = "yes";

    /**
     * Recognition callbacks; only onResults does any work here.
     */
    private class listenerspeech implements RecognitionListener {
        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onResults(Bundle results) {
            Log.i("fahsai", "onResults");

            // Listening state is kept as the string "yes"/"no"; a result means recognition has
            // ended.
            isListening = "no";
            statusMessage = "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48...";
            micButton.setImageResource(R.drawable.ic_action_wait);
            popupButton.setImageResource(R.drawable.ic_action_popup_nouse);

            disable_progressbar();
            enable_progressbar2();
            disable_text_box("\u0e41\u0e2a\u0e14\u0e07\u0e02\u0e49\u0e2d\u0e04\u0e27\u0e32\u0e21\u0e17\u0e35\u0e48\u0e1e\u0e39\u0e14");
            String str = new String();
            String str2 = new String();
            String str1 = new String();
            ArrayList data = results
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            // matches are the return values of speech recognition engine
            for (int i = 0; i < data.size(); i++) {
                Log.d("fahsai", "result " + data.get(i));
                str += str1 + data.get(i);
            }
            // Only the first entry of the results list is used and trimmed. An empty list makes
            // get(0) throw, so at least one result is assumed.
            str2 += str1 + data.get(0);
            str2 = str2.toString().trim();

            /* Mark call for Fast Text Server and show text the user speech */
            fasttextRequested = "yes";
            messageInput.setText(str2);

            /* Get SharedPreferences */
            final SharedPreferences share = getApplicationContext()
                    .getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
            // A missing "session_fahsai_fasttext" entry reads as "yes", so auto-send stays on
            // unless "no" or another value was stored.
            session_fahsai_fasttext_r = share.getString("session_fahsai_fasttext", "yes");

            if (session_fahsai_fasttext_r.equals("yes")) {
                /* Auto-send message */
                if (messageInput.getText().toString().length() > 0) {
                    sendMessage(messageInput.getText().toString(), "you.png");
                    nowmessage = messageInput.getText().toString();
                    // sendMessage gets the raw text; only nowmessage holds the copy passed through
                    // control_input.
                    nowmessage = control_input.input_filter(nowmessage);
                    disable_text_box("\u0e19\u0e33\u0e02\u0e49\u0e2d\u0e04\u0e27\u0e32\u0e21\u0e17\u0e35\u0e48\u0e44\u0e14\u0e49\u0e08\u0e32\u0e01\u0e01\u0e32\u0e23\u0e1e\u0e39\u0e14 \u0e2a\u0e48\u0e07\u0e40\u0e02\u0e49\u0e32 Server");
                }
            } else { /* Show the text in the input box without sending it */

                enable_text_box("\u0e41\u0e2a\u0e14\u0e07\u0e02\u0e49\u0e2d\u0e04\u0e27\u0e32\u0e21\u0e43\u0e19\u0e0a\u0e48\u0e2d\u0e07\u0e1e\u0e34\u0e21\u0e1e\u0e4c \u0e40\u0e1e\u0e23\u0e32\u0e30\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e2a\u0e48\u0e07\u0e17\u0e31\u0e19\u0e17\u0e35");
                messageInput.requestFocus();
                // The caret goes to the end of the recognized text so the user can keep typing
                // after it.
                messageInput.setSelection(messageInput.getText().length());
            }

            bannerShown = "no";
        }
    }
}
