/*
 * Handles the asynchronous HTTP result for MyWidgetIntentReceiver2. A successful body is read as a
 * string and posted through the given handler to Receiver2NewsUpdate. A non-success status or an
 * IOException instead calls updateWidgetServerDown. Every response path and onFailure end with
 * okHttpClient_close.
 */
package app.jallario.fahsai;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class Receiver2NewsCallback implements Callback {
  final MyWidgetIntentReceiver2 widget;
  final Context context;
  final Handler handler;

  Receiver2NewsCallback(MyWidgetIntentReceiver2 widget, Context context, Handler handler) {
    this.widget = widget;
    this.context = context;
    this.handler = handler;
  }

  /**
   * OkHttp calls this callback on a background thread, so widget updates go through the handler's
   * thread.
   */
  private void runOnUiThread(Runnable runnable) {
    this.handler.post(runnable);
  }

  void postResponseBody(String body) {
    runOnUiThread(new Receiver2NewsUpdate(this, body));
  }

  @Override
  public void onFailure(Call call, IOException e) {
    this.widget.okHttpClient_close();
    this.widget.updateWidgetServerDown(this.context);
  }

  @Override
  public void onResponse(Call call, Response response) {
    if (response.isSuccessful()) {
      try {
        // string() reads the whole body into memory. A read failure falls through to the
        // server-down update.
        String str = response.body().string();
        postResponseBody(str);
      } catch (IOException e) {
        e.printStackTrace();
        this.widget.updateWidgetServerDown(this.context);
      } finally {
        // Closing here covers both the posted and the failed read.
        response.body().close();
      }
    } else {
      response.body().close();
      this.widget.updateWidgetServerDown(this.context);
    }
    // This runs after either branch, so the client is closed once per response.
    this.widget.okHttpClient_close();
  }
}
