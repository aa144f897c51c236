package app.jallario.fahsai;

/**
 * Runs the pending command unless the dismissed flag is set.
 */
class RunPendingCommand implements Runnable {
    final ReplyTask this$2;

    RunPendingCommand(ReplyTask this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void run() {
        // When the flag is set, skip the command once and reset the flag
        if (this.this$2.outer.activity.bannerDismissed.equals("no")) {
            // Any value other than "no" counts as set; a null flag would throw here.
            this.this$2.outer.activity.fahsai_ready_command(this.this$2.outer.context);
        } else {
            this.this$2.outer.activity.bannerDismissed = "no";
        }
    }
}
