package app.jallario.fahsai;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Final step, run 1300 ms after the message row appears (600 + 700).
 */
class SendMessageStart implements Runnable {
    final SendMessageTyping this$2;

    SendMessageStart(SendMessageTyping this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void run() {
        // Fields are read when this runs, not when it was posted, so changes made during the delay
        // are used.
        Main main = this.this$2.this$1.this$0.main;
        Context baseContext = this.this$2.this$1.this$0.main.getBaseContext();
        ListView listView = this.this$2.this$1.this$0.main.listView;
        ArrayList<String> arrayList = this.this$2.this$1.this$0.main.wordList;
        List list = this.this$2.this$1.this$0.main.messageIds;
        String str = this.this$2.this$1.this$0.main.nowmessage;
        ArrayList<String> list2 = this.this$2.this$1.this$0.main.answerHistory;
        main.InService(baseContext, listView, arrayList, list, str, list2, this.this$2.this$1.this$0.main.messageTags);
    }
}
