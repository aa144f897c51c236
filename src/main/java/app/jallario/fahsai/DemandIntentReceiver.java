/*
 * Turns a remote-input reply on the ACTION_DEMAND action into a SENDWEAR broadcast that carries
 * the reply text as message_reply. ListenerService sends the same broadcast for wearable replies.
 */
package app.jallario.fahsai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

public class DemandIntentReceiver extends BroadcastReceiver {
    public Context context;
    public Intent intent;
    @Override
    public void onReceive(Context ctx, Intent intent) {
        this.context = ctx;
        this.intent = intent;

        String action = intent.getAction();
        if (action.equals("app.jallario.fahsai.ACTION_DEMAND")) {
            String conversationId = intent.getStringExtra("app.jallario.fahsai.EXTRA_MESSAGE");
            // getResultsFromIntent extracts the RemoteInput results bundle, and the reply is read
            // from it under the EXTRA_VOICE_REPLY key.
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            CharSequence inputMessage = remoteInput.getCharSequence("app.jallario.fahsai.EXTRA_VOICE_REPLY");

            Intent sendWear = new Intent();
            sendWear.setAction("app.jallario.fahsai.SENDWEAR");
            // toString turns the CharSequence, which may carry styling spans, into plain text for
            // the extra.
            sendWear.putExtra("message_reply",inputMessage.toString());
            this.context.sendBroadcast(sendWear);
        }

    }

}
