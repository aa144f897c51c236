package app.jallario.fahsai;

import android.util.Log;

import java.io.IOException;

/**
 * Handles an IOException after the server responded. The code is "8" for a timeout and "2"
 * otherwise.
 */
class ChatReadFailure implements Runnable {
    final IOException  e;
    final ChatCallback callback;

    ChatReadFailure(ChatCallback callback, IOException  e) {
        this.callback = callback;
        this.e = e;
    }

    @Override
    public void run() {
        String dataResponse = e.getMessage();
        // A null message becomes the fixed placeholder. Both the check and the report then use it.
        String alertMessage = dataResponse == null ? "ไม่พบ" : dataResponse.toLowerCase().replace(" ", "");
        if (dataResponse == null) {
            dataResponse = "ไม่พบ";
        }
        // This is logged before the problem is shown, unlike the failure handler.
        Log.i("fahsai", "Server ตอบสนองแต่ Code ไม่ทำงาน : " + dataResponse);
        if (alertMessage.contains("timeout") || alertMessage.contains("timedout")) {
            this.callback.activity.contactserverproblem("8", dataResponse);
        } else {
            this.callback.activity.contactserverproblem("2", dataResponse);
        }
        this.callback.activity.sendReportBug(" <<< Bug Response Send Data >>> (" + this.callback.activity.appVersion + ") " + this.callback.query + " ---to---> " + this.callback.target + " ---IOException---> " + dataResponse);
    }
}
