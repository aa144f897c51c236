/*
 * Starts the command reply chain. It holds the reply and, when run, posts DeviceReplyShowRow to
 * the main looper.
 */
package app.jallario.fahsai;

import android.os.Handler;
import android.os.Looper;

class DeviceReplyChain implements Runnable
{
    final DeviceCommandReply reply;

    DeviceReplyChain(final DeviceCommandReply reply) {
        this.reply = reply;
    }
    
    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new DeviceReplyShowRow(this));
    }
}
