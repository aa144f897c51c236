package app.jallario.fahsai;

/**
 * Last step of the reply chain; it hands the outer Main's shared list state to InService.
 */
class DeviceReplyStart implements Runnable
{
    final DeviceReplyTyping this$5;

    DeviceReplyStart(final DeviceReplyTyping this$5) {
        this.this$5 = this$5;
    }
    
    @Override
    public void run() {
        // Runs on the main looper 700 ms after fahsai_typing, about 1.3 s after the reply was
        // appended.
        this.this$5.this$4.this$3.this$2.this$1.this$0.InService(this.this$5.this$4.this$3.this$2.this$1.this$0.getBaseContext(), this.this$5.this$4.this$3.this$2.this$1.this$0.listView, this.this$5.this$4.this$3.this$2.this$1.this$0.wordList, this.this$5.this$4.this$3.this$2.this$1.this$0.messageIds, this.this$5.this$4.this$3.this$2.this$1.this$0.nowmessage, this.this$5.this$4.this$3.this$2.this$1.this$0.answerHistory, this.this$5.this$4.this$3.this$2.this$1.this$0.messageTags);
    }
}
