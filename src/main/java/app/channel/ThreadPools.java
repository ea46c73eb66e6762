/*
 * Two thread pools that run tasks with no waiting queue, plus an execute entry point that picks
 * between them. Each pool uses a NamedThreadFactory, which names its threads and sets their
 * priority.
 */
package app.channel;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池
 */

public class ThreadPools {

    public static final ThreadPoolExecutor singleThreadPool;
    public static final ThreadPoolExecutor multiThreadPool;

    static {
        // A SynchronousQueue holds no tasks, so each submitted task either goes to an idle thread
        // or starts a new one, up to Integer.MAX_VALUE threads. One core thread stays alive and
        // extra threads exit after 10 idle seconds. The fair queue hands waiting threads work in
        // arrival order.
        singleThreadPool = new ThreadPoolExecutor(
                1,
                Integer.MAX_VALUE,
                10,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(true),
                new NamedThreadFactory(Thread.MIN_PRIORITY));
        // Same handoff design with 5 core threads. The factory argument becomes the thread
        // priority.
        multiThreadPool = new ThreadPoolExecutor(
                5,
                Integer.MAX_VALUE,
                10,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(true),
                new NamedThreadFactory(Thread.NORM_PRIORITY));
    }

    public static void execute(Runnable runnable){
        ThreadPriority threadPriority = ThreadPriority.NORMAL;
        // threadPriority is fixed at NORMAL here, so every task goes to multiThreadPool.
        if (ThreadPriority.LOW == threadPriority) {
            singleThreadPool.execute(runnable);
        } else {
            multiThreadPool.execute(runnable);
        }
    }

    public static class NamedThreadFactory implements ThreadFactory {

        /**
         * Shared by all factories, so each factory gets its own pool number in creation order.
         */
        public static final AtomicInteger POOL_COUNTER = new AtomicInteger(1);
        public final ThreadGroup group;
        public final AtomicInteger threadCounter = new AtomicInteger(1);
        public final String namePrefix;
        public final int priority;

        public NamedThreadFactory(int priority) {
            this.priority = priority;
            this.group = Thread.currentThread().getThreadGroup();
            // Names look like pool-<priority>-<pool number>-thread-<n>. If singleThreadPool's
            // factory is created first, its first thread is pool-1-1-thread-1 and
            // multiThreadPool's first is pool-5-2-thread-1.
            this.namePrefix = "pool-" +
                    this.priority +
                    "-" +
                    POOL_COUNTER.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 leaves the choice to the platform. Threads are non-daemon and take
            // the factory's priority.
            Thread thread = new Thread(
                    group,
                    runnable,
                    namePrefix + threadCounter.getAndIncrement(),
                    0);
            thread.setDaemon(false);
            thread.setPriority(priority);
            return thread;
        }
    }

    public enum ThreadPriority {

        NORMAL, LOW;

        ThreadPriority() {
        }
    }
}
