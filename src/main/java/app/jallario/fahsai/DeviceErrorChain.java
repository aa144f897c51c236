package app.jallario.fahsai;

import android.os.Handler;
import android.os.Looper;

/**
 * Started on a plain Thread from showServerError, so view work is re-posted to the main looper.
 */
class DeviceErrorChain implements Runnable
{
    final DeviceCommandReply this$2;

    DeviceErrorChain(final DeviceCommandReply this$2) {
        this.this$2 = this$2;
    }
    
    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new DeviceErrorShowRow(this));
    }
}
