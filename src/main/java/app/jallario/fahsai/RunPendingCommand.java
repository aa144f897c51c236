package app.jallario.fahsai;

/**
 * Runs the pending command unless the dismissed flag is set.
 */
class RunPendingCommand implements Runnable {
    final ReplyTask task;

    RunPendingCommand(ReplyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // When the flag is set, skip the command once and reset the flag
        if (this.task.outer.activity.bannerDismissed.equals("no")) {
            // Any value other than "no" counts as set; a null flag would throw here.
            this.task.outer.activity.fahsai_ready_command(this.task.outer.context);
        } else {
            this.task.outer.activity.bannerDismissed = "no";
        }
    }
}
