package app.jallario.fahsai;

import android.os.Handler;
import android.os.Looper;

class Main$46 implements Runnable {
    final String message;
    final Main main;

    Main$46(Main main, String message) {
        this.main = main;
        this.message = message;
    }

    @Override
    public void run() {
        // Posting to the main looper makes this safe to start from any thread.
        new Handler(Looper.getMainLooper()).post(new Main$46$1(this));
    }
}
