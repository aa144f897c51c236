/*
 * Drives the chat screen Main against the local Server. login seeds a signed-in user's preferences
 * and builds Main. Text goes in through type plus the send button, the Enter key, a fast-text
 * button or a recognizer result. until advances the looper clock while the HTTP reply arrives on
 * other threads. Checks read Main's own fields (wordList, answerHistory, lastSoundId, statusText,
 * messageInput) and what Server recorded, splitting posted message_data_fahsai fields and
 * decrypting redirect data. ChatEndpoints.banner, Server.route and Server.down reshape the replies
 * for the unknown-question, server-down and banner cases.
 */
package app.jallario.fahsai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import standin.ChatEndpoints;
import standin.Server;

public class ChatTest extends AppTest {

    /**
     * The chat endpoint whose requests are counted and read back.
     */
    private static final String PROCESS = "process_mobile_20180404_code.php";

    /** The device plays any raw sound as a short clip. */
    @Before
    public void sounds() {
        // MediaInfo(500, 0) gives every sound a 500 ms length and no preparation delay. A clip
        // finishes after half a second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void typedMessageGetsTheAnswerAndTheScreenIsReadyAgain() throws Exception {
        Main main = login();
        type(main, "สวัสดีฟ้าใส");
        main.findViewById(R.id.btnSendVoice).performClick();
        // Waits for the reply to land in wordList, not just for the request.
        until(() -> last(main.wordList).startsWith("สวัสดีค่ะ"));
        String[] sent = Server.last(PROCESS).fields("message_data_fahsai");
        // Field 0 is the text typed. Fields 2 to 4 carry the login id, name and token that login
        // stored. Field 1 is not checked.
        assertEquals(Arrays.asList("สวัสดีฟ้าใส", "42", "Somchai", "tok42"), Arrays.asList(sent[0], sent[2], sent[3], sent[4]));
        assertEquals(Arrays.asList("you.png", "b.gif"), main.answerHistory);
        assertEquals("สวัสดีค่ะ คุณSomchai ฟ้าใสยินดีที่ได้คุยด้วยค่ะ", last(main.wordList));
        ListView list = main.findViewById(R.id.listChat);
        // getView builds the second row of the chat list so its love-points text can be read.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("ความรัก +1 (1)", ((TextView) row.findViewById(R.id.message_fahsai_love)).getText().toString());
        // The sound played for the answer is the one the app picked, read from lastSoundId.
        assertEquals(R.raw.s3_fahsai_say_yes_2, main.lastSoundId);
        // Once the answer is handled, the input is enabled and emptied again, and the status text
        // says the assistant is ready.
        until(() -> main.messageInput.isEnabled() && main.messageInput.getText().length() == 0);
        assertEquals("ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ", main.statusText);
    }

    @Test
    public void enterSendsAndAnUnknownQuestionOffersTeaching() {
        Main main = login();
        type(main, "ดาวอังคารไกลแค่ไหน");
        // Only an ACTION_DOWN Enter is dispatched; that alone must send the message.
        main.messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        until(() -> last(main.wordList).contains("ยังไม่เข้าใจ"));
        assertEquals(View.VISIBLE, main.addQuizButton.getVisibility());
        // An unanswered question shows the teach button and keeps the question under
        // session_fahsai_plus_nowmessage.
        assertEquals("ดาวอังคารไกลแค่ไหน", prefs().getString("session_fahsai_plus_nowmessage", null));
    }

    @Test
    public void fastTextButtonSendsItsText() throws Exception {
        // commit writes synchronously, so slot 3 is in place before Main reads the fast texts
        // during setup.
        prefs().edit().putString("session_fahsai_fasttext3", "ขอบคุณนะ").commit();
        Main main = login();
        // The pop-up button shows the fast-text buttons, and FastText3 sends the text saved in
        // slot 3.
        main.findViewById(R.id.btnPopUp).performClick();
        main.findViewById(R.id.FastText3).performClick();
        // the answer is taken in before the test ends, so it doesn't land in the next test
        until(() -> Server.count(PROCESS) == 1 && !last(main.wordList).equals("ฟ้าใสกำลังประมวลผล..."));
        assertEquals("ขอบคุณนะ", Server.last(PROCESS).fields("message_data_fahsai")[0]);
    }

    @Test
    public void spokenWordsAreSentInFastTextMode() throws Exception {
        Main main = login(true);
        main.findViewById(R.id.btnSendVoice).performClick();
        Bundle results = new Bundle();
        // The recognizer result has spaces at both ends. The message sent must be trimmed.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(" ชื่ออะไร ")));
        // Delivers a result to the latest SpeechRecognizer, the one started by the send button in
        // fast-text mode.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        until(() -> Server.count(PROCESS) == 1 && !last(main.wordList).equals("ฟ้าใสกำลังประมวลผล..."));
        assertEquals("ชื่ออะไร", Server.last(PROCESS).fields("message_data_fahsai")[0]);
    }

    @Test
    public void emptyInputIsNotSent() {
        Main main = login();
        main.findViewById(R.id.btnSendVoice).performClick();
        // Three seconds of looper time give any delayed send a chance to happen, so a count of 0
        // means nothing was sent.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, Server.count(PROCESS));
        assertTrue(main.wordList.isEmpty());
        assertEquals("กรุณาพิมพ์ข้อความให้ฟ้าใสด้วยค่ะ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownGivesTheErrorAnswer() {
        Main main = login();
        // Turned down after login, so only the chat request fails, not the start-up calls.
        Server.down(true);
        type(main, "สวัสดี");
        main.findViewById(R.id.btnSendVoice).performClick();
        // The error answer ends with the app version in parentheses, shows b.gif and plays
        // s2_sorry_1.
        until(() -> last(main.wordList).contains("(v" + main.appVersion + ")"));
        assertEquals("b.gif", last(main.answerHistory));
        assertEquals(R.raw.s2_sorry_1, main.lastSoundId);
        // The failure is also reported to save_bug_report.php, with "Bug Server No Response" in
        // its data.
        until(() -> Server.count("save_bug_report.php") == 1);
        assertTrue(Server.last("save_bug_report.php").get("fahsai_datasend").contains("Bug Server No Response"));
    }

    @Test
    public void topBannerIsShownAndItsTapGoesThroughTheRedirect() throws Exception {
        // The four fields are image URL, target URL, button text and a last field. "1" here is
        // expected to fill BannerZone1, while "3" in the next test brings a dialog.
        ChatEndpoints.banner = new String[] {"https://www.assistant-service.example/img/b1.png", "https://shop.example/", "ดูเลย", "1"};
        Main main = login();
        until(() -> main.findViewById(R.id.BannerZone1).getVisibility() == View.VISIBLE);
        // The test expects two banner_view.php requests by the time the banner is shown.
        assertEquals(2, Server.count("banner_view.php"));
        main.findViewById(R.id.banner_img1).performClick();
        Uri tap = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("/redirect_banner.php", tap.getPath());
        // The tap goes to redirect_banner.php, with data that Server.decrypt turns back into
        // SEP-separated fields. Fields 1, 3 and 4 are "2", the login id and the target URL.
        String[] click = Server.decrypt(tap.getQueryParameter("data")).split(Server.SEP);
        assertEquals(Arrays.asList("2", "42", "https://shop.example/"), Arrays.asList(click[1], click[3], click[4]));
    }

    @Test
    public void popupBannerButtonOpensTheRedirect() {
        ChatEndpoints.banner = new String[] {"https://www.assistant-service.example/img/p1.png", "https://shop.example/", "ดูเลย", "3"};
        Main main = login();
        // a first start shows its advice dialog at once; the banner's comes with the server's reply
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("ดูเลย"));
        Button open = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        open.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://www.assistant-service.example/redirect_banner.php?data="));
        // Opening the redirect also finishes Main.
        assertTrue(main.isFinishing());
    }

    @Test
    public void shortBannerReplyHidesTheBanner() {
        // A reply with only two fields after decryption is too short for a banner, and BannerZone1
        // must be GONE.
        Server.route("banner_view.php", q -> Server.reply(Server.json("message_fahsai_rub", Server.rub("yes", "t"))));
        Main main = login();
        // Waits for the request to be served and for httpClient2 to have no calls still running.
        // The idle then runs whatever the callback posted to the UI thread.
        until(() -> Server.count("banner_view.php") == 1 && main.httpClient2.dispatcher().runningCallsCount() == 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.BannerZone1).getVisibility());
    }

    private static Main login() { return login(false); }

    /**
     * A logged-in user, stored the way activity_login stores one; with a recognizer, the device
     * has the search app the code looks for and the microphone is allowed.
     */
    private static Main login(boolean recognizer) {
        // commit, not apply, so the keys are on disk before Main is built.
        prefs().edit().putString("session_login_id", "42").putString("session_login_name", "Somchai")
                .putString("session_login_status", "yes").putString("session_fahsai_token", "tok42").commit();
        if (recognizer) {
            // A launcher activity that also answers ACTION_RECOGNIZE_SPEECH. With RECORD_AUDIO
            // granted, the send button starts speech recognition.
            ComponentName search = new ComponentName("com.google.android.googlequicksearchbox", "Search");
            ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            pm.addActivityIfNotPresent(search);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(search, launcher);
            pm.addIntentFilterForActivity(search, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // One second of looper time lets Main's delayed start-up steps run before the test acts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    private static void type(Main main, String text) {
        ((EditText) main.findViewById(R.id.etxtMessage)).setText(text);
    }

    private static String last(ArrayList<String> list) {
        // Gives "" for a null or empty list, so until conditions can call startsWith or contains
        // before any answer exists.
        return list == null || list.isEmpty() ? "" : String.valueOf(list.get(list.size() - 1));
    }

    /** Runs the app's clock on (its delayed steps) until done holds. */
    private static void until(BooleanSupplier done) {
        // Each poll advances 200 ms of looper time, on top of waitFor's 25 ms real sleep. At most
        // 400 polls means up to 80 s of app time before the test fails.
        waitFor(() -> { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200)); return done.getAsBoolean(); });
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
    }
}
