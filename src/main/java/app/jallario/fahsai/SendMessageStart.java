/*
 * Last send step, run 700 ms after typing. It passes Main's chat lists and nowmessage to
 * InService.
 */
package app.jallario.fahsai;

class SendMessageStart implements Runnable {
    final SendMessageTyping typing;

    SendMessageStart(SendMessageTyping typing) {
        this.typing = typing;
    }

    @Override
    public void run() {
        Main main = this.typing.showRow.chain.main;
        main.InService(main.getBaseContext(), main.listView, main.wordList, main.messageIds, main.nowmessage, main.answerHistory, main.messageTags);
    }
}
