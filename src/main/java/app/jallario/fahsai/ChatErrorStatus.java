package app.jallario.fahsai;

import android.util.Log;

import java.io.IOException;

import okhttp3.Response;

/**
 * Handles a response that was not successful. The body text itself is searched for "timeout".
 */
class ChatErrorStatus implements Runnable {
    final Response  response;
    final ChatCallback callback;

    ChatErrorStatus(ChatCallback callback, Response response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            // A response body can be read only once, so nothing else may consume it before this.
            String dataResponse = response.body().string();
            Log.i("fahsai", "Server ไม่ตอบสนอง (1): " + dataResponse);
            // The body string is not null-checked; only the exception path falls back to the
            // placeholder.
            String alertMessage = dataResponse.toLowerCase().replace(" ", "");
            if (alertMessage.contains("timeout")) {
                this.callback.activity.contactserverproblem("8", dataResponse);
            } else {
                // Both paths use code "3" unless the text contains "timeout".
                this.callback.activity.contactserverproblem("3", dataResponse);
            }
            this.callback.activity.sendReportBug(" <<< Bug Server No Response >>> (" + this.callback.activity.appVersion + ") " + this.callback.query + " ---to---> " + this.callback.target + " ---Response---> " + dataResponse);
        } catch (IOException e) {
            e.printStackTrace();
            // If reading the body fails, the exception message takes its place. The report is
            // labelled IOException instead of Response.
            String dataResponse = e.getMessage();
            String alertMessage = dataResponse == null ? "ไม่พบ" : dataResponse.toLowerCase().replace(" ", "");
            if (dataResponse == null) {
                dataResponse = "ไม่พบ";
            }
            Log.i("fahsai", "Server ไม่ตอบสนอง (2): " + dataResponse);
            if (alertMessage.contains("timeout") || alertMessage.contains("timedout")) {
                this.callback.activity.contactserverproblem("8", dataResponse);
            } else {
                this.callback.activity.contactserverproblem("3", dataResponse);
            }
            this.callback.activity.sendReportBug(" <<< Bug Server No Response >>> (" + this.callback.activity.appVersion + ") " + this.callback.query + " ---to---> " + this.callback.target + " ---IOException---> " + dataResponse);
        }
    }
}
