package app.jallario.fahsai;

import android.util.Log;

import java.io.IOException;

/**
 * Handles a failed request. The server problem code is "8" for a timeout and "1" otherwise.
 */
class ChatRequestFailure implements Runnable {
    final IOException  e;
    final ChatCallback callback;

    ChatRequestFailure(ChatCallback callback, IOException e) {
        this.callback = callback;
        this.e = e;
    }

    @Override
    public void run() {
        String dataResponse = this.e.getMessage();
        // Lower-casing and removing spaces lets "Time out" match, and "Read timed out" becomes
        // "readtimedout", which is matched as well.
        String alertMessage = dataResponse == null ? "ไม่พบ" : dataResponse.toLowerCase().replace(" ", "");
        if (dataResponse == null) {
            dataResponse = "ไม่พบ";
        }
        if (alertMessage.contains("timeout") || alertMessage.contains("timedout")) {
            this.callback.activity.contactserverproblem("8", dataResponse);
        } else {
            this.callback.activity.contactserverproblem("1", dataResponse);
        }
        // The log and the report use the message as it came, not the normalized text.
        Log.i("fahsai", "ล้มเหลวในการส่งค่า : " + dataResponse);
        this.callback.activity.sendReportBug(" <<< Bug onFailure >>> (" + this.callback.activity.appVersion + ") " + this.callback.query + " ---to---> " + this.callback.target + " ---IOException---> " + dataResponse);
    }
}
