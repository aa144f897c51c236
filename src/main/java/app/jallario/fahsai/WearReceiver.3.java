package app.jallario.fahsai;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

public class WearReceiver extends BroadcastReceiver implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    public Context context;
    public Intent intent;
    public String lastMessage2;
    GoogleApiClient apiClient;
    public String mood="no";
    public String avatar2="nouse";
    private String googleSearchPackage = "com.google.android.googlequicksearchbox";
    int soundResId = 0;
    TelephonyManager telephonyManager;
    CallStateListener callStateListener;
    boolean pending = false;
    boolean ready = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;

        apiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();

        if(this.intent.getAction().equals("app.jallario.fahsai.SENDWEAR") ||
                this.intent.getAction().equals("app.jallario.fahsai.SENDWEAR")) {
            Bundle remoteInput = intent.getExtras();
            if (remoteInput != null) {
                lastMessage2 = remoteInput.getString("message_reply");
                Log.d("fahsai","Your Message : "+lastMessage2);
                String status;
                SharedPreferences sharedPreferences = this.context.getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                status = sharedPreferences.getString("session_login_status", "0");
                if (status.equals("yes")) {
                    Log.d("fahsai", "Start Command from Android Wear");
                    handleWearMessage(lastMessage2);
                }else{
                    Log.d("fahsai", "Your not Login fahsai system");
                    Toast.makeText(this.context, "ไม่ได้นะคะ ต้อง Login นะคะ เพื่อเปิดการเชื่อมต่อ Android Wear ค่ะ", Toast.LENGTH_LONG).show();
                    soundResId = R.raw.s3_fahsai_say_no;
                    playSound(soundResId);
                }
            }
        }
        callStateListener = new CallStateListener(this.context);
        telephonyManager = (TelephonyManager) this.context.getSystemService(this.context.TELEPHONY_SERVICE);
    }
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    class MessageSendThread extends Thread {
        String message;
        String payload;

        MessageSendThread(String m, String p) {
            message = m;
            payload = p;
        }

        @Override
        public void run() {
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await();

            for(Node node : nodes.getNodes()) {
                MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(apiClient, node.getId(), message, payload.getBytes()).await();
                if(result.getStatus().isSuccess()) {
                    Log.d("fahsai", "Message: {" + payload + "} sent to: " + node.getDisplayName());
                } else {
                    Log.d("fahsai","ERROR: failed to send Message");
                }
            }
        }
    }

    public class CallStateListener extends PhoneStateListener {
        Context context;

        public CallStateListener(Context _context) {
            context = _context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            super.onCallStateChanged(state, incomingNumber);
            // Turns the speakerphone on once a requested call goes off-hook and restores normal audio when it ends
            switch(state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if(pending) {
                        pending = false;
                        ready = true;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        AudioManager audiomanage = (AudioManager) WearReceiver.this.context.getSystemService(Context.AUDIO_SERVICE);
                        audiomanage.setMode(AudioManager.MODE_IN_CALL);
                        audiomanage.setSpeakerphoneOn(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if(ready) {
                        ready = false;
                        ((AudioManager) WearReceiver.this.context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                        telephonyManager.listen(callStateListener,PhoneStateListener.LISTEN_NONE);
                    }
                    break;
            }
        }
    }
}
