// Stand-in for the host platform: the named thread pools, kept in a static map that monitoring reads by reflection.
package kd.bos.threads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.threads.impl.ThreadPoolImpl;

public class ThreadPools {
    private static final Map<String, ThreadPool> poolMap = new ConcurrentHashMap<>();

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return poolMap.computeIfAbsent(name, n -> new ThreadPoolImpl(n, size));
    }
}
