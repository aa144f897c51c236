/*
 * This is the final step of the reply chain, run 700 ms after DeviceReplyTyping. It hands the
 * shared chat lists and nowmessage to InService.
 */
package app.jallario.fahsai;

class DeviceReplyStart implements Runnable
{
    final DeviceReplyTyping typing;

    DeviceReplyStart(final DeviceReplyTyping typing) {
        this.typing = typing;
    }
    
    @Override
    public void run() {
        // Main is reached through five links back to the reply callback, and each link must be
        // non-null here.
        this.typing.showRow.chain.reply.callback.main.InService(this.typing.showRow.chain.reply.callback.main.getBaseContext(), this.typing.showRow.chain.reply.callback.main.listView, this.typing.showRow.chain.reply.callback.main.wordList, this.typing.showRow.chain.reply.callback.main.messageIds, this.typing.showRow.chain.reply.callback.main.nowmessage, this.typing.showRow.chain.reply.callback.main.answerHistory, this.typing.showRow.chain.reply.callback.main.messageTags);
    }
}
