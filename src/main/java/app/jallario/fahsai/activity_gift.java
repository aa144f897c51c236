/*
 * Shows a list of gifts downloaded from a server in a ListView, or leaves the screen when there is
 * no network. onCreate sets up the window, checks connectivity, starts analytics tracking and then
 * calls showgift. showgift shows a blocking loading dialog and binds the adapter to movieList. It
 * builds an encrypted request parameter from values in SharedPreferences and queues a Volley JSON
 * array request. The response callback turns each JSON object into a Movie, appends it to the
 * shared movieList and refreshes the adapter. The error callback shows a toast and finishes the
 * activity, and both callbacks and onDestroy close the dialog through hidePDialog.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activity_gift extends Activity{
    ImageButton exitButton;
    private String session_fahsai_token;
    // Log tag
    private static final String TAG = activity_gift.class.getSimpleName();

    private ProgressDialog pDialog;
    private String url;
    /**
     * Loading dialog created by showgift; it is null whenever no dialog is open, which is what
     * hidePDialog relies on.
     */
    private ProgressDialog dialog;


    /**
     * Backing list shared with the adapter by reference; rows appended to it only appear once
     * notifyDataSetChanged is called.
     */
    private List<Movie> movieList = new ArrayList<Movie>();
    private ListView listView;
    private CustomListAdapter adapter;

    /**
     * Static, and assigned only when onCreate finds an active connection, so they stay null if the
     * activity exits for lack of network.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    /**
     * Holds the result of requestWindowFeature; it decides whether the custom title bar and its
     * exit button are wired up.
     */
    boolean hasCustomTitle;

    /**
     * Called from both response callbacks and from onDestroy; setting the field to null after
     * dismissing makes any later call do nothing.
     */
    private void hidePDialog() {

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

    }

    private void showgift(){
        dialog = new ProgressDialog(this);
        dialog.show();
        dialog.setContentView(R.layout.dialog_loading);
        // Not cancelable, so the dialog stays until the success or error callback dismisses it.
        dialog.setCancelable(false);
        // back-btn
        final Button btnback = (Button) findViewById(R.id.btnBack);
        btnback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The adapter is attached before the request is queued, so rows parsed in onResponse have
        // a bound list to render into.
        listView = (ListView) findViewById(R.id.list);
        adapter = new CustomListAdapter(this, movieList);
        listView.setAdapter(adapter);


        // Looking for session-id
        SharedPreferences sharedPref = this.getApplicationContext().getSharedPreferences("SHARE_NAME", 0); //SHARE_NAME
        // The defaults apply when nothing is stored: "0" for the login id, and "-" for the token,
        // which the check below replaces.
        String share_session_login_id = sharedPref.getString("session_login_id","0");
        session_fahsai_token = sharedPref.getString("session_fahsai_token","-");


        if(share_session_login_id.equals("") || share_session_login_id == null){
            share_session_login_id = "wju6fgpvjkot";
        }//end if

        if(session_fahsai_token.equals("") || session_fahsai_token == null || session_fahsai_token.equals("-")){
            session_fahsai_token = "wju6fgpvjkot";
        }//end if

        // Joins the login id, a fixed separator and the token into one string, which is then
        // encrypted and hex-encoded.
        String userID_send = share_session_login_id +  "jkgxjkwjuhv" + session_fahsai_token ;
        MCrypt mcrypt = new MCrypt();
        try {
            // If encrypt throws, the exception is only printed and userID_send keeps the joined
            // string.
            userID_send = MCrypt.bytesToHex( mcrypt.encrypt(userID_send) );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The hex output uses only 0-9 and a-f, so it can be appended as the datasend query value
        // without URL encoding.
        url = "https://www.gift-server.example/gift_mobile_code_20190325.php?datasend="+userID_send;

        // Turns off HTTP keep-alive for the whole process through a system property, before the
        // request is created.
        System.setProperty("http.keepAlive", "false");
        JsonArrayRequest movieReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        // The dialog is closed before parsing, so it disappears even if every
                        // element fails to parse.
                        hidePDialog();

                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                Movie movie = new Movie();
                                movie.set_gift_title(obj.getString("gift_title"));
                                movie.set_gift_thumbnail(obj.getString("gift_thumbnail"));
                                movie.set_gift_point(obj.getString("gift_point"));
                                movie.set_gift_detail(obj.getString("gift_detail"));

                                // adding movie to movies array
                                movieList.add(movie);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // notifying list adapter about data changes
                        // so that it renders the list view with updated data
                        adapter.notifyDataSetChanged();




                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                showtoast("ขออภัย พบปัญหาในการแสดงข้อมูลของขวัญ");
                // hide the progress dialog
                hidePDialog();
                // There is no retry; a failed request always ends the activity after the toast.
                activity_gift.this.finish();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(movieReq);
    }//end showgift

    /**
     * Posts the toast with runOnUiThread, so it can be called from any thread; a null message
     * shows nothing.
     */
    private void showtoast(final String msg) {
        if(msg != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_gift.this, msg, Toast.LENGTH_LONG).show();
                }
            });
        }//end if
    }//end showtoast

    /**
     * Used when there is no connection at start: shows the message, brings up the home screen
     * through a MAIN/HOME intent, and finishes this activity.
     */
    private void showtoastandexit(final String msg) {
        if(msg != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_gift.this, msg, Toast.LENGTH_LONG).show();
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    activity_gift.this.startActivity(startMain);
                    activity_gift.this.finish();
                }
            });
        }//end if
    }//end showtoastandexit

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; if it returns false, the custom
        // title and exit button setup below is skipped.
        hasCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_gift);

        // setStatusBarColor and the system-bar flags exist only from API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.bluedark));
        }

        // keep the screen on and show over the lock screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
        if(hasCustomTitle) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_logout);
            // btnExit is found only after setFeatureInt has inflated the custom title layout,
            // which is why the lookup sits inside this branch.
            exitButton = (ImageButton) findViewById (R.id.btnExit);
            // btn -exit on click#
            exitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }});
        }

        TextView title = (TextView) findViewById(R.id.title_main);
        title.setText("รายการของขวัญ");

        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // before isConnected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Any exception from the tracker setup or from showgift is only printed, which leaves the
        // activity open with an empty list.
        try{
            if (activeNetwork != null && activeNetwork.isConnected()) {
                analytics = GoogleAnalytics.getInstance(this);
                tracker = analytics.newTracker("UA-00000000-0");
                tracker.enableExceptionReporting(true);
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);

                showgift();


            } else {
                showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
            }//end if
        }catch (Exception e){
            e.printStackTrace();
        }//end try and catch
    }//end oncreate



    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }//end onSaveInstanceState

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still open if the activity is destroyed before a response
        // arrives.
        hidePDialog();
    }//end on destroy

}//end class
