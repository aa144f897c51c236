package app.jallario.fahsai;

import android.content.SharedPreferences;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback for one request. Every path that is not a readable 2xx body stores a fallback
 * answer in "SHARE_NAME", each with status "yes", love "no" and avatar "b.gif".
 */
class DeviceCommandCallback implements Callback {
    final String dataResponse;
    final Main main;

    DeviceCommandCallback(Main main, String dataResponse) {
        this.main = main;
        this.dataResponse = dataResponse;
    }

    /**
     * OkHttp calls back on a background thread, so the body text is posted to the activity's UI
     * thread.
     */
    void showResponse(final String resp) {
        this.main.runOnUiThread(new DeviceCommandReply(this, resp));
    }

    @Override
    public void onFailure( Call call, IOException e) {

        // The client is closed before the fallback is written, because onResponse is never reached
        // after a failure.
        this.main.okHttpClient_close();
        SharedPreferences.Editor status = this.main.getApplicationContext().getSharedPreferences("SHARE_NAME", 0).edit();

        status.putString("session_fahsai_ans_status","yes");
        status.putString("session_fahsai_ans_message","\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d Internet \u0e14\u0e49\u0e27\u0e22\u0e04\u0e48\u0e30");
        status.putString("session_fahsai_ans_tag","\u0e02\u0e3a\u0e2d\u0e3a\u0e42\u0e3a\u0e17\u0e3a\u0e29\u0e3a\u0e19\u0e3a\u0e30\u0e3a\u0e04\u0e3a\u0e30\u0e3a");
        // The command is set to the same text as the stored tag, so the two stay in step.
        this.main.fahsai_command = "\u0e02\u0e3a\u0e2d\u0e3a\u0e42\u0e3a\u0e17\u0e3a\u0e29\u0e3a\u0e19\u0e3a\u0e30\u0e3a\u0e04\u0e3a\u0e30\u0e3a";
        status.putString("session_fahsai_ans_love","no");
        status.putString("session_fahsai_ans_avatar","b.gif");

        // apply() writes to disk later, but readers in this process see the new values at once.
        status.apply();

    }

    @Override
    public void onResponse( Call call,  Response response) {
        if (response.isSuccessful()) {
            try {
                // The whole body is read into a string here because the finally block closes it
                // before the UI runnable runs.
                showResponse(response.body().string());
            } catch (IOException e) {
                e.printStackTrace();

                SharedPreferences.Editor status = this.main.getApplicationContext().getSharedPreferences("SHARE_NAME", 0).edit();
                status.putString("session_fahsai_ans_status","yes");
                status.putString("session_fahsai_ans_message","\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e01\u0e32\u0e23\u0e08\u0e31\u0e14\u0e2a\u0e48\u0e07\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e44\u0e1b\u0e22\u0e31\u0e07 Server \u0e02\u0e2d\u0e07\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e04\u0e48\u0e30");
                status.putString("session_fahsai_ans_tag","\u0e02\u0e3a\u0e2d\u0e3a\u0e42\u0e3a\u0e17\u0e3a\u0e29\u0e3a\u0e19\u0e3a\u0e30\u0e3a\u0e04\u0e3a\u0e30\u0e3a");
                this.main.fahsai_command = "\u0e02\u0e3a\u0e2d\u0e3a\u0e42\u0e3a\u0e17\u0e3a\u0e29\u0e3a\u0e19\u0e3a\u0e30\u0e3a\u0e04\u0e3a\u0e30\u0e3a";
                status.putString("session_fahsai_ans_love","no");
                status.putString("session_fahsai_ans_avatar","b.gif");
                status.apply();

            } finally {
                //close response
                response.body().close();

            }
        } else {
            SharedPreferences.Editor status = this.main.getApplicationContext().getSharedPreferences("SHARE_NAME", 0).edit();
            status.putString("session_fahsai_ans_status","yes");
            status.putString("session_fahsai_ans_message","\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e1a\u0e19 Server \u0e02\u0e2d\u0e07\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e04\u0e48\u0e30");
            status.putString("session_fahsai_ans_tag","\u0e02\u0e3a\u0e2d\u0e3a\u0e42\u0e3a\u0e17\u0e3a\u0e29\u0e3a\u0e19\u0e3a\u0e30\u0e3a\u0e04\u0e3a\u0e30\u0e3a");
            this.main.fahsai_command = "\u0e02\u0e3a\u0e2d\u0e3a\u0e42\u0e3a\u0e17\u0e3a\u0e29\u0e3a\u0e19\u0e3a\u0e30\u0e3a\u0e04\u0e3a\u0e30\u0e3a";
            status.putString("session_fahsai_ans_love","no");
            status.putString("session_fahsai_ans_avatar","b.gif");
            status.apply();
            response.close();

        }
        // This is reached on every onResponse path, after the body is closed.
        this.main.okHttpClient_close();
    }
}
