package app.jallario.fahsai;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The work StartServiceWorker enqueues under the tag "fahsaiservice": when it is due it starts
 * Fahsai_Runservice, which does the background check and schedules the next run.
 */
public class Fahsai_TaskserviceWorker extends Worker {

    public Fahsai_TaskserviceWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.i("fahsai", "Fahsai_TaskserviceWorker : เริ่ม Fahsai_Runservice");
        Context context = getApplicationContext();
        // On O and later the start has to go through startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, Fahsai_Runservice.class));
        } else {
            context.startService(new Intent(context, Fahsai_Runservice.class));
        }
        return Result.success();
    }
}
