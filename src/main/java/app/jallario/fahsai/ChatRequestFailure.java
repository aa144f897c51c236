package app.jallario.fahsai;

import android.util.Log;

import java.io.IOException;

/**
 * Handles a failed request. The server problem code is "8" for a timeout and "1" otherwise.
 */
class ChatRequestFailure implements Runnable {
    final IOException  e;
    final ChatCallback this$1;

    ChatRequestFailure(ChatCallback this$1, IOException e) {
        this.this$1 = this$1;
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
            this.this$1.activity.contactserverproblem("8", dataResponse);
        } else {
            this.this$1.activity.contactserverproblem("1", dataResponse);
        }
        // The log and the report use the message as it came, not the normalized text.
        Log.i("fahsai", "ล้มเหลวในการส่งค่า : " + dataResponse);
        this.this$1.activity.sendReportBug(" <<< Bug onFailure >>> (" + this.this$1.activity.appVersion + ") " + this.this$1.query + " ---to---> " + this.this$1.target + " ---IOException---> " + dataResponse);
    }
}
