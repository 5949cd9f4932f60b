/*
 * Runs a batch of supplier/consumer pairs in parallel, one thread per pair: each thread calls the
 * supplier, maps its value, and passes the result to the consumer. The caller blocks until every
 * pair has finished, so all consumer side effects are done once runFutureTasks returns.
 */
package com.mirozo.console.cbb.common.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.Data;
import lombok.ToString;

/**
 * @param <T> supplier获取的类型
 * @param <R> consumer接受的类型
 */
@Data
@ToString
public class FutureTask<T, R> {

    private Supplier<T> supplier;
    private Consumer<R> consumer;

    public FutureTask(Supplier<T> supplier, Consumer<R> consumer) {
        this.supplier = supplier;
        this.consumer = consumer;
    }

    /**
     * 异步执行任务
     * @param futureTasks 任务列表
     */
    public static <T> void runFutureTasks(List<FutureTask<T, T>> futureTasks) throws ExecutionException, InterruptedException {
        // Identity mapping, so each supplier's value goes straight to its own consumer.
        runFutureTasks(futureTasks, e -> e);
    }
    /** 异步执行任务
     * @param futureTasks 任务列表
     */
    public static <T, R> void runFutureTasks(List<FutureTask<T, R>> futureTasks, Function<T, R> mapFun) throws ExecutionException, InterruptedException {
        // Pool size equals the task count so all pairs start at once; an empty list makes
        // newFixedThreadPool throw IllegalArgumentException.
        ExecutorService executor = Executors.newFixedThreadPool(futureTasks.size());
        try {
            List<Future<Boolean>> futures = new ArrayList<>();
            for (final FutureTask<T, R> task : futureTasks) {
                Future<Boolean> asyncFuture =  executor.submit(() -> {
                    T checkItem = task.getSupplier().get();
                    task.getConsumer().accept(mapFun.apply(checkItem));
                    return true;
                });
                futures.add(asyncFuture);
            }

            // Waits in submission order; the first failed task in list order is rethrown as
            // ExecutionException.
            for (Future<Boolean> asyncFuture : futures) {
                asyncFuture.get();
            }
        } finally {
            executor.shutdown();
        }
    }
}
