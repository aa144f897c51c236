/*
 * Second step of sending. On the main looper it appends a row holding the sent message, rebuilds
 * the adapter, locks the input and queues SendMessageTyping 600 ms later.
 */
package app.jallario.fahsai;

import android.os.Handler;
import android.os.Looper;

class SendMessageShowRow implements Runnable {
    final SendMessageChain chain;

    SendMessageShowRow(SendMessageChain chain) {
        this.chain = chain;
    }

    @Override
    public void run() {
        this.chain.main.messageIds.add(5);
        this.chain.main.wordList.add(this.chain.main.MESSAGE);
        // Unlike the reply chains, the row text comes from the chain's message rather than a
        // callback response.
        this.chain.main.answerHistory.add(this.chain.message);
        this.chain.main.messageTags.add("0");
        this.chain.main.listView.setAdapter(new CustomListViewBlack(this.chain.main.getBaseContext(), android.R.layout.simple_list_item_1, this.chain.main.wordList, this.chain.main.messageIds, this.chain.main.answerHistory, this.chain.main.messageTags, this.chain.main.adapterStatus));
        this.chain.main.listView.setSelection(this.chain.main.listView.getCount());
        this.chain.main.statusText = "กรุณารอสักครู่...";
        this.chain.main.disable_text_box("แสดงข้อความที่ถูกส่งในหน้าสนทนา");
        // The input text below is set at once; only the typing step waits 600 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new SendMessageTyping(this),  600);
        this.chain.main.messageInput.setText("กรุณารอสักครู่...");
    }
}
