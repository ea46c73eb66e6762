/*
 * Wraps ProcessCleaner.cleanMemory as a Callable for Observable.fromCallable; the result is the
 * bytes freed.
 */
package app.clean;

import java.util.concurrent.Callable;

public class ProcessCleanTask implements Callable {
    public final ProcessCleaner cleaner;

    @Override
    public Object call() {
        return cleaner.cleanMemory();
    }

    public ProcessCleanTask(ProcessCleaner cleaner) {
        this.cleaner = cleaner;
    }
}
