package app.jallario.fahsai;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The Handler decides which thread gets the parsed body. The server-down updates run directly on
 * the OkHttp thread.
 */
class Receiver2NewsCallback implements Callback {
  final MyWidgetIntentReceiver2 widget;
  final Context context;
  final Handler handler;

  Receiver2NewsCallback(MyWidgetIntentReceiver2 paramMyWidgetIntentReceiver2, Context paramContext, Handler paramHandler) {
    this.widget = paramMyWidgetIntentReceiver2;
    this.context = paramContext;
    this.handler = paramHandler;
  }

  private void runOnUiThread(Runnable paramRunnable) {
    this.handler.post(paramRunnable);
  }

  void postResponseBody(String paramString) {
    runOnUiThread(new Receiver2NewsUpdate(this, paramString));
  }

  @Override
  public void onFailure(Call paramCall, IOException paramIOException) {
    // Unlike onResponse, the client is closed before the widget update.
    this.widget.okHttpClient_close();
    this.widget.updateWidgetServerDown(this.context);
  }

  @Override
  public void onResponse(Call paramCall, Response paramResponse) {
    if (paramResponse.isSuccessful()) {
      try {
        // The body is read whole; the finally block closes it even if reading fails.
        String str = paramResponse.body().string();
        postResponseBody(str);
      } catch (IOException localIOException) {
        localIOException.printStackTrace();
        this.widget.updateWidgetServerDown(this.context);
      } finally {
        paramResponse.body().close();
      }
    } else {
      paramResponse.body().close();
      this.widget.updateWidgetServerDown(this.context);
    }
    // Reached on every response path.
    this.widget.okHttpClient_close();
  }
}
