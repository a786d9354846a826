// Stand-in for the host platform: a lock named by a key; here one reentrant lock per key in this process.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public abstract class DLock implements AutoCloseable {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    public static DLock create(String key) {
        return new LocalLock(LOCKS.computeIfAbsent(key, k -> new ReentrantLock()));
    }

    public abstract void lock();

    public abstract void unlock();

    /** Releases every hold this handle still has. */
    @Override
    public abstract void close();

    private static class LocalLock extends DLock {
        private final ReentrantLock lock;
        private int holds;

        LocalLock(ReentrantLock lock) {
            this.lock = lock;
        }

        @Override
        public void lock() {
            lock.lock();
            holds++;
        }

        @Override
        public void unlock() {
            lock.unlock();
            holds--;
        }

        @Override
        public void close() {
            while (holds > 0) {
                unlock();
            }
        }
    }
}
