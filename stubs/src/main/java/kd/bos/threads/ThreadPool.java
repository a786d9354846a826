// Stand-in for the host platform: a named pool of threads.
package kd.bos.threads;

public interface ThreadPool {
    void execute(Runnable task);
}
