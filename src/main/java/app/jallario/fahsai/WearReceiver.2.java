package app.jallario.fahsai;

import a.ab;
import a.p;
import a.t;
import a.w;
import a.z;

import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WearReceiver extends BroadcastReceiver implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public Context context;
    public Intent intent;

    public String mood = "no";
    private String lastMessage;
    private String lastTime;
    public String lastMessage2;
    private String fahsaiTag;
    private String lastLove;
    private String answerStatus;
    private String answerMessage;
    private String answerTag;
    private String answerLove;
    private String avatarImage;
    private String lastAvatar;
    private String avatar;
    public String callerName = "Unknown";
    public String errorFlag = "no";
    /**
     * This is a one-shot value read only on the failure path. A matched value plays its sound and
     * is set back to "nouse".
     */
    public String avatar2 = "nouse";
    private String lastState = "0";
    private String lastCallState = "0";
    private String answerAvatar;
    private AlarmManager alarmManager;
    private String extraData;
    private String fahsaiPrefix;
    private String bannerText;
    private String bannerLink;
    int soundResId = 0;



    /**
     * await() blocks, so sending has to run on its own thread. The payload goes to every connected
     * node, one after another, and each result is only logged.
     */
    class MessageSendThread extends Thread {
        String message;
        String payload;

        // Constructor to send a message to the data layer
        MessageSendThread(String m, String p) {
            message = m;
            payload = p;
        }

        public void run() {

            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await();
            for (Node node : nodes.getNodes()) {
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(apiClient, node.getId(), message, payload.getBytes()).await();
                if (result.getStatus().isSuccess()) {
                    Log.d("fahsai", "Message: {" + payload + "} sent to: " + node.getDisplayName());
                }
                else {
                    // Log an error
                    Log.d("fahsai", "ERROR: failed to send Message");
                }
            }
        }
    }


    public void sendRequest(final Context context,String messageText){
        final Handler handler = new Handler(context.getMainLooper());
        String fahsaitag,fahsaiusername,fahsaiuserid,fahsaitoken;
        SharedPreferences fahsai_session_data = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        fahsaitag = fahsai_session_data.getString("session_fahsaitag", null);
        fahsaiuserid = fahsai_session_data.getString("session_login_id", null);
        fahsaiusername = fahsai_session_data.getString("session_login_name", null);
        fahsaitoken = fahsai_session_data.getString("session_fahsai_token", "0");


        messageText = messageText.replace("\u0e4d\u0e32","\u0e33");
        messageText = messageText.replace("\u0e40\u0e40","\u0e41");
        // Each empty value is replaced by the "wju6fgpvjkot" token so its slot survives the split
        // on the other side. The response parser turns the same token back into "" at its end.
        if (messageText == null || messageText.equals("")) {
            messageText = "wju6fgpvjkot";
        }
        if (fahsaitag == null || fahsaitag.equals("")) {
            fahsaitag = "wju6fgpvjkot";
        }
        if (fahsaiuserid == null || fahsaiuserid.equals("")) {
            fahsaiuserid = "wju6fgpvjkot";
        }
        if (fahsaiusername == null || fahsaiusername.equals("")) {
            fahsaiusername = "wju6fgpvjkot";
        }
        if (fahsaitoken == null || fahsaitoken.equals("")) {
            fahsaitoken = "wju6fgpvjkot";
        }

        String latitudeold, longitudeold;

        SharedPreferences fahsai_latitudeold_data = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        // "no" stands for a location that has not been stored yet and is sent as is.
        latitudeold = fahsai_latitudeold_data.getString("session_fahsai_latitude_old", "no");
        longitudeold = fahsai_latitudeold_data.getString("session_fahsai_longitude_old", "no");

        // The field order is positional and must match what the server splits on: message, tag,
        // user id, user name, token, lastMessage, lastTime, latitude, longitude, extraData. The
        // "jkgxjkwjuhv" separator must not occur inside any value, or every later field shifts.
        String data_message = messageText + "jkgxjkwjuhv" + fahsaitag + "jkgxjkwjuhv" + fahsaiuserid + "jkgxjkwjuhv" + fahsaiusername + "jkgxjkwjuhv" + fahsaitoken + "jkgxjkwjuhv" + lastMessage + "jkgxjkwjuhv" + lastTime + "jkgxjkwjuhv" + latitudeold + "jkgxjkwjuhv" + longitudeold+"jkgxjkwjuhv"+extraData;

        Encryptor encry_tudkumjarkcode = new Encryptor();
        try {
            data_message = Encryptor.encode(encry_tudkumjarkcode.encrypt(data_message));


        } catch (Exception e1) {
            e1.printStackTrace();
        }


        // This sets a JVM-wide system property, so it applies to every connection in the process
        // that reads it, not just this request.
        System.setProperty("http.keepAlive", "false");

        w client = new w.a_2()
                .a(100, TimeUnit.SECONDS)
                .c(100, TimeUnit.SECONDS)
                .b(100, TimeUnit.SECONDS)
                .a(new t() {
                    @Override
                    public ab a(t.a_2 chain) throws IOException {
                        z request = chain.a();
                        request = request.e().a();

                        ab response = null;
                        int tryCount = 1;
                        int maxLimit = 7;
                        // Retry the call up to maxLimit times, waiting longer after each failure
                        while (tryCount <= maxLimit) {
                            try {
                                response = chain.a(request);
                                Log.i("fahsai","\u0e1e\u0e22\u0e32\u0e22\u0e32\u0e21\u0e17\u0e33\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e04\u0e23\u0e31\u0e49\u0e07\u0e17\u0e35\u0e48 "+tryCount);
                            } catch (Exception e) {
                                // An exception whose message is "Canceled" (any case) is rethrown
                                // at once without waiting.
                                if("Canceled".equalsIgnoreCase(e.getMessage())){
                                    Log.i("fahsai","\u0e21\u0e35\u0e01\u0e32\u0e23\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01\u0e01\u0e32\u0e23\u0e1e\u0e22\u0e32\u0e22\u0e32\u0e21\u0e15\u0e48\u0e2d");
                                    throw e;
                                }
                                if(tryCount >= maxLimit){
                                    Log.i("fahsai","\u0e2a\u0e34\u0e49\u0e19\u0e2a\u0e38\u0e14\u0e01\u0e32\u0e23\u0e1e\u0e22\u0e32\u0e22\u0e32\u0e21\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d");
                                    throw e;
                                }else{
                                    try {
                                        Log.i("fahsai","\u0e2b\u0e22\u0e38\u0e14\u0e23\u0e2d\u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a\u0e01\u0e32\u0e23\u0e1e\u0e22\u0e32\u0e22\u0e32\u0e21\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e04\u0e23\u0e31\u0e49\u0e07\u0e15\u0e48\u0e2d\u0e44\u0e1b");
                                        Thread.sleep(2000*tryCount);
                                        tryCount++;
                                        continue;
                                    } catch (InterruptedException e1) {
                                        // An interrupt during the wait ends the retries with an
                                        // unchecked exception.
                                        throw new RuntimeException(e1);
                                    }
                                }
                            }
                            // This is reached only when the attempt did not throw, so the first
                            // response obtained is returned.
                            break;
                        }

                        return response;
                    }
                }).a(true).a();

        //----Server version
        String my_version = context.getResources().getString(R.string.fahsai_url_version);
        //----


        p formBody = new p.a_2()
                .a("message_data_fahsai", data_message)
                .a();

        z request = new z.a_2()
                .a("https://www.assistant-server.example/process_mobile_20161014_code.php?version="+my_version+"&when=" + System.currentTimeMillis())
                .a(formBody)
                .a();

        // The callbacks below only fill fields and post work to the main thread through handler.
        client.a(request).a(new a.f() {


            @Override
            public void a(a.e call, ab response) {
                if (response.c()) {

                    try {
                        parseResponse(response.f().e());
                        response.f().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        postToUi(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WearReceiver.this.context, "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e01\u0e32\u0e23\u0e08\u0e31\u0e14\u0e2a\u0e48\u0e07\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e44\u0e1b\u0e22\u0e31\u0e07 Server \u0e02\u0e2d\u0e07\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e04\u0e48\u0e30", Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                } else {
                    postToUi(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WearReceiver.this.context, "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e1a\u0e19 Server \u0e02\u0e2d\u0e07\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e04\u0e48\u0e30", Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }

            @Override
            public void a(a.e call, IOException e) {

                // The delayed reset runs on the main looper 100 ms later, after the fields below
                // have been set.
                new android.os.Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            public void run() {
                                SharedPreferences fahsaiinfo = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = fahsaiinfo.edit();
                                editor.putString("session_fahsai_ans_love", "no");
                                editor.apply();
                                answerLove = "0";

                                lastCallState = "0";
                                if (mood.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e40\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a")
                                        || mood.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a\u0e16\u0e3a\u0e31\u0e14\u0e3a\u0e44\u0e3a\u0e1b\u0e3a")
                                        || mood.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a\u0e01\u0e3a\u0e48\u0e2d\u0e3a\u0e19\u0e3a\u0e2b\u0e3a\u0e19\u0e3a\u0e49\u0e32\u0e3a")
                                        || mood.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a\u0e15\u0e3a\u0e48\u0e2d\u0e3a")) {
                                    mood = "no";
                                }
                            }
                        }, 100);

                SharedPreferences sharedPreferencescheck = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                String fahsainame;
                fahsainame = sharedPreferencescheck.getString("session_login_name", null);
                    // "no" selects the generic connection-error text. Any other value is reset to
                    // "no" and selects the one-shot avatar2 sound instead.
                    if (errorFlag.equals("no")) {
                        lastAvatar ="\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22\u0e04\u0e48\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e43\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d Internet \u0e02\u0e2d\u0e07 "
                                + fahsainame
                                + " \u0e01\u0e23\u0e38\u0e13\u0e32\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e19\u0e30\u0e04\u0e30 \u0e2b\u0e23\u0e37\u0e2d\u0e16\u0e49\u0e32\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 Internet \u0e1b\u0e01\u0e15\u0e34 \u0e23\u0e1a\u0e01\u0e27\u0e19\u0e41\u0e08\u0e49\u0e07\u0e17\u0e32\u0e07\u0e1c\u0e39\u0e49\u0e14\u0e39\u0e41\u0e25\u0e23\u0e30\u0e1a\u0e1a\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e17\u0e33\u0e01\u0e32\u0e23\u0e0b\u0e48\u0e2d\u0e21\u0e41\u0e0b\u0e21\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e17\u0e35\u0e19\u0e30\u0e04\u0e30";
                        avatarImage = "b.gif";

                    }else {
                        errorFlag = "no";
                        // Each match sets avatar2 back to "nouse", so at most one of these blocks
                        // runs per failure.
                        if (avatar2.equals("yes")) {

                            soundResId = R.raw.s3_fahsai_say_yes_4;
                            playSound(soundResId);

                            avatar2 = "nouse";
                            avatarImage = "a.gif";
                        }
                        if (avatar2.equals("no")) {
                            soundResId = R.raw.cancle;
                            playSound(soundResId);
                            avatar2 = "nouse";
                            avatarImage = "h.gif";
                        }
                        if (avatar2.equals("switch")) {
                            soundResId = R.raw.fahsai_switch_network;
                            playSound(soundResId);
                            avatar2 = "nouse";
                            avatarImage = "a.gif";
                        }
                        if (avatar2.equals("mobiledata")) {
                            soundResId = R.raw.fahsai_mobile_data_connect;
                            playSound(soundResId);
                            avatar2 = "nouse";
                            avatarImage = "a.gif";
                        }
                        if (avatar2.equals("hotspot")) {
                            soundResId = R.raw.fahsai_hotspot_connect;
                            playSound(soundResId);
                            avatar2 = "nouse";
                            avatarImage = "a.gif";
                        }
                        if (avatar2.equals("wifi")) {
                            soundResId = R.raw.fahsai_wifi_connect;
                            playSound(soundResId);
                            avatar2 = "nouse";
                            avatarImage = "a.gif";
                        }

                        // The failure path clears any stored answer, and fahsaiTag "0" is stored
                        // below. Unlike parseResponse, this path pushes nothing to the nodes.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("session_fahsai_ans_status", "no");
                        editor.putString("session_fahsai_ans_message", "-");
                        editor.putString("session_fahsai_ans_tag", "-");
                        mood = "-";
                        editor.putString("session_fahsai_ans_love", "no");
                        editor.putString("session_fahsai_ans_avatar", "a.gif");
                        editor.apply();


                    }
                    lastLove = "no";
                    answerLove = "0";

                lastCallState = "0";
                    fahsaiTag = "0";


                    SharedPreferences sharedfahsai = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorfahsai = sharedfahsai.edit();
                    editorfahsai.putString("session_fahsaitag", fahsaiTag);
                    editorfahsai.apply();
            }

            // handler is bound to the main looper of the context passed to sendRequest, so Toast
            // and startActivity calls run on that thread.
            private void postToUi(Runnable runnable) {

                handler.post(runnable);


            }

            void parseResponse(final String body) {
        postToUi(new Runnable() {
    @Override
    public void run() {
        JSONObject jObj = null;
        try {
            // Parsing happens before the pending-answer check. A body that is not JSON therefore
            // goes to the catch path even when a stored answer is waiting.
            jObj = new JSONObject(body);


            SharedPreferences sharedPreferencescheck = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);

            answerStatus = sharedPreferencescheck.getString("session_fahsai_ans_status", "no");
            answerMessage = sharedPreferencescheck.getString("session_fahsai_ans_message", null);
            answerTag = sharedPreferencescheck.getString("session_fahsai_ans_tag", null);
            answerLove = sharedPreferencescheck.getString("session_fahsai_ans_love", null);
            answerAvatar = sharedPreferencescheck.getString("session_fahsai_ans_avatar", null);

            // A stored answer takes precedence over the server reply. When status is "yes", the
            // body is parsed but otherwise ignored.
            if (answerStatus.equals("yes")) { //--Check whether a stored answer is pending first
                lastState = answerMessage;
                fahsaiTag = answerTag;
                lastCallState = answerLove;

                avatar = answerAvatar;
                bannerText ="\u0e15\u0e34\u0e14\u0e15\u0e32\u0e21\u0e02\u0e48\u0e32\u0e27\u0e2a\u0e32\u0e23\u0e15\u0e48\u0e32\u0e07\u0e46\u0e08\u0e32\u0e01\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19 \u0e44\u0e14\u0e49\u0e17\u0e35\u0e48<br>facebook.com/example-assistant";
                bannerLink = "https://www.facebook.com/example-assistant";

                SoundResolver res = new SoundResolver();
                soundResId = res.resolve(fahsaiTag);
                // playSound is skipped when resolve returns 396058. The check below uses the same
                // value.
                if (soundResId != 396058) {
                    playSound(soundResId);
                }


                SharedPreferences sharedtudtruckcheck = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorcheck = sharedtudtruckcheck.edit();

                // These writes consume the stored answer so it is used once. The next reply is
                // read from the server again unless something sets status back to "yes".
                editorcheck.putString("session_fahsai_ans_status", "no");
                editorcheck.putString("session_fahsai_ans_message", "0");
                editorcheck.putString("session_fahsai_ans_tag", "0");
                editorcheck.putString("session_fahsai_ans_love", "no");
                editorcheck.putString("session_fahsai_ans_avatar", "0");
                editorcheck.apply();

                answerLove = "0";
                // With "no" here, the check below sets lastLove to "no", so no relationship line
                // is appended. For example, the stored message alone becomes showlove.
                lastCallState = "no";


            } else {
                String data_fahsai = jObj.getString("message_fahsai_rub");
                Encryptor data_fahsai_encryptor = new Encryptor();
                try {
                    byte[] data_fahsai_result = data_fahsai_encryptor.decrypt(data_fahsai);
                    data_fahsai = new String(data_fahsai_result);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The body must split into at least six fields. Fewer fields throw
                // ArrayIndexOutOfBoundsException, which the JSONException handler below does not
                // catch. String.split drops trailing empty fields, which is why empty values
                // travel as the "wju6fgpvjkot" token rather than as "".
                String[] data_fahsai_array = data_fahsai.split("jkgxjkwjuhv");

                int index=0;
                lastState = data_fahsai_array[index++];
                System.out.println("\u0e23\u0e31\u0e1a\u0e04\u0e33\u0e15\u0e2d\u0e1a\u0e08\u0e32\u0e01\u0e1f\u0e49\u0e32\u0e43\u0e2a----->" + lastState);

                fahsaiTag = data_fahsai_array[index++];
                System.out.println("\u0e23\u0e31\u0e1a\u0e41\u0e17\u0e01\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e2d\u0e31\u0e19\u0e25\u0e48\u0e32\u0e2a\u0e38\u0e14----->" + fahsaiTag);

                lastCallState = data_fahsai_array[index++];
                System.out.println("\u0e23\u0e31\u0e1a\u0e02\u0e49\u0e2d\u0e04\u0e27\u0e32\u0e21\u0e41\u0e08\u0e49\u0e07\u0e2a\u0e16\u0e32\u0e19\u0e30\u0e04\u0e27\u0e32\u0e21\u0e2a\u0e31\u0e21\u0e1e\u0e31\u0e19\u0e18\u0e4c----->" + lastCallState);

                avatar = data_fahsai_array[index++];
                System.out.println("\u0e20\u0e32\u0e1e Avatar----->" + avatar);

             bannerText = data_fahsai_array[index++];
                System.out.println("\u0e20\u0e32\u0e1e Avatar----->" + bannerText);

                bannerLink = data_fahsai_array[index++];
                System.out.println("\u0e20\u0e32\u0e1e Avatar----->" + bannerLink);

                // Values are trimmed before the token comparisons, so surrounding spaces do not
                // hide a "wju6fgpvjkot" token.
                lastState = lastState.trim();
                fahsaiTag = fahsaiTag.trim();
                lastCallState = lastCallState.trim();
                avatar = avatar.trim();
                bannerText = bannerText.trim();
                bannerLink = bannerLink.trim();

                if (lastState.equals("wju6fgpvjkot")) {
                    lastState = "";
                }
                if (fahsaiTag.equals("wju6fgpvjkot")) {
                    fahsaiTag = "";
                }
                if (lastCallState.equals("wju6fgpvjkot")) {
                    lastCallState = "";
                }
                if (avatar.equals("wju6fgpvjkot")) {
                    avatar = "";
                }
                if (bannerText.equals("wju6fgpvjkot")) {
                    bannerText = "\u0e15\u0e34\u0e14\u0e15\u0e32\u0e21\u0e02\u0e48\u0e32\u0e27\u0e2a\u0e32\u0e23\u0e15\u0e48\u0e32\u0e07\u0e46\u0e08\u0e32\u0e01\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19 \u0e44\u0e14\u0e49\u0e17\u0e35\u0e48<br>facebook.com/example-assistant";
                }
                if (bannerLink.equals("wju6fgpvjkot")) {
                    bannerLink = "https://www.facebook.com/example-assistant";
                }

                // An empty relationship field becomes "no", which the display code treats as
                // having no relationship line.
                if (lastCallState == null || lastCallState.equals("")) {
                    lastCallState = "no";
                }

                if (fahsaiTag.contains("\u0e41\u0e3a\u0e01\u0e3a\u0e49\u0e44\u0e3a\u0e02\u0e3a\u0e1a\u0e3a\u0e31\u0e19\u0e3a\u0e02\u0e3a\u0e2d\u0e3a\u0e07\u0e3a\u0e1c\u0e3a\u0e39\u0e49\u0e43\u0e3a\u0e0a\u0e3a\u0e49")
                        || fahsaiTag.contains("\u0e40\u0e23\u0e3a\u0e34\u0e48\u0e21\u0e08\u0e3a\u0e14\u0e1a\u0e3a\u0e31\u0e19\u0e17\u0e3a\u0e36\u0e01")) {
                    startWidgetUpdate("online");
                }
                //---Open url--
                if (fahsaiTag.contains("\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e3a\u0e1a\u0e3a\u0e23\u0e3a\u0e4a\u0e32\u0e3a\u0e27\u0e3a\u0e40\u0e3a\u0e0b\u0e3a\u0e2d\u0e3a\u0e23\u0e3a\u0e4c_\u0e17\u0e3a\u0e31\u0e19\u0e3a\u0e17\u0e3a\u0e35_")) {

                    // The tag must also contain this separator. Without it valueSplit has a single
                    // element and [1] throws. A value that is empty or contains U+0E3A is rejected
                    // with a toast.
                    String[] valueSplit = fahsaiTag.split("_u\u0e3ar\u0e3al\u0e3a_");
                    final String url = valueSplit[1];
                    if (!url.equals("")&&!url.contains("\u0e3a")) {
                        // The no-argument Handler binds to the current thread's looper. This code
                        // runs inside postToUi, so that is the main looper.
                        android.os.Handler handler = new android.os.Handler();
                        // The view intent fires 2500 ms after activity_wear is started below, so
                        // the assistant screen opens first.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String target = url;
                                Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // context that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        WearReceiver.this.context.startActivity(intent);
                            }
                        }, 2500);

                        Intent intent = new Intent(WearReceiver.this.context, activity_wear.class);
                        intent.putExtra("fahsai_ans_call_intent", "no");
                        intent.putExtra("fahsai_ans_avatar", "h.gif");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        WearReceiver.this.context.startActivity(intent);
                    } else {
                Toast.makeText(WearReceiver.this.context, "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e1a\u0e32\u0e07\u0e2d\u0e22\u0e48\u0e32\u0e07 \u0e43\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e23\u0e30\u0e1a\u0e1a\u0e04\u0e48\u0e30", Toast.LENGTH_LONG).show();
            }
                }

                if (fahsaiTag.contains("\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e3a\u0e41\u0e3a\u0e2d\u0e3a\u0e1e\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e40\u0e3a\u0e04\u0e3a\u0e0a\u0e3a\u0e31\u0e48\u0e19\u0e3a_\u0e17\u0e3a\u0e31\u0e19\u0e3a\u0e17\u0e3a\u0e35_")) {
                    String[] valueSplit = fahsaiTag.split("_u\u0e3ar\u0e3al\u0e3a_");
                    final String url = valueSplit[1];
                    if (!url.equals("")&&!url.contains("\u0e3a")) {
                        android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String uri = url;
                                Intent showImg=WearReceiver.this.context.getPackageManager().getLaunchIntentForPackage(uri);
                                showImg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                WearReceiver.this.context.startActivity(showImg);

                            } catch (Exception e) {

                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    WearReceiver.this.context.startActivity(intent);

                                } catch (ActivityNotFoundException ee) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    WearReceiver.this.context.startActivity(intent);
                                }
                            }
                        }
                    }, 2500);

                        Intent intent = new Intent(WearReceiver.this.context, activity_wear.class);
                        intent.putExtra("fahsai_ans_call_intent", "no");
                        intent.putExtra("fahsai_ans_avatar", "h.gif");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        WearReceiver.this.context.startActivity(intent);
                    } else {
                        Toast.makeText(WearReceiver.this.context, "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e1a\u0e32\u0e07\u0e2d\u0e22\u0e48\u0e32\u0e07 \u0e43\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e23\u0e30\u0e1a\u0e1a\u0e04\u0e48\u0e30", Toast.LENGTH_LONG).show();
                    }
                }


                SoundResolver res = new SoundResolver();
                soundResId = res.resolve(fahsaiTag);
                if (soundResId != 396058) {
                    playSound(soundResId);
                }
                // This reset runs at least 100 ms later on the main looper, after the current
                // runnable has finished. lastCallState is therefore read below before it is set
                // back to "0".
                new android.os.Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            public void run() {
                                SharedPreferences fahsaiinfo = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = fahsaiinfo.edit();
                                editor.putString("session_fahsai_ans_love", "no");
                                editor.apply();
                                answerLove = "0";

                                lastCallState = "0";

                            }
                        }, 100);

            }

            // Both branches end here, so avatar and lastState from either source decide the
            // display.
            avatarImage = avatar;
            // lastLove mirrors lastCallState except that "0" stays "0". For example, "no" gives
            // "no" and any other text gives that text.
            if (lastCallState.equals("0")) {
                lastAvatar = lastState;
                lastLove = "0";
            } else {
                lastAvatar = lastState;
                lastLove = lastCallState;
            }

            // A message of exactly "0" is swapped for a fixed text, so a bare "0" is never shown.
            if (lastAvatar.equals("0")) {
                lastAvatar = "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22\u0e04\u0e48\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e44\u0e21\u0e48\u0e40\u0e02\u0e49\u0e32\u0e43\u0e08\u0e04\u0e27\u0e32\u0e21\u0e2b\u0e21\u0e32\u0e22\u0e04\u0e48\u0e30";
            }
            SharedPreferences sharedfahsai = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorfahsai = sharedfahsai.edit();
            // The tag is stored so the next sendRequest sends it back as its second field.
            editorfahsai.putString("session_fahsaitag", fahsaiTag);
            editorfahsai.apply();


        } catch (JSONException e) {
            e.printStackTrace();
            e.printStackTrace();

            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            SharedPreferences fahsaiinfo = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = fahsaiinfo.edit();
                            editor.putString("session_fahsai_ans_love", "no");
                            editor.apply();
                            answerLove = "0";

                            lastCallState = "0";

                        }
                    }, 100);

            SharedPreferences sharedPreferencescheck = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
            String fahsainame = sharedPreferencescheck.getString("session_login_name", null);

            lastAvatar = "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e43\u0e19\u0e01\u0e32\u0e23\u0e41\u0e2a\u0e14\u0e07\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01 Server \u0e02\u0e2d\u0e07\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e04\u0e48\u0e30";
            avatarImage = "b.gif";
            fahsaiTag = "0";
            lastLove = "0";


            SharedPreferences sharedfahsai = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorfahsai = sharedfahsai.edit();
            editorfahsai.putString("session_fahsaitag", fahsaiTag);
            editorfahsai.apply();


        }

        //---Append the relationship status line when there is one
        String showlove;
        // "no" and "0" both mean there is no relationship line. Otherwise the line is appended as
        // small grey HTML under the message.
        if (lastLove.equals("no") || lastLove.equals("0")) {
            showlove = lastAvatar;
        } else {
            showlove = lastAvatar + "<br><br><font color='#999999'><small>" + lastLove + "</small></font>"; //--จะแสดงก็ต่อเมื่อมี string ข้อความ
        }


        /**Avatar and mood**/
        String avatarsmallImage, avatarbackground = "-";

        // For example, "g.gif" gives "g", which selects g_small and, when no override applies,
        // fahsai_background_inlove.
        String avatar_name = avatarImage.replace(".gif", "");
        String avatar_use = "no";
        //---Selected love status
        if (lastLove.contains("\u0e23\u0e31\u0e1a\u0e41\u0e15\u0e49\u0e21")) {
            avatarbackground = "background_wear_love_good";
            avatar_use = "yes";
        }
        if (lastLove.contains("\u0e25\u0e14\u0e41\u0e15\u0e49\u0e21")) {
            avatarbackground = "background_wear_love_bad";
            avatar_use = "yes";
        }


        if (avatar_name.equals("a")) {
            avatarsmallImage = "a_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("b")) {
            avatarsmallImage = "b_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("c")) {
            avatarsmallImage = "c_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("d")) {
            avatarsmallImage = "d_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_bad";
            }
        } else if (avatar_name.equals("f")) {
            avatarsmallImage = "f_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("g")) {
            avatarsmallImage = "g_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_inlove";
            }
        } else if (avatar_name.equals("h")) {
            avatarsmallImage = "h_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("i")) {
            avatarsmallImage = "i_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("j")) {
            avatarsmallImage = "j_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_shock";
            }
        } else if (avatar_name.equals("k")) {
            avatarsmallImage = "k_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("l")) {
            avatarsmallImage = "l_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else if (avatar_name.equals("m")) {
            avatarsmallImage = "m_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_sunlight";
            }
        } else if (avatar_name.equals("n")) {
            avatarsmallImage = "n_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_maku";
            }
        } else if (avatar_name.equals("o")) {
            avatarsmallImage = "o_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_snow";
            }
        } else if (avatar_name.equals("p")) {
            avatarsmallImage = "p_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_bad";
            }
        } else if (avatar_name.equals("q")) {
            avatarsmallImage = "q_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        } else {
            avatarsmallImage = "a_small";
            if (avatar_use.equals("no")) {
                avatarbackground = "fahsai_background_new";
            }
        }

        // The watch side receives three fields joined by "tudkumjarkcodeneotrugnee": text, small
        // image and background. showlove must not contain that separator.
        String data_push = showlove + "tudkumjarkcodeneotrugnee" + avatarsmallImage + "tudkumjarkcodeneotrugnee" + avatarbackground;
        SharedPreferences fahsai_session_data_wear = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = fahsai_session_data_wear.edit();
        editor.putString("session_fahsai_wear_say", showlove);
        editor.putString("session_fahsai_ans_old",showlove);
        editor.putString("session_fahsai_wear_avatar", avatarsmallImage);

        editor.putString("session_fahsai_wear_banner_text", bannerText);
        editor.putString("session_fahsai_wear_banner_link", bannerLink);
        editor.apply();
// Preferences are written before the send starts, so they hold the same text that the nodes
// receive.
new MessageSendThread("/message_path",data_push).start();
    }
});
            }
        });

    }

}
