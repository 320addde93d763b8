/*
 * Runs tasks serially on one lazily created daemon thread. requestStart must come before execute,
 * because execute silently drops tasks while no worker exists. Both methods lock the instance, so
 * a start and a post never interleave.
 */
package com.ralrolin.gzsh.webrtc;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One worker thread that runs posted tasks one at a time in posting order. Tasks posted before
 * requestStart() are dropped.
 */
public class SerialExecutor implements Executor {

    private ExecutorService worker;

    public synchronized void requestStart() {
        // Repeated calls keep the first worker, so one thread serves every task in posting order.
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "PeerConnectionClient");
                    // A daemon thread, so a pending task never keeps the process alive.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    @Override
    public synchronized void execute(Runnable task) {
        if (worker != null) {
            worker.execute(task);
        }
    }
}
