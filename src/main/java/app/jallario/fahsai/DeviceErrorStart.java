/*
 * This is the last step of the error chain, run 700 ms after DeviceErrorTyping. It passes the
 * shared chat lists and nowmessage to InService.
 */
package app.jallario.fahsai;

class DeviceErrorStart implements Runnable
{
    final DeviceErrorTyping typing;

    DeviceErrorStart(final DeviceErrorTyping typing) {
        this.typing = typing;
    }
    
    @Override
    public void run() {
        // Main is reached through typing, showRow, chain, reply and callback, so every link must
        // still be set when this runs.
        this.typing.showRow.chain.reply.callback.main.InService(this.typing.showRow.chain.reply.callback.main.getBaseContext(), this.typing.showRow.chain.reply.callback.main.listView, this.typing.showRow.chain.reply.callback.main.wordList, this.typing.showRow.chain.reply.callback.main.messageIds, this.typing.showRow.chain.reply.callback.main.nowmessage, this.typing.showRow.chain.reply.callback.main.answerHistory, this.typing.showRow.chain.reply.callback.main.messageTags);
    }
}
