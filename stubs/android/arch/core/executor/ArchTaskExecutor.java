// Local stand-in for android.arch.core.executor.ArchTaskExecutor (android.arch.core:runtime, not on Maven Central): only what Room 1.1.1 calls.
package android.arch.core.executor;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Unlike the library's class, this has no setDelegate or main-thread posting; disk work always
 * goes to this pool.
 */
public class ArchTaskExecutor {
    private static ArchTaskExecutor instancia;
    private final Executor discoIO = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "arch_disk_io");
        t.setDaemon(true);
        return t;
    });

    public static synchronized ArchTaskExecutor getInstance() {
        if (instancia == null) instancia = new ArchTaskExecutor();
        return instancia;
    }

    public void executeOnDiskIO(Runnable runnable) {
        discoIO.execute(runnable);
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
