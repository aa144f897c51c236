/*
 * Lets the user edit ten quick-message slots kept in the SHARE_NAME shared preferences, one key
 * per slot. onCreate sets up the window, checks for a network, and without one shows a toast and
 * sends the user to the home screen. Otherwise it starts an analytics tracker, installs the custom
 * title bar, and fills each EditText from its stored value. Slots holding the default "-" or
 * nothing are left blank. The save button filters each field through control_input, stores the
 * non-empty ones, removes the empty ones and confirms with a dialog whose OK button leaves the
 * screen.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Extends the plain framework Activity, so the window title feature and status bar calls below act
 * directly on the platform Window.
 */
public class activity_fasttext extends Activity {

    //************Set Global Value ************

    private static final String SHARE_NAME = "SHARE_NAME";
    /**
     * Slot n is read and written only under FR_FASTTEXTn, so changing a key string leaves any
     * value already saved under the old key unreachable from this screen.
     */
    private static final String FR_FASTTEXT1 = "session_fahsai_fasttext1";
    private static final String FR_FASTTEXT2 = "session_fahsai_fasttext2";
    private static final String FR_FASTTEXT3 = "session_fahsai_fasttext3";
    private static final String FR_FASTTEXT4 = "session_fahsai_fasttext4";
    private static final String FR_FASTTEXT5 = "session_fahsai_fasttext5";
    private static final String FR_FASTTEXT6 = "session_fahsai_fasttext6";
    private static final String FR_FASTTEXT7 = "session_fahsai_fasttext7";
    private static final String FR_FASTTEXT8 = "session_fahsai_fasttext8";
    private static final String FR_FASTTEXT9 = "session_fahsai_fasttext9";
    private static final String FR_FASTTEXT10 = "session_fahsai_fasttext10";

    /**
     * The field has the same name as its type, so control_input.input_filter inside the save
     * listener resolves to this field, which onCreate creates before any listener can run.
     */
    private control_input control_input;

    /**
     * Assigned only after the network check passes; if onCreate exits early both analytics and
     * tracker stay null.
     */
    public GoogleAnalytics analytics;
    public Tracker tracker;

    //************************************************************************

    private void showtoastandexit(final String message){

        // A null message does nothing: no toast is shown and the activity stays open.
        if(message != null){

            // Toast and startActivity must run on the main thread; when called from onCreate this
            // is already the UI thread, so runOnUiThread runs the block at once.
            runOnUiThread(new Runnable() {
                public void run() {

                    Toast toast = Toast.makeText(activity_fasttext.this, message, Toast.LENGTH_LONG);
                    toast.show();

                    // The HOME category intent brings up the launcher rather than the previous
                    // screen, and finish then removes this activity so back does not return to it.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);

                    finish();
                }
            });

        }

    }

    //************Set Global Value ************


    boolean customTitleEnabled;
    /**
     * Assigned only when the custom title feature was granted, so it stays null otherwise.
     */
    ImageButton exitButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView or the framework rejects it; the
        // returned flag decides later whether the custom title layout is installed.
        customTitleEnabled=requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_fasttext);

        // setStatusBarColor exists only from API 21, and the translucent status flag is cleared
        // because the colour does not take effect while that flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(activity_fasttext.this, R.color.bluedark));
        }

        //*********************************** Keep screen on and show over lock screen ****************************************************
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // *******************************************************************************************************

        control_input = new control_input();

        //********************************Check Network Connection **********************************************
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is available, which the check below
        // treats the same as a network that is not connected.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        try{

            // The return skips everything after it, so no stored values are loaded and no button
            // listeners are attached before the home intent and finish take effect.
            if(networkInfo==null || !networkInfo.isConnected()){

                showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
                return;

            }
            //********************************************************************************************************


            // ********************************* Show Tracking ************************************

            analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker("UA-00000000-0");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);

            // **************************************************************************************

            //*********************************Custom bar***********************************************

            if(customTitleEnabled){

                // The custom title layout is swapped in first, because btnExit lives in that
                // layout and findViewById can only find it afterwards.
                getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_logout);

                exitButton = (ImageButton) findViewById(R.id.btnExit);

                exitButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The exit button takes the same path as the hardware back key.
                        onBackPressed();

                    }
                });

            }

            // Sets the screen title text whether or not the custom title layout was installed.
            TextView myTitleText = (TextView) findViewById(R.id.title_main);
            myTitleText.setText("ตั้งค่าข้อความด่วน");

            //********************************************************************************************

           // **************************************** Share Var. ****************************************************

            Context mContext = getApplicationContext();
            // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
            SharedPreferences settings = mContext.getSharedPreferences(SHARE_NAME, 0);
            // A single editor is created here and captured by the save listener, so every click
            // reuses it and each apply or commit flushes whatever edits are pending on it.
            final SharedPreferences.Editor prefsEditor = settings.edit();

            // "-" is the default for a missing key and marks an unset slot; trim runs first, so a
            // stored "  -  " also counts as unset.
            String  t1 = settings.getString(FR_FASTTEXT1, "-").trim();
            String  t2 = settings.getString(FR_FASTTEXT2, "-").trim();
            String  t3 = settings.getString(FR_FASTTEXT3, "-").trim();
            String  t4 = settings.getString(FR_FASTTEXT4, "-").trim();
            String  t5 = settings.getString(FR_FASTTEXT5, "-").trim();
            String  t6 = settings.getString(FR_FASTTEXT6, "-").trim();
            String  t7 = settings.getString(FR_FASTTEXT7, "-").trim();
            String  t8 = settings.getString(FR_FASTTEXT8, "-").trim();
            String  t9 = settings.getString(FR_FASTTEXT9, "-").trim();
            String  t10 = settings.getString(FR_FASTTEXT10, "-").trim();

            //---------------- Define EditText -----------------------

            final EditText fastmsg1 = (EditText)findViewById(R.id.FastText1);
            final EditText fastmsg2 = (EditText)findViewById(R.id.FastText2);
            final EditText fastmsg3 = (EditText)findViewById(R.id.FastText3);
            final EditText fastmsg4 = (EditText)findViewById(R.id.FastText4);
            final EditText fastmsg5 = (EditText)findViewById(R.id.FastText5);
            final EditText fastmsg6 = (EditText)findViewById(R.id.FastText6);
            final EditText fastmsg7 = (EditText)findViewById(R.id.FastText7);
            final EditText fastmsg8 = (EditText)findViewById(R.id.FastText8);
            final EditText fastmsg9 = (EditText)findViewById(R.id.FastText9);
            final EditText fastmsg10 = (EditText)findViewById(R.id.FastText10);

            //*****************************************************************************************************

            // **************************************** Set Background **************************************

            fastmsg1.setBackgroundResource(R.drawable.fahsai_selector);
            fastmsg2.setBackgroundResource(R.drawable.fahsai_selector);
            fastmsg3.setBackgroundResource(R.drawable.fahsai_selector);
            fastmsg4.setBackgroundResource(R.drawable.fahsai_selector);
            fastmsg5.setBackgroundResource(R.drawable.fahsai_selector);
            fastmsg6.setBackgroundResource(R.drawable.fahsai_selector);
            fastmsg7.setBackgroundResource(R.drawable.fahsai_selector);
            fastmsg8.setBackgroundResource(R.drawable.fahsai_selector);
            fastmsg9.setBackgroundResource(R.drawable.fahsai_selector);
            fastmsg10.setBackgroundResource(R.drawable.fahsai_selector);

            //*********************************************************************************************************


            // **************************************** Set Value **************************************

            if(!t1.equals("-") && !t1.equals("") && t1 != null){  fastmsg1.setText(t1);}
            if(!t2.equals("-") && !t2.equals("") && t2 != null){ fastmsg2.setText(t2);}
            if(!t3.equals("-") && !t3.equals("") && t3 != null){ fastmsg3.setText(t3);}
            if(!t4.equals("-") && !t4.equals("") && t4 != null){ fastmsg4.setText(t4);}
            if(!t5.equals("-") && !t5.equals("") && t5 != null){  fastmsg5.setText(t5);}
            if(!t6.equals("-") && !t6.equals("") && t6 != null){  fastmsg6.setText(t6);}
            if(!t7.equals("-") && !t7.equals("") && t7 != null){ fastmsg7.setText(t7);}
            if(!t8.equals("-") && !t8.equals("") && t8 != null){ fastmsg8.setText(t8);}
            if(!t9.equals("-") && !t9.equals("") && t9 != null){ fastmsg9.setText(t9);}
            if(!t10.equals("-") && !t10.equals("") && t10 != null) { fastmsg10.setText(t10);}

            //**********************************************************************************************************

            // **************************************** Monitor button Click  **************************************

                final Button btnNext = (Button) findViewById(R.id.btnSendquiz);
                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //---------------------------------------- Fast Text Input -----------------------
                        String fta1 = fastmsg1.getText().toString().trim();
                        // Each field is trimmed and then passed through
                        // control_input.input_filter; the filtered result, not the raw text,
                        // decides whether the slot is saved or removed.
                        fta1 = control_input.input_filter(fta1);

                        String fta2 = fastmsg2.getText().toString().trim();
                        fta2 = control_input.input_filter(fta2);

                        String fta3 = fastmsg3.getText().toString().trim();
                        fta3 = control_input.input_filter(fta3);

                        String fta4 = fastmsg4.getText().toString().trim();
                        fta4 = control_input.input_filter(fta4);

                        String fta5 = fastmsg5.getText().toString().trim();
                        fta5 = control_input.input_filter(fta5);

                        String fta6 = fastmsg6.getText().toString().trim();
                        fta6 = control_input.input_filter(fta6);

                        String fta7 = fastmsg7.getText().toString().trim();
                        fta7 = control_input.input_filter(fta7);

                        String fta8 = fastmsg8.getText().toString().trim();
                        fta8 = control_input.input_filter(fta8);

                        String fta9 = fastmsg9.getText().toString().trim();
                        fta9 = control_input.input_filter(fta9);

                        String fta10 = fastmsg10.getText().toString().trim();
                        fta10 = control_input.input_filter(fta10);

                        //-----------------------------------------------------------------------------------


                        if(!fta1.equals("") && fta1 != null && fta1.length() > 0){

                            prefsEditor.putString(FR_FASTTEXT1, fta1);
                            prefsEditor.apply();

                        }else{

                            prefsEditor.remove(FR_FASTTEXT1).commit();

                        }

                        // Slots 2 to 10 repeat the slot 1 rule with their own field and key; each
                        // slot is decided independently, so clearing one never touches the others.
                        if(!fta2.equals("") && fta2 != null && fta2.length() > 0){

                            prefsEditor.putString(FR_FASTTEXT2, fta2);
                            prefsEditor.apply();

                        }else{

                            prefsEditor.remove(FR_FASTTEXT2).commit();

                        }

                        if(!fta3.equals("") && fta3 != null && fta3.length() > 0){

                            prefsEditor.putString(FR_FASTTEXT3, fta3);
                            prefsEditor.apply();

                        }else{

                            prefsEditor.remove(FR_FASTTEXT3).commit();

                        }

                        if(!fta4.equals("") && fta4 != null && fta4.length() > 0){

                            prefsEditor.putString(FR_FASTTEXT4, fta4);
                            prefsEditor.apply();

                        }else{

                            prefsEditor.remove(FR_FASTTEXT4).commit();

                        }

                        if(!fta5.equals("") && fta5 != null && fta5.length() > 0){

                            prefsEditor.putString(FR_FASTTEXT5, fta5);
                            prefsEditor.apply();

                        }else{

                            prefsEditor.remove(FR_FASTTEXT5).commit();

                        }

                        if(!fta6.equals("") && fta6 != null && fta6.length() > 0){

                            prefsEditor.putString(FR_FASTTEXT6, fta6);
                            prefsEditor.apply();

                        }else{

                            prefsEditor.remove(FR_FASTTEXT6).commit();

                        }

                        if(!fta7.equals("") && fta7 != null && fta7.length() > 0){

                            prefsEditor.putString(FR_FASTTEXT7, fta7);
                            prefsEditor.apply();

                        }else{

                            prefsEditor.remove(FR_FASTTEXT7).commit();

                        }

                        if(!fta8.equals("") && fta8 != null && fta8.length() > 0){

                            prefsEditor.putString(FR_FASTTEXT8, fta8);
                            prefsEditor.apply();

                        }else{

                            prefsEditor.remove(FR_FASTTEXT8).commit();

                        }

                        if(!fta9.equals("") && fta9 != null && fta9.length() > 0){

                            prefsEditor.putString(FR_FASTTEXT9, fta9);
                            prefsEditor.apply();

                        }else{

                            prefsEditor.remove(FR_FASTTEXT9).commit();

                        }

                        if(!fta10.equals("") && fta10 != null && fta10.length() > 0){

                            prefsEditor.putString(FR_FASTTEXT10, fta10);
                            prefsEditor.apply();

                        }else{

                            prefsEditor.remove(FR_FASTTEXT10).commit();

                        }

                        // The ContextThemeWrapper gives the dialog the Holo Light look regardless
                        // of the activity's own theme. It is built only after all ten slots have
                        // been written or removed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity_fasttext.this, android.R.style.Theme_Holo_Light));

                        // Setting Dialog Message
                        builder.setTitle("ตั้งค่าข้อความด่วน");
                        builder.setMessage("ระบบทำการบันทึกข้อมูลเสร็จสิ้น");

                        // Setting Positive Button
                        builder.setPositiveButton("ตกลง",
                                new DialogInterface.OnClickListener() {
                                    // The dialog shows a fixed message and one positive button;
                                    // dismissing it any other way keeps the user on this screen.
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Activity's default onBackPressed finishes the activity,
                                        // so confirming the dialog returns the user to the
                                        // previous screen.
                                        onBackPressed();

                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = builder.create();

                        // show it
                        alertDialog.show();



                    }
                });

            // Leaves without saving; text typed since the last save is not written to preferences.
            final Button btnback = (Button) findViewById(R.id.btnBack);
            btnback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();

                }
            });

            //*********************************************************************************

        } catch (Exception e){

            // Any exception thrown during setup is only printed, and the screen stays with
            // whatever was set up before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Only delegates to the framework; the activity keeps no extra state of its own to restore.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Nothing is added to the bundle, so unsaved field text survives recreation only through the
     * views' own saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){

        super.onSaveInstanceState(outState);

    }

    /**
     * No work is tied to start; analytics and preferences are set up once in onCreate.
     */
    @Override
    public void onStart() {
        super.onStart();


    }

    /**
     * Nothing is released on stop, because every listener and the editor belong to this activity
     * instance.
     */
    @Override
    public void onStop() {
        super.onStop();

    }

}
