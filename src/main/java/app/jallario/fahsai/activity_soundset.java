/*
 * Settings screen that shows and flips the app's voice-related switches. Each switch is kept as a
 * "yes" or "no" string in the SharedPreferences file "SHARE_NAME". onCreate first requires an
 * active network and otherwise leaves for the home screen. It then sets up analytics, reads each
 * key once to draw its button's icon and text, and attaches click listeners. Each listener
 * re-reads its key, flips it, redraws and saves with apply(). Three switches are linked: the
 * after-answer listening button is enabled only while both the UI and fast-text switches are
 * "yes", and the continuous listening button only while after-answer listening is also on.
 * onResume stops the listening service and cancels its notification whenever the wait-for-command
 * key is "yes".
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Keeps no toggle values in fields: every listener reopens the preferences and reads the current
 * value at click time, so the buttons redraw from the last saved state and not from the strings
 * read once in onCreate.
 */
public class activity_soundset extends Activity {
    /**
     * Static, so each onCreate that gets past the network check replaces the analytics instance
     * and tracker held by the class.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    /**
     * Result of requesting the custom title feature; the title bar layout and its exit button are
     * set up only when this is true, otherwise exitButton stays null.
     */
    boolean customTitleEnabled;
    ImageButton exitButton;

    /**
     * Posts the toast to the UI thread so it can be called from any thread; a null message shows
     * nothing.
     */
    private void showtoast(final String str) {
        if (str != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity_soundset.this, str, 1).show();
                }
            });
        }
    }

    /**
     * Shows the message, starts the home screen and finishes this activity, all inside one
     * UI-thread runnable; onCreate uses it when there is no network. A null message does nothing
     * at all, so the activity would stay open.
     */
    private void showtoastandexit(final String str) {
        if (str != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity_soundset.this, str, 1).show();
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addFlags(67108864);
                    intent.addCategory("android.intent.category.HOME");
                    activity_soundset.this.startActivity(intent);
                    activity_soundset.this.finish();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 7 = Window.FEATURE_CUSTOM_TITLE
        this.customTitleEnabled = requestWindowFeature(7);
        // The custom title request just above must come before setContentView, because Android
        // rejects window feature requests once content has been added.
        setContentView(R.layout.activity_soundset);
        // setStatusBarColor exists only from API 21, so older devices skip this block and keep
        // their default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            w.addFlags(Integer.MIN_VALUE);
            w.clearFlags(67108864);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
        }
        // Show over the lock screen, dismiss the keyguard, turn the screen on and keep it on
        getWindow().setFlags(6815872, 6815872);
        // getActiveNetworkInfo returns null when no network is active; the check below treats that
        // the same as a network that exists but is not connected.
        NetworkInfo NetInfo = ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo();
        // Any exception during setup is printed and the rest of onCreate is skipped, so buttons
        // set up after the failing step get no listener.
        try {
            if (NetInfo == null || !NetInfo.isConnected()) {
                showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
                // Returning skips all UI setup; the toast, the home intent and finish() run later
                // on the UI thread.
                return;
            }
            // Analytics is created only after the network check passes, with exception reporting,
            // advertising id collection and automatic activity tracking turned on.
            analytics = GoogleAnalytics.getInstance(this);
            Tracker newTracker = analytics.newTracker("UA-XXXXXXXX-X");
            tracker = newTracker;
            newTracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
            // The title layout can be installed only if the feature was granted; its exit button
            // then acts like the back key.
            if (this.customTitleEnabled) {
                getWindow().setFeatureInt(7, R.layout.custom_titlebar_logout);
                ImageButton imageButton = (ImageButton) findViewById(R.id.btnExit);
                this.exitButton = imageButton;
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity_soundset.this.onBackPressed();
                    }
                });
            }
            ((TextView) findViewById(R.id.title_main)).setText("ตั้งค่าเสียง");
            // Every listener below reopens this same "SHARE_NAME" file by name, so all the
            // switches read and write one shared store.
            final SharedPreferences sharedpreferences1 = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
            final Button btnSoundset = (Button) findViewById(R.id.btnSoundset);
            // A missing key reads as "yes", so sound is shown as on until the user turns it off.
            String str = sharedpreferences1.getString("session_fahsai_soundset", "yes");
            if (str.equals("yes")) {
                btnSoundset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_volume_on, 0, 0, 0);
                btnSoundset.setText("  เปิดเสียง");
            } else {
                btnSoundset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_volume_muted, 0, 0, 0);
                btnSoundset.setText("  ปิดเสียง");
            }
            // Reads the stored value at click time instead of using str, so repeated taps
            // alternate "yes" to "no" and back, and the icon and text always match what is saved.
            btnSoundset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor;
                    SharedPreferences sharedpreferences2 = activity_soundset.this.getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                    String str2 = sharedpreferences2.getString("session_fahsai_soundset", "yes");
                    if (str2.equals("yes")) {
                        btnSoundset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_volume_muted, 0, 0, 0);
                        btnSoundset.setText("  ปิดเสียง");
                        editor = sharedpreferences2.edit();
                        editor.putString("session_fahsai_soundset", "no");
                    } else {
                        btnSoundset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_volume_on, 0, 0, 0);
                        btnSoundset.setText("  เปิดเสียง");
                        editor = sharedpreferences2.edit();
                        editor.putString("session_fahsai_soundset", "yes");
                    }
                    // apply() writes in the background; the button already shows the new state
                    // before the write completes.
                    editor.apply();
                }
            });
            // button is the after-answer listening switch (key session_fahsai_micsetcon) and
            // button2 the continuous listening switch (key session_fahsai_readyforcommandagain);
            // the UI and fast-text listeners also change both of them.
            final Button btnFahsaiUIset = (Button) findViewById(R.id.btnFahsaiUIset);
            final Button button = (Button) findViewById(R.id.btnMicsetCon);
            final Button button2 = (Button) findViewById(R.id.btnReadyForCommandAgain);
            String str2 = sharedpreferences1.getString("session_fahsai_ui_status", "yes");
            if (str2.equals("yes")) {
                btnFahsaiUIset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                btnFahsaiUIset.setText("  ใช้ UI รับคำสั่งเสียงของฟ้าใส");
            } else {
                btnFahsaiUIset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                btnFahsaiUIset.setText("  ไม่ใช้ UI รับคำสั่งเสียงของฟ้าใส");
            }
            // Turning the UI off writes "no" to ui_status, micsetcon and readyforcommandagain and
            // disables both dependent buttons. Turning it on restores them only if fast text is
            // "yes". Example: ui "no", fasttext "yes", a tap saves ui "yes", micsetcon "yes",
            // readyforcommandagain "no", with button enabled showing on and button2 enabled
            // showing off.
            btnFahsaiUIset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor;
                    SharedPreferences sharedpreferences2 = activity_soundset.this.getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                    String str3 = sharedpreferences2.getString("session_fahsai_ui_status", "yes");
                    String str4 = sharedpreferences2.getString("session_fahsai_fasttext", "yes");
                    sharedpreferences2.getString("session_fahsai_readyforcommandagain", "no");
                    if (str3.equals("yes")) {
                        btnFahsaiUIset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                        btnFahsaiUIset.setText("  ไม่ใช้ UI รับคำสั่งเสียงของฟ้าใส");
                        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                        button.setText("  ปิดรับคำสั่งเสียงทันทีหลังจากตอบ");
                        button.setEnabled(false);
                        button2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                        button2.setText("  ปิดรับคำสั่งเสียงต่อเนื่อง");
                        button2.setEnabled(false);
                        editor = sharedpreferences2.edit();
                        editor.putString("session_fahsai_ui_status", "no");
                        editor.putString("session_fahsai_micsetcon", "no");
                        editor.putString("session_fahsai_readyforcommandagain", "no");
                    } else {
                        btnFahsaiUIset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                        btnFahsaiUIset.setText("  ใช้ UI รับคำสั่งเสียงของฟ้าใส");
                        // With fast text off, only ui_status is saved and both dependent buttons
                        // are left as they are. They are already disabled, either from the startup
                        // check or from the tap that turned a parent off.
                        if (!str4.equals("yes")) {
                            editor = sharedpreferences2.edit();
                            editor.putString("session_fahsai_ui_status", "yes");
                        } else {
                            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_yes, 0, 0, 0);
                            button.setText("  เปิดรับคำสั่งเสียงทันทีหลังจากตอบ");
                            button.setEnabled(true);
                            button2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                            button2.setText("  ปิดรับคำสั่งเสียงต่อเนื่อง");
                            button2.setEnabled(true);
                            editor = sharedpreferences2.edit();
                            editor.putString("session_fahsai_ui_status", "yes");
                            editor.putString("session_fahsai_micsetcon", "yes");
                            editor.putString("session_fahsai_readyforcommandagain", "no");
                        }
                    }
                    editor.apply();
                    // The toast says the change takes effect the next time the app is entered, so
                    // this screen only stores the setting.
                    activity_soundset.this.showtoast("ระบบจะแสดงผล เมื่อเข้าสู่ฟ้าใสในครั้งต่อไป");
                }
            });
            // These defaults match the ones the listeners use: micsetcon and fasttext read as
            // "yes" when missing, readyforcommandagain as "no".
            String str3 = sharedpreferences1.getString("session_fahsai_micsetcon", "yes");
            String str4 = sharedpreferences1.getString("session_fahsai_fasttext", "yes");
            String str5 = sharedpreferences1.getString("session_fahsai_readyforcommandagain", "no");
            // button is enabled only when both fast text and the UI are "yes", and button2 only
            // when micsetcon is "yes" as well. Example: fasttext "yes", ui "yes", micsetcon "no"
            // gives button enabled showing off, and button2 disabled showing off.
            if (str4.equals("yes") && str2.equals("yes")) {
                if (str3.equals("yes")) {
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_yes, 0, 0, 0);
                    button.setText("  เปิดรับคำสั่งเสียงทันทีหลังจากตอบ");
                    // Only button2's enabled state is set in this branch; its icon and text come
                    // from the readyforcommandagain check further down.
                    button2.setEnabled(true);
                } else {
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                    button.setText("  ปิดรับคำสั่งเสียงทันทีหลังจากตอบ");
                    button2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                    button2.setText("  ปิดรับคำสั่งเสียงต่อเนื่อง");
                    button2.setEnabled(false);
                }
                // Placed after both branches because button stays usable whatever micsetcon holds,
                // as long as its two parent switches are on.
                button.setEnabled(true);
            } else {
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                button.setText("  ปิดรับคำสั่งเสียงทันทีหลังจากตอบ");
                button.setEnabled(false);
                button2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                button2.setText("  ปิดรับคำสั่งเสียงต่อเนื่อง");
                button2.setEnabled(false);
            }
            // Flipping micsetcon resets readyforcommandagain to "no" in both directions, so
            // continuous listening starts off after every change here. button2 is disabled when
            // micsetcon goes off and enabled when it comes back on.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor;
                    SharedPreferences sharedpreferences2 = activity_soundset.this.getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                    String str6 = sharedpreferences2.getString("session_fahsai_micsetcon", "yes");
                    if (str6.equals("yes")) {
                        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                        button.setText("  ปิดรับคำสั่งเสียงทันทีหลังจากตอบ");
                        button2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                        button2.setText("  ปิดรับคำสั่งเสียงต่อเนื่อง");
                        button2.setEnabled(false);
                        editor = sharedpreferences2.edit();
                        editor.putString("session_fahsai_micsetcon", "no");
                    } else {
                        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_yes, 0, 0, 0);
                        button.setText("  เปิดรับคำสั่งเสียงทันทีหลังจากตอบ");
                        button2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                        button2.setText("  ปิดรับคำสั่งเสียงต่อเนื่อง");
                        button2.setEnabled(true);
                        editor = sharedpreferences2.edit();
                        editor.putString("session_fahsai_micsetcon", "yes");
                    }
                    editor.putString("session_fahsai_readyforcommandagain", "no");
                    editor.apply();
                    activity_soundset.this.showtoast("ระบบจะแสดงผล เมื่อเข้าสู่ฟ้าใสในครั้งต่อไป");
                }
            });
            final Button btnMicset = (Button) findViewById(R.id.btnMicset);
            // session_fahsai_micset has no links to the other switches, and a missing key reads as
            // "yes".
            String str6 = sharedpreferences1.getString("session_fahsai_micset", "yes");
            if (str6.equals("yes")) {
                btnMicset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_yes, 0, 0, 0);
                btnMicset.setText("  เปิดรับคำสั่งเสียงทันทีเมื่อเปิดแอป");
            } else {
                btnMicset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                btnMicset.setText("  ปิดรับคำสั่งเสียงทันทีเมื่อเปิดแอป");
            }
            btnMicset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor;
                    SharedPreferences sharedpreferences2 = activity_soundset.this.getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                    String str7 = sharedpreferences2.getString("session_fahsai_micset", "yes");
                    if (str7.equals("yes")) {
                        btnMicset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                        btnMicset.setText("  ปิดรับคำสั่งเสียงทันทีเมื่อเปิดแอป");
                        editor = sharedpreferences2.edit();
                        editor.putString("session_fahsai_micset", "no");
                    } else {
                        btnMicset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_yes, 0, 0, 0);
                        btnMicset.setText("  เปิดรับคำสั่งเสียงทันทีเมื่อเปิดแอป");
                        editor = sharedpreferences2.edit();
                        editor.putString("session_fahsai_micset", "yes");
                    }
                    editor.apply();
                    activity_soundset.this.showtoast("ระบบจะแสดงผล เมื่อเข้าสู่ฟ้าใสในครั้งต่อไป");
                }
            });
            // Runs after the block that may have disabled button2, so its icon and text follow the
            // stored value while the enabled state set earlier is kept. In the disabled branch, a
            // stored "yes" can therefore show the on icon on a disabled button.
            if (str5.equals("yes")) {
                button2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_yes, 0, 0, 0);
                button2.setText("  เปิดรับคำสั่งเสียงต่อเนื่อง");
            } else {
                button2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                button2.setText("  ปิดรับคำสั่งเสียงต่อเนื่อง");
            }
            // Flips only readyforcommandagain and checks no parent, relying on the button being
            // disabled whenever micsetcon, the UI or fast text is off.
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor;
                    SharedPreferences sharedpreferences2 = activity_soundset.this.getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                    String readyAgain = sharedpreferences2.getString("session_fahsai_readyforcommandagain", "no");
                    if (readyAgain.equals("yes")) {
                        button2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                        button2.setText("  ปิดรับคำสั่งเสียงต่อเนื่อง");
                        editor = sharedpreferences2.edit();
                        editor.putString("session_fahsai_readyforcommandagain", "no");
                    } else {
                        button2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_yes, 0, 0, 0);
                        button2.setText("  เปิดรับคำสั่งเสียงต่อเนื่อง");
                        editor = sharedpreferences2.edit();
                        editor.putString("session_fahsai_readyforcommandagain", "yes");
                    }
                    editor.apply();
                    activity_soundset.this.showtoast("ระบบจะแสดงผล เมื่อเข้าสู่ฟ้าใสในครั้งต่อไป");
                }
            });
            final Button btnReadyForCommand = (Button) findViewById(R.id.btnReadyForCommand);
            // Defaults to "no", so wait-for-command mode stays off until the user confirms it in
            // the dialog.
            String str7 = sharedpreferences1.getString("session_fahsai_readyforcommand", "no");
            if (str7.equals("yes")) {
                btnReadyForCommand.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_yes, 0, 0, 0);
                btnReadyForCommand.setText("  เปิดระบบรอรับคำสั่ง");
            } else {
                btnReadyForCommand.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                btnReadyForCommand.setText("  ปิดระบบรอรับคำสั่ง");
            }
            // Turning the mode off saves "no" at once and returns. Turning it on only opens a
            // dialog, and the key becomes "yes" just when the positive button is pressed;
            // cancelling leaves the key and the button unchanged.
            btnReadyForCommand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor;
                    // Declared final so the dialog's positive-button callback can write through
                    // the same preferences object.
                    final SharedPreferences sharedpreferences2 = activity_soundset.this.getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                    String str8 = sharedpreferences2.getString("session_fahsai_readyforcommand", "no");
                    if (str8.equals("yes")) {
                        btnReadyForCommand.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                        btnReadyForCommand.setText("  ปิดระบบรอรับคำสั่ง");
                        editor = sharedpreferences2.edit();
                        editor.putString("session_fahsai_readyforcommand", "no");
                        editor.apply();
                        activity_soundset.this.showtoast("ฟ้าใสหยุดรอรับคำสั่ง");
                        return;
                    }
                    // The dialog warns of higher battery use and that recording apps can't run
                    // while the mode is active. It is themed by wrapping this activity in a Holo
                    // Light context.
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity_soundset.this, android.R.style.Theme_Holo_Light));
                    builder.setTitle("เปิดระบบรอรับคำสั่ง");
                    builder.setMessage("ระบบนี้จะส่งผลให้ฟ้าใสใช้พลังงานมากกว่าปกติ และจะไม่สามารถใช้งาน App บันทึกเสียงใดๆได้ในขณะที่ระบบนี้กำลังทำงานอยู่ (ยังอยู่ในระหว่างการทดสอบระบบ จะสามารถใช้งานคำสั่งนี้ได้เฉพาะผู้ใช้งานบางส่วนเท่านั้น)");
                    builder.setNegativeButton("ยกเลิก", null);
                    builder.setPositiveButton("เปิดการใช้งาน", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            btnReadyForCommand.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_yes, 0, 0, 0);
                            btnReadyForCommand.setText("  เปิดระบบรอรับคำสั่ง");
                            SharedPreferences.Editor editor2 = sharedpreferences2.edit();
                            editor2.putString("session_fahsai_readyforcommand", "yes");
                            editor2.apply();
                            activity_soundset.this.showtoast("ฟ้าใสรอรับคำสั่ง");
                        }
                    });
                    builder.show();
                }
            });
            // str4 is the fast-text value read once during setup, reused here for the initial icon
            // and text.
            final Button btnfasttext = (Button) findViewById(R.id.btnfasttext);
            if (str4.equals("yes")) {
                btnfasttext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_fasttext_yes, 0, 0, 0);
                btnfasttext.setText("  ส่งข้อความทันทีหลังจากรับคำสั่งเสียง");
            } else {
                btnfasttext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_fasttext_no, 0, 0, 0);
                btnfasttext.setText("  ยังไม่ส่งข้อความหลังจากรับคำสั่งเสียง");
            }
            // Mirrors the UI switch. Turning fast text off writes "no" to fasttext, micsetcon and
            // readyforcommandagain and disables both dependent buttons. Turning it on restores
            // them, with micsetcon "yes" and readyforcommandagain "no", only when ui_status is
            // "yes"; otherwise it saves fasttext alone.
            btnfasttext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor;
                    SharedPreferences sharedpreferences2 = activity_soundset.this.getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                    String str8 = sharedpreferences2.getString("session_fahsai_fasttext", "yes");
                    String str9 = sharedpreferences2.getString("session_fahsai_ui_status", "yes");
                    sharedpreferences2.getString("session_fahsai_readyforcommandagain", "no");
                    if (str8.equals("yes")) {
                        btnfasttext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_fasttext_no, 0, 0, 0);
                        btnfasttext.setText("  ยังไม่ส่งข้อความหลังจากรับคำสั่งเสียง");
                        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                        button.setText("  ปิดรับคำสั่งเสียงทันทีหลังจากตอบ");
                        button.setEnabled(false);
                        button2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                        button2.setText("  ปิดรับคำสั่งเสียงต่อเนื่อง");
                        button2.setEnabled(false);
                        editor = sharedpreferences2.edit();
                        editor.putString("session_fahsai_fasttext", "no");
                        editor.putString("session_fahsai_micsetcon", "no");
                        editor.putString("session_fahsai_readyforcommandagain", "no");
                    } else {
                        btnfasttext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_fasttext_yes, 0, 0, 0);
                        btnfasttext.setText("  ส่งข้อความทันทีหลังจากรับคำสั่งเสียง");
                        if (!str9.equals("yes")) {
                            editor = sharedpreferences2.edit();
                            editor.putString("session_fahsai_fasttext", "yes");
                        } else {
                            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_yes, 0, 0, 0);
                            button.setText("  เปิดรับคำสั่งเสียงทันทีหลังจากตอบ");
                            button.setEnabled(true);
                            button2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mic_no, 0, 0, 0);
                            button2.setText("  ปิดรับคำสั่งเสียงต่อเนื่อง");
                            button2.setEnabled(true);
                            editor = sharedpreferences2.edit();
                            editor.putString("session_fahsai_fasttext", "yes");
                            editor.putString("session_fahsai_micsetcon", "yes");
                            editor.putString("session_fahsai_readyforcommandagain", "no");
                        }
                    }
                    editor.apply();
                    activity_soundset.this.showtoast("ระบบจะแสดงผล เมื่อเข้าสู่ฟ้าใสในครั้งต่อไป");
                }
            });
            ((Button) findViewById(R.id.btnFacebook)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent("android.intent.action.VIEW");
                    // Opens the link in whatever installed activity handles a VIEW intent for that
                    // URI.
                    myIntent.setData(Uri.parse("https://social.example/profile?ref=hl"));
                    activity_soundset.this.startActivity(myIntent);
                }
            });
            ((Button) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The on-screen back button behaves like the system back key, the same as the
                    // title bar exit button.
                    activity_soundset.this.onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only delegates; this screen keeps nothing in the bundle, since every toggle is read back
     * from preferences in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground. When wait-for-command is stored as
        // "yes", it cancels notification 88888 and stops CallFahsaiService; when the key is "no"
        // or missing, it does nothing.
        if (getApplicationContext().getSharedPreferences("SHARE_NAME", 0).getString("session_fahsai_readyforcommand", "no").equals("yes")) {
            Log.d("fahsai", "onResume");
            NotificationManager mNotificationManager = (NotificationManager) getSystemService("notification");
            mNotificationManager.cancel(88888);
            Intent myIntent = new Intent(getApplicationContext(), CallFahsaiService.class);
            myIntent.addCategory("MyServiceTag");
            stopService(myIntent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only delegates to the superclass, like onRestoreInstanceState.
        super.onSaveInstanceState(savedInstanceState);
    }
}
