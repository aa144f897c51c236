/*
 * Cancels notification 555 and, from onCreate, starts a background thread that sends the fixed
 * text "open_app_fahsai" to each connected node on the "/open_app_fahsai" path, then finishes the
 * activity. The Wearable client the thread uses is built in onCreate just before it starts,
 * connected in onStart and disconnected in onDestroy. A connection failure is logged and shown as
 * a long toast, while onConnected only logs.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

public class OpenFahsai extends Activity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
    GoogleApiClient mGoogleApiClient;
    private boolean mResolvingError = false;
    /**
     * The receiving node tells this request apart by path, which differs from the
     * "/start-activity" path MainActivity uses.
     */
    private static final String OPEN_APP_FAHSAI = "/open_app_fahsai";

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
                NotificationManager notificationManager =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                // Removes the notification whose second action launches this activity.
                notificationManager.cancel(555);
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(Wearable.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                sendMessage();
    }
    private void sendMessage() {
        new SendToDataLayerThread().start();
    }
    protected void onStart(){
        super.onStart();
        mGoogleApiClient.connect();
    }
    @Override
    protected void onDestroy(){
        // Paired with connect() in onStart. This class releases the client in onDestroy, not
        // onStop.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }
    @Override
    public void onConnected(final Bundle bundle) {
        Log.i("fahsai", "Connection OK");
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("fahsai","ERROR: Connection Fail");
        Toast.makeText(OpenFahsai.this, "พบปัญหาการเชื่อมต่อ", Toast.LENGTH_LONG).show();
    }
    class SendToDataLayerThread extends Thread {
        /**
         * The text is fixed, so every send carries the same bytes and only the path marks the
         * request.
         */
        String message = "open_app_fahsai";

        public void run() {
            // Blocks this thread until the node list is returned.
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
            for (Node node : nodes.getNodes()) {
                // Now send the message to each device.
                MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                        mGoogleApiClient, node.getId(), OPEN_APP_FAHSAI, message.getBytes()).await();
                if (result.getStatus().isSuccess()) {
                    // Each outcome is logged twice, under the "myTag" and "fahsai" tags.
                    Log.v("myTag", "Message: {" + message + "} sent to: " + node.getDisplayName());
                    Log.d("fahsai","Message: {" + message + "} sent to: " + node.getDisplayName());
                }
                else {
                    // Log an error
                    Log.v("myTag", "ERROR: failed to send Message");
                    Log.d("fahsai","ERROR: failed to send Message");
                }
            }
            // The activity has no other work, so it closes once every node has been tried.
            finish();
        }
    }
}
