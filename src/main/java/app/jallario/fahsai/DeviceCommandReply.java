package app.jallario.fahsai;

import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one server response. Each response starts exactly one reply chain: DeviceReplyChain on
 * success, or DeviceErrorChain through showServerError.
 */
class DeviceCommandReply implements Runnable
{
    final DeviceCommandCallback callback;
    final String response;
    
    DeviceCommandReply(final DeviceCommandCallback callback, final String response) {
        this.callback = callback;
        this.response = response;
    }
    
    @Override
    public void run() {
        // Mode 0 is MODE_PRIVATE. The reply chains read their reply from the session_fahsai_ans_*
        // keys written here.
        SharedPreferences sharedPreferences = this.callback.main.getApplicationContext()
                .getSharedPreferences("SHARE_NAME", 0);
        try {
            // A body that is not JSON, or one without this key, throws JSONException and ends at
            // the server error below.
            String message = new JSONObject(this.response).getString("message_fahsai_rub");
            try {
                // Any decrypt failure shows the server error and returns, so the success chain
                // never starts.
                message = new String(this.callback.main.crypt.decrypt(message));
            } catch (Exception e) {
                e.printStackTrace();
                showServerError(sharedPreferences);
                return;
            }
            // The decrypted reply carries three fields: text, status and device command
            String[] parts = message.split("jkgxjkwjuhv");
            // String.split drops trailing empty fields, so a message whose last fields are empty
            // is rejected here. Fields after the third are ignored.
            if (parts.length < 3) {
                showServerError(sharedPreferences);
                return;
            }
            String fahsai_message = parts[0].trim();
            String fahsai_message_status = parts[1].trim();
            String fahsai_message_tag = parts[2].trim();
            if (fahsai_message.equals("wju6fgpvjkot")) {
                fahsai_message = "";
            }
            // The marker value counts as an empty field, so a marker tag is treated as no command
            // below.
            if (fahsai_message_status.equals("wju6fgpvjkot")) {
                fahsai_message_status = "";
            }
            if (fahsai_message_tag.equals("wju6fgpvjkot")) {
                fahsai_message_tag = "";
            }
            // Only an exact, case-sensitive "yes" with a non-empty tag reaches the device code.
            // Otherwise the parsed reply text and tag are stored for the success chain.
            if (fahsai_message_status.equals("yes") && !fahsai_message_tag.equals("")) {
                // With Bluetooth off, the command is neither sent nor kept. The user is asked to
                // enable Bluetooth, and the result returns to the activity under request code 385.
                if (!this.callback.main.bluetooth.isBluetoothEnabled()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("session_fahsai_ans_status", "yes");
                    editor.putString("session_fahsai_ans_message",
                            "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e08\u0e33\u0e40\u0e1b\u0e47\u0e19\u0e15\u0e49\u0e2d\u0e07\u0e43\u0e0a\u0e49 Bluetooth \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e17\u0e33\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e01\u0e31\u0e1a\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e44\u0e1f\u0e1f\u0e49\u0e32\u0e04\u0e48\u0e30");
                    editor.putString("session_fahsai_ans_tag",
                            "\u0e02\u0e3a\u0e2d\u0e3a\u0e42\u0e3a\u0e17\u0e3a\u0e29\u0e3a\u0e19\u0e3a\u0e30\u0e3a\u0e04\u0e3a\u0e30\u0e3a_\u0e1a\u0e3a\u0e25\u0e3a\u0e39\u0e17\u0e3a\u0e39\u0e14\u0e3a\u0e44\u0e3a\u0e21\u0e3a\u0e48\u0e44\u0e3a\u0e14\u0e3a\u0e49\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e3a");
                    // Every branch sets fahsai_command to the same value as
                    // session_fahsai_ans_tag, so keep the two in step when editing.
                    this.callback.main.fahsai_command = "\u0e02\u0e3a\u0e2d\u0e3a\u0e42\u0e3a\u0e17\u0e3a\u0e29\u0e3a\u0e19\u0e3a\u0e30\u0e3a\u0e04\u0e3a\u0e30\u0e3a_\u0e1a\u0e3a\u0e25\u0e3a\u0e39\u0e17\u0e3a\u0e39\u0e14\u0e3a\u0e44\u0e3a\u0e21\u0e3a\u0e48\u0e44\u0e3a\u0e14\u0e3a\u0e49\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e3a";
                    editor.putString("session_fahsai_ans_love", "no");
                    editor.putString("session_fahsai_ans_avatar", "b.gif");
                    editor.apply();
                    this.callback.main.showtoast("\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e08\u0e33\u0e40\u0e1b\u0e47\u0e19\u0e15\u0e49\u0e2d\u0e07\u0e43\u0e0a\u0e49 Bluetooth \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e17\u0e33\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e01\u0e31\u0e1a\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e44\u0e1f\u0e1f\u0e49\u0e32\u0e04\u0e48\u0e30");
                    Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    this.callback.main.startActivityForResult(intent, 385);
                } else {
                    SharedPreferences.Editor editor;
                    // An exact "yes" is required. equals is called on the field, so it must not be
                    // null.
                    if (this.callback.main.status_arduino_connect.equals("yes")) {
                        // Forward the command to the connected device
                        this.callback.main.bluetooth.send(fahsai_message_tag, true);
                        editor = sharedPreferences.edit();
                        editor.putString("session_fahsai_ans_status", "yes");
                        editor.putString("session_fahsai_ans_message",
                                "\u0e40\u0e2a\u0e23\u0e47\u0e08\u0e40\u0e23\u0e35\u0e22\u0e1a\u0e23\u0e49\u0e2d\u0e22\u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30");
                        editor.putString("session_fahsai_ans_tag",
                                "\u0e40\u0e3a\u0e2a\u0e3a\u0e23\u0e47\u0e08\u0e3a\u0e40\u0e3a\u0e23\u0e3a\u0e35\u0e22\u0e3a\u0e1a\u0e3a\u0e23\u0e3a\u0e49\u0e2d\u0e3a\u0e22\u0e3a\u0e41\u0e3a\u0e25\u0e3a\u0e49\u0e27\u0e3a\u0e04\u0e3a\u0e48\u0e30\u0e3a_\u0e04\u0e3a\u0e27\u0e3a\u0e1a\u0e3a\u0e04\u0e3a\u0e38\u0e21\u0e3a\u0e40\u0e3a\u0e04\u0e3a\u0e23\u0e3a\u0e37\u0e48\u0e2d\u0e3a\u0e07\u0e3a\u0e43\u0e3a\u0e0a\u0e3a\u0e49\u0e44\u0e3a\u0e1f\u0e3a\u0e1f\u0e3a\u0e49\u0e32\u0e3a");
                        this.callback.main.fahsai_command = "\u0e40\u0e3a\u0e2a\u0e3a\u0e23\u0e47\u0e08\u0e3a\u0e40\u0e3a\u0e23\u0e3a\u0e35\u0e22\u0e3a\u0e1a\u0e3a\u0e23\u0e3a\u0e49\u0e2d\u0e3a\u0e22\u0e3a\u0e41\u0e3a\u0e25\u0e3a\u0e49\u0e27\u0e3a\u0e04\u0e3a\u0e48\u0e30\u0e3a_\u0e04\u0e3a\u0e27\u0e3a\u0e1a\u0e3a\u0e04\u0e3a\u0e38\u0e21\u0e3a\u0e40\u0e3a\u0e04\u0e3a\u0e23\u0e3a\u0e37\u0e48\u0e2d\u0e3a\u0e07\u0e3a\u0e43\u0e3a\u0e0a\u0e3a\u0e49\u0e44\u0e3a\u0e1f\u0e3a\u0e1f\u0e3a\u0e49\u0e32\u0e3a";
                        editor.putString("session_fahsai_ans_love", "no");
                        // c.gif is stored only on this sent-command branch. All other replies use
                        // b.gif.
                        editor.putString("session_fahsai_ans_avatar", "c.gif");
                    } else {
                        editor = sharedPreferences.edit();
                        editor.putString("session_fahsai_ans_status", "yes");
                        editor.putString("session_fahsai_ans_message",
                                "\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e01\u0e31\u0e1a\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e44\u0e14\u0e49 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e17\u0e33\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e19\u0e30\u0e04\u0e30");
                        editor.putString("session_fahsai_ans_tag",
                                "\u0e02\u0e3a\u0e2d\u0e3a\u0e42\u0e3a\u0e17\u0e3a\u0e29\u0e3a\u0e19\u0e3a\u0e30\u0e3a\u0e04\u0e3a\u0e30\u0e3a_\u0e04\u0e3a\u0e27\u0e3a\u0e1a\u0e3a\u0e04\u0e3a\u0e38\u0e21\u0e3a\u0e40\u0e3a\u0e04\u0e3a\u0e23\u0e3a\u0e37\u0e48\u0e2d\u0e3a\u0e07\u0e3a\u0e43\u0e3a\u0e0a\u0e3a\u0e49\u0e44\u0e3a\u0e1f\u0e3a\u0e1f\u0e3a\u0e49\u0e32\u0e3a");
                        this.callback.main.fahsai_command = "\u0e02\u0e3a\u0e2d\u0e3a\u0e42\u0e3a\u0e17\u0e3a\u0e29\u0e3a\u0e19\u0e3a\u0e30\u0e3a\u0e04\u0e3a\u0e30\u0e3a_\u0e04\u0e3a\u0e27\u0e3a\u0e1a\u0e3a\u0e04\u0e3a\u0e38\u0e21\u0e3a\u0e40\u0e3a\u0e04\u0e3a\u0e23\u0e3a\u0e37\u0e48\u0e2d\u0e3a\u0e07\u0e3a\u0e43\u0e3a\u0e0a\u0e3a\u0e49\u0e44\u0e3a\u0e1f\u0e3a\u0e1f\u0e3a\u0e49\u0e32\u0e3a";
                        editor.putString("session_fahsai_ans_love", "no");
                        editor.putString("session_fahsai_ans_avatar", "b.gif");
                    }
                    // A single apply covers both branches. The new values are visible at once to
                    // later reads of the same SharedPreferences, while the disk write happens in
                    // the background.
                    editor.apply();
                }
            } else {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("session_fahsai_ans_status", "yes");
                editor.putString("session_fahsai_ans_message", fahsai_message);
                editor.putString("session_fahsai_ans_tag", fahsai_message_tag);
                this.callback.main.fahsai_command = fahsai_message_tag;
                editor.putString("session_fahsai_ans_love", "no");
                editor.putString("session_fahsai_ans_avatar", "b.gif");
                editor.apply();
            }
            // The success chain also runs when no device branch was taken.
            new Thread(new DeviceReplyChain(this)).start();
        } catch (JSONException e) {
            e.printStackTrace();
            // The JSON failure path also ends in the server error, so every failure shows the same
            // stored reply.
            showServerError(sharedPreferences);
        }
    }

    /**
     * This writes all five reply keys before starting the error chain. Callers return right after
     * it, so the success chain does not also start.
     */
    private void showServerError(SharedPreferences sharedPreferences) {
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("session_fahsai_ans_status", "yes");
            editor.putString("session_fahsai_ans_message",
                    "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e43\u0e19\u0e01\u0e32\u0e23\u0e41\u0e2a\u0e14\u0e07\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01 Server \u0e02\u0e2d\u0e07\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e04\u0e48\u0e30");
            editor.putString("session_fahsai_ans_tag",
                    "\u0e02\u0e3a\u0e2d\u0e3a\u0e42\u0e3a\u0e17\u0e3a\u0e29\u0e3a\u0e19\u0e3a\u0e30\u0e3a\u0e04\u0e3a\u0e30\u0e3a");
            this.callback.main.fahsai_command = "\u0e02\u0e3a\u0e2d\u0e3a\u0e42\u0e3a\u0e17\u0e3a\u0e29\u0e3a\u0e19\u0e3a\u0e30\u0e3a\u0e04\u0e3a\u0e30\u0e3a";
            editor.putString("session_fahsai_ans_love", "no");
            editor.putString("session_fahsai_ans_avatar", "b.gif");
            editor.apply();
            new Thread(new DeviceErrorChain(this)).start();
        }
    }
}
