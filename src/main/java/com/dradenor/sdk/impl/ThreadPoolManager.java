/*
 * Funnels background work through one lazily built ThreadPoolExecutor held in a static field. The
 * first execute call creates the pool and later calls reuse it. The two shutdown methods pass
 * through only if a pool already exists.
 */
package com.dradenor.sdk.impl;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private ThreadPoolManager() {
    }

    /**
     * Created under the class lock inside execute; the shutdown methods read it without taking
     * that lock.
     */
    private static ThreadPoolProxy threadPoolProxy;

    public static synchronized void execute(Runnable r) {
        if (threadPoolProxy == null) {
            // Five core threads, up to eight in total, idle extra threads dropped after 5 ms, and
            // a queue of 10. With 8 threads busy and 10 tasks waiting, the next task is refused
            // with the executor's default RejectedExecutionException.
            threadPoolProxy = new ThreadPoolProxy(5, 8, 5L, 10);
        }
        threadPoolProxy.execute(r);
    }

    /**
     * After either shutdown the field stays set, so later execute calls are rejected instead of
     * building a new pool.
     */
    public static void shutdownNow() {
        if (threadPoolProxy != null) {
            threadPoolProxy.shutdownNow();
        }
    }

    public static void shutdown() {
        if (threadPoolProxy != null) {
            threadPoolProxy.shutdown();
        }
    }


    /**
     * 当前类只在本类被实例化
     */
    private static class ThreadPoolProxy {
        public ThreadPoolExecutor threadExecutor;

        /**
         * @param corePoolSize    核心线程数
         * @param maximumPoolSize 最大线程数
         * @param keepAliveTime   空闲线程存活的时间
         * @param queueSize       任务队列长度
         */
        public ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime, int queueSize) {

            threadExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                    keepAliveTime, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(queueSize)
                    , Executors.defaultThreadFactory());
        }

        /**
         * 执行线程
         */
        public void execute(Runnable r) {
            threadExecutor.execute(r);

        }

        public void shutdownNow() {
            threadExecutor.shutdownNow();
        }

        public void shutdown() {
            threadExecutor.shutdown();
        }
    }
}
