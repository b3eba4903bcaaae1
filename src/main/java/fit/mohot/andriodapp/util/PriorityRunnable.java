package fit.mohot.andriodapp.util;

/**
 * A task with a priority, for PriorityExecutor. Higher priority tasks leave the queue first.
 */
public class PriorityRunnable implements Runnable {

    /**
     * Declared from highest to lowest; a plain Runnable given to PriorityExecutor runs as NORMAL.
     */
    public enum Priority {
        HIGH,
        NORMAL
    }

    public final Priority priority;
    private final Runnable runnable;
    /**
     * Order of arrival, set by PriorityExecutor when the task is queued.
     */
    long SEQ;

    public PriorityRunnable(Priority priority, Runnable runnable) {
        this.priority = priority == null ? Priority.NORMAL : priority;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        this.runnable.run();
    }
}
