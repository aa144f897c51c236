/*
 * This is the third step of the error chain. It calls fahsai_typing with the shared chat lists,
 * then schedules DeviceErrorStart 700 ms later.
 */
package app.jallario.fahsai;

import android.os.Handler;
import android.os.Looper;

class DeviceErrorTyping implements Runnable
{
    final DeviceErrorShowRow showRow;

    DeviceErrorTyping(final DeviceErrorShowRow showRow) {
        this.showRow = showRow;
    }
    
    @Override
    public void run() {
        // These are the same lists DeviceErrorShowRow just appended to, so the new row is already
        // in them.
        this.showRow.chain.reply.callback.main.fahsai_typing(this.showRow.chain.reply.callback.main.getBaseContext(), this.showRow.chain.reply.callback.main.listView, this.showRow.chain.reply.callback.main.wordList, this.showRow.chain.reply.callback.main.messageIds, this.showRow.chain.reply.callback.main.nowmessage, this.showRow.chain.reply.callback.main.answerHistory, this.showRow.chain.reply.callback.main.messageTags);
        // The 700 ms delay keeps the typing display up before InService runs.
        new Handler(Looper.getMainLooper()).postDelayed(new DeviceErrorStart(this), 700L);
    }
}
