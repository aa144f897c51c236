/*
 * Explains why the app wants calendar, camera, contacts, microphone, phone and storage access and,
 * when the user accepts, requests only those not yet granted. The result handler moves on when
 * every requested permission is granted; otherwise it stores a "no" status in shared preferences
 * and shows a dialog that either just informs or opens the app's system details page, depending on
 * whether Android will still show the request dialog. Once nothing is missing,
 * fahsai_permission_check_drawoverlays forwards to the overlay screen when that right is absent on
 * API 23+, else to activity_login. Declining sends the user to the home screen.
 */
package app.jallario.fahsai;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that explains the other runtime permissions (calendar, camera, contacts, microphone,
 * phone, storage) and, on accept, asks for the missing ones. Once all are granted the chain goes
 * on as its callers do: draw-over-apps when it is missing, else activity_login.
 */
public class activity_permission_other extends Activity {
    ShowHtml htmlFormatter = new ShowHtml();
    boolean titleBarFeatureEnabled;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult handles only this code
     * and hands any other to the superclass.
     */
    private final int REQUEST_CODE_OTHER = 125;
    /**
     * Checked one by one on each accept press; the order here only sets the order of the
     * permissions in the request.
     */
    private final String[] PERMISSIONS = {Manifest.permission.READ_CALENDAR, Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Collects each entry of PERMISSIONS that is not granted; below API 23 the list stays empty
     * because runtime permissions do not exist there, so the flow goes straight to the overlay
     * check. For example, with only CAMERA and CALL_PHONE denied, the request holds just those
     * two.
     */
    private void fahsai_permission_check_other() {
        List<String> permissionsNeeded = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : PERMISSIONS) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(permission);
                }
            }
        }
        if (permissionsNeeded.size() > 0) {
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_CODE_OTHER);
        } else {
            fahsai_permission_check_drawoverlays();
        }
    }

    /**
     * Second step of the chain, reached from an empty missing list or from a fully granted result;
     * both branches finish this screen.
     */
    private void fahsai_permission_check_drawoverlays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent goto_next = new Intent(this, activity_permission_drawoverlays.class);
            goto_next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goto_next);
            finish();
        } else {
            gotofahsai();
        }
    }

    /**
     * Opens this package's app details page in a new task; NO_HISTORY and EXCLUDE_FROM_RECENTS
     * keep it from lingering once the user leaves it. Nothing rechecks on return, so the flow
     * resumes only when accept is pressed again.
     */
    private void goto_setting_app() {
        Intent intent2 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent2.setData(Uri.fromParts("package", getPackageName(), null));
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent2);
    }

    /**
     * The dialog cannot be cancelled, so its single button and that button's listener are the only
     * way out.
     */
    private void showMessageOK(String btn_txt, String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(new ContextThemeWrapper(activity_permission_other.this, android.R.style.Theme_Holo_Light));
        alertbox.setMessage(message);
        alertbox.setPositiveButton(btn_txt, okListener);
        alertbox.setCancelable(false);
        alertbox.show();
    }

    private void showtoastandexit(final String text) {
        Toast.makeText(activity_permission_other.this, text, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
    }

    public void gotofahsai() {
        Intent goto_next = new Intent(activity_permission_other.this, activity_login.class);
        goto_next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goto_next);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarFeatureEnabled = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_permission);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
        }
        if (titleBarFeatureEnabled) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_only);
        }
        TextView title = (TextView) findViewById(R.id.title_main);
        title.setText("การขอสิทธิ์การเข้าถึง");
        TextView txtHead = (TextView) findViewById(R.id.txtHead);
        TextView txtMsg = (TextView) findViewById(R.id.txtMsg);
        txtHead.setText(htmlFormatter.fromHtml("การขอสิทธิ์การเข้าถึงอุปกรณ์นี้<br><small>Runtime permissions</small>"));
        txtMsg.setText(htmlFormatter.fromHtml("<p>แอปพลิเคชัน ฟ้าใส:เลขาส่วนตัว มีความจำเป็นต้องใช้สิทธิ์เข้าถึง</p>"
                + "<p>ปฏิทิน (เพื่อใช้ในการแจ้งเตือนนัดหมายต่างๆ)<br>กล้อง (เพื่อใช้ในคำสั่ง Scan QR Code และ คำสั่งถ่ายรูป)"
                + "<br>สมุดโทรศัพท์ (เพื่อใช้ในการแสดงรายชื่อ)<br>ไมโครโฟน (เพื่อใช้ในการรับคำสั่งด้วยเสียง)"
                + "<br>โทรศัพท์ (เพื่อใช้ในการสั่งงานโทรออก)<br>พื้นที่เก็บข้อมูล (เพื่อใช้ในการทำงานของระบบ)</p>"));
        Button btnSayYes = (Button) findViewById(R.id.btnSayYes);
        Button btnSayNo = (Button) findViewById(R.id.btnSayNo);
        btnSayYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fahsai_permission_check_other();
            }
        });
        btnSayNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showtoastandexit("เพื่อให้ฟ้าใสสามารถดำเนินการต่อได้ กรุณากด ยอมรับ ด้วยนะคะ");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_OTHER) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Empty arrays arrive when the request was interrupted; returning leaves the screen as it
        // is so accept can be pressed again.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        boolean allGranted = true;
        boolean rationale = false;
        // Folds all results together: one denial clears allGranted, and rationale becomes true if
        // any denied permission can still be asked through the system dialog. Example: CAMERA
        // denied but still askable and CALL_PHONE denied with do-not-ask-again give allGranted
        // false and rationale true.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                rationale = rationale || shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (allGranted) {
            fahsai_permission_check_drawoverlays();
            return;
        }
        // Records the denied state under session_fahsai_permission_status in the SHARE_NAME
        // preferences; apply writes it asynchronously.
        SharedPreferences share_data = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        share_data.edit().putString("session_fahsai_permission_status", "no").apply();
        // When at least one denial can still be asked, an informational dialog is enough because
        // pressing accept requests again; when shouldShowRequestPermissionRationale is false for
        // every denial, a new request would show no dialog, so the user is sent to the app
        // settings instead.
        if (rationale) {
            showMessageOK("รับทราบ", "เพื่อให้การทำงานของฟ้าใสสมบูรณ์ในทุกๆคำสั่ง กรุณาอนุญาตให้ฟ้าใสเข้าถึงอุปกรณ์ ตามที่ขอทุกอย่างด้วยนะคะ", new DialogInterface.OnClickListener() {
                // Empty listener: the button only dismisses the dialog.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            showMessageOK("ไปยังหน้าข้อมูลแอพ", "เมื่ออยู่ในหน้า ข้อมูลแอพ(App info) ให้เลือก การอนุญาต(Permissions) แล้วทำการอนุญาตในทุกๆสิทธิ์ เมื่อทำการตั้งค่าเสร็จแล้ว ให้กลับมายังหน้านี้ แล้วกดปุ่ม ยอมรับ อีกครั้งนะคะ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goto_setting_app();
                }
            });
        }
    }
}
