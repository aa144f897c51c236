package app.jallario.fahsai;

import android.os.Handler;
import android.os.Looper;

/**
 * UI step of the error reply chain, reached only through showServerError.
 */
class DeviceErrorShowRow implements Runnable
{
    final DeviceErrorChain this$3;

    DeviceErrorShowRow(final DeviceErrorChain this$3) {
        this.this$3 = this$3;
    }
    
    @Override
    public void run() {
        // Append the reply to the chat list, then lock the input while the answer is typed out
        this.this$3.this$2.this$1.this$0.messageIds.add(5);
        this.this$3.this$2.this$1.this$0.wordList.add(this.this$3.this$2.this$1.this$0.MESSAGE);
        this.this$3.this$2.this$1.this$0.answerHistory.add(this.this$3.this$2.this$1.dataResponse);
        this.this$3.this$2.this$1.this$0.messageTags.add("0");
        // Each reply adds exactly one entry to each of the four lists, which keeps them
        // index-aligned for the rebuilt adapter.
        this.this$3.this$2.this$1.this$0.listView.setAdapter(new CustomListViewBlack(this.this$3.this$2.this$1.this$0.getBaseContext(), android.R.layout.simple_list_item_1, this.this$3.this$2.this$1.this$0.wordList, this.this$3.this$2.this$1.this$0.messageIds, this.this$3.this$2.this$1.this$0.answerHistory, this.this$3.this$2.this$1.this$0.messageTags, this.this$3.this$2.this$1.this$0.adapterStatus));
        // getCount() is one past the last index, so this scrolls to the newest row.
        this.this$3.this$2.this$1.this$0.listView.setSelection(this.this$3.this$2.this$1.this$0.listView.getCount());
        this.this$3.this$2.this$1.this$0.statusText = "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48...";
        this.this$3.this$2.this$1.this$0.disable_text_box("\u0e41\u0e2a\u0e14\u0e07\u0e02\u0e49\u0e2d\u0e04\u0e27\u0e32\u0e21\u0e17\u0e35\u0e48\u0e16\u0e39\u0e01\u0e2a\u0e48\u0e07\u0e43\u0e19\u0e2b\u0e19\u0e49\u0e32\u0e2a\u0e19\u0e17\u0e19\u0e32");
        // The input text is set after the typing step is queued; that step runs at least 600 ms
        // later.
        new Handler(Looper.getMainLooper()).postDelayed(new DeviceErrorTyping(this), 600L);
        this.this$3.this$2.this$1.this$0.messageInput.setText("\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48...");
    }
}
