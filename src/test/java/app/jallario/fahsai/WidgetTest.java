/*
 * Checks the Widget and Widget2 home-screen widgets under Robolectric. Each test creates a widget
 * through the shadow AppWidgetManager and then reads two TextViews from its rendered views.
 * HomeScreen routes updates pushed by provider name to those widget ids. The Before hook writes a
 * signed-in session and posts a sticky battery broadcast, so the update code finds values there.
 * Server replies come from WidgetEndpoints and Server, and tests count requests per page to tell
 * which path ran. Updates can finish later, so checks wait on the sub line's "(n/m)" prefix.
 */
package app.jallario.fahsai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import standin.Server;
import standin.WidgetEndpoints;

/**
 * Installs HomeScreen in place of the default AppWidgetManager shadow for every test in this
 * class.
 */
@Config(shadows = WidgetTest.HomeScreen.class)
public class WidgetTest extends AppTest {

    /** The home screen's part: what a provider pushes under its name goes to each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) { updateAppWidget(getAppWidgetIds(provider), views); }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SHARE_NAME", 0);
    private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void signedInDevice() {
        // Id 7 is what the update sends as the first fahsai_datasend field, as
        // updateShowsTheServersNews checks.
        prefs.edit().putString("session_login_status", "yes").putString("session_login_id", "7").putString("session_login_name", "มานี")
                .putString("session_fahsai_now_province", "กรุงเทพมหานคร").putString("session_fahsai_widgetopt_weather", "no").apply();
        // Sticky, so a later lookup of battery state gets this intent: level 80, discharging,
        // temperature 300 in tenths of a degree, that is 30.0 °C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
    }

    @Test
    public void updateShowsTheServersNews() throws Exception {
        // Creating the widget runs its update; the wait ends once item 1 of 3 is drawn.
        int id = home.createWidget(Widget.class, R.layout.fahsai_widget);
        waitFor(() -> sub(id).startsWith("(1/3)"));
        assertEquals(WidgetEndpoints.news.get(0), main(id));
        assertEquals("(1/3) ข่าวฟ้าใส", sub(id));
        assertEquals("7", Server.last("getdatawidget_mobile.php").fields("fahsai_datasend")[0]);
        // The update also stores the item's icon code under news_widget_animation_2.
        assertEquals("b", prefs.getString("news_widget_animation_2", null));
    }

    @Test
    public void tapShowsTheNextItem() {
        int id = home.createWidget(Widget2.class, R.layout.fahsai_widget2);
        waitFor(() -> sub(id).startsWith("(1/3)"));
        // the position moves on when the tap intent is built: the first tap after an update redraws its item
        tap(id, R.id.widget_layout_text_fahsai);
        // So two taps are needed to reach item 2 of 3.
        tap(id, R.id.widget_layout_text_fahsai);
        assertEquals("(2/3) ดวงวันนี้", sub(id));
        // Item 2 is built with the stored name, so the login name appears in its text.
        assertTrue(main(id).contains("สีมงคลของคุณมานีคือสี"));
    }

    @Test
    public void homeTapOpensTheApp() {
        int id = home.createWidget(Widget.class, R.layout.fahsai_widget);
        waitFor(() -> sub(id).startsWith("(1/3)"));
        // A tap on the avatar view opens the splash screen instead of moving to the next item.
        tap(id, R.id.widget_animaton_fahsai);
        assertEquals(activity_splashscreen.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineUpdateFetchesThroughTheReceiver() {
        int id = home.createWidget(Widget2.class, R.layout.fahsai_widget2);
        waitFor(() -> sub(id).startsWith("(1/3)"));
        // Changing the first item lets the test tell a fresh fetch from the text already shown.
        WidgetEndpoints.news.set(0, "ข่าวใหม่จากฟ้าใส");
        // The online status fetches through the receiver from the dated page, which is counted
        // once below.
        update("online");
        waitFor(() -> Server.count("getdatawidget_mobile_20190326.php") == 1 && main(id).equals("ข่าวใหม่จากฟ้าใส"));
    }

    @Test
    public void offlineUpdateShowsOnlyTheDevicesItems() {
        prefs.edit().putString("session_fahsai_alarm_time", "07:00").putString("session_fahsai_alarm_name", "ตื่นนอน")
                .putString("session_fahsai_widgetopt_netstatus", "yes").putString("news_widget_data_2", "ข่าวเก่า").apply();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int id = home.createWidget(Widget.class, R.layout.fahsai_widget);
        update("offline");
        // Offline, only the alarm item built from the preferences is shown, hence 1 of 1.
        assertEquals("(1/1) กำหนดการแจ้งเตือน", sub(id));
        assertEquals("ฟ้าใสจะแจ้งเตือน ตื่นนอน เวลา 07:00", main(id));
        // The cached news entry is overwritten with 555 even though nothing was fetched.
        assertEquals("555", prefs.getString("news_widget_data_2", null));
        assertEquals(0, Server.count("getdatawidget_mobile.php") + Server.count("getdatawidget_mobile_20190326.php"));
    }

    @Test
    public void replyWithoutItemsClearsTheCachedNews() {
        // With an empty login id the request goes to a different page, counted at the end, and
        // only the idle line is shown.
        prefs.edit().putString("session_login_id", "").putString("news_widget_data_2", "ข่าวเก่า").apply();
        int id = home.createWidget(Widget2.class, R.layout.fahsai_widget2);
        waitFor(() -> sub(id).startsWith("(1/1)"));
        assertEquals("Zzz... Zzz... Zzz...", main(id));
        assertEquals("555", prefs.getString("news_widget_data_2", null));
        assertEquals(1, Server.count("fahsai_getdatawidget_mobile_20190326.php"));
    }

    @Test
    public void shortReplyShowsTheDevicesItems() throws Exception {
        // The reply holds one group of three fields (name, icon code, text), and the widget then
        // falls back to the device's items and rewrites the cache.
        Server.route("getdatawidget_mobile.php", q -> Server.reply(Server.json("message_fahsai_rub", Server.rub("ข่าว", "b", "ข่าวฟ้าใส"))));
        int id = home.createWidget(Widget.class, R.layout.fahsai_widget);
        waitFor(() -> "555".equals(prefs.getString("news_widget_data_2", null)) && sub(id).startsWith("(1/"));
    }

    @Test
    public void itemWithAnUnknownIconIsStillShown() throws Exception {
        // Eighteen fields make six groups of three; only the second group has content, with an
        // icon code that no other test uses.
        String e = Server.EMPTY, reply = Server.json("message_fahsai_rub", Server.rub(e, e, e, "ข่าวใหม่", "e", "ข่าวฟ้าใส", e, e, e, e, e, e, e, e, e, e, e, e));
        Server.route("getdatawidget_mobile.php", q -> Server.reply(reply));
        int id = home.createWidget(Widget.class, R.layout.fahsai_widget);
        waitFor(() -> main(id).equals("ข่าวใหม่"));
    }

    private void update(String status) {
        Robolectric.buildService(UpdateWidget.class).create().get().onHandleIntent(new Intent().putExtra("updatewidget_status", status));
        waitFor(() -> true);
    }

    private void tap(int id, int view) {
        home.getViewFor(id).findViewById(view).performClick();
        waitFor(() -> true);
    }

    private String main(int id) { return text(id, R.id.widget_message_fahsai); }

    private String sub(int id) { return text(id, R.id.widget_message_fahsai_love); }

    /**
     * Reads a view's current text from the widget's rendered layout; the cast requires the id to
     * belong to a TextView.
     */
    private String text(int id, int view) { return ((TextView) home.getViewFor(id).findViewById(view)).getText().toString(); }
}
