package com.dradenor.sdk.impl;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private ThreadPoolManager() {
    }

    private static ThreadPoolPoxy threadPoolPoxy;

    /**
     * Builds the pool on first use: 5 core threads, 8 at most, extra threads idle 5 ms, queue of
     * 10.
     */
    public static synchronized void exct(Runnable r) {
        if (threadPoolPoxy == null) {
            threadPoolPoxy = new ThreadPoolPoxy(5, 8, 5L, 10);
        }
        threadPoolPoxy.exct(r);
    }

    /**
     * After either shutdown the field stays set, so later exct calls are rejected instead of
     * building a new pool.
     */
    public static void shutdownNow() {
        if (threadPoolPoxy != null) {
            threadPoolPoxy.shutdownNow();
        }
    }

    public static void shutdown() {
        if (threadPoolPoxy != null) {
            threadPoolPoxy.shutdown();
        }
    }


    /**
     * 当前类只在本类被实例化
     */
    private static class ThreadPoolPoxy {
        public ThreadPoolExecutor threadExecutor;

        /**
         * @param corePoolSize    核心线程数
         * @param maximumPoolSize 最大线程数
         * @param keepAliveTime   空闲线程存活的时间
         * @param queueSize       任务队列长度
         */
        public ThreadPoolPoxy(int corePoolSize, int maximumPoolSize, long keepAliveTime, int queueSize) {

            // Extra threads start only once the 10-slot queue is full; with 8 running and 10
            // queued, execute throws RejectedExecutionException.
            threadExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                    keepAliveTime, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(queueSize)
                    , Executors.defaultThreadFactory());
        }

        /**
         * 执行线程
         */
        public void exct(Runnable r) {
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
