/*
 * Covers the main menu and the settings, help, love, gift, browser, calendar and speech screens it
 * leads to. Each screen is built with Robolectric and clicked. The test then reads the activities
 * and services it started, the SHARE_NAME keys it wrote and what its views show. MenuEndpoints,
 * Server.route and Server.down set the server's replies for the howto, update, love and gift
 * screens. waitFor polls until the reply has reached the views or the activity is finishing.
 * Several checks depend on getNextStartedActivity and getNextStartedService popping starts in the
 * order they were made.
 */
package app.jallario.fahsai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.CalendarContract;
import android.speech.tts.TextToSpeech;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;


import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import standin.MenuEndpoints;
import standin.Server;

/**
 * Robolectric applies shadows only to instrumented classes. Listing the gms common package lets
 * PlayServicesPresent take effect.
 */
@Config(shadows = AppTest.PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class MenuTest extends AppTest {

    @Test
    public void menuButtonsOpenTheirScreens() {
        Activity menu = Robolectric.setupActivity(activity_mainmenu.class);
        // buttons and screens are parallel arrays of 13 entries. The button at each index must
        // open the screen at the same index, so both must change together.
        int[] buttons = {R.id.btnUserinfo, R.id.btnError, R.id.btnEditPass, R.id.btnEditUserinfo, R.id.btnHowto, R.id.btnUpdate,
                R.id.btnAddcal, R.id.btnSoundset, R.id.btnWidgetset, R.id.btnAlertset, R.id.btnFastTextset, R.id.btnAboutMe, R.id.btnWorkBackground};
        Class<?>[] screens = {activity_love.class, activity_uploadpic.class, activity_passwordchange.class, activity_useredit.class, activity_howto.class,
                activity_update.class, activity_addcal.class, activity_soundset.class, activity_widgetoption.class, activity_alertoption.class,
                activity_fasttext.class, activity_meoption.class, activity_browser.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // Each click must record exactly one start, since the next iteration pops the next
            // one.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        menu.findViewById(R.id.btnApplike).performClick();
        // The rating button opens the store page for this package.
        assertEquals("market://details?id=app.jallario.fahsai", shadowOf(menu).getNextStartedActivity().getDataString());

        menu.findViewById(R.id.btnTheme).performClick();
        AlertDialog theme = ShadowAlertDialog.getLatestAlertDialog();
        // Checks item 2 in the dialog's list before confirming. The positive button then saves
        // that index as "2".
        theme.getListView().setItemChecked(2, true);
        theme.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("2", prefs().getString("session_fahsai_color_background", null));
    }

    @Test
    public void logoutStopsEverythingAndKeepsOnlyTheWidgetStatus() throws Exception {
        prefs().edit().putString("session_login_id", "7").putString("session_login_status", "yes")
                .putString("session_fahsai_widget_status_1", "yes").putString("session_fahsai_fasttext1", "สวัสดี").commit();
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        nm.notify(55555, new Notification());
        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        // The hour's delay keeps the work enqueued, so logout has something to cancel by the
        // fahsaiservice tag.
        work.enqueue(new OneTimeWorkRequest.Builder(Fahsai_TaskserviceWorker.class).addTag("fahsaiservice").setInitialDelay(1, TimeUnit.HOURS).build());
        Activity menu = Robolectric.setupActivity(activity_mainmenu.class);
        menu.findViewById(R.id.btnLogout).performClick();

        // Logout cancels notification 55555 along with any others, leaving the manager empty.
        assertEquals(0, shadowOf(nm).size());
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosByTag("fahsaiservice").get().get(0).getState());
        Intent delete = shadowOf(menu.getApplication()).getNextStartedService();
        assertEquals(DeleteTokenGCM.class.getName(), delete.getComponent().getClassName());
        // DeleteTokenGCM gets the login id from before logout.
        assertEquals("7", delete.getStringExtra("session_login_id"));
        Intent main = shadowOf(menu).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // Main is started with EXIT set.
        assertTrue(main.getBooleanExtra("EXIT", false));
        Map<String, ?> left = prefs().getAll();
        assertEquals(2, left.size());
        assertEquals("yes", left.get("session_fahsai_widget_status_1"));
    }

    @Test
    public void aboutLinksOpenInTheBrowserScreen() {
        Activity about = Robolectric.setupActivity(activity_meoption.class);
        about.findViewById(R.id.btnPrivacy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(activity_browser.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://www.assistant-app.example/privacy.php", privacy.getStringExtra("fahsai_text_url"));
        about.findViewById(R.id.btnWebsite).performClick();
        // The privacy link stays in the app's browser screen, passed as fahsai_text_url. The
        // website link is handed out as a data URI.
        assertEquals("https://www.assistant-app.example/", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void browserLoadsTheUrlAndHandsPhoneLinksToOtherApps() {
        Intent open = new Intent().putExtra("fahsai_text_url", "https://www.assistant-app.example/terms.php")
                .putExtra("fahsai_text_type", "out").putExtra("fahsai_text_back", "yes");
        Activity browser = Robolectric.buildActivity(activity_browser.class, open).setup().get();
        WebView web = browser.findViewById(R.id.web_view);
        assertEquals("https://www.assistant-app.example/terms.php", shadowOf(web).getLastLoadedUrl());
        // shouldOverrideUrlLoading returns true for a tel: link and starts another app with it. It
        // returns false for https, so the page loads in the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("tel:021234567")));
        assertEquals("tel:021234567", shadowOf(browser).getNextStartedActivity().getDataString());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("https://www.assistant-app.example/faq.php")));
    }

    @Test
    public void browserWithoutAnAddressLeaves() {
        // Sound is switched off before the browser starts with no address.
        prefs().edit().putString("session_fahsai_soundset", "no").commit();
        Activity browser = Robolectric.buildActivity(activity_browser.class, new Intent().putExtra("fahsai_text_type", "out")).setup().get();
        // With no fahsai_text_url the screen shows the CODE:03 toast and finishes.
        assertEquals("ฟ้าใสพบปัญหาบางประการ กรุณาลองใหม่อีกครั้งค่ะ (CODE:03)", ShadowToast.getTextOfLatestToast());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void soundAndWidgetSwitchesFlipTheirKeys() {
        Activity sound = Robolectric.setupActivity(activity_soundset.class);
        // Each switch's default is on, so a single click stores "no".
        sound.findViewById(R.id.btnSoundset).performClick();
        assertEquals("no", prefs().getString("session_fahsai_soundset", null));
        sound.findViewById(R.id.btnMicset).performClick();
        assertEquals("no", prefs().getString("session_fahsai_micset", null));
        Activity widget = Robolectric.setupActivity(activity_widgetoption.class);
        widget.findViewById(R.id.btnWidgetWeather).performClick();
        assertEquals("no", prefs().getString("session_fahsai_widgetopt_weather", null));
    }

    @Test
    public void fastTextsAreSavedAndEmptySlotsRemoved() {
        prefs().edit().putString("session_fahsai_fasttext2", "เก่า").commit();
        Activity fast = Robolectric.setupActivity(activity_fasttext.class);
        assertEquals("เก่า", ((EditText) fast.findViewById(R.id.FastText2)).getText().toString());
        ((EditText) fast.findViewById(R.id.FastText1)).setText("  พยากรณ์อากาศ ");
        ((EditText) fast.findViewById(R.id.FastText2)).setText("");
        fast.findViewById(R.id.btnSendquiz).performClick();
        // Saving trims slot 1 and removes the slot 2 key entirely rather than storing "".
        assertEquals("พยากรณ์อากาศ", prefs().getString("session_fahsai_fasttext1", null));
        assertFalse(prefs().contains("session_fahsai_fasttext2"));
    }

    @Test
    public void alertTopicsStartAndStopTheBackgroundService() {
        Activity alert = Robolectric.setupActivity(activity_alertoption.class);
        // The all-topics switch flips every topic. The first click turns them off, setting weather
        // to "no" and starting DeleteTokenGCM.
        alert.findViewById(R.id.btnFahsaiAll).performClick();
        assertEquals("no", prefs().getString("session_fahsai_alertopt_weather", null));
        assertEquals(DeleteTokenGCM.class.getName(), service(alert));
        alert.findViewById(R.id.btnFahsaiAll).performClick();
        // The second click turns them on and starts StartServiceWorker, then UpdateTokenToServer,
        // in that order.
        assertEquals(StartServiceWorker.class.getName(), service(alert));
        assertEquals(UpdateTokenToServer.class.getName(), service(alert));
    }

    @Test
    public void howtoShowsTheArticlesAndMarksEmptyOnes() {
        prefs().edit().putString("session_login_id", "7").commit();
        Activity howto = Robolectric.setupActivity(activity_howto.class);
        // data_2 is filled only when the server's reply arrives, so its text is the signal the
        // reply has been shown.
        waitFor(() -> text(howto, R.id.data_2).length() > 0);
        assertEquals("พูดคุยกับฟ้าใส\nพิมพ์หรือพูดคำสั่ง แล้วกดส่ง", text(howto, R.id.data_1));
        assertEquals("ยังไม่มีบทความในระบบ", text(howto, R.id.data_2));
        // The login id goes to howto_mobile.php as idc.
        assertEquals("7", Server.last("howto_mobile.php").get("idc"));
    }

    @Test
    public void updateShowsTheNotes() {
        MenuEndpoints.updateNotes = "แก้ไขการแจ้งเตือน";
        Activity update = Robolectric.setupActivity(activity_update.class);
        waitFor(() -> text(update, R.id.data_howto).length() > 0);
        assertEquals("แก้ไขการแจ้งเตือน", text(update, R.id.data_howto));
    }

    @Test
    public void serverFailureLeavesTheScreen() {
        Server.down(true);
        Activity update = Robolectric.setupActivity(activity_update.class);
        // A failed request closes the screen with a server-problem toast and sends the user to the
        // home screen.
        waitFor(update::isFinishing);
        assertEquals("ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(update).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void loveLevelFillsTheHeartsAndPassesThePoints() {
        prefs().edit().putString("session_login_id", "7").commit();
        // With 354 points for user 7, the screen shows level 35. Hearts up to pic_5 are red level
        // 1, from pic_6 they are blue level 0, and the gift button is enabled.
        MenuEndpoints.lovePoints("7", 354);
        Activity love = Robolectric.setupActivity(activity_love.class);
        waitFor(() -> text(love, R.id.love_lv_point).length() > 0);
        assertEquals("ระดับความสัมพันธ์ 35", text(love, R.id.love_lv_text));
        assertEquals(R.drawable.heart_red_lv_1, shadowOf(((ImageView) love.findViewById(R.id.love_lv_pic_5)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.heart_blue_lv_0, shadowOf(((ImageView) love.findViewById(R.id.love_lv_pic_6)).getDrawable()).getCreatedFromResId());
        assertTrue(love.findViewById(R.id.btnGift).isEnabled());
        assertEquals("ตั้งปลุก +1 แต้ม", text(love, R.id.love_alarm));

        love.findViewById(R.id.btnPoint).performClick();
        // The points screen is built from the intent btnPoint started, and shows the same 354
        // points.
        Activity point = Robolectric.buildActivity(activity_point.class, shadowOf(love).getNextStartedActivity()).setup().get();
        assertEquals("แต้มสะสม 354 แต้ม", text(point, R.id.txtPoint));
    }

    @Test
    public void loveWithNoGiftInReachDisablesTheGiftButton() {
        // No login id is stored, so the screen shows 0 points and disables the gift button.
        Activity love = Robolectric.setupActivity(activity_love.class);
        waitFor(() -> text(love, R.id.love_lv_point).length() > 0);
        assertEquals("แต้มสะสม 0 แต้ม", text(love, R.id.love_lv_point));
        assertFalse(love.findViewById(R.id.btnGift).isEnabled());
    }

    @Test
    public void unreadableLoveReplyLeaves() throws Exception {
        // not JSON, a field that doesn't decrypt, too few fields
        for (String reply : new String[] {"<html>busy</html>", Server.json("message_fahsai_rub", "zz"),
                Server.json("message_fahsai_rub", Server.rub("ข้อความ", "3"))}) {
            // The route is replaced on each pass. The lambda captures that pass's reply, and each
            // new screen must finish with the same toast.
            Server.route("love_mobile_code_20190324.php", q -> Server.reply(reply));
            Activity love = Robolectric.setupActivity(activity_love.class);
            waitFor(love::isFinishing);
            assertEquals("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void giftListShowsTheServersGifts() {
        Activity gift = Robolectric.setupActivity(activity_gift.class);
        ListView list = gift.findViewById(R.id.list);
        // The list fills after the reply, so the test waits for the adapter to hold the two gifts.
        waitFor(() -> list.getAdapter().getCount() == 2);
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.gift_point);
        assertEquals("20 แต้ม", row.getText().toString());
        // Rows are Movie items; row 0's title and row 1's points text come from the server's gift
        // list.
        assertEquals("ตุ๊กตาฟ้าใส", ((Movie) list.getAdapter().getItem(0)).get_gift_title());
    }

    @Test
    public void emptyGiftListShowsNoRowsAndAFailureLeaves() {
        // With the gift list cleared, the reply has no rows and the screen stays open with an
        // empty list.
        MenuEndpoints.gifts.clear();
        Activity gift = Robolectric.setupActivity(activity_gift.class);
        waitFor(() -> Server.count("gift_mobile_code_20190325.php") == 1 && !gift.isFinishing());
        assertEquals(0, ((ListView) gift.findViewById(R.id.list)).getAdapter().getCount());
        // The second screen is built with the server down, and it must finish with the gift error
        // toast.
        Server.down(true);
        Activity failed = Robolectric.setupActivity(activity_gift.class);
        waitFor(failed::isFinishing);
        assertEquals("ขออภัย พบปัญหาในการแสดงข้อมูลของขวัญ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addToCalendarHandsANewEventToTheCalendar() {
        Activity cal = Robolectric.setupActivity(activity_addcal.class);
        // The screen hands an ACTION_INSERT on the events URI to the calendar app and finishes
        // right away.
        Intent insert = shadowOf(cal).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertTrue(cal.isFinishing());
    }

    @Test
    public void textToSpeechSpeaksTheGivenText() {
        Activity speak = Robolectric.buildActivity(activity_texttospeech.class,
                new Intent().putExtra("fahsai_text_speak", "สวัสดี<b>ค่ะ</b>")).setup().get();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow does not call onInit itself, so the test reports SUCCESS by hand.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The HTML tags in the extra are removed before speaking.
        assertEquals("สวัสดีค่ะ", tts.getLastSpokenText());
        // Reporting the utterance done finishes the screen, which has stored "yes" under
        // session_fahsai_use_texttospeech.
        tts.getUtteranceProgressListener().onDone("");
        assertTrue(speak.isFinishing());
        assertEquals("yes", prefs().getString("session_fahsai_use_texttospeech", null));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_NAME", 0);
    }

    private static String service(Activity a) {
        // Pops the oldest recorded service start. Successive calls return services in the order
        // they were started.
        return shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static WebResourceRequest request(String url) {
        // Only getUrl matters to the WebViewClient here. The other answers describe a plain
        // main-frame GET with a gesture and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
