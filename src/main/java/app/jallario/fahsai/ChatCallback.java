package app.jallario.fahsai;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp runs these callbacks off the main thread, so every UI result is posted with
 * runOnUiThread.
 */
class ChatCallback implements Callback {
  final Main activity;
  final String query;
  final String target;
  final Context context;

  ChatCallback(Main parent, String paramString1, String paramString2, Context paramContext) {
    this.activity = parent;
    this.query = paramString1;
    this.target = paramString2;
    this.context = paramContext;
  }

  void showResponseBody(String paramString) {
    this.activity.runOnUiThread(new ReplyTask(this, paramString));
  }

  @Override
  public void onFailure(Call paramCall, IOException paramIOException) {
    // The client is closed before the error is posted.
    this.activity.okHttpClient_close();
    this.activity.runOnUiThread(new ChatRequestFailure(this, paramIOException));
  }

  @Override
  public void onResponse(Call paramCall, Response paramResponse) {
    if (paramResponse.isSuccessful()) {
      try {
        // This reads the whole body into memory; the finally block closes the body even if reading
        // fails.
        String str = paramResponse.body().string();
        showResponseBody(str);
      } catch (IOException localIOException) {
        localIOException.printStackTrace();
        this.activity.runOnUiThread(new ChatReadFailure(this, localIOException));
      } finally {
        paramResponse.body().close();
      }
    } else {
      this.activity.runOnUiThread(new ChatErrorStatus(this, paramResponse));
    }
    // Reached on every response path, so the client is closed once per response.
    this.activity.okHttpClient_close();
  }
}
