/*
 * Lets a user submit a reply to a message passed in through shared preferences. The screen shows
 * that message read-only and takes a reply text and an avatar choice. On tap it joins the fields
 * with a fixed delimiter, encrypts them with MCrypt, and posts the hex result as one form field
 * through OkHttp. All wiring happens inside onCreate, and only when a connected network exists;
 * otherwise the user is sent to the home screen. The call runs asynchronously, and its callbacks
 * return to the UI thread to dismiss the shared progress dialog. They then either show the
 * server's JSON verdict in an alert, or toast and leave for the home screen.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class activity_addquiz extends Activity {
    /**
     * Session values are read from the "SHARE_NAME" preferences in onCreate, and each defaults to
     * "0" when its key is absent.
     */
    private String session_login_id_r;
    /**
     * The message being answered; "0" means no message was stored, and onCreate then backs out.
     */
    private String session_fahsai_plus_nowmessage;
    private String session_fahsai_plus_tag_old;
    /**
     * Because this field has the same name as its type, Java resolves
     * control_input.input_filter(...) in the send handler to this instance rather than to a static
     * member.
     */
    private control_input control_input;
    /**
     * Replaced with a new client on every tap of the send button, so okHttpClient_close always
     * acts on the client of the most recent send.
     */
    OkHttpClient httpClient;
    ImageButton exitButton;
    /**
     * Created anew on every send and non-cancelable, so it stays up until one of the callback
     * paths dismisses it.
     */
    private ProgressDialog dialog;
    /**
     * Static, so the analytics objects stay reachable through the class after this activity
     * finishes; they are reassigned on each onCreate that finds a connected network.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    /**
     * Holds the result of requestWindowFeature; the custom title bar and its exit button are wired
     * only when this is true.
     */
    boolean customTitleEnabled;
    /**
     * Evicts the idle connections from the current client's pool. It is called only after the
     * exchange has ended, when the response body is closed and its connection can be released.
     */
    private void okHttpClient_close(){
        Log.i("fahsai","ปิดการเชื่อมต่อ okHttpClient");
        httpClient.connectionPool().evictAll();
    }
    /**
     * Ignores null text and posts the toast to the UI thread, so it can be called from OkHttp's
     * background callback threads as well as from the main thread.
     */
    private void showtoast(String string_alert){
        if(string_alert != null){
            final String mainalert = string_alert;
            this.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_addquiz.this, mainalert , Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * Like showtoast, but also starts the launcher with ACTION_MAIN and CATEGORY_HOME, then
     * finishes this activity; onCreate uses it when no network is connected.
     */
    private void showtoastandexit(String string_alert){
        if(string_alert != null){
            final String mainalert = string_alert;
            this.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_addquiz.this, mainalert , Toast.LENGTH_LONG).show();
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                    finish();
                }
            });
        }
    }
    /** Called when the activity is first created. */
    @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

       // Must come before setContentView, because requesting a window feature after content is set
       // throws an AndroidRuntimeException.
       customTitleEnabled = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
       setContentView(R.layout.activity_addquiz);
       //change header - status bar
         if(Build.VERSION.SDK_INT >= 21){
             // setStatusBarColor only takes effect when the window draws system bar backgrounds
             // and the status bar is not translucent, hence the two flag changes before it.
             Window window = this.getWindow();
             // clear FLAG_TRANSLUCENT_STATUS flag:
             window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
             window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
             // finally change the color
             window.setStatusBarColor(ContextCompat.getColor(this,R.color.bluedark));
         }
       //keep screen on and show over the lock screen
       getWindow().setFlags(
               WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                       | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
               WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                       | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
       );
       // Both text fields pass through this filter before they are joined and encrypted.
       control_input = new control_input();
       //code check network
       ConnectivityManager network = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
       // getActiveNetworkInfo returns null when there is no default network, which the null check
       // below guards against.
       NetworkInfo active_network = network.getActiveNetworkInfo();
       // Any exception thrown during setup lands in the catch at the end and is only printed,
       // which can leave the screen partly wired.
       try{
           if (active_network != null && active_network.isConnected()){
               //Google Analytics
               analytics = GoogleAnalytics.getInstance(this);
               tracker = analytics.newTracker("UA-XXXXXXXX-X"); // Replace with actual tracker/property Id
               tracker.enableExceptionReporting(true);
               tracker.enableAdvertisingIdCollection(true);
               tracker.enableAutoActivityTracking(true);
               if(customTitleEnabled){
                   // btnExit exists only inside the custom title layout, so it is looked up only
                   // after that layout is installed.
                   getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_titlebar_logout);
                   exitButton = (ImageButton) findViewById(R.id.btnExit);
                   exitButton.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           onBackPressed();
                       }
                   });
               }
               final TextView title = (TextView) findViewById(R.id.title_main);
               title.setText("เพิ่มคำถาม/คำตอบ");
               final EditText yourText = (EditText) findViewById(R.id.txtYourText);
               final EditText fahsaiText = (EditText) findViewById(R.id.txtFahsaiText);
               fahsaiText.setBackgroundResource(R.drawable.fahsai_selector);
               final Spinner avatarSpinner = (Spinner) findViewById(R.id.avatar_spinner);
               // The selected entry's toString is later sent as the avatar field.
               final ArrayAdapter avatarAdapter = new ArrayAdapter(this, R.layout.spinner_text, getResources().getStringArray(R.array.avatar_array));
               avatarAdapter.setDropDownViewResource(R.layout.spinner_text_seletor);
               avatarSpinner.setAdapter(avatarAdapter);
               avatarSpinner.setBackgroundResource(R.drawable.fahsai_selector);
               //button back
                Button btnBack = (Button)findViewById(R.id.btnBack);
               btnBack.setOnClickListener(new View.OnClickListener() {
                   public void onClick(View v) {
                       onBackPressed();
                   }
               });

               //เรียกใช้ session
               final SharedPreferences prefs = getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
               this.session_login_id_r = prefs.getString("session_login_id","0");
               this.session_fahsai_plus_nowmessage = prefs.getString("session_fahsai_plus_nowmessage","0");
               this.session_fahsai_plus_tag_old = prefs.getString("session_fahsai_plus_tag_old","0");
               // The default "0" doubles as the marker for "no message to answer". onBackPressed
               // finishes the activity, but the rest of onCreate still runs and wires the send
               // button.
               if(this.session_fahsai_plus_nowmessage.equals("0")){
                   showtoast("พบปัญหาบางอย่างในการเพิ่มคำถาม/คำตอบ");
                   onBackPressed();
               }else{
                   // Locking the field means the question text sent is exactly the stored message.
                   yourText.setText(this.session_fahsai_plus_nowmessage);
                   //readonly
                   yourText.setClickable(false);
                   yourText.setEnabled(false);
                   yourText.setFocusable(false);
                   yourText.setFocusableInTouchMode(false);
               }

               //ส่งข้อความ
               Button btnSendquiz = (Button) findViewById(R.id.btnSendquiz);

               btnSendquiz.setOnClickListener(new View.OnClickListener() {

                   public void onClick(View v) {
                       // show() is called before setContentView because AlertDialog-based dialogs
                       // install their own layout when first shown, which would replace content
                       // set earlier.
                       dialog = new ProgressDialog(activity_addquiz.this);
                       dialog.show();
                       dialog.setContentView(R.layout.dialog_loading);
                       dialog.setCancelable(false);
                       String yourTextsend = yourText.getText().toString();
                       // The raw text is filtered first and checked for emptiness afterwards, so a
                       // value the filter reduces to "" also gets the marker below.
                       yourTextsend = control_input.input_filter(yourTextsend);
                       String fahsaiTextsend = fahsaiText.getText().toString();
                       fahsaiTextsend = control_input.input_filter(fahsaiTextsend);
                       // getSelectedItem returns null when the spinner has no entries;
                       // avatar_array is assumed to be non-empty.
                       String avatarSpinnerText = avatarSpinner.getSelectedItem().toString();
                       String session_login_id = session_login_id_r.toString();
                       String session_fahsai_plus_tag_old = activity_addquiz.this.session_fahsai_plus_tag_old.toString();
                       // Each empty value is replaced with the same fixed marker string, so none
                       // of the five slots in the joined payload is ever empty.
                       if(yourTextsend.equals("") || yourTextsend == null){
                           yourTextsend = "wju6fgpvjkot";
                       }
                       if(fahsaiTextsend.equals("") || fahsaiTextsend == null){
                           fahsaiTextsend = "wju6fgpvjkot";
                       }
                       if(avatarSpinnerText.equals("") || avatarSpinnerText == null){
                           avatarSpinnerText = "wju6fgpvjkot";
                       }
                       if(session_login_id.equals("") || session_login_id == null){
                           session_login_id = "wju6fgpvjkot";
                       }
                       if(session_fahsai_plus_tag_old.equals("") || session_fahsai_plus_tag_old == null){
                           session_fahsai_plus_tag_old = "wju6fgpvjkot";
                       }
                       // Five fields are joined in a fixed order: question, reply, avatar, login
                       // id and old tag, with the delimiter D between them. For example, "hi",
                       // "hello", "A", "12" and "3" give hi D hello D A D 12 D 3. Reordering the
                       // fields changes the payload format.
                       String fahsai_datasend = yourTextsend+"jkgxjkwjuhv"+fahsaiTextsend+"jkgxjkwjuhv"+avatarSpinnerText+"jkgxjkwjuhv"+session_login_id+"jkgxjkwjuhv"+session_fahsai_plus_tag_old;
                       MCrypt mcrypt = new MCrypt();
                       try {
                           // The encrypted bytes are hex-encoded so the payload can travel as a
                           // plain form value.
                           fahsai_datasend = MCrypt.bytesToHex(mcrypt.encrypt(fahsai_datasend));
                       } catch (Exception e1) {
                           e1.printStackTrace();
                       }
                       /** Create an instance of OkHttpClient */
                       System.setProperty("http.keepAlive", "false");
                       // A new client with 100 s connect, write and read timeouts. Its interceptor
                       // is an application interceptor, so it wraps the whole call, including
                       // OkHttp's own connection-failure retries.
                       httpClient = new OkHttpClient.Builder()
                               .connectTimeout(100, TimeUnit.SECONDS)
                               .writeTimeout(100,TimeUnit.SECONDS )
                               .readTimeout(100, TimeUnit.SECONDS)
                               .addInterceptor(new Interceptor() {
                                   // Runs on OkHttp's dispatcher thread, so the sleeps below block
                                   // that thread and not the UI.
                                   public Response intercept(Chain chain) throws IOException {
                                       Request request = chain.request();
                                       Response response = null;
                                       int i = 1;
                                       // The request is rebuilt once and reused unchanged for
                                       // every attempt.
                                       Request newRequest = request.newBuilder().build();

                                       // Each call gets up to 7 attempts. After failed attempt i
                                       // the thread sleeps i*2000 ms, so the waits are 2, 4, 6, 8,
                                       // 10 and 12 s, 42 s in all, on top of the 100 s connect,
                                       // write and read timeouts of every attempt. Any response,
                                       // whatever its status code, ends the loop; only failures to
                                       // reach the server lead to another attempt.
                                       while (i <= 7) {
                                           try {
                                               response = chain.proceed(newRequest);
                                               // The log runs only after proceed returns, so it
                                               // records the attempt number that actually got a
                                               // response.
                                               Log.i("fahsai","พยายามทำการเชื่อมต่อครั้งที่ "+i);
                                               break;
                                           } catch (Exception e) {
                                               // A cancelled call is rethrown at once, so
                                               // Call.cancel() is never turned into another
                                               // attempt.
                                               if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                                   Log.i("fahsai","มีการยกเลิกการพยายามต่อ");
                                                   throw e;
                                               }
                                               // Only ConnectException and UnknownHostException
                                               // lead to a retry; timeouts and any other
                                               // IOException go straight to onFailure.
                                               if (!(e instanceof ConnectException) && !(e instanceof UnknownHostException)) {
                                                   throw e;
                                               }

                                               // At i == 7 the last failure is rethrown, and OkHttp
                                               // reports it through onFailure.
                                               if (i >= 7) {
                                                   Log.i("fahsai","สิ้นสุดการพยายามเชื่อมต่อ");
                                                   throw e;
                                               } else {
                                                   try {
                                                       Log.i("fahsai","หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                                       // With i = 3, for instance, the thread waits 6000 ms
                                                       // before i becomes 4 and the fourth attempt starts.
                                                       Thread.sleep(i * 2000);
                                                       i++;
                                                   } catch (InterruptedException e1) {
                                                       // Interruption during the wait is rethrown
                                                       // unchecked, ending the call rather than continuing
                                                       // the loop.
                                                       throw new RuntimeException(e1);
                                                   }
                                               }
                                           }
                                       }

                                       // Never null here: the loop ends only through the break
                                       // after a successful proceed, or by throwing.
                                       return response;
                                   }
                               })
                               .retryOnConnectionFailure(true)
                               .build();

                       // Define Request body
                       FormBody formBody = new FormBody.Builder()
                               .add("fahsai_datasend",fahsai_datasend)
                               .build();

                       /** Create an instance of Request */
                       Request request = new Request.Builder()
                               .url("https://www.quizserver.example/addquiz_mobile.php?when="+System.currentTimeMillis())
                               .post(formBody)
                               .build();

                       /** Send the request */
                       httpClient.newCall(request).enqueue(new Callback() {
                           // Runs on a background thread. It evicts connections first, then does
                           // all UI work through runOnUiThread, because views and dialogs may only
                           // be touched on the main thread.
                           @Override
                           /** If the request could not be executed due to cancellation, a connectivity problem or
                            * timeout. Because networks can fail during an exchange, it is possible that the
                            * remote server accepted the request before the failure. */
                           public void onFailure(Call call, IOException e) {
                               /** Terminate all connection */
                               okHttpClient_close();

                               /** Touch UI from Main Thread */
                               runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       // The isShowing check keeps the dismiss from acting on a
                                       // dialog that is no longer visible.
                                       if(dialog.isShowing()) {
                                           dialog.dismiss(); // when the task active then close the dialog
                                       }
                                       // The toast asks the user to check the Internet connection,
                                       // then the activity leaves for the home screen.
                                       Toast.makeText(activity_addquiz.this, "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ", Toast.LENGTH_LONG).show();
                                       Intent i = new Intent(Intent.ACTION_MAIN);
                                       i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                       i.addCategory(Intent.CATEGORY_HOME);
                                       startActivity(i);
                                       finish();
                                    }
                               });
                           }

                           @Override
                           /** The request is successfully executed */
                           public void onResponse(Call call, final Response response) {
                               /** When status code is 2xx */
                               if(response.isSuccessful()) {
                                   try {
                                       /** Response from server */
                                       final String responseText = response.body().string();

                                       /** Touch UI when the task is completed */
                                       runOnUiThread(new Runnable() {
                                           @Override
                                            public void run() {
                                               try {
                                                   // Both keys are required: if either is missing,
                                                   // getString throws JSONException and the catch below
                                                   // shows an error toast.
                                                   JSONObject jsonObject = new JSONObject(responseText);
                                                   String message_textsayno =jsonObject.getString("message_textsayno");
                                                   String message_status = jsonObject.getString("message_status");

                                                   AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity_addquiz.this, android.R.style.Theme_Holo_Light));
                                                   // "no" shows the server's message_textsayno as an
                                                   // apology alert, and the user stays on the screen to
                                                   // edit.
                                                   if(message_status.equals("no")){
                                                       if(dialog.isShowing()) {
                                                           dialog.dismiss(); // when the task active then close the dialog
                                                       }
                                                       // Setting Title
                                                       alertDialog.setTitle("ขออภัย");
                                                       // Setting Positive Button
                                                       alertDialog.setPositiveButton("ปิด", null);
                                                       // Setting Message
                                                       alertDialog.setMessage(message_textsayno);
                                                       // Showing Alert Message
                                                       alertDialog.show();
                                                   }
                                                   // "yes" shows the same message field under the
                                                   // screen's title and offers a way back to the
                                                   // conversation.
                                                   if(message_status.equals("yes")){
                                                       if(dialog.isShowing()) {
                                                           dialog.dismiss(); // when the task active then close the dialog
                                                       }
                                                       // Setting Title
                                                       alertDialog.setTitle("เพิ่มคำถาม/คำตอบ");
                                                       // Setting Positive Button
                                                       alertDialog.setPositiveButton("ปิด", null);
                                                       // Setting Message
                                                       alertDialog.setMessage(message_textsayno);
                                                       // This second setPositiveButton replaces the "ปิด"
                                                       // button set just above, so the shown alert has only
                                                       // this one positive button.
                                                       alertDialog.setPositiveButton("กลับไปยังหน้าสนทนา", new DialogInterface.OnClickListener() {
                                                           @Override
                                                           public void onClick(DialogInterface dialog, int which) {
                                                               onBackPressed();
                                                           }
                                                       });

                                                       alertDialog.show();
                                                       // Clearing the reply field keeps a second tap from
                                                       // resending the same answer unchanged.
                                                       fahsaiText.setText("");
                                                  }
                                              } catch (JSONException e) {
                                                   if(dialog.isShowing()) {
                                                       dialog.dismiss(); // when the task active then close the dialog
                                                   }
                                                   // Called from within the UI runnable; showtoast's
                                                   // own runOnUiThread then runs immediately, since it
                                                   // is already on the main thread.
                                                   showtoast("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ");
                                                   e.printStackTrace();
                                              }
                                           }
                                       });
                                   } catch (IOException e) {
                                       // Reached when reading the body fails; the user gets a
                                       // send-problem toast and is returned to the home screen.
                                       e.printStackTrace();
                                       runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               if(dialog.isShowing()) {
                                                   dialog.dismiss(); // when the task active then close the dialog
                                               }
                                               Toast.makeText(activity_addquiz.this, "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                               Intent i = new Intent(Intent.ACTION_MAIN);
                                               i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                               i.addCategory(Intent.CATEGORY_HOME);
                                               startActivity(i);
                                               finish();
                                           }
                                       });
                                   } finally {
                                       // Runs after the try or catch on every successful-status
                                       // path, so the body is closed before okHttpClient_close
                                       // evicts the pool.
                                       response.body().close();
                                   }
                               }else{
                                   // The response is closed before leaving this branch, so its
                                   // connection is released before the eviction at the end of
                                   // onResponse.
                                   response.close();
                                   runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           if(dialog.isShowing()) {
                                               dialog.dismiss(); // when the task active then close the dialog
                                           }
                                           // The toast reports a server-side problem, and like the
                                           // other error paths the activity then leaves for the
                                           // home screen.
                                           Toast.makeText(activity_addquiz.this, "ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                           Intent i = new Intent(Intent.ACTION_MAIN);
                                           i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                           i.addCategory(Intent.CATEGORY_HOME);
                                           startActivity(i);
                                           finish();
                                       }
                                   });
                               }
                               /** Close all connections */
                               okHttpClient_close();
                           }
                       });
                   }
               });
           }else{
               //prompt network error
               showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
           }
       }catch(Exception e){
           // Only printed, so a failure during setup shows no message to the user.
           e.printStackTrace();
       }
      }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // Only delegates; each onCreate re-reads the session fields from preferences rather than
        // from this bundle.
        super.onRestoreInstanceState(state);
    }
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Nothing beyond the framework's default per-view state is saved.
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onStart()
    {
        // Adds nothing to the default start behaviour; all wiring stays in onCreate.
        super.onStart();
    }

    @Override
    public void onStop()
    {
        // Does not cancel an in-flight call, so its callbacks can still run after the activity
        // stops.
        super.onStop();
    }
}
