package app.jallario.fahsai;

import android.os.Handler;
import android.os.Looper;

class SendMessageShowRow implements Runnable {
    final SendMessageChain this$0;

    SendMessageShowRow(SendMessageChain this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        // The four lists are parallel and feed one adapter, so each gets exactly one entry per
        // message.
        this.this$0.main.messageIds.add(5);
        this.this$0.main.wordList.add(this.this$0.main.MESSAGE);
        this.this$0.main.answerHistory.add(this.this$0.message);
        this.this$0.main.messageTags.add("0");
        // The adapter is rebuilt with every list, so each must be complete before this line.
        this.this$0.main.listView.setAdapter(new CustomListViewBlack(this.this$0.main.getBaseContext(), 17367043, this.this$0.main.wordList, this.this$0.main.messageIds, this.this$0.main.answerHistory, this.this$0.main.messageTags, this.this$0.main.adapterStatus));
        // Selecting at getCount() scrolls the list to its end.
        this.this$0.main.listView.setSelection(this.this$0.main.listView.getCount());
        this.this$0.main.statusText = "กรุณารอสักครู่...";
        this.this$0.main.disable_text_box("แสดงข้อความที่ถูกส่งในหน้าสนทนา");
        new Handler(Looper.getMainLooper()).postDelayed(new SendMessageTyping(this),  600);
        this.this$0.main.messageInput.setText("กรุณารอสักครู่...");
    }
}
