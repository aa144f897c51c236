/*
 * Handles messages on the "/message_path" path. The payload is decoded to a string, split on a
 * fixed token into display text, avatar key and background key, and posted as notification 555.
 * The notification has two actions: one opens MainActivity for a spoken reply, and the other opens
 * OpenFahsai. Both activities cancel id 555 again. Keys map to bundled drawables, with a default
 * for any key not listed. A payload that does not split into exactly three parts posts nothing,
 * and messages on other paths go to the superclass.
 */
package app.jallario.fahsai;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class WearMessageListenerService extends WearableListenerService{
    /**
     * Passes the title and the text through its fromHtml before they are set on the notification.
     */
    ShowHtml ShowHtml = new ShowHtml();
    private static final int SPEECH_REQUEST_CODE = 0;

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        // Only this path builds a notification; any other path falls to the else branch.
        if (messageEvent.getPath().equals("/message_path")) {

            // Decoded with the platform default charset, which must match the charset the sender
            // encoded with.
            String message = new String(messageEvent.getData());
            // Fixed separator between the three fields, so it must not occur inside the display
            // text.
            String senddatatowear_splip = "tudkumjarkcodeneotrugnee";
            String senddatatowear_text;  //Display Text
            String senddatatowear_avatar; //Avatar image display on Icon
            String senddatatowear_background; //Background image shown as large icon
            // split takes a regular expression, and this token has no special regex characters, so
            // it matches literally. For example, text + token + "b_small" + token +
            // "fahsai_background_snow" gives three parts. A trailing empty field is dropped by
            // split: text + token + "b_small" + token gives two parts and posts nothing.
            String[] arr_message = message.split(senddatatowear_splip);
            // Any other part count is ignored without a log entry.
            if(arr_message.length == 3){
                senddatatowear_text = arr_message[0];
                senddatatowear_avatar = arr_message[1];
                senddatatowear_background = arr_message[2];
                Log.d("fahsai wear", "Message from fahsai : " + senddatatowear_text);
                // Build intents for the voice reply and open-on-phone actions
                int notificationId = 555;
                // The notification always uses id 555, so each new message replaces the one before
                // it. NEW_TASK is set because the intent is launched from a notification, outside
                // any existing task.
                Intent viewIntent1 = new Intent(getApplicationContext(), MainActivity.class);
                viewIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Both PendingIntents use request code 0, but they target different classes. Their
                // intents are therefore not equal, and the second does not replace the first.
                PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent1, 0);
                Intent viewIntent2 = new Intent(getApplicationContext(), OpenFahsai.class);
                // If an OpenFahsai instance already exists in the task, activities above it are
                // cleared and that instance receives the intent through onNewIntent rather than a
                // new onCreate.
                viewIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent viewPendingIntent2 = PendingIntent.getActivity(this, 0, viewIntent2, 0);


                // From Android O a notification without a channel is dropped. This uses the app's
                // message channel, silent like the notification before channels.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The id must match the one given to the builder below. Creating a channel
                    // that already exists does not change its importance or sound, so these
                    // settings take effect only the first time.
                    NotificationChannel channel = new NotificationChannel("fahsai_notification", "การแจ้งเตือนต่างๆ", NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription("จากการแจ้งเตือนอัตโนมัติต่างๆของฟ้าใส");
                    channel.setSound(null, null);
                    getSystemService(NotificationManager.class).createNotificationChannel(channel);
                }

                // Create the notification
                // Create builder for the main notification
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "fahsai_notification")
                        .setContentTitle(ShowHtml.fromHtml("ฟ้าใส..."))
                        .setContentText(ShowHtml.fromHtml(senddatatowear_text))
                        .setPriority(Notification.PRIORITY_MAX)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .addAction(R.drawable.ic_noaction_mic, "คุยกับฟ้าใส", viewPendingIntent)
                        .addAction(R.drawable.ic_action_typing, "เปิดบนมือถือ", viewPendingIntent2);


                // Background keys select the large-icon drawable of the same name; for example
                // "fahsai_background_snow" gives the snow image. An unknown key such as "xyz"
                // falls through to fahsai_background_new.
                if(senddatatowear_background.equals("fahsai_background_new")){
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.fahsai_background_new));
                }else if(senddatatowear_background.equals("fahsai_background_inlove")){
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.fahsai_background_inlove));
                }else if(senddatatowear_background.equals("fahsai_background_bad")){
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.fahsai_background_bad));
                }else if(senddatatowear_background.equals("background_wear_love_good")){
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.background_wear_love_good));
                }else if(senddatatowear_background.equals("background_wear_love_bad")){
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.background_wear_love_bad));
                }else if(senddatatowear_background.equals("fahsai_background_shock")){
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.fahsai_background_shock));
                }else if(senddatatowear_background.equals("fahsai_background_maku")){
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.fahsai_background_maku));
                }else if(senddatatowear_background.equals("fahsai_background_snow")){
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.fahsai_background_snow));
                }else if(senddatatowear_background.equals("fahsai_background_sunlight")) {
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.fahsai_background_sunlight));
                }else{
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.fahsai_background_new));
                }
                    // Set icon of the notification
                if(senddatatowear_avatar.equals("a_small")){
                    // Avatar keys select the small-icon drawable of the same name. The chain has
                    // no branch for "e_small", so that key, like any unlisted key, ends at the
                    // a_small default.
                    notificationBuilder.setSmallIcon(R.drawable.a_small);
                }else if(senddatatowear_avatar.equals("b_small")){
                    notificationBuilder.setSmallIcon(R.drawable.b_small);
                }else if(senddatatowear_avatar.equals("c_small")){
                    notificationBuilder.setSmallIcon(R.drawable.c_small);
                }else if(senddatatowear_avatar.equals("d_small")){
                    notificationBuilder.setSmallIcon(R.drawable.d_small);
                }else if(senddatatowear_avatar.equals("f_small")){
                    notificationBuilder.setSmallIcon(R.drawable.f_small);
                }else if(senddatatowear_avatar.equals("g_small")){
                    notificationBuilder.setSmallIcon(R.drawable.g_small);
                }else if(senddatatowear_avatar.equals("h_small")){
                    notificationBuilder.setSmallIcon(R.drawable.h_small);
                }else if(senddatatowear_avatar.equals("i_small")){
                    notificationBuilder.setSmallIcon(R.drawable.i_small);
                }else if(senddatatowear_avatar.equals("j_small")){
                    notificationBuilder.setSmallIcon(R.drawable.j_small);
                }else if(senddatatowear_avatar.equals("k_small")){
                    notificationBuilder.setSmallIcon(R.drawable.k_small);
                }else if(senddatatowear_avatar.equals("l_small")){
                    notificationBuilder.setSmallIcon(R.drawable.l_small);
                }else if(senddatatowear_avatar.equals("m_small")){
                    notificationBuilder.setSmallIcon(R.drawable.m_small);
                }else if(senddatatowear_avatar.equals("n_small")){
                    notificationBuilder.setSmallIcon(R.drawable.n_small);
                }else if(senddatatowear_avatar.equals("o_small")){
                    notificationBuilder.setSmallIcon(R.drawable.o_small);
                }else if(senddatatowear_avatar.equals("p_small")) {
                    notificationBuilder.setSmallIcon(R.drawable.p_small);
                }else if(senddatatowear_avatar.equals("q_small")) {
                    notificationBuilder.setSmallIcon(R.drawable.q_small);
                }else{
                    notificationBuilder.setSmallIcon(R.drawable.a_small);
                }


                // Get an instance of the NotificationManager service
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                // Build the notification and issues it with notification manager.
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        } else {
            // Messages on other paths are left to the default listener handling.
            super.onMessageReceived(messageEvent);
        }
    }
}
