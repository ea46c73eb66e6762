/*
 * Contract for a background notification task: TaskRunner checks canRun, then isReady, then calls
 * start and posts finish to the main thread.
 */
package app.notification;

public abstract class NotificationTask {

    /**
     * 是否可以执行
     */
    public abstract boolean canRun();

    /**
     * 是否准备就绪
     */
    public abstract boolean isReady();

    /**
     * 启动后台任务
     */
    public abstract void start();

    /**
     * 结束任务
     */
    public abstract void finish();
}
