/*
 * Handles the HTTP result for MyWidgetIntentReceiver. A successful body is posted as a string
 * through the handler to ReceiverNewsUpdate. A non-success status, a read IOException or a failed
 * call leads to updateWidgetServerDown. Every path ends by calling okHttpClient_close.
 */
package app.jallario.fahsai;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ReceiverNewsCallback implements Callback {
  final MyWidgetIntentReceiver receiver;
  final Context context;
  final Handler handler;

  ReceiverNewsCallback(MyWidgetIntentReceiver receiver, Context context, Handler handler) {
    this.receiver = receiver;
    this.context = context;
    this.handler = handler;
  }

  /**
   * The callback runs on an OkHttp worker thread, so the update is posted to the handler's thread.
   */
  private void runOnUiThread(Runnable runnable) {
    this.handler.post(runnable);
  }

  void postResponseBody(String body) {
    runOnUiThread(new ReceiverNewsUpdate(this, body));
  }

  @Override
  public void onFailure(Call call, IOException e) {
    this.receiver.okHttpClient_close();
    this.receiver.updateWidgetServerDown(this.context);
  }

  @Override
  public void onResponse(Call call, Response response) {
    if (response.isSuccessful()) {
      try {
        // The full body is read here. On an IOException the widget shows the server-down state
        // instead.
        String str = response.body().string();
        postResponseBody(str);
      } catch (IOException e) {
        e.printStackTrace();
        this.receiver.updateWidgetServerDown(this.context);
      } finally {
        response.body().close();
      }
    } else {
      // This branch closes the whole response, not only its body.
      response.close();
      this.receiver.updateWidgetServerDown(this.context);
    }
    // Reached after both branches, so each response closes the client exactly once.
    this.receiver.okHttpClient_close();
  }
}
