// Stand-in for the host platform: a fixed pool; its executor wraps a ThreadPoolExecutor as monitoring expects.
package kd.bos.threads.impl;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.threads.ThreadPool;

public class ThreadPoolImpl implements ThreadPool {
    private final String name;
    private final ExecutorService es;

    public ThreadPoolImpl(String name, int size) {
        this.name = name;
        this.es = new DelegatingExecutor(new ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>()));
    }

    public String getName() {
        return name;
    }

    public void execute(Runnable task) {
        es.execute(task);
    }

    /** An executor service that hands every call to the pool executor it wraps. */
    static final class DelegatingExecutor extends AbstractExecutorService {
        private final ThreadPoolExecutor delegateService;

        DelegatingExecutor(ThreadPoolExecutor delegateService) {
            this.delegateService = delegateService;
        }

        public void shutdown() {
            delegateService.shutdown();
        }

        public java.util.List<Runnable> shutdownNow() {
            return delegateService.shutdownNow();
        }

        public boolean isShutdown() {
            return delegateService.isShutdown();
        }

        public boolean isTerminated() {
            return delegateService.isTerminated();
        }

        public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            return delegateService.awaitTermination(timeout, unit);
        }

        public void execute(Runnable command) {
            delegateService.execute(command);
        }
    }
}
