package app.jallario.fahsai;

import android.os.Handler;
import android.os.Looper;

/**
 * Second step of the reply chain, posted on the main looper 600 ms after the reply row is
 * appended.
 */
class DeviceReplyTyping implements Runnable
{
    final DeviceReplyShowRow this$4;

    DeviceReplyTyping(final DeviceReplyShowRow this$4) {
        this.this$4 = this$4;
    }
    
    @Override
    public void run() {
        this.this$4.this$3.this$2.this$1.this$0.fahsai_typing(this.this$4.this$3.this$2.this$1.this$0.getBaseContext(), this.this$4.this$3.this$2.this$1.this$0.listView, this.this$4.this$3.this$2.this$1.this$0.wordList, this.this$4.this$3.this$2.this$1.this$0.messageIds, this.this$4.this$3.this$2.this$1.this$0.nowmessage, this.this$4.this$3.this$2.this$1.this$0.answerHistory, this.this$4.this$3.this$2.this$1.this$0.messageTags);
        // InService is queued only after fahsai_typing has returned, so the two never overlap.
        new Handler(Looper.getMainLooper()).postDelayed(new DeviceReplyStart(this), 700L);
    }
}
