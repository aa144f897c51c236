package app.jallario.fahsai;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen activity; the fields below carry the chat lists and the string flags that the error
 * path reads and resets.
 */
public class Main extends Activity implements  AudioManager.OnAudioFocusChangeListener{

    String appVersion;
    String adapterStatus;
    String currentLove,fahsai_ans_love;
    String pendingText;
    /**
     * Zero until a sound has been started; afterwards it holds the raw resource id of the last
     * sound passed to playsound.
     */
    int lastSoundId = 0;
    public String fahsai_command = "no";
    public String fahsai_status_voice = "yes";
    private String autovoice = "yes";
    /**
     * "no" means no prepared answer is pending. Any other value is shown as the chat text in place
     * of the error message, then reset to "no".
     */
    public String fahsai_check_internet_data = "no";
    /**
     * Only "yes", "no", "switch", "mobiledata", "hotspot" and "wifi" pick a sound. "nouse" means
     * nothing is pending, and each branch resets the value to it after use.
     */
    public String fahsai_check_internet_sound = "nouse";

    String statusMessage;

    String message_fahsai_lovex = "0";
    ArrayList<String> chatHistory;
    List<Integer> listTypes;
    ArrayList<String> avatarImages;
    ArrayList<String> dateHistory;

    ImageButton popupButton;
    ListView chatList;
    EditText messageInput;

    Context appContext;

    /**
     * Puts an error answer into the last chat row now, then after 4 s restores the input box and
     * popup button, or restarts listening. It touches views directly, so it must be called on the
     * main thread. A null error_status throws at the first equals.
     */
    final void contactserverproblem(final String error_status ,final String error_message) {
        // Create a new handler and initiate trigger
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs 4000 ms after the synchronous part below has finished, so it sees fahsai_command as
        // that part left it. When a prepared answer was pending, that value is "-".
        Runnable runnable = new Runnable() {
            public void run() {
                // Clear send text
                messageInput.setText("");

                statusMessage = "\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e23\u0e31\u0e1a\u0e04\u0e33\u0e2a\u0e31\u0e48\u0e07\u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30";
                enable_text_box("\u0e23\u0e30\u0e1a\u0e1a\u0e21\u0e35\u0e1b\u0e31\u0e0d\u0e2b\u0e32");
                int imageResource = R.drawable.ic_action_popup_use;
                popupButton.setImageResource(imageResource);


                // Same preferences file and key that the synchronous part writes to. apply()
                // updates memory at once and writes to disk later.
                SharedPreferences sharedPref = getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sharedPref.edit();
                editor1.putString("session_fahsai_ans_love", "no");
                editor1.apply();
                fahsai_ans_love = "0";//clear fahsai_ans_love
                message_fahsai_lovex = "0";//clear message_fahsai_lovex

                // These four command values take the else branch, which resets fahsai_command to
                // "no". Every other value, including "-" and "no", goes through the voice checks.
                if (!fahsai_command.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e40\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a")
                        && !fahsai_command.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a\u0e16\u0e3a\u0e31\u0e14\u0e3a\u0e44\u0e3a\u0e1b\u0e3a")
                        && !fahsai_command.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a\u0e01\u0e3a\u0e48\u0e2d\u0e3a\u0e19\u0e3a\u0e2b\u0e3a\u0e19\u0e3a\u0e49\u0e32\u0e3a")
                        && !fahsai_command.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a\u0e15\u0e3a\u0e48\u0e2d\u0e3a")) {
                    // Both inner branches return, so the lines after this block run only when
                    // fahsai_status_voice is not "yes".
                    if (fahsai_status_voice.equals("yes")) {
                        // Auto voice skips re-enabling the text box and starts listening again,
                        // showing the other popup icon.
                        if (autovoice.equals("yes")) {
                            int imageResource2 = R.drawable.ic_action_popup_nouse;
                            popupButton.setImageResource(imageResource2);
                            disable_progressbar();
                            starttalk();
                            return;
                        } else {
                            enable_text_box("\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e23\u0e31\u0e1a\u0e04\u0e33\u0e2a\u0e31\u0e48\u0e07\u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30");
                            popupButton.setImageResource(R.drawable.ic_action_popup_use);
                            disable_progressbar();
                            messageInput.requestFocus();
                            return;
                        }
                    }
                    enable_text_box("\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e23\u0e31\u0e1a\u0e04\u0e33\u0e2a\u0e31\u0e48\u0e07\u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30");
                    popupButton.setImageResource(R.drawable.ic_action_popup_use);
                    disable_progressbar();
                } else {
                    // Clear command session
                    fahsai_command = "no";//clear เพลง
                    enable_text_box("\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e23\u0e31\u0e1a\u0e04\u0e33\u0e2a\u0e31\u0e48\u0e07\u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30");
                    popupButton.setImageResource(R.drawable.ic_action_popup_use);
                    disable_progressbar();
                }
            }
        };
        // start timer
        handler.postDelayed(runnable, 4000);

        // getSharedPreferences returns the same file for the same name, so this is the store the
        // delayed runnable also uses.
        SharedPreferences sharedPref = getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        // Null when no login name was stored. String concatenation then inserts the text "null"
        // into the message.
        String placeName = sharedPref.getString("session_login_name", null);
        // Default message. It stays in place when error_status is none of "1" to "8".
        String message ="\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e14\u0e49\u0e32\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d \u0e40\u0e1a\u0e37\u0e49\u0e2d\u0e07\u0e15\u0e49\u0e19\u0e25\u0e2d\u0e07\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a Internet \u0e02\u0e2d\u0e07 " + placeName + " \u0e01\u0e48\u0e2d\u0e19\u0e19\u0e30\u0e04\u0e30 \u0e2b\u0e32\u0e01\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 Internet \u0e1b\u0e01\u0e15\u0e34 \u0e23\u0e1a\u0e01\u0e27\u0e19\u0e41\u0e08\u0e49\u0e07\u0e17\u0e32\u0e07\u0e1c\u0e39\u0e49\u0e14\u0e39\u0e41\u0e25\u0e23\u0e30\u0e1a\u0e1a\u0e17\u0e35\u0e48 <a href='https://support.example/'>support.example</a> \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e17\u0e33\u0e01\u0e32\u0e23\u0e0b\u0e48\u0e2d\u0e21\u0e41\u0e0b\u0e21\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e17\u0e35\u0e04\u0e48\u0e30";

        // The checks are independent ifs with distinct values, so at most one replaces the
        // default. Codes 1 to 4 append appVersion and error_message as reference text.
        if (error_status.equals("1"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e14\u0e49\u0e32\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d Internet \u0e02\u0e2d\u0e07 " + placeName + " \u0e2b\u0e32\u0e01\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 Internet \u0e1b\u0e01\u0e15\u0e34 \u0e23\u0e1a\u0e01\u0e27\u0e19\u0e16\u0e48\u0e32\u0e22\u0e2b\u0e19\u0e49\u0e32\u0e08\u0e2d\u0e19\u0e35\u0e49\u0e41\u0e25\u0e49\u0e27\u0e41\u0e08\u0e49\u0e07\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e17\u0e33\u0e01\u0e32\u0e23\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e17\u0e35\u0e04\u0e48\u0e30 <a href='https://support.example/'>\u0e04\u0e25\u0e34\u0e01\u0e17\u0e35\u0e48\u0e19\u0e35\u0e48\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e41\u0e08\u0e49\u0e07\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19</a><br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e2d\u0e49\u0e32\u0e07\u0e2d\u0e34\u0e07 : (v" + appVersion  + ") "+ error_message + "</small></font>";
        }
        if (error_status.equals("2"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e40\u0e01\u0e35\u0e48\u0e22\u0e27\u0e01\u0e31\u0e1a\u0e01\u0e32\u0e23\u0e08\u0e31\u0e14\u0e2a\u0e48\u0e07\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e44\u0e1b\u0e22\u0e31\u0e07 Server \u0e1f\u0e49\u0e32\u0e43\u0e2a \u0e23\u0e1a\u0e01\u0e27\u0e19\u0e16\u0e48\u0e32\u0e22\u0e2b\u0e19\u0e49\u0e32\u0e08\u0e2d\u0e19\u0e35\u0e49\u0e41\u0e25\u0e49\u0e27\u0e41\u0e08\u0e49\u0e07\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e17\u0e33\u0e01\u0e32\u0e23\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e17\u0e35\u0e04\u0e48\u0e30 <a href='https://support.example/'>\u0e04\u0e25\u0e34\u0e01\u0e17\u0e35\u0e48\u0e19\u0e35\u0e48\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e41\u0e08\u0e49\u0e07\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19</a><br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e2d\u0e49\u0e32\u0e07\u0e2d\u0e34\u0e07 : (v" + appVersion  + ") " + error_message + "</small></font>";
        }
        if (error_status.equals("3"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e02\u0e13\u0e30\u0e19\u0e35\u0e49\u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e43\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e01\u0e31\u0e1a Server \u0e1f\u0e49\u0e32\u0e43\u0e2a \u0e01\u0e23\u0e38\u0e13\u0e32\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07 \u0e2b\u0e23\u0e37\u0e2d\u0e23\u0e1a\u0e01\u0e27\u0e19\u0e16\u0e48\u0e32\u0e22\u0e2b\u0e19\u0e49\u0e32\u0e08\u0e2d\u0e19\u0e35\u0e49\u0e41\u0e25\u0e49\u0e27\u0e41\u0e08\u0e49\u0e07\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e17\u0e33\u0e01\u0e32\u0e23\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e17\u0e35\u0e04\u0e48\u0e30 <a href='https://support.example/'>\u0e04\u0e25\u0e34\u0e01\u0e17\u0e35\u0e48\u0e19\u0e35\u0e48\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e41\u0e08\u0e49\u0e07\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19</a><br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e2d\u0e49\u0e32\u0e07\u0e2d\u0e34\u0e07 : (v" + appVersion  + ") " + error_message + "</small></font>";
        }
        if (error_status.equals("4"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e43\u0e19\u0e01\u0e32\u0e23\u0e41\u0e2a\u0e14\u0e07\u0e1c\u0e25\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d Internet \u0e02\u0e2d\u0e07 " + placeName + " \u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e19\u0e30\u0e04\u0e30<br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e2d\u0e49\u0e32\u0e07\u0e2d\u0e34\u0e07 : (v" + appVersion  + ") " + error_message + "</small></font>";
        }
        if (error_status.equals("5"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e17\u0e33\u0e07\u0e32\u0e19\u0e44\u0e14\u0e49 \u0e40\u0e19\u0e37\u0e48\u0e2d\u0e07\u0e08\u0e32\u0e01\u0e16\u0e39\u0e01\u0e1b\u0e34\u0e14\u0e01\u0e31\u0e49\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e08\u0e32\u0e01\u0e40\u0e04\u0e23\u0e37\u0e2d\u0e02\u0e48\u0e32\u0e22\u0e17\u0e35\u0e48 " + placeName + " \u0e17\u0e33\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e2d\u0e22\u0e39\u0e48<br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e41\u0e19\u0e30\u0e19\u0e33 : \u0e17\u0e33\u0e01\u0e32\u0e23\u0e41\u0e08\u0e49\u0e07\u0e40\u0e08\u0e49\u0e32\u0e2b\u0e19\u0e49\u0e32\u0e17\u0e35\u0e48\u0e2b\u0e23\u0e37\u0e2d\u0e1d\u0e48\u0e32\u0e22\u0e17\u0e35\u0e48\u0e14\u0e39\u0e41\u0e25\u0e23\u0e30\u0e1a\u0e1a\u0e40\u0e04\u0e23\u0e37\u0e2d\u0e02\u0e48\u0e32\u0e22\u0e19\u0e35\u0e49 \u0e43\u0e2b\u0e49\u0e17\u0e33\u0e01\u0e32\u0e23\u0e1b\u0e23\u0e31\u0e1a\u0e1b\u0e23\u0e38\u0e07\u0e41\u0e01\u0e49\u0e44\u0e02\u0e23\u0e30\u0e1a\u0e1a\u0e40\u0e04\u0e23\u0e37\u0e2d\u0e02\u0e48\u0e32\u0e22</small></font>";
        }
        if (error_status.equals("6"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e40\u0e01\u0e35\u0e48\u0e22\u0e27\u0e01\u0e31\u0e1a\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 Internet \u0e40\u0e1a\u0e37\u0e49\u0e2d\u0e07\u0e15\u0e49\u0e19\u0e2d\u0e32\u0e08\u0e40\u0e19\u0e37\u0e48\u0e2d\u0e07\u0e21\u0e32\u0e08\u0e32\u0e01\u0e41\u0e1e\u0e47\u0e01\u0e40\u0e01\u0e08 Internet \u0e02\u0e2d\u0e07 " + placeName + " \u0e2b\u0e21\u0e14 \u0e2b\u0e23\u0e37\u0e2d \u0e08\u0e32\u0e01\u0e01\u0e32\u0e23\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19\u0e1c\u0e48\u0e32\u0e19 Hotspot \u0e43\u0e14\u0e46\u0e17\u0e35\u0e48\u0e15\u0e49\u0e2d\u0e07\u0e21\u0e35\u0e01\u0e32\u0e23 Login \u0e01\u0e48\u0e2d\u0e19 \u0e2b\u0e23\u0e37\u0e2d \u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e14\u0e49\u0e32\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e2d\u0e37\u0e48\u0e19\u0e46<br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e41\u0e19\u0e30\u0e19\u0e33 : \u0e01\u0e23\u0e38\u0e13\u0e32\u0e17\u0e33\u0e01\u0e32\u0e23\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 Internet \u0e02\u0e2d\u0e07\u0e40\u0e04\u0e23\u0e37\u0e2d\u0e02\u0e48\u0e32\u0e22\u0e19\u0e35\u0e49\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07 \u0e42\u0e14\u0e22\u0e17\u0e33\u0e01\u0e32\u0e23\u0e40\u0e1b\u0e34\u0e14 Browser \u0e02\u0e2d\u0e07\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c \u0e2b\u0e23\u0e37\u0e2d <a href='https://status.example/'>\u0e04\u0e25\u0e34\u0e01\u0e17\u0e35\u0e48\u0e19\u0e35\u0e48</a> \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e27\u0e48\u0e32 Internet \u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19\u0e44\u0e14\u0e49\u0e1b\u0e01\u0e15\u0e34\u0e2b\u0e23\u0e37\u0e2d\u0e44\u0e21\u0e48</small></font>";
        }
        if (error_status.equals("7"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e40\u0e01\u0e35\u0e48\u0e22\u0e27\u0e01\u0e31\u0e1a\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 WiFi \u0e17\u0e35\u0e48\u0e44\u0e21\u0e48\u0e40\u0e2a\u0e16\u0e35\u0e22\u0e23<br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e41\u0e19\u0e30\u0e19\u0e33 : \u0e01\u0e23\u0e38\u0e13\u0e32\u0e17\u0e33\u0e01\u0e32\u0e23\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e01\u0e23\u0e30\u0e08\u0e32\u0e22\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 WiFi</small></font>";
        }
        if (error_status.equals("8"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e40\u0e01\u0e35\u0e48\u0e22\u0e27\u0e01\u0e31\u0e1a\u0e04\u0e27\u0e32\u0e21\u0e40\u0e2a\u0e16\u0e35\u0e22\u0e23\u0e02\u0e2d\u0e07\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 Internet \u0e17\u0e35\u0e48\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e2d\u0e22\u0e39\u0e48 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e19\u0e30\u0e04\u0e30<br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e41\u0e19\u0e30\u0e19\u0e33 : \u0e2b\u0e32\u0e01\u0e2a\u0e16\u0e32\u0e19\u0e30\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e40\u0e1b\u0e47\u0e19\u0e1b\u0e01\u0e15\u0e34 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e41\u0e08\u0e49\u0e07\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e17\u0e33\u0e01\u0e32\u0e23\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07</small></font>";
        }

        // Replace the last chat entry with the error answer
        int index = listTypes.size() - 1;

        // Marks the row with type code 3 while keeping its position, so the row count does not
        // change.
        listTypes.set(index, 3);

        if (fahsai_check_internet_data.equals("no")) {
            //หากคำสั่งว่างเป็น no
            chatHistory.set(index, message);
            // Avatar used only for the plain error message.
            avatarImages.set(index, "b.gif");
            lastSoundId = R.raw.s2_sorry_1;
            playsound(R.raw.s2_sorry_1);

        } else {
            // The pending answer is used once, and the reset on the next line makes later calls
            // fall back to the error message.
            chatHistory.set(index, fahsai_check_internet_data);
            fahsai_check_internet_data = "no"; //ลบทิ้ง
            // If no value matches, no sound plays and the row keeps its previous avatar.
            if (fahsai_check_internet_sound.equals("yes")) {
                // lastSoundId is set just before each playsound so the two always refer to the
                // same sound.
                lastSoundId = R.raw.s3_fahsai_say_yes_4;
                playsound(R.raw.s3_fahsai_say_yes_4);
                fahsai_check_internet_sound = "nouse";//ลบทิ้ง
                avatarImages.set(index, "a.gif");
            }
            if (fahsai_check_internet_sound.equals("no")) {
                lastSoundId = R.raw.cancle;
                playsound(R.raw.cancle);
                fahsai_check_internet_sound = "nouse";//ลบทิ้ง
                avatarImages.set(index, "h.gif");
            }
            if (fahsai_check_internet_sound.equals("switch")) {
                lastSoundId = R.raw.fahsai_switch_network;
                playsound(R.raw.fahsai_switch_network);
                fahsai_check_internet_sound = "nouse";//ลบทิ้ง
                avatarImages.set(index, "a.gif");
            }
            if (fahsai_check_internet_sound.equals("mobiledata")) {
                lastSoundId = R.raw.fahsai_mobile_data_connect;
                playsound(R.raw.fahsai_mobile_data_connect);
                fahsai_check_internet_sound = "nouse";//ลบทิ้ง
                avatarImages.set(index, "a.gif");
            }
            if (fahsai_check_internet_sound.equals("hotspot")) {
                lastSoundId = R.raw.fahsai_hotspot_connect;
                playsound(R.raw.fahsai_hotspot_connect);
                fahsai_check_internet_sound = "nouse";//ลบทิ้ง
                avatarImages.set(index, "a.gif");
            }
            if (fahsai_check_internet_sound.equals("wifi")) {
                lastSoundId = R.raw.fahsai_wifi_connect;
                playsound(R.raw.fahsai_wifi_connect);
                fahsai_check_internet_sound = "nouse";//ลบทิ้ง
                avatarImages.set(index, "a.gif");
            }
            //เคลียร์ค่าปัจจุบัน
            SharedPreferences.Editor editor = sharedPref.edit();
            // Resets the stored answer session to its idle values in one editor, so a single
            // apply() writes them all together.
            editor.putString("session_fahsai_ans_status", "no");
            editor.putString("session_fahsai_ans_message", "-");
            editor.putString("session_fahsai_ans_tag", "-");
            // This is what the delayed runnable later compares. "-" matches none of its four
            // command values, so the runnable takes the voice path.
            fahsai_command = "-";//clear command session
            editor.putString("session_fahsai_ans_love", "no");
            editor.putString("session_fahsai_ans_avatar", "a.gif");
            editor.apply();
        }
        // An error row carries no date.
        this.dateHistory.set(index, null);
        // เคลียร์ tag
        currentLove = "0";
        // Clears the tag in both the field and the stored preference, so a restored session does
        // not bring back the old tag.
        SharedPreferences.Editor editor2 = sharedPref.edit();
        editor2.putString("session_fahsaitag", currentLove);
        editor2.apply();
        // A new adapter over the same lists makes the view redraw the replaced row.
        this.chatList.setAdapter(new CustomListViewBlack(this.appContext, android.R.layout.simple_list_item_1, this.chatHistory,this.listTypes,this.avatarImages,this.dateHistory, adapterStatus));
        // Jumps to the end of the list so the replaced last row is visible.
        this.chatList.setSelection(this.chatList.getCount());
    }


}
