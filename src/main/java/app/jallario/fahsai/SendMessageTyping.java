/*
 * Third send step. It shows typing via fahsai_typing over Main's chat lists, then queues
 * SendMessageStart 700 ms later.
 */
package app.jallario.fahsai;

import android.os.Handler;
import android.os.Looper;

class SendMessageTyping implements Runnable {
    final SendMessageShowRow showRow;

    SendMessageTyping(SendMessageShowRow showRow) {
        this.showRow = showRow;
    }

    @Override
    public void run() {
        Main main = this.showRow.chain.main;
        main.fahsai_typing(main.getBaseContext(), main.listView, main.wordList, main.messageIds, main.nowmessage, main.answerHistory, main.messageTags);
        new Handler(Looper.getMainLooper()).postDelayed(new SendMessageStart(this),  700);
    }
}
