/*
 * Starts the first notification task in list order whose canRun and isReady both return true. The
 * checks and the start run on a ThreadPools worker. At most one task starts for each scheduleTasks
 * call.
 */
package app.notification;

import app.channel.ThreadPools;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;

/**
 * 通知任务执行器
 */
public final class TaskRunner {

  /**
   * 任务优先级从高到低,执行每个任务前都会判断可执行条件,
   * 条件不满足的不执行,执行时前面任务会更优先.
   */
  public static final List<NotificationTask> TASKS = Arrays.asList(new NotificationTask[]{LongTimeNoCleanNotifier.INSTANCE,
          CleanNotifier.INSTANCE, BoostNotifier.INSTANCE, AppManagerNotifier.INSTANCE, SeldomAppNotifier.INSTANCE});

  public static final TaskRunner INSTANCE = new TaskRunner();

  public final void scheduleTasks() {
    ThreadPools.execute(RunTasks.INSTANCE);
  }

  private static final class RunTasks implements Runnable {

    static final RunTasks INSTANCE = new RunTasks();

    @Override
    public final void run() {
      // The scan stops at the first match, so lower tasks are not asked at all once a higher one
      // is ready; canRun is asked first, and isReady only when canRun is true.
      int index = 0;
      int size = TASKS.size();
      while (index < size) {
        NotificationTask task = TASKS.get(index);
        if (task.canRun() && task.isReady()) {
          // finish is posted to the main thread before start is called on this thread.
          AndroidSchedulers.mainThread().scheduleDirect(new RunTask(task));
          task.start();
          return;
        }
        index++;
      }
    }

    static final class RunTask implements Runnable {

      private final NotificationTask task;

      RunTask(NotificationTask task) {
        this.task = task;
      }

      @Override
      public final void run() {
        // Runs on the main thread and may overlap with start still running on the worker, since it
        // was posted before start was called.
        this.task.finish();
      }
    }
  }
}
