/*
 * Handles messages from a paired wearable according to their path. /open_app_fahsai opens
 * FahsaiEvent with the last say, avatar and banner values cached in SHARE_NAME. /start-activity
 * rebroadcasts the message payload as a SENDWEAR reply, the same broadcast DemandIntentReceiver
 * sends. Other paths are ignored.
 */
package app.jallario.fahsai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class ListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Check to see if the message is to start an activity
        if (messageEvent.getPath().equals("/open_app_fahsai")) {
            Intent startIntent = new Intent(getApplicationContext(), FahsaiEvent.class);
            final SharedPreferences sessions = this.getBaseContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
            // Missing keys fall back to "0" for say and avatar, and to fixed default banner text
            // and link.
            String fahsai_say = sessions.getString("session_fahsai_wear_say", "0");
            String fahsai_avatar = sessions.getString("session_fahsai_wear_avatar", "0");
            String fahsai_banner_text = sessions.getString("session_fahsai_wear_banner_text", "สามารถติดตามข่าวสารของฟ้าใสได้ที่<br>www.facebook.com/examplepage");
            String fahsai_banner_link = sessions.getString("session_fahsai_wear_banner_link", "https://www.facebook.com/examplepage");
            startIntent.putExtra("fahsai_say", fahsai_say);
            startIntent.putExtra("fahsai_avatar", fahsai_avatar);
            startIntent.putExtra("fahsai_banner_text", fahsai_banner_text);
            startIntent.putExtra("fahsai_banner_link", fahsai_banner_link);
            // NEW_TASK is required because a service has no activity task to start into.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        }
        if (messageEvent.getPath().equals("/start-activity")) {
            // Decodes the payload bytes with the platform default charset, which is UTF-8 on
            // Android.
            String replyMessage = new String(messageEvent.getData());
            Log.i("fahsai","Data from wear : "+replyMessage);

            Intent sendWear = new Intent();
            sendWear.setAction("app.jallario.fahsai.SENDWEAR");
            sendWear.putExtra("message_reply",replyMessage);
            this.sendBroadcast(sendWear);
        }
    }

}
