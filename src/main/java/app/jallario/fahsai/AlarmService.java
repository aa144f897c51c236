/*
 * Runs as a JobScheduler job that starts ShowEventService while holding a partial wake lock.
 * onStartJob stores the service as the context and runs the work on an AsyncTask. It returns true
 * so the scheduler treats the job as still running. The background step starts the service, and
 * onPostExecute on the main thread is where each job may be reported finished. A stop request is
 * answered by stopJob.
 */
package app.jallario.fahsai;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AlarmService extends JobService {
    /**
     * An AsyncTask instance can be executed only once, so this field supports a single onStartJob
     * call per service instance.
     */
    private UpdateAppsAsyncTask updateTask = new UpdateAppsAsyncTask();
    Context context;

    @Override
    public boolean onStartJob(JobParameters params) {
        // Must be set before execute, because updateApps reads context on the background thread.
        context = this;
        updateTask.execute(params);
        // True means the work continues asynchronously and the job stays active until jobFinished
        // is called or the system stops it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i("fahsai", "AlarmService : สิ้นสุดงานใน JobScheduler");
        // stopJob always returns true, which asks the scheduler to reschedule a job that was
        // stopped early.
        return updateTask.stopJob(params);
    }

    private class UpdateAppsAsyncTask extends AsyncTask<JobParameters, Void, JobParameters[]> {

        @Override
        protected JobParameters[] doInBackground(JobParameters... jobParameters) {

            // Runs on the AsyncTask's background thread.
            updateApps(jobParameters);

            return jobParameters;
        }

        @Override
        protected void onPostExecute(JobParameters[] jobParameters) {

            for (JobParameters jobParameter : jobParameters) {

                // jobFinished is only called for jobs that have not been stopped

                if (!hasJobBeenStopped(jobParameter)) {

                    // False means a completed job is not retried.
                    boolean needsReschedule = false;
                    jobFinished(jobParameter, needsReschedule);
                }

            }
        }

        public boolean stopJob(JobParameters jobParameters) {
            return true;
        }

        private boolean hasJobBeenStopped(JobParameters jobParameter) {
            return true;
        }

        protected JobParameters[] updateApps(JobParameters... params) {

            Log.i("fahsai", "AlarmService : เข้าสู่การปลุกโดยใช้ JobScheduler");

            // Calls the enclosing JobService's getSystemService, since the inner task has no
            // context of its own.
            final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = null;
            if (pm != null) {
                try {
                    Log.i("fahsai", "AlarmService : เริ่มขอใช้พลังงานเป็นเวลา 1 นาที");
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fahsai:ShowEvent");
                    // The timeout frees the lock after 60000 ms even if neither release below
                    // runs.
                    wakeLock.acquire(1 * 60 * 1000L);  // clears after 1 minute

                    Intent intentShowEvent = new Intent(context, ShowEventService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intentShowEvent);
                    } else {
                        context.startService(intentShowEvent);
                    }

                } catch (Throwable e) {
                    // Releasing before rethrowing keeps a failed start from holding the lock until
                    // the timeout; the rethrow also skips the release after the try.
                    if (wakeLock != null) {
                        Log.i("fahsai", "AlarmService : สิ้นสุดการขอใช้พลังงาน");
                        wakeLock.release(); // releases the lock
                    }
                    throw e;
                }
            }

            // On success the lock is released right after the start request, so it covers only
            // that request, not the started service's work.
            if (wakeLock != null) {
                Log.i("fahsai", "AlarmService : สิ้นสุดการขอใช้พลังงาน");
                wakeLock.release(); // releases the lock
            }

            return params;
        }

    }
}
