/*
 * Lets a signed-in user pick a gallery image, downsample it for preview, add a caption and post
 * both to a web endpoint as a multipart form. onCreate wires the buttons only when a network
 * connection is active; otherwise it shows a toast and sends the user to the home screen. On API
 * 23 and up, picking goes through a storage-permission check before ACTION_PICK. onActivityResult
 * then resolves the pick to a file path and decodes it into the shared bitmap field. Uploading
 * needs that bitmap and a non-blank caption, shows a loading dialog, and half a second later runs
 * ImageUploadTask, which passes the id and caption through MCrypt, re-saves the bitmap through
 * MediaStore, sends it with a retrying OkHttp client and reports the server's reply in a dialog.
 */
package app.jallario.fahsai;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class activity_uploadpic extends Activity{

    private static final int PICTURE_GALLERY = 1;
    private Button Choospic,upload;
    private EditText caption;
    private ImageView imgView;
    private File file;
    /**
     * Loading dialog shown by the upload button before ImageUploadTask starts; onPostExecute
     * dismisses it, so it must be assigned before the task runs.
     */
    private ProgressDialog dialog;
    /**
     * Written by ImageUploadTask on its worker thread: "no" after a non-success HTTP status or an
     * IOException, otherwise the raw response body; onPostExecute treats only the exact text "yes"
     * as success.
     */
    private String upload_status;
    /**
     * Downsampled preview of the picked image, set by decodeFile and sent by ImageUploadTask; the
     * upload button takes null here to mean nothing is picked.
     */
    private Bitmap bitmap;
    /**
     * Request code used by every gallery launch and checked in onActivityResult; results with any
     * other code are ignored.
     */
    private static final int PICK_IMAGE = 1;
    /**
     * Caption copied when the upload starts, so the background task reads a fixed value instead of
     * touching the EditText off the UI thread.
     */
    String captionText;
    /**
     * Login id read from shared preferences in onCreate, "0" when the key is absent; it becomes
     * the first part of the uploaded payload.
     */
    private String session_login_id_r="0";
    public static Tracker tracker;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; any other code falls
     * through to the superclass there.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    public static GoogleAnalytics analytics;

    /**
     * Returns true when the permission is already held or the device is below API 23. Otherwise it
     * appends the permission to permissionsList and returns shouldShowRequestPermissionRationale,
     * so false means the system offers no rationale for it.
     */
    private boolean addPermission(List<String> permissionsList ,
                                  String permission ) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission( permission ) != PackageManager.PERMISSION_GRANTED) {
//If don't have permission so prompt the user.
                permissionsList.add( permission );
                return shouldShowRequestPermissionRationale(permission);
            }
        }
        return true;
    }
    /**
     * Either opens the gallery at once when storage read access is held, or asks for it and
     * returns, in which case the gallery is opened later from onRequestPermissionsResult. The
     * explanation dialog appears only when addPermission returned false, and its OK button then
     * issues the request.
     */
    private void fahsai_permission_check() {
        final List<String> permissionsList = new ArrayList<String>();
        List<String> status_msg = new ArrayList<String>();
        if(!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            status_msg.add("พื้นที่เก็บข้อมูล");
        }
        if (permissionsList.size() > 0) {
            if (status_msg.size() > 0) {
                // The label list holds at most one entry here, so the loop below only adds text if
                // more permissions are checked above.
                String caption = "ฟ้าใสขออนุญาติเข้าถึง "+status_msg.get(0);

                for (int i=1;i<status_msg.size();i++)

                    caption = caption+", "+status_msg.get(i);
                showMessageOKCancel(caption,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                }
                            }
                        });
                // Return without opening the gallery; the request is made only after the user taps
                // OK.
                return;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
            return;
        }
        // Reached only when no permission is missing.
        Intent gallintent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallintent, PICK_IMAGE);
        return;
    }
    /**
     * Dialog with a single positive button and cancelling disabled, so the only way to close it is
     * OK, which always runs okListener.
     */
    private void showMessageOKCancel(String caption, DialogInterface.OnClickListener okListener) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        new ContextThemeWrapper(activity_uploadpic.this,
                                android.R.style.Theme_Holo_Light));

        builder.setMessage(caption);

        builder.setPositiveButton("รับทราบ", okListener)
        ;
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }
    /**
     * Posts the toast through runOnUiThread so worker threads can call it; a null message shows
     * nothing.
     */
    private void showtoast(final String msg)
    {
        if(msg!=null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity_uploadpic.this, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * Like showtoast, but the posted runnable also brings up the home screen and finishes this
     * activity; onCreate uses it when there is no network.
     */
    private void showtoastandexit(final String msg) {
        if (msg != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity_uploadpic.this, msg, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    public void decodeFile(String filePath) {
// Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, o);
        // The bounds-only decode fills outWidth and outHeight without allocating pixels; if the
        // file cannot be decoded they are -1, the loop exits at once and scale stays 1.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        int REQUIRED_SIZE=1024;
        // Halve both sides until each is below 1024, doubling scale each time: 3000x2000 becomes
        // 1500x1000 (scale 2), then 750x500 (scale 4), so the bitmap is decoded at about 750x500.
        while (true) {
            if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE)
                break;
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // May be null if decoding fails; the upload button then treats it as nothing picked and
        // reopens the picker.
        bitmap = BitmapFactory.decodeFile(filePath, o2);
        imgView.setImageBitmap(bitmap);
    }

    /**
     * Inserts the bitmap into the MediaStore images collection under the title "Title" and parses
     * the Uri string it returns, so each call adds a new image to the device gallery.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 75, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Queries the DATA column for the Uri and returns the first row's value, closing the cursor in
     * finally; returns null when the resolver gives no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
        if(cursor!=null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        } else return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes leave the current bitmap and file untouched.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            Uri pickedImage = data.getData();
            String filePath = null;
            try {
                // The Uri's own path is kept as a fallback; the MediaStore DATA path from getPath
                // replaces it whenever that lookup returns one.
                filePath = pickedImage.getPath();
                String temp = getPath(pickedImage);
                if (temp != null) filePath = temp;
                else if (filePath == null) {
                    showtoast("ขออภัยค่ะ พบข้อผิดพลาดในการระบุตำแหน่งของภาพ");
                    Log.e("Bitmap", "Unknown path");
                    filePath=null;
                }
                // With a path the preview is decoded and shown; without one bitmap is cleared so
                // the upload button asks for a new pick.
                if(filePath != null) {
                    decodeFile(filePath);
                    file = new File(filePath);
                    file.getName();
                }
                else {
                    bitmap=null;
                }
            }catch(Exception e){
                // Any exception while resolving the path or decoding ends here with a toast and a
                // log entry.
                showtoast("ขออภัยค่ะ กรุณาระบุไฟล์ที่เป็นนามสกุล jpg ด้วยค่ะ");
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; its result decides below whether
        // the custom title bar with an exit button is installed.
        hasCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_uploadpic);
        // The status bar colour can only be set from API 21 on, and takes effect only with the
        // system-bar-background flag set and translucent status cleared.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
        }
        // Two flags are set and the lock-screen ones cleared, so this account screen stays behind
        // the lock screen; no other flags change.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        ConnectivityManager cm = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
        NetworkInfo info = cm.getActiveNetworkInfo();
        try {
            // All view setup sits in this branch, so with no active connection the buttons are
            // never wired and the activity only shows a toast and leaves for the home screen.
            if (info != null && info.isConnected()) {
                analytics = GoogleAnalytics.getInstance(activity_uploadpic.this);
                // The tracker lives in static fields, so each onCreate with a connection replaces
                // the instance other code would see.
                tracker = analytics.newTracker("UA-00000000-0");
                tracker.enableExceptionReporting(true);
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);
                if (hasCustomTitle) {
                    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_logout);
                    exitButton = (ImageButton) findViewById(R.id.btnExit);
                    exitButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            activity_uploadpic.this.onBackPressed();
                        }
                    });
                }
                ((TextView) findViewById(R.id.title_main)).setText("แจ้งฟ้าใสทำงานผิดพลาด");
                Button B = (Button)findViewById(R.id.btnBack);
                B.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        activity_uploadpic.this.onBackPressed();
                    }
                });
                // Same preference file that onRequestPermissionsResult writes the permission
                // status into.
                SharedPreferences appPref = getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                session_login_id_r = appPref.getString("session_login_id", "0");
                // Initialize ImageView (container for the selected image)
                imgView = (ImageView)findViewById(R.id.ImageView);
                Choospic= (Button)findViewById(R.id.Choospic);
                upload = (Button)findViewById(R.id.Upload);
                caption = (EditText) findViewById(R.id.Caption);
                caption.setBackgroundResource(R.drawable.fahsai_selector);
                Choospic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Below API 23 permissions are granted at install time, so the picker
                            // opens directly.
                            if (android.os.Build.VERSION.SDK_INT >= 23) {
                                fahsai_permission_check();
                            } else {
                                Intent gallintent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(gallintent, PICK_IMAGE);
                            }
                        } catch (Exception e) {
                            showtoast("พบปัญหาบางอย่างในขั้นตอนการเลือกรูปภาพ");
                            Log.e(e.getClass().getName(), e.getMessage(), e);
                        }
                    }
                });

                upload.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Three cases: no picture yet reopens the picker, a caption that is empty
                        // after trimming shows an error dialog, otherwise the upload starts.
                        if (bitmap == null) {
                            showtoast("กรุณาเลือกรูปภาพเหตุการณ์ด้วยค่ะ");
                            Intent gallintent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(gallintent, PICK_IMAGE);
                        } else if (caption.getText().toString().trim().length() <= 0) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(
                                    new ContextThemeWrapper(activity_uploadpic.this,
                                            android.R.style.Theme_Holo_Light));
                            dialog.setTitle("ขออภัย");
                            dialog.setPositiveButton("ปิด", null);
                            dialog.setMessage("กรุณาระบุคำอธิบายภาพด้วยค่ะ");
                            dialog.show();
                        } else {
                            // The untrimmed text is sent; trimming is only used for the emptiness
                            // check.
                            captionText = caption.getText().toString();
                            dialog = new ProgressDialog(activity_uploadpic.this);
                            dialog.show();
                            // setContentView comes after show(), once the dialog has built its own
                            // content, so the loading layout is what appears; cancelling is turned
                            // off so only onPostExecute closes it.
                            dialog.setContentView(R.layout.dialog_loading);
                            dialog.setCancelable(false);

                            // The task is started on the main looper 500 ms later;
                            // AsyncTask.execute has to be called on the UI thread.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
// execute the Async task here which could be heavy operation
                                    new ImageUploadTask().execute();
                                }
                            }, 500);
                        }

                    }
                });
            }
            else
            {
                // Reached when there is no active network; the buttons stay unwired.
                showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
            }
        }
        catch(Exception ex){ex.printStackTrace();}
    }
    /**
     * Result of requestWindowFeature in onCreate; true only when the custom title feature was
     * accepted.
     */
    boolean hasCustomTitle;
    ImageButton exitButton;
    /**
     * doInBackground builds and sends the request off the UI thread and returns upload_status;
     * onPostExecute runs on the UI thread to close the loading dialog and report. It reads bitmap,
     * captionText and session_login_id_r, which the UI sets before starting it.
     */
    private class ImageUploadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... unused) {
            String uploadpic_id=session_login_id_r;
            // An empty id or caption is replaced with a fixed string so each part of the joined
            // payload has text.
            if((uploadpic_id.equals("") || uploadpic_id==null)) uploadpic_id="wju6fgpvjkot";
            if((captionText.equals("") || captionText==null)) captionText="wju6fgpvjkot";
            // Id and caption are joined with a fixed separator string into the single
            // fahsai_datasend field.
            String fahsai_datasend=uploadpic_id+"jkgxjkwjuhv"+captionText;
            MCrypt mcrypt = new MCrypt();
            try {
                // If mcrypt.encrypt or MCrypt.bytesToHex throws, the exception is printed and the
                // plain joined string is sent unchanged.
                fahsai_datasend=MCrypt.bytesToHex(mcrypt.encrypt(fahsai_datasend));
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            // The downsampled bitmap is what gets uploaded, not the originally picked file: it is
            // saved to MediaStore and getPath turns the new content Uri back into a file path.
            Uri selectedImageUri = getImageUri(activity_uploadpic.this,bitmap);
            final String Path=getPath(selectedImageUri);
            MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");
            System.setProperty("http.keepAlive", "false");
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        // Application interceptor that repeats chain.proceed on failure, on top of
                        // OkHttp's own retryOnConnectionFailure set below.
                        @Override public Response intercept(Chain chain) throws IOException {
                            Request original = chain.request();

                            Request request = original.newBuilder().build();
                            Response response = null;
                            boolean responseOK = false;
                            int tryCount = 0;
                            // With 7 attempts and a pause of 2000 ms times the attempt number,
                            // failures wait 2, 4, 6, 8, 10 and 12 seconds (42 s in all) before the
                            // seventh failure is rethrown.
                            final int max_retry = 7;
                            final int sleep_inc = 2000;
                            // Retry with a growing pause until success, cancellation or the retry limit
                            while (!responseOK) {
                                tryCount++;
                                try {
                                    response = chain.proceed(request);
                                    responseOK = true;
                                    Log.i("fahsai","พยายามทำการเชื่อมต่อครั้งที่ "+tryCount);
                                } catch (Exception e) {
                                    // A cancelled call is rethrown at once instead of being
                                    // retried.
                                    if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                        Log.i("fahsai","มีการยกเลิกการพยายามต่อ");
                                        throw e;
                                    } else if (tryCount >= max_retry) {
                                        Log.i("fahsai","สิ้นสุดการพยายามเชื่อมต่อ");
                                        throw e;
                                    } else {
                                        try {
                                            Log.i("fahsai","หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                            Thread.sleep(sleep_inc * tryCount);
                                        } catch (InterruptedException e1) {
                                            // An interruption during the pause is wrapped in
                                            // RuntimeException; that is not an IOException, so the
                                            // catch around execute below does not handle it.
                                            throw new RuntimeException(e1);
                                        }
                                    }
                                }
                            }
                            return response;
                        }
                    })
                    .retryOnConnectionFailure(true)
                    .build();
            // Multipart form with the payload in fahsai_datasend and the image in uploadedfile,
            // always named name.jpg whatever the real file is called.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("fahsai_datasend", fahsai_datasend)
                    .addFormDataPart("uploadedfile", "name.jpg", RequestBody.create(MEDIA_TYPE_PNG, new File(Path)))
                    .build();

            // The current-time query parameter gives each request a distinct URL.
            Request request = new Request.Builder()
                    .url("https://www.app-host.example/upload_pictures/app_upload_mobile_code_20150614.php?when=" + System.currentTimeMillis())
                    .post(requestBody)
                    .build();

            try {
                // Every outcome evicts the connection pool, so this client keeps no connection
                // open for reuse.
                Response response = client.newCall(request).execute();
                // A non-success status closes the response without reading the body and records
                // "no".
                if (!response.isSuccessful()) {
                    response.close();
                    upload_status = "no";
                    client.connectionPool().evictAll();
                } else {
                    upload_status = response.body().string();
                    client.connectionPool().evictAll();
                }
            } catch (IOException e) {
                e.printStackTrace();
                upload_status = "no";
                client.connectionPool().evictAll();
            }
            return upload_status;
        }

        @Override
        protected void onPostExecute(String result) {
            // This reads the ProgressDialog field; the AlertDialog.Builder local named dialog
            // declared next shadows it only from that point on.
            if (dialog.isShowing()) dialog.dismiss();
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity_uploadpic.this,
                    android.R.style.Theme_Holo_Light)
            );
            dialog.setNeutralButton("ปิด", null);
            // Compares the field, which holds the same value as result; anything other than
            // exactly "yes", including an error page body, is reported as failure.
            if (upload_status.equals("yes")) {
                dialog.setTitle("ขอบคุณค่ะ");
                dialog.setMessage("ข้อมูลการของคุณได้ถูกจัดเก็บเข้าระบบแล้ว");
                // Success clears the caption, drops the bitmap and shows the placeholder, so the
                // next tap on upload asks for a new picture.
                caption.setText("");
                bitmap = null;
                imgView.setImageBitmap(null);
                imgView.setImageResource(R.drawable.picture_snap);
            } else {
                dialog.setTitle("ขออภัยค่ะ");
                dialog.setMessage("พบข้อผิดพลาดบางประการในการจัดส่งข้อมูล");
            }
            dialog.show();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // The map starts with the current READ_EXTERNAL_STORAGE status, then the grant
                // results override it for each permission in the response; an empty response
                // leaves the current status in place.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                Intent transIntent;
// Initial
                if (android.os.Build.VERSION.SDK_INT >= 16) perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE));
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
// Check for READ_EXTERNAL_STORAGE
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    // Denial records "no" under session_fahsai_permission_status, shows a toast,
                    // goes to the home screen and finishes; a grant records "yes" and opens the
                    // picker.
                    if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        SharedPreferences appPref = getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsPrivateEditor = appPref.edit();
                        prefsPrivateEditor.putString("session_fahsai_permission_status", "no");
                        prefsPrivateEditor.apply();

                        showtoast("เพื่อให้การทำงานของฟ้าใสสมบูรณ์ กรุณาอนุญาติให้ฟ้าใสเข้าถึงอุปกรณ์ ตามที่ขอทุกอย่างด้วยนะคะ");
                        transIntent = new Intent(Intent.ACTION_MAIN);
                        transIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        transIntent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(transIntent);
                        finish();
                    } else {
                        SharedPreferences appPref = getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsPrivateEditor = appPref.edit();
                        prefsPrivateEditor.putString("session_fahsai_permission_status", "yes");
                        prefsPrivateEditor.apply();
                        Intent gallintent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(gallintent, PICK_IMAGE);
                    }
                }
                else
                {
                    // Below API 16 this permission is not checked, so the picker opens directly.
                    Intent gallintent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(gallintent, PICK_IMAGE);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * These lifecycle overrides only call the superclass; bitmap, file and captionText are not
     * written to the bundle, so they do not survive the activity being re-created.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
