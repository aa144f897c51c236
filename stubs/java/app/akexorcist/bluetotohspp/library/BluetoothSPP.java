// Stand-in for the BluetoothSPP library (serial link to a Bluetooth device): not served by any
// registry here. No real Bluetooth: what is sent is recorded in memory.
package app.akexorcist.bluetotohspp.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BluetoothSPP {

    private final Context context;
    private Intent device;
    private final List<String> sent = new ArrayList<String>();

    public BluetoothSPP(Context context) {
        this.context = context;
    }

    /** Asks Android's Bluetooth adapter whether Bluetooth is on. */
    public boolean isBluetoothEnabled() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Keeps the picked device (the picker's result data). */
    public void connect(Intent data) {
        device = data;
    }

    /** Records the text, followed by CR LF when asked. */
    public synchronized void send(String data, boolean crlf) {
        sent.add(crlf ? data + "\r\n" : data);
    }

    public void stopService() {
        device = null;
    }

    /** What was sent, oldest first. */
    public synchronized List<String> getSent() {
        return Collections.unmodifiableList(new ArrayList<String>(sent));
    }
}
