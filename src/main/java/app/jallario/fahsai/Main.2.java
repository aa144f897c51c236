package app.jallario.fahsai;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ListView;
import androidx.core.app.ActivityCompat;
import java.util.ArrayList;

/**
 * fahsai_command starts as "no" and is replaced by each command handler with the same string that
 * handler stores as session_fahsai_ans_tag.
 */
public class Main extends Activity implements AudioManager.OnAudioFocusChangeListener {

    public String fahsai_command = "no";
    private Intent intent;
    boolean callStarted = false;
    ConnectivityManager connectivityManager;


    ListView listView;

    ArrayList<String> wordList;


    TelephonyManager telephonyManager;
    Main.StatePhoneReceiver phoneStateReceiver;

    String pendingText;

    private void CallPhone(String call){

        final SharedPreferences sett_speech = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        Uri call_uri = ContactsContract.Contacts.CONTENT_URI;
        Uri call_uri_phone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContentResolver cr = this.getContentResolver();
        SharedPreferences.Editor editor ;

        // With no % or _ in call, LIKE matches the whole display name and ignores ASCII case only;
        // a % or _ typed inside call acts as a wildcard.
        Cursor call_cur = cr.query(
                call_uri,
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " like ?",
                new String[]{String.valueOf(call)},
                null);

        if (call_cur.getCount() > 0) {
            System.out.print("ค้นพบข้อมูลจากสมุดโทรศัพท์");
            String fahsai_call_number = null;
            // ใช้เบอร์โทรล่าสุดที่พบจากรายชื่อที่ตรงกัน
            while (call_cur.moveToNext()) {
                String id = call_cur.getString(call_cur.getColumnIndex(ContactsContract.Contacts._ID));
                call_cur.getString(call_cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // HAS_PHONE_NUMBER is read as a string and parsed, so a contact with "0" skips the
                // phone query entirely.
                if (Integer.parseInt(call_cur.getString(call_cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = cr.query(
                            call_uri_phone,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);

                    while (pCur.moveToNext()) {
                        fahsai_call_number = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }

                    pCur.close();
                }
            }

            // Names matched but no number was found, because every match had HAS_PHONE_NUMBER of 0
            // or its phone query returned no rows.
            if ( fahsai_call_number == null ) {

                // Every outcome writes the same five session_fahsai_ans_* keys, so a reader never
                // sees values left over from an earlier answer.
                editor = sett_speech.edit();
                editor.putString("session_fahsai_ans_status", "yes");
                editor.putString("session_fahsai_ans_message", "ขออภัยค่ะ ฟ้าใสไม่พบข้อมูลเบอร์โทรของ " + call +" จากสมุดโทรศัพท์ค่ะ");
                editor.putString("session_fahsai_ans_tag", "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e2a\u0e3a\u0e21\u0e3a\u0e38\u0e14\u0e42\u0e17\u0e3a\u0e23\u0e28\u0e3a\u0e31\u0e1e\u0e3a\u0e17\u0e3a\u0e4c\u0e44\u0e3a\u0e21\u0e3a\u0e48\u0e44\u0e3a\u0e14\u0e3a\u0e49");
                editor.putString("session_fahsai_ans_love", "no");
                editor.putString("session_fahsai_ans_avatar", "k.gif");
                editor.apply();

                fahsai_command = "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e2a\u0e3a\u0e21\u0e3a\u0e38\u0e14\u0e42\u0e17\u0e3a\u0e23\u0e28\u0e3a\u0e31\u0e1e\u0e3a\u0e17\u0e3a\u0e4c\u0e44\u0e3a\u0e21\u0e3a\u0e48\u0e44\u0e3a\u0e14\u0e3a\u0e49";

            } else {

                editor = sett_speech.edit();
                editor.putString("session_fahsai_ans_status", "yes");
                editor.putString("session_fahsai_ans_message", "ฟ้าใสทำการติดต่อ " + call + " ที่เบอร์ " + fahsai_call_number);
                editor.putString("session_fahsai_ans_tag", "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e2a\u0e3a\u0e21\u0e3a\u0e38\u0e14\u0e42\u0e17\u0e3a\u0e23\u0e28\u0e3a\u0e31\u0e1e\u0e3a\u0e17\u0e3a\u0e4c");
                fahsai_command = "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e2a\u0e3a\u0e21\u0e3a\u0e38\u0e14\u0e42\u0e17\u0e3a\u0e23\u0e28\u0e3a\u0e31\u0e1e\u0e3a\u0e17\u0e3a\u0e4c";
                editor.putString("session_fahsai_ans_love", "no");
                editor.putString("session_fahsai_ans_avatar", "c.gif");
                editor.apply();
                // The Runnable can only capture an effectively final local, and fahsai_call_number
                // is reassigned inside the loop, hence this copy.
                final String callNumber = fahsai_call_number;
                showtoast("ฟ้าใสทำการติดต่อ " + call + " ที่เบอร์ " + fahsai_call_number);
                // The no-argument Handler binds to the calling thread's Looper, so CallPhone has
                // to run on a thread that has one, such as the UI thread.
                Handler r_call = new Handler();
                r_call.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Call-state listening starts and callStarted is set before the permission
                        // check, so both happen on every branch below.
                        telephonyManager.listen(phoneStateReceiver, PhoneStateListener.LISTEN_CALL_STATE);
                        callStarted = true;
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:"+callNumber));
                        // Runtime permission checks exist from API 23; below that CALL_PHONE is
                        // granted at install and the call starts directly.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                showMessageOKCancel("ฟ้าใสขออนุญาติเข้าถึงโทรศัพท์ค่ะ",
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The outcome arrives in onRequestPermissionsResult under
                                        // request code 123; this branch does not place the call
                                        // itself.
                                        ActivityCompat.requestPermissions(Main.this,
                                                new String[] {android.Manifest.permission.CALL_PHONE}, 123);
                                    }
                                });
                            } else {
                                startActivity(intent);
                            }
                        } else {
                            startActivity(intent);
                        }
                    }
                }, 2500);
            }

        } else {

            editor = sett_speech.edit();
            editor.putString("session_fahsai_ans_status", "yes");
            editor.putString("session_fahsai_ans_message", "ขออภัยค่ะ ฟ้าใสไม่พบข้อมูล "+ call +" จากสมุดโทรศัพท์ค่ะ");
            editor.putString("session_fahsai_ans_tag", "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e2a\u0e3a\u0e21\u0e3a\u0e38\u0e14\u0e42\u0e17\u0e3a\u0e23\u0e28\u0e3a\u0e31\u0e1e\u0e3a\u0e17\u0e3a\u0e4c\u0e44\u0e3a\u0e21\u0e3a\u0e48\u0e44\u0e3a\u0e14\u0e3a\u0e49");
            editor.putString("session_fahsai_ans_love", "no");
            editor.putString("session_fahsai_ans_avatar", "b.gif");
            editor.apply();

            fahsai_command = "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e2a\u0e3a\u0e21\u0e3a\u0e38\u0e14\u0e42\u0e17\u0e3a\u0e23\u0e28\u0e3a\u0e31\u0e1e\u0e3a\u0e17\u0e3a\u0e4c\u0e44\u0e3a\u0e21\u0e3a\u0e48\u0e44\u0e3a\u0e14\u0e3a\u0e49";

        }

    }

    /**
     * connectivityManager must be assigned before this runs, since the lookup sits outside the
     * try. Any missing active network yields false.
     */
    private Boolean Check_Online_Status() {

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        try {

            if (networkInfo != null) {

                if (networkInfo.isConnected()) {
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * This is the reverse of Data_Mail_Encryption. Replacements are case-sensitive, so "mail" and
     * "Mail" never touch each other. Text that already contained "m-x-a-x-i-x-l" also becomes
     * "mail" here.
     */
    private String Data_Mail_Decryption(String str) {

        if (str.contains("m-x-a-x-i-x-l")) {
            str =  str.replace("m-x-a-x-i-x-l", "mail");
        }
        if (str.contains("M-x-a-x-i-x-l")) {
            str =  str.replace("M-x-a-x-i-x-l", "Mail");
        }
        if (str.contains("เ-x-ม-x-ล")) {
            str =  str.replace("เ-x-ม-x-ล", "เมล");
        }

        return str;

    }

    /**
     * Example: "Mail to mail" becomes "M-x-a-x-i-x-l to m-x-a-x-i-x-l". A capitalised "MAIL" is
     * left as it is.
     */
    private String Data_Mail_Encryption(String str) {

        if (str.contains("mail")) {
            str =  str.replace("mail", "m-x-a-x-i-x-l");
        }
        if (str.contains("Mail")) {
            str =  str.replace("Mail", "M-x-a-x-i-x-l");
        }
        if (str.contains("เมล")) {
            str =  str.replace("เมล", "เ-x-ม-x-ล");
        }

        return str;

    }

    /**
     * The answer keys are written at once. The mail app is opened 2.5 s later, and if no app can
     * take the intent, those keys are overwritten with the fallback answer.
     */
    private void MailPhone(String mail_to, String mail_subject, String mail_text) {

        final SharedPreferences sett_speech = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        final String mailTo = mail_to;
        final String subject = mail_subject;
        final String text = mail_text;

        Log.i("fahsai","ส่งเมลไปยัง " + mailTo);

        final SharedPreferences.Editor editor = sett_speech.edit();

        editor.putString("session_fahsai_ans_status", "yes");
        editor.putString("session_fahsai_ans_message", "ฟ้าใสทำการเชื่อมต่อระบบกับ E-mail" +
                "<br><br><small>ส่งถึง : " + mailTo + "<br>เรื่อง : " + subject + "<br>เนื้อหา : " + text + "</small>");
        editor.putString("session_fahsai_ans_tag", "\u0e17\u0e3a\u0e33\u0e01\u0e3a\u0e32\u0e3a\u0e23\u0e3a\u0e40\u0e3a\u0e0a\u0e3a\u0e37\u0e48\u0e2d\u0e3a\u0e21\u0e3a\u0e15\u0e3a\u0e48\u0e2d\u0e3a\u0e23\u0e3a\u0e30\u0e3a\u0e1a\u0e3a\u0e1a\u0e3a");
        fahsai_command = "\u0e17\u0e3a\u0e33\u0e01\u0e3a\u0e32\u0e3a\u0e23\u0e3a\u0e40\u0e3a\u0e0a\u0e3a\u0e37\u0e48\u0e2d\u0e3a\u0e21\u0e3a\u0e15\u0e3a\u0e48\u0e2d\u0e3a\u0e23\u0e3a\u0e30\u0e3a\u0e1a\u0e3a\u0e1a\u0e3a";
        editor.putString("session_fahsai_ans_love", "no");
        editor.putString("session_fahsai_ans_avatar", "c.gif");
        editor.apply();

        Handler q_mail = new Handler();
        q_mail.postDelayed(new Runnable() {
            @Override
            public void run() {

                // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mail
                // addresses.
                Intent intent_mail = new Intent(Intent.ACTION_SENDTO);
                intent_mail.setData(Uri.parse("mailto:" + mailTo));
                intent_mail.putExtra(Intent.EXTRA_SUBJECT, subject);

                intent_mail.putExtra(Intent.EXTRA_TEXT, text);

                // resolveActivity returns null when no installed activity accepts the intent, and
                // startActivity would then throw, so the fallback path is taken instead.
                if (intent_mail.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent_mail);
                    showtoast("ฟ้าใสเตรียมส่งเมลหา " + mailTo);
                } else {

                    // This editor shadows the outer one but writes to the same SHARE_NAME
                    // preferences.
                    final SharedPreferences.Editor editor = sett_speech.edit();

                    editor.putString("session_fahsai_ans_status", "yes");
                    editor.putString("session_fahsai_ans_message", "ขออภัยค่ะ ฟ้าใสไม่พบโปรแกรม E-mail ใดๆในเครื่องเลยค่ะ");
                    editor.putString("session_fahsai_ans_tag", "\u0e02\u0e3a\u0e2d\u0e3a\u0e2d\u0e3a\u0e20\u0e3a\u0e31\u0e22\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30");
                    fahsai_command = "\u0e02\u0e3a\u0e2d\u0e3a\u0e2d\u0e3a\u0e20\u0e3a\u0e31\u0e22\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30";
                    editor.putString("session_fahsai_ans_love", "no");
                    editor.putString("session_fahsai_ans_avatar", "b.gif");
                    editor.apply();

                }
            }
        }, 2500);



    }

}
