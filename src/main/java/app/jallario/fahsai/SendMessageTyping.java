package app.jallario.fahsai;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs 600 ms after the message row is added. It shows typing, then chains the next step.
 */
class SendMessageTyping implements Runnable {
    final SendMessageShowRow this$1;

    SendMessageTyping(SendMessageShowRow this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        // Fields are read at run time, so a nowmessage changed during the delay is passed on.
        Main main = this.this$1.this$0.main;
        Context baseContext = this.this$1.this$0.main.getBaseContext();
        ListView listView = this.this$1.this$0.main.listView;
        ArrayList<String> arrayList = this.this$1.this$0.main.wordList;
        List list = this.this$1.this$0.main.messageIds;
        String str = this.this$1.this$0.main.nowmessage;
        ArrayList<String> list2 = this.this$1.this$0.main.answerHistory;
        main.fahsai_typing(baseContext, listView, arrayList, list, str, list2, this.this$1.this$0.main.messageTags);
        // This 700 ms delay counts from now, so InService starts 1300 ms after the row was added.
        new Handler(Looper.getMainLooper()).postDelayed(new SendMessageStart(this),  700);
    }
}
