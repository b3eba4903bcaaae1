package fit.mohot.andriodapp.util;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A thread pool whose waiting tasks are taken by priority (HIGH before NORMAL). Tasks of the same
 * priority run in arrival order when fifo is true, newest first otherwise.
 */
public class PriorityExecutor extends ThreadPoolExecutor {

    private static final int KEEP_ALIVE = 1;
    private static final AtomicLong SEQ_SEED = new AtomicLong(0);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "PriorityExecutor #" + mCount.getAndIncrement());
            // Callers create an executor per task and never shut it down, so its threads must not
            // keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    };

    private static final Comparator<Runnable> FIFO = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            PriorityRunnable l = (PriorityRunnable) lhs;
            PriorityRunnable r = (PriorityRunnable) rhs;
            int result = l.priority.ordinal() - r.priority.ordinal();
            return result != 0 ? result : Long.compare(l.SEQ, r.SEQ);
        }
    };

    private static final Comparator<Runnable> LIFO = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            PriorityRunnable l = (PriorityRunnable) lhs;
            PriorityRunnable r = (PriorityRunnable) rhs;
            int result = l.priority.ordinal() - r.priority.ordinal();
            return result != 0 ? result : Long.compare(r.SEQ, l.SEQ);
        }
    };

    public PriorityExecutor(int poolSize, boolean fifo) {
        super(poolSize, poolSize, KEEP_ALIVE, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(16, fifo ? FIFO : LIFO), sThreadFactory);
        allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable runnable) {
        PriorityRunnable task = runnable instanceof PriorityRunnable
                ? (PriorityRunnable) runnable
                : new PriorityRunnable(PriorityRunnable.Priority.NORMAL, runnable);
        task.SEQ = SEQ_SEED.getAndIncrement();
        super.execute(task);
    }
}
