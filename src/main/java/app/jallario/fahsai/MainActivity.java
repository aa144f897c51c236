/*
 * Opens the system speech recognizer once the Wearable client connects, takes the first recognized
 * phrase, cancels notification 555 and hands the phrase to a background thread. That thread sends
 * the phrase to every connected node on the "/start-activity" path and then finishes the activity.
 * A cancelled or failed recognition disconnects the client and finishes without sending anything.
 * Connection problems are shown as toasts posted to the UI thread.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{
    /**
     * Passed to startActivityForResult; onActivityResult treats only a result with this code and
     * RESULT_OK as speech, and anything else closes the activity.
     */
    private static final int SPEECH_REQUEST_CODE = 0;
    /**
     * Holds the first recognition candidate, which is also handed to the send thread through its
     * constructor.
     */
    private String spokenText;
    private static final String START_ACTIVITY_PATH = "/start-activity";
    private static final String MESSAGE = "สวัสดีค่ะ";
    private GoogleApiClient client;
    private String statusconnect,nodeName,nodeId;
    private MessageApi.SendMessageResult resultx;
    private static final long CONNECTION_TIME_OUT_MS = 100;
    int num = 0;
    private boolean recognizerLaunched;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Built once per activity instance, with this activity as both listeners. It is connected
        // in onStart and disconnected in onStop, so each return to the foreground reconnects it.
        client = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    protected void onStart() {
        super.onStart();
        // connect() returns at once; onConnected or onConnectionFailed is called later.
        client.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The recognizer is launched only after connecting, so the send thread started from its
        // result has a connected client to use. It is launched once, not on every reconnect.
        if (!recognizerLaunched) {
            recognizerLaunched = true;
            displaySpeechRecognizer();
        }
    }

    @Override
    protected void onStop() {
        if (null != client && client.isConnected()) {
            client.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnectionSuspended(int i) {
        showtoast("การเชื่อมต่อถูกระงับ");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        //if connection to google play service has failed
        String found_error = String.valueOf(connectionResult);
        // The check runs on the text form of the result, lowercased, so any result whose string
        // contains "update" in any case gets the update hint instead of the raw result.
        if(found_error.toLowerCase().contains("update")){
            showtoast("การเชื่อมต่อล้มเหลว : กรุณาทำการอัพเดท Android Wear ให้เป็นเวอร์ชั่นล่าสุด");
        }else {
            showtoast("การเชื่อมต่อล้มเหลว : " + connectionResult);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks must pass; a user cancel gives a result code other than RESULT_OK and goes
        // to the else branch.
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // Only the first candidate is sent. An empty list would make get(0) throw.
            spokenText = results.get(0);
            NotificationManager notificationManager =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // 555 is the id WearMessageListenerService posts its notification under, so answering
            // by voice dismisses that notification.
            notificationManager.cancel(555);
            // The send thread blocks on await(), which must not run on the main thread.
            new SendToDataLayerThread(spokenText).start();
        }else{
            // Nothing is sent on this path, so the client is released before the activity closes.
            client.disconnect();
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The recognizer is started from a worker thread, but its result still arrives in
     * onActivityResult on the main thread.
     */
    private void displaySpeechRecognizer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                startActivityForResult(intent, SPEECH_REQUEST_CODE);
            }
        }).start();
    }

    /**
     * As an inner class it uses the outer activity's client and calls its finish() when done.
     */
    class SendToDataLayerThread extends Thread {
        String message = "";

        // Constructor for sending information to the Data Layer
        SendToDataLayerThread(String text) {
            message = text;
        }

        /**
         * The phrase goes out as String.getBytes() in the platform default charset, so the
         * receiving node must decode it with the same charset.
         */
        public void run() {
            // await() blocks this thread until the node list arrives.
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await();
            // finish() runs once after the loop, also when there are no connected nodes.
            for (Node node : nodes.getNodes()) {
                // Now send the message to each device.
                MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                        client, node.getId(), START_ACTIVITY_PATH, message.getBytes()).await();
                if (result.getStatus().isSuccess()) {
                    Log.v("fahsai", "Message: {" + message + "} sent to: " + node.getDisplayName());
                    // The loop keeps sending to the remaining nodes whatever the outcome.
                }
                else {
                    // Log an error
                    Log.v("fahsai", "ERROR: failed to send Message");
                }
            }
            finish();
        }
    }
    /**
     * Posting through runOnUiThread lets this be called from any thread; a null message shows
     * nothing.
     */
    private void showtoast(final String msg){
        if(msg != null){
            runOnUiThread(new Runnable(){
                public void run(){
                    Toast.makeText(MainActivity.this ,msg,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
