/*
 * Robolectric tests for what happens around a chat answer: the browser, the store, the widget, bug
 * reports, taught answers, QR scans, deep links and the push viewer. Each test starts with a
 * member signed in through the shared preferences, and media playback shortened. chat and say type
 * a message into Main, press send and run the looper clock in 200 ms steps. They stop once one
 * more request has reached the process endpoint and the last chat line is no longer the processing
 * placeholder. started, waitFor and the Server routes then show which intents, requests and stored
 * records followed.
 */
package app.jallario.fahsai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.ActionEndpoints;
import standin.Server;

public class ActionsTest extends AppTest {

    /**
     * The chat endpoint: its request count tells say when a message has been sent, and its last
     * request shows what was sent.
     */
    private static final String PROCESS = "process_mobile_20180404_code.php";

    @Before
    public void member() {
        // Every sound reports 500 ms duration and no preparation delay, so playback completes
        // within the looper time the tests run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // commit rather than apply, so member id 42, name Somchai and token tok42 are on disk
        // before Main is built.
        prefs().edit().putString("session_login_id", "42").putString("session_login_name", "Somchai")
                .putString("session_login_status", "yes").putString("session_fahsai_token", "tok42").commit();
    }

    @Test
    public void pageTagsOpenTheBrowserOrTheAppsBrowser() {
        Main main = chat("เปิดเว็บ https://www.fahsai.in.th/news");
        // The first reply opens the page through ACTION_VIEW, outside the app. The second opens
        // activity_browser with the url, "out" and "yes" as extras.
        Intent page = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("https://www.fahsai.in.th/news", page.getDataString());
        ready(main);
        say(main, "ดูเว็บ https://www.fahsai.in.th/help");
        Intent browser = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity_browser.class.getName()));
        assertEquals(Arrays.asList("https://www.fahsai.in.th/help", "out", "yes"), Arrays.asList(browser.getStringExtra("fahsai_text_url"),
                browser.getStringExtra("fahsai_text_type"), browser.getStringExtra("fahsai_text_back")));
    }

    @Test
    public void appTagOpensTheStorePageOfAnAppNotInstalled() {
        chat("เปิดแอป com.example.notes");
        // The app is not installed, so its store page is opened through a market: URI and a toast
        // asks the user to install it.
        assertEquals("market://details?id=com.example.notes", started(i -> i.getData() != null).getDataString());
        assertEquals("กรุณาติดตั้ง App นี้เพื่อให้ฟ้าใส สามารถทำงานต่อได้ด้วยค่ะ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void widgetTagRefreshesTheWidgets() {
        chat("ช่วยอัปเดตวิดเจ็ตหน่อย");
        Intent update;
        // Skips the other services started along the way until UpdateWidget comes up, then checks
        // it was told "online".
        do update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!update.getComponent().getClassName().equals(UpdateWidget.class.getName()));
        assertEquals("online", update.getStringExtra("updatewidget_status"));
    }

    @Test
    public void anUnreadableMessageIsReportedAsABug() {
        chat("ลองjkgxjkwjuhvดู");
        waitFor(() -> ActionEndpoints.bugReports().size() == 1);
        assertTrue(ActionEndpoints.bugReports().get(0).startsWith(" <<< Bug Encode >>> "));
    }

    @Test
    public void anAnswerThatDoesNotDecryptGivesTheErrorAnswer() {
        Server.route(PROCESS, q -> Server.reply(Server.json("message_fahsai_rub", "zz")));
        Main main = chat("สวัสดี");
        // The answer does not decrypt, so the last line becomes the error text tagged with the app
        // version.
        until(() -> main.wordList.get(main.wordList.size() - 1).contains("(v" + main.appVersion + ") ไม่พบ"));
    }

    @Test
    public void aTaughtAnswerIsGivenNextTime() throws Exception {
        Main main = chat("ดาวอังคารไกลแค่ไหน");
        ready(main);
        // The teach button opens activity_addquiz with the last question already filled in.
        main.addQuizButton.performClick();
        Intent teach = shadowOf(main).getNextStartedActivity();
        Activity quiz = Robolectric.buildActivity(activity_addquiz.class, teach).setup().get();
        assertEquals("ดาวอังคารไกลแค่ไหน", ((EditText) quiz.findViewById(R.id.txtYourText)).getText().toString());
        ((EditText) quiz.findViewById(R.id.txtFahsaiText)).setText("ไกลราว 225 ล้านกิโลเมตรค่ะ");
        quiz.findViewById(R.id.btnSendquiz).performClick();
        // Waits until the loading dialog has been replaced by the answer dialog.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        String[] sent = Server.last("addquiz_mobile.php").fields("fahsai_datasend");
        // The first four fields sent are the question, the answer, "a.gif" and the member id 42.
        assertEquals(Arrays.asList("ดาวอังคารไกลแค่ไหน", "ไกลราว 225 ล้านกิโลเมตรค่ะ", "a.gif", "42"), Arrays.asList(sent).subList(0, 4));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work, after which the quiz screen is finishing.
        shadowOf(getMainLooper()).idle();
        assertTrue(quiz.isFinishing());
        say(main, "ดาวอังคารไกลแค่ไหน");
        assertEquals("ไกลราว 225 ล้านกิโลเมตรค่ะ", main.wordList.get(main.wordList.size() - 1));
    }

    @Test
    public void anEmptyAnswerIsRefusedAndNoQuestionSendsBack() {
        // The quiz screen reads its question from session_fahsai_plus_nowmessage. An empty answer
        // then gets a dialog titled "ขออภัย" and no quiz is stored.
        prefs().edit().putString("session_fahsai_plus_nowmessage", "ทำไมฟ้าสีฟ้า").commit();
        Activity quiz = Robolectric.setupActivity(activity_addquiz.class);
        quiz.findViewById(R.id.btnSendquiz).performClick();
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("ขออภัย", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(ActionEndpoints.quizzes().isEmpty());
        // With "0" as the question the screen finishes at once with a toast.
        prefs().edit().putString("session_fahsai_plus_nowmessage", "0").commit();
        assertTrue(Robolectric.setupActivity(activity_addquiz.class).isFinishing());
        assertEquals("พบปัญหาบางอย่างในการเพิ่มคำถาม/คำตอบ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedCodesAreSentOpenedOrTyped() throws Exception {
        Main main = login();
        // The QR button is inside the pop-up, so the pop-up has to be opened first.
        main.findViewById(R.id.btnPopUp).performClick();
        main.findViewById(R.id.btnQrCode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(activity_scanqrcode.class.getName(), scan.intent.getComponent().getClassName());
        // The scan is started for a result with zxing's request code, so Main.onActivityResult
        // gets the answer.
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        // Plain text is put into the input field.
        scanned(main, scan.intent, "ABC-123");
        assertEquals("ABC-123", main.messageInput.getText().toString());
        // A deep-link URL opens activity_deeplink with its d and t parameters as extras.
        scanned(main, scan.intent, "https://www.assistant-service.example/dpl?d=promo2019&t=msg");
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Arrays.asList(activity_deeplink.class.getName(), "promo2019", "msg"),
                Arrays.asList(link.getComponent().getClassName(), link.getStringExtra("d"), link.getStringExtra("t")));
        main.messageInput.setText("");
        // This one is sent as a chat message, so the input is cleared first.
        scanned(main, scan.intent, "FSCODE7K2M9Q4XZ1");
        // the answer is taken in before the test ends, so it doesn't land in the next test
        until(() -> Server.count(PROCESS) == 1 && !main.wordList.get(main.wordList.size() - 1).equals("ฟ้าใสกำลังประมวลผล..."));
        assertEquals("FSCODE7K2M9Q4XZ1", Server.last(PROCESS).fields("message_data_fahsai")[0]);
    }

    @Test
    public void deepLinkShowsItsMessageInTheViewer() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.assistant-service.example/dpl?d=promo2019&t=msg"));
        Activity link = Robolectric.buildActivity(activity_deeplink.class, view).setup().get();
        waitFor(link::isFinishing);
        String[] sent = Server.last("dpl_process.php").fields("fahsai_datasend");
        // Positions 0, 1, 7, 8 and 9 of the sent fields hold the member id, the name, the t value,
        // the token and the d value.
        assertEquals(Arrays.asList("42", "Somchai", "msg", "tok42", "promo2019"), Arrays.asList(sent[0], sent[1], sent[7], sent[8], sent[9]));
        Intent shown = shadowOf(link).getNextStartedActivity();
        assertEquals(FahsaiEvent.class.getName(), shown.getComponent().getClassName());
        assertEquals(Arrays.asList("สวัสดีค่ะ คุณSomchai ฟ้าใสมีของขวัญให้ค่ะ", "c.gif"),
                Arrays.asList(shown.getStringExtra("fahsai_say"), shown.getStringExtra("fahsai_avatar")));
    }

    @Test
    public void deepLinkErrors() {
        Intent noType = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.assistant-service.example/dpl?d=promo2019"));
        // Without a t parameter the screen finishes at once with the incomplete-data toast.
        assertTrue(Robolectric.buildActivity(activity_deeplink.class, noType).setup().get().isFinishing());
        assertEquals("ขออภัยค่ะ ข้อมูลไม่สมบูรณ์ ไม่สามารถดำเนินการให้ได้ค่ะ", ShadowToast.getTextOfLatestToast());
        Activity unknown = Robolectric.buildActivity(activity_deeplink.class, new Intent().putExtra("d", "old").putExtra("t", "msg")).setup().get();
        waitFor(unknown::isFinishing);
        // An unknown d value still opens the viewer, with the not-found message as fahsai_say.
        assertEquals("ขออภัยค่ะ ไม่พบข้อมูลของลิงก์นี้ค่ะ", shadowOf(unknown).getNextStartedActivity().getStringExtra("fahsai_say"));
        prefs().edit().remove("session_login_id").commit();
        // Once the login id is removed, the screen refuses any link and asks the user to log in.
        assertTrue(Robolectric.buildActivity(activity_deeplink.class, new Intent().putExtra("d", "promo2019").putExtra("t", "msg")).setup().get().isFinishing());
        assertEquals("ขออภัยค่ะ กรุณาทำการเข้าสู่ระบบฟ้าใส จากนั้นลองอีกทีนะคะ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushViewerShowsTheMessageAvatarAndBanner() throws Exception {
        Intent push = new Intent().putExtra("fahsai_say", "ฝนตกค่ะ <b>พกร่ม</b>").putExtra("fahsai_avatar", "q")
                .putExtra("call_fahsai_from", "wear");
        Activity event = Robolectric.buildActivity(FahsaiEvent.class, push).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The markup in fahsai_say is rendered, so the bold tags do not show in the text.
        assertEquals("ฝนตกค่ะ พกร่ม", ((TextView) dialog.findViewById(R.id.fahsai_say)).getText().toString());
        // The avatar name "q" is shown as the drawable of the same name.
        assertEquals(R.drawable.q, shadowOf(((ImageView) dialog.findViewById(R.id.fahsai_avatar)).getDrawable()).getCreatedFromResId());
        View banner = dialog.findViewById(R.id.banner_img);
        // The banner only gets its click listener after the banner request has been answered.
        waitFor(banner::hasOnClickListeners);
        assertEquals("noti", Server.last("fahsai_banner_view.php").fields("fahsai_datasend")[4]);
        banner.performClick();
        Uri redirect = shadowOf(event).getNextStartedActivity().getData();
        assertEquals("/redirect_banner.php", redirect.getPath());
        // The redirect's data parameter decrypts to four fields joined by Server.SEP: 7, 2, the
        // member id 42 and the gift page.
        assertEquals("7" + Server.SEP + "2" + Server.SEP + "42" + Server.SEP + "https://www.fahsai.in.th/gift", Server.decrypt(redirect.getQueryParameter("data")));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent open = shadowOf(event).getNextStartedActivity();
        // The positive button opens the splash screen, passing call_fahsai_from on, and finishes
        // the viewer.
        assertEquals(activity_splashscreen.class.getName(), open.getComponent().getClassName());
        assertEquals("wear", open.getStringExtra("call_fahsai_from"));
        assertTrue(event.isFinishing());
    }

    @Test
    public void noBannerOrAShortReplyHidesThePushViewersZone() {
        // With no banner on the server the zone is hidden.
        ActionEndpoints.pushBanner = null;
        Intent push = new Intent().putExtra("fahsai_say", "ข่าว").putExtra("fahsai_avatar", "a.gif");
        Robolectric.buildActivity(FahsaiEvent.class, push).setup();
        View zone = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.BannerZone);
        waitFor(() -> zone.getVisibility() == View.GONE);
        // A reply with only three fields hides the zone too.
        Server.route("fahsai_banner_view.php", q -> Server.reply(Server.json("message_fahsai_rub", Server.rub("yes", "7", "gift"))));
        Robolectric.buildActivity(FahsaiEvent.class, push).setup();
        View shortZone = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.BannerZone);
        waitFor(() -> shortZone.getVisibility() == View.GONE);
    }

    private static Main login() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // One second of looper time lets Main finish its start-up work before a message is typed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** A new chat screen, the message sent and answered. */
    private static Main chat(String text) {
        Main main = login();
        say(main, text);
        return main;
    }

    private static void say(Main main, String text) {
        int before = Server.count(PROCESS);
        ((EditText) main.findViewById(R.id.etxtMessage)).setText(text);
        main.findViewById(R.id.btnSendVoice).performClick();
        // Counting from the value taken before the click means an earlier chat's request cannot
        // end the wait.
        until(() -> Server.count(PROCESS) == before + 1 && !main.wordList.get(main.wordList.size() - 1).equals("ฟ้าใสกำลังประมวลผล..."));
    }

    /** Waits until the chat screen takes a message again. */
    private static void ready(Main main) {
        // The input is enabled and empty again only once the previous answer has been handled.
        until(() -> main.messageInput.isEnabled() && main.messageInput.getText().length() == 0);
    }

    private static void scanned(Main main, Intent scan, String text) {
        // SCAN_RESULT and SCAN_RESULT_FORMAT are the extras zxing's result parsing reads, so this
        // looks like a real scan.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
    }

    /** The first activity started since the last look that matches. */
    private static Intent started(Predicate<Intent> wanted) {
        Intent i;
        // Each call consumes one intent, so intents that do not match are dropped. If none is
        // left, i is null and test() throws, failing the test.
        do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!wanted.test(i));
        return i;
    }

    /** Runs the app's clock on (its delayed steps) until done holds. */
    private static void until(BooleanSupplier done) {
        // Each check first moves the main looper on 200 ms, so delayed steps get to run between
        // checks.
        waitFor(() -> { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200)); return done.getAsBoolean(); });
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
    }
}
