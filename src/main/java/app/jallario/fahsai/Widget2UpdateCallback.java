/*
 * Handles the outcome of the widget's OkHttp request: a readable successful body goes to a
 * Widget2NewsUpdate runnable posted through the given handler. Failures, non-2xx replies and read
 * errors call updateWidgetServerDown directly on the OkHttp thread, and every path ends with
 * okHttpClient_close on the widget.
 */
package app.jallario.fahsai;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/* callback for the okHttp response of the widget update request */
class Widget2UpdateCallback implements Callback {

    final Context context;
    final Handler handler;
    final Widget2 widget;

    Widget2UpdateCallback(Widget2 widget, Context context, Handler handler) {
        this.widget = widget;
        this.context = context;
        this.handler = handler;
    }

    /**
     * The handler chosen by the caller decides which thread runs the posted update.
     */
    private void runOnUiThread(Runnable runnable) { handler.post(runnable); }

    void handleResponse(final String responseData) {

        // update UI
        runOnUiThread(new Widget2NewsUpdate(this, responseData));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        widget.okHttpClient_close();
        widget.updateWidgetServerDown(context);
    }

    @Override
    public void onResponse(Call call, Response response) {

        if(response.isSuccessful()){
            try {
                handleResponse(response.body().string());
            } catch (IOException e) {
                e.printStackTrace();
                widget.updateWidgetServerDown(context);
            } finally {
                // Closes the body even when reading it threw.
                response.body().close();
            }
        } else {
            response.close();
            widget.updateWidgetServerDown(context);
        }
        widget.okHttpClient_close();
    }
}
