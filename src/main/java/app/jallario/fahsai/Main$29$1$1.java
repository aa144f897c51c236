package app.jallario.fahsai;

import android.os.Handler;
import android.os.Looper;

/**
 * Started on a plain Thread, so view work is re-posted to the main looper.
 */
class Main$29$1$1 implements Runnable
{
    final Main$29$1 this$2;

    Main$29$1$1(final Main$29$1 this$2) {
        this.this$2 = this$2;
    }
    
    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new Main$29$1$1$1(this));
    }
}
