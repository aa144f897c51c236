/*
 * Robolectric tests for the account screens: register, log in with a password or with Facebook,
 * recover a password, change it, edit the profile and upload a picture. Each test builds a screen,
 * fills its views and clicks a button. It then waits for the next started intent or the answer
 * dialog and checks what the Server routes stored. Session values are read from and seeded into
 * the same shared-preferences file the app uses. Helpers such as form, select, login and reply
 * hold the fixed spinner positions and waits that the tests share.
 */
package app.jallario.fahsai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountEndpoints;
import standin.Server;

public class AccountsTest extends AppTest {

    /**
     * "SHARE_NAME" is the file the screens write their session keys to, so asserts on it see what
     * the app saved.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_NAME", 0);

    @Test
    public void registeringLogsInByItselfAndOpensMain() {
        Activity register = Robolectric.buildActivity(activity_register.class).setup().get();
        // The form is only usable once the recommend text from the server has arrived, so every
        // register test waits for it first.
        waitFor(() -> text(register, R.id.recommend_register).length() > 0);
        form(register, "nok", "secret", "nok@mail.example", "นก");
        register.findViewById(R.id.btnRegister).performClick();
        // Registering leads to the login screen, which is built from the intent it was started
        // with. It then opens Main without any further input.
        Activity login = next(register, activity_login.class);
        assertEquals(Main.class.getName(), waitNext(login).getComponent().getClassName());
        // The stored session_login_id looks up the user record the server created, which proves
        // the session belongs to the new account.
        AccountEndpoints.User nok = AccountEndpoints.user(prefs.getString("session_login_id", null));
        assertEquals("nok", nok.user);
        // Province position 1 chosen in form is saved under its name, not its index.
        assertEquals("กรุงเทพมหานคร", prefs.getString("session_login_provice", null));
        assertEquals(nok.token, prefs.getString("session_fahsai_token", null));
        assertEquals("yes", prefs.getString("session_login_status", null));
    }

    @Test
    public void introWithoutItsSeparatorEndsTheRegistration() {
        // The intro reply has no separator, so the register screen cannot split it. It finishes
        // with the display-error toast instead of showing the form.
        Server.route("recommend_mobile_code.php", q -> Server.reply(Server.json("fahsai_data", "ยินดีต้อนรับ")));
        Activity register = Robolectric.buildActivity(activity_register.class).setup().get();
        waitFor(register::isFinishing);
        assertEquals("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takenNameIsRefused() {
        AccountEndpoints.add("nok", "pw", "other@mail.example", "นก");
        Activity register = Robolectric.buildActivity(activity_register.class).setup().get();
        waitFor(() -> text(register, R.id.recommend_register).length() > 0);
        form(register, "nok", "secret", "nok@mail.example", "นก");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("ชื่อผู้ใช้ nok มีผู้ใช้แล้วค่ะ", reply());
        // Still one user, the one added up front: the refused registration stored nothing.
        assertEquals(1, Server.store("users").size());
    }

    @Test
    public void wrongPasswordIsRefused() {
        AccountEndpoints.add("nok", "secret", "nok@mail.example", "นก");
        Activity login = login("nok", "wrong");
        assertEquals("ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้องค่ะ", reply());
        // After a wrong password the username field is emptied and no screen is started.
        assertEquals("", text(login, R.id.txtUsername));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefused() {
        login("", "");
        assertEquals("กรุณากรอกชื่อผู้ใช้และรหัสผ่านค่ะ", reply());
    }

    @Test
    public void facebookNewcomerRegistersThenLogsIn() {
        // A null name returns the login screen without logging in, so the Facebook result can be
        // fed in by calling checkFacebookLogin directly.
        activity_login login = login(null, null);
        login.checkFacebookLogin(login, "fb77", "Nok Fb", "fb@mail.example");
        // An unknown Facebook id leads to the Facebook register screen, with the Facebook mail
        // already filled in.
        Activity register = next(login, activity_register_facebook.class);
        waitFor(() -> text(register, R.id.recommend_register).length() > 0);
        assertEquals("fb@mail.example", text(register, R.id.useremail));
        select(register, 2, 1, 1, 20, 1);
        register.findViewById(R.id.btnRegister).performClick();
        reply();
        // Confirming the success dialog returns to the login screen, which starts the Facebook
        // login activity again. A second checkFacebookLogin with the same id then reaches Main.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity again = next(register, activity_login.class);
        assertEquals("com.facebook.FacebookActivity", waitNext(again).getComponent().getClassName());
        ((activity_login) again).checkFacebookLogin(again, "fb77", "Nok Fb", "fb@mail.example");
        assertEquals(Main.class.getName(), waitNext(again).getComponent().getClassName());
        assertEquals("fb77", prefs.getString("session_fahsai_fb_id", null));
        assertEquals("Nok Fb", prefs.getString("session_login_name", null));
    }

    @Test
    public void forgotPasswordMatchesMailAndBirthDate() {
        AccountEndpoints.add("nok", "secret", "nok@mail.example", "นก");
        Activity forgot = forgot("nok@mail.example", 2);
        assertEquals("ไม่พบสมาชิกที่มีอีเมลและวันเกิดนี้ค่ะ", reply());
        // reset clears the last dialog, so reply() waits for the new answer and does not return
        // the old one.
        ShadowAlertDialog.reset();
        forgot = forgot("nok@mail.example", 1);
        assertEquals("ฟ้าใสส่งรหัสผ่านไปที่ nok@mail.example แล้วค่ะ", reply());
        // The mail sent to the matched address carries the stored password.
        assertTrue(((String) Server.store("outbox").get("nok@mail.example")).contains("secret"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity_login.class.getName(), waitNext(forgot).getComponent().getClassName());
    }

    @Test
    public void changedPasswordLogsIn() {
        signedIn(AccountEndpoints.add("nok", "secret", "nok@mail.example", "นก"));
        Activity change = Robolectric.buildActivity(activity_passwordchange.class).setup().get();
        fill(change, R.id.txtUsername, "nok");
        fill(change, R.id.txtPasswordOld, "secret");
        fill(change, R.id.txtPasswordNew1, "newer");
        fill(change, R.id.txtPasswordNew2, "other");
        change.findViewById(R.id.btnChangePass).performClick();
        assertEquals("รหัสผ่านใหม่ทั้งสองช่องไม่ตรงกันค่ะ", reply());
        ShadowAlertDialog.reset();
        fill(change, R.id.txtPasswordNew2, "newer");
        change.findViewById(R.id.btnChangePass).performClick();
        assertEquals("เปลี่ยนรหัสผ่านเรียบร้อยแล้วค่ะ", reply());
        // Clearing the prefs drops the session, so the next login really checks the new password.
        prefs.edit().clear().apply();
        assertEquals(Main.class.getName(), waitNext(login("nok", "newer")).getComponent().getClassName());
    }

    @Test
    public void editedProfileIsShownOnReopening() {
        signedIn(AccountEndpoints.add("nok", "secret", "nok@mail.example", "นก"));
        // Province position 1 and height position 0 are what a new user's profile opens with.
        Activity edit = openProfile(1, 0);
        assertEquals("นก", text(edit, R.id.txtName));
        assertEquals("E-mail : nok@mail.example", text(edit, R.id.useremail));
        fill(edit, R.id.txtName, "นกน้อย");
        ((Spinner) edit.findViewById(R.id.provice_spinner)).setSelection(3);
        ((Spinner) edit.findViewById(R.id.height_spinner)).setSelection(61);
        edit.findViewById(R.id.btnUserUpdate).performClick();
        assertEquals("บันทึกข้อมูลส่วนตัวเรียบร้อยแล้วค่ะ", reply());
        // Reopening must show province position 3 and height position 61, so the chosen positions
        // were saved and read back.
        Activity reopened = openProfile(3, 61);
        assertEquals("นกน้อย", text(reopened, R.id.txtName));
        // Height position 61 is stored on the server as the text "160".
        assertEquals("160", AccountEndpoints.user("1").height);
    }

    @Test
    public void chosenPictureIsUploadedWithItsCaption() throws Exception {
        // Registers MediaStand under the MediaStore authority "media", so MediaStore URIs resolve
        // to it.
        Robolectric.setupContentProvider(MediaStand.class, "media");
        signedIn(AccountEndpoints.add("nok", "secret", "nok@mail.example", "นก"));
        // The permission is granted up front, so the upload screen reads the picked image without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity upload = Robolectric.buildActivity(activity_uploadpic.class).setup().get();
        upload.findViewById(R.id.Choospic).performClick();
        ContentResolver cr = upload.getContentResolver();
        Uri picked = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = cr.openOutputStream(picked)) { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out); }
        // Answers the picker intent that Choospic started, returning the inserted image's Uri as
        // the result data.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        fill(upload, R.id.Caption, "ฟ้าใสตอบผิด");
        upload.findViewById(R.id.Upload).performClick();
        // Moves the main looper on 500 ms so delayed work queued by the click runs before the
        // wait.
        shadowOf(upload.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> Server.store("uploads").size() == 1);
        // The upload is keyed "1", the id the only user added in this test was given.
        AccountEndpoints.Upload sent = (AccountEndpoints.Upload) Server.store("uploads").get("1");
        assertEquals("ฟ้าใสตอบผิด", sent.caption);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the picture was sent as JPEG bytes.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, java.util.Arrays.copyOf(sent.picture, 2));
        assertEquals("ข้อมูลการของคุณได้ถูกจัดเก็บเข้าระบบแล้ว", reply());
    }

    /**
     * Android's media store, which Robolectric lacks: keeps each inserted image as a file (written
     * through the resolver's output stream) and answers its _data path.
     */
    public static class MediaStand extends ContentProvider {
        /**
         * Starts at 0 and is pre-incremented, so the first image inserted gets id 1 (media1.jpg).
         */
        private int count;
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            Uri item = ContentUris.withAppendedId(uri, ++count);
            // Lets openOutputStream on the returned Uri write straight into that item's cache
            // file.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try { return new FileOutputStream(file(item)); } catch (FileNotFoundException e) { throw new IllegalStateException(e); }
            });
            return item;
        }
        /**
         * The columns, selection and order are ignored: every query answers one row holding the
         * file path for the Uri's id.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {file(uri).getPath()});
            return c;
        }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        private File file(Uri uri) { return new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri) + ".jpg"); }
    }

    /**
     * Waits until the name has loaded, then checks the province and height spinners opened at the
     * expected positions.
     */
    private Activity openProfile(int province, int height) {
        Activity edit = Robolectric.buildActivity(activity_useredit.class).setup().get();
        waitFor(() -> text(edit, R.id.txtName).length() > 0);
        assertEquals(province, ((Spinner) edit.findViewById(R.id.provice_spinner)).getSelectedItemPosition());
        assertEquals(height, ((Spinner) edit.findViewById(R.id.height_spinner)).getSelectedItemPosition());
        return edit;
    }

    private Activity forgot(String mail, int day) {
        Activity forgot = Robolectric.buildActivity(activity_forgot.class).setup().get();
        // Only the day varies between calls. Month position 1 and year position 20 are the ones
        // form uses at registration.
        fill(forgot, R.id.txtEmail, mail);
        ((Spinner) forgot.findViewById(R.id.birth_day_spinner)).setSelection(day);
        ((Spinner) forgot.findViewById(R.id.birth_month_spinner)).setSelection(1);
        ((Spinner) forgot.findViewById(R.id.birth_year_spinner)).setSelection(20);
        forgot.findViewById(R.id.btnForgotPassword).performClick();
        return forgot;
    }

    /** The login screen once its texts are in; with a name, the user types it and the password and logs in. */
    private activity_login login(String name, String pass) {
        activity_login login = Robolectric.buildActivity(activity_login.class).setup().get();
        waitFor(() -> text(login, R.id.terms_of_use).length() > 0);
        // With a null name the screen is returned before any field is filled.
        if (name == null) return login;
        fill(login, R.id.txtUsername, name);
        fill(login, R.id.txtPassword, pass);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    private void signedIn(AccountEndpoints.User u) {
        // The same token is put on the user record and in the prefs, so the session and the server
        // agree without a login.
        u.token = "t" + u.id;
        prefs.edit().putString("session_login_id", u.id).putString("session_fahsai_token", u.token).apply();
    }

    /** The register form filled: names, then sex ชาย/หญิง, birth date 1 มกราคม 2000, Bangkok. */
    private static void form(Activity a, String user, String pass, String mail, String name) {
        fill(a, R.id.txtUsername, user);
        fill(a, R.id.txtPassword, pass);
        fill(a, R.id.txtEmail, mail);
        fill(a, R.id.txtName, name);
        select(a, 2, 1, 1, 20, 1);
    }

    private static void select(Activity a, int sex, int day, int month, int year, int province) {
        // ids and at line up by index: sex, day, month, year, province.
        int[] ids = {R.id.sex_spinner, R.id.birth_day_spinner, R.id.birth_month_spinner, R.id.birth_year_spinner, R.id.provice_spinner};
        int[] at = {sex, day, month, year, province};
        for (int i = 0; i < ids.length; i++) ((Spinner) a.findViewById(ids[i])).setSelection(at[i]);
    }

    /** Waits for the dialog that shows the server's answer and gives its text. */
    private static String reply() {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so the loading dialog has to be excluded or it
            // would be read as the answer.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static Intent waitNext(Activity a) {
        // Peeks first so the intent is consumed only once it exists.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = waitNext(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The next screen is built from the started intent, so it receives the same extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void fill(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
}
