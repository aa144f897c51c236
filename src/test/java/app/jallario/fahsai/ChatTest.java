package app.jallario.fahsai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Server;

public class ChatTest extends AppTest {

    /** The sound the app plays: any raw resource has a short clip. */
    @Before
    public void sounds() {
        ShadowLog.stream = System.out;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void typedMessageGetsTheAnswer() {
        Main main = login();
        ((EditText) main.findViewById(R.id.etxtMessage)).setText("สวัสดีฟ้าใส");
        main.findViewById(R.id.btnSendVoice).performClick();
        waitFor(() -> { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200)); return Server.count("process_mobile_20180404_code.php") == 1 && last(main).startsWith("สวัสดีค่ะ"); });
        System.out.println(main.wordList + " " + main.answerHistory + " " + main.messageTags);
    }

    /** A logged-in user, stored the way activity_login stores one. */
    private static Main login() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE).edit()
                .putString("session_login_id", "42").putString("session_login_name", "Somchai")
                .putString("session_login_status", "yes").putString("session_fahsai_token", "tok42").commit();
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private static String last(Main main) {
        ListView list = main.findViewById(R.id.listChat);
        return list.getAdapter() == null ? "" : String.valueOf(list.getAdapter().getItem(list.getAdapter().getCount() - 1));
    }
}
