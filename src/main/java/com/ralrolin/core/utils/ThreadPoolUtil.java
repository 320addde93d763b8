/*
 * Lazily creates two static executors on first use: execute runs tasks one at a time in submission
 * order on a single worker, while executeMore runs them concurrently on a cached pool.
 */
package com.ralrolin.core.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 作用:后台执行任务,不阻塞UI线程
 */
public class ThreadPoolUtil {

    /**单线程顺序执行任务*/
    private static ExecutorService singleThreadExecutor;
    private static ExecutorService cachedExecutor;

    public static void execute(Runnable runnable){
        if(singleThreadExecutor==null){
            singleThreadExecutor = Executors.newFixedThreadPool(1);
        }
        singleThreadExecutor.execute(runnable);
    }

    public static void executeMore(Runnable runnable){
        if(cachedExecutor==null){
            cachedExecutor = Executors.newCachedThreadPool();
        }
        cachedExecutor.execute(runnable);
    }
}
