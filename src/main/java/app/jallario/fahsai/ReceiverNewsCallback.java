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
class ReceiverNewsCallback implements Callback {
  final MyWidgetIntentReceiver receiver;
  final Context context;
  final Handler handler;

  ReceiverNewsCallback(MyWidgetIntentReceiver paramMyWidgetIntentReceiver, Context paramContext, Handler paramHandler) {
    this.receiver = paramMyWidgetIntentReceiver;
    this.context = paramContext;
    this.handler = paramHandler;
  }

  private void runOnUiThread(Runnable paramRunnable) {
    this.handler.post(paramRunnable);
  }

  void postResponseBody(String paramString) {
    runOnUiThread(new ReceiverNewsUpdate(this, paramString));
  }

  @Override
  public void onFailure(Call paramCall, IOException paramIOException) {
    // Unlike onResponse, the client is closed before the widget update.
    this.receiver.okHttpClient_close();
    this.receiver.updateWidgetServerDown(this.context);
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
        this.receiver.updateWidgetServerDown(this.context);
      } finally {
        paramResponse.body().close();
      }
    } else {
      paramResponse.close();
      this.receiver.updateWidgetServerDown(this.context);
    }
    // Reached on every response path.
    this.receiver.okHttpClient_close();
  }
}
