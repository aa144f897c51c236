/*
 * Starts the error reply chain. It holds the command reply and, when run, posts DeviceErrorShowRow
 * to the main looper.
 */
package app.jallario.fahsai;

import android.os.Handler;
import android.os.Looper;

class DeviceErrorChain implements Runnable
{
    final DeviceCommandReply reply;

    DeviceErrorChain(final DeviceCommandReply reply) {
        this.reply = reply;
    }
    
    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new DeviceErrorShowRow(this));
    }
}
