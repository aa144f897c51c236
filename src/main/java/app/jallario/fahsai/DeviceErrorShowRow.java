/*
 * This is the second step of the error reply chain and runs on the main looper. It appends a chat
 * row built from MESSAGE and the callback's dataResponse, rebuilds the list adapter, sets a status
 * string and locks the input. It then schedules DeviceErrorTyping 600 ms later.
 */
package app.jallario.fahsai;

import android.os.Handler;
import android.os.Looper;

class DeviceErrorShowRow implements Runnable
{
    final DeviceErrorChain chain;

    DeviceErrorShowRow(final DeviceErrorChain chain) {
        this.chain = chain;
    }
    
    @Override
    public void run() {
        // Append the reply to the chat list, then lock the input while the answer is typed out
        this.chain.reply.callback.main.messageIds.add(5);
        // Together with id 5 above, one entry goes into each of the four lists the adapter reads:
        // MESSAGE, the reply text and tag "0".
        this.chain.reply.callback.main.wordList.add(this.chain.reply.callback.main.MESSAGE);
        this.chain.reply.callback.main.answerHistory.add(this.chain.reply.callback.dataResponse);
        this.chain.reply.callback.main.messageTags.add("0");
        this.chain.reply.callback.main.listView.setAdapter(new CustomListViewBlack(this.chain.reply.callback.main.getBaseContext(), android.R.layout.simple_list_item_1, this.chain.reply.callback.main.wordList, this.chain.reply.callback.main.messageIds, this.chain.reply.callback.main.answerHistory, this.chain.reply.callback.main.messageTags, this.chain.reply.callback.main.adapterStatus));
        // Selecting position getCount(), one past the last row, moves the list to the newly added
        // entry.
        this.chain.reply.callback.main.listView.setSelection(this.chain.reply.callback.main.listView.getCount());
        this.chain.reply.callback.main.statusText = "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48...";
        this.chain.reply.callback.main.disable_text_box("\u0e41\u0e2a\u0e14\u0e07\u0e02\u0e49\u0e2d\u0e04\u0e27\u0e32\u0e21\u0e17\u0e35\u0e48\u0e16\u0e39\u0e01\u0e2a\u0e48\u0e07\u0e43\u0e19\u0e2b\u0e19\u0e49\u0e32\u0e2a\u0e19\u0e17\u0e19\u0e32");
        new Handler(Looper.getMainLooper()).postDelayed(new DeviceErrorTyping(this), 600L);
        // This runs at once, because postDelayed only queues the typing step, so the wait text is
        // shown before typing starts.
        this.chain.reply.callback.main.messageInput.setText("\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48...");
    }
}
