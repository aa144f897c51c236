/*
 * Explains the draw-over-other-apps right and, when the user accepts, opens the system overlay
 * setting for this package with startActivityForResult. onActivityResult then checks the right
 * again and either moves on to activity_login or shows a dialog so the user can retry with the
 * accept button. Below API 23, or when the right is already held, accept goes straight to
 * activity_login. Declining shows a toast, opens the home screen and finishes this screen.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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

/**
 * Screen that explains drawing over other apps and, on accept, opens the system overlay setting
 * for this app. Back from the setting with the right granted, the chain ends at activity_login.
 */
public class activity_permission_drawoverlays extends Activity {
    ShowHtml htmlFormatter = new ShowHtml();
    boolean titleBarFeatureEnabled;
    /**
     * Request code for the overlay settings screen; onActivityResult acts only on results that
     * carry it.
     */
    private final int REQUEST_CODE_DRAWOVERLAYS = 126;

    /**
     * Shows the text as a long toast, starts the home screen and finishes this activity, so the
     * app leaves the foreground without reaching activity_login.
     */
    private void showtoastandexit(final String text) {
        Toast.makeText(activity_permission_drawoverlays.this, text, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
    }

    /**
     * Opens activity_login with CLEAR_TOP, so if it is already in the task the activities above it
     * are removed, then finishes this screen so back does not return here.
     */
    public void gotofahsai() {
        Intent goto_next = new Intent(activity_permission_drawoverlays.this, activity_login.class);
        goto_next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goto_next);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; the returned flag records whether the custom title is
        // available, so setFeatureInt below is called only when it is.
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
        txtHead.setText(htmlFormatter.fromHtml("การขอสิทธิ์แสดงผลทับแอปอื่น<br><small>Display over other apps</small>"));
        txtMsg.setText(htmlFormatter.fromHtml("<p>แอปพลิเคชัน ฟ้าใส:เลขาส่วนตัว มีความจำเป็นต้องใช้สิทธิ์แสดงผลทับแอปอื่น เพื่อแสดงการแจ้งเตือนและคำตอบของฟ้าใสบนหน้าจอ</p><p>ในหน้าการตั้งค่า กรุณาเลือก อนุญาต (Allow) แล้วกลับมายังหน้านี้นะคะ</p>"));
        Button btnSayYes = (Button) findViewById(R.id.btnSayYes);
        Button btnSayNo = (Button) findViewById(R.id.btnSayNo);
        btnSayYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // canDrawOverlays exists only from API 23, so the version check comes first; on
                // older versions the runtime check does not apply and accept proceeds directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity_permission_drawoverlays.this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_CODE_DRAWOVERLAYS);
                } else {
                    gotofahsai();
                }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DRAWOVERLAYS) {
            // No version guard is needed because this result can only arrive after the API 23+
            // branch above started the settings screen; the right itself is checked rather than
            // resultCode.
            if (Settings.canDrawOverlays(this)) {
                gotofahsai();
            } else {
                // The dialog cannot be cancelled and its button only dismisses it, so the user
                // stays here and must press accept again to reopen the setting.
                AlertDialog.Builder alertbox = new AlertDialog.Builder(new ContextThemeWrapper(activity_permission_drawoverlays.this, android.R.style.Theme_Holo_Light));
                alertbox.setMessage("กรุณาอนุญาตให้ฟ้าใสแสดงผลทับแอปอื่น แล้วกดปุ่ม ยอมรับ อีกครั้งนะคะ");
                alertbox.setPositiveButton("รับทราบ", null);
                alertbox.setCancelable(false);
                alertbox.show();
            }
        }
    }
}
