/*
 * This is the third step of the reply chain. It calls fahsai_typing on the shared chat lists, then
 * schedules DeviceReplyStart 700 ms later.
 */
package app.jallario.fahsai;

import android.os.Handler;
import android.os.Looper;

class DeviceReplyTyping implements Runnable
{
    final DeviceReplyShowRow showRow;

    DeviceReplyTyping(final DeviceReplyShowRow showRow) {
        this.showRow = showRow;
    }
    
    @Override
    public void run() {
        // These lists already hold the row DeviceReplyShowRow appended before this step was
        // queued.
        this.showRow.chain.reply.callback.main.fahsai_typing(this.showRow.chain.reply.callback.main.getBaseContext(), this.showRow.chain.reply.callback.main.listView, this.showRow.chain.reply.callback.main.wordList, this.showRow.chain.reply.callback.main.messageIds, this.showRow.chain.reply.callback.main.nowmessage, this.showRow.chain.reply.callback.main.answerHistory, this.showRow.chain.reply.callback.main.messageTags);
        // The 700 ms pause leaves the typing display up before InService runs.
        new Handler(Looper.getMainLooper()).postDelayed(new DeviceReplyStart(this), 700L);
    }
}
