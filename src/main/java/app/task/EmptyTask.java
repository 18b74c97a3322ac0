/*
 * Runnable whose run does nothing, for callers needing a no-op task.
 */
package app.task;

/**
 * 空任务
 */
public final class EmptyTask implements Runnable {

    @Override
    public final void run() {}
}
