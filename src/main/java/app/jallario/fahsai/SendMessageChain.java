/*
 * Starts the send-message chain. It keeps Main and the message text, and on run posts
 * SendMessageShowRow to the main looper.
 */
package app.jallario.fahsai;

import android.os.Handler;
import android.os.Looper;

class SendMessageChain implements Runnable {
    final String message;
    final Main main;

    SendMessageChain(Main main, String message) {
        this.main = main;
        this.message = message;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new SendMessageShowRow(this));
    }
}
