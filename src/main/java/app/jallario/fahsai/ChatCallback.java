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

  ChatCallback(Main parent, String query, String target, Context context) {
    this.activity = parent;
    this.query = query;
    this.target = target;
    this.context = context;
  }

  void showResponseBody(String body) {
    this.activity.runOnUiThread(new ReplyTask(this, body));
  }

  @Override
  public void onFailure(Call call, IOException e) {
    // The client is closed before the error is posted.
    this.activity.okHttpClient_close();
    this.activity.runOnUiThread(new ChatRequestFailure(this, e));
  }

  @Override
  public void onResponse(Call call, Response response) {
    if (response.isSuccessful()) {
      try {
        // This reads the whole body into memory; the finally block closes the body even if reading
        // fails.
        String str = response.body().string();
        showResponseBody(str);
      } catch (IOException e) {
        e.printStackTrace();
        this.activity.runOnUiThread(new ChatReadFailure(this, e));
      } finally {
        response.body().close();
      }
    } else {
      this.activity.runOnUiThread(new ChatErrorStatus(this, response));
    }
    // Reached on every response path, so the client is closed once per response.
    this.activity.okHttpClient_close();
  }
}
