/*
 * Runs background work on two executors that share one daemon thread factory. execute, submit and
 * runAsync all hand a task to a four-thread pool whose waiting queue is ordered by priority, while
 * runSync queues onto a single thread in submission order.
 */
package com.ixtafen.img_loader.thread

import java.util.concurrent.Executors
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * Background threads: a pool that starts waiting tasks by [Priority] (then in order), and one
 * serial thread for [runSync] tasks, which run one after another.
 */
object TaskExecutor {
    @JvmField
    val instance = this

    private const val POOL_SIZE = 4
    private val sequence = AtomicLong()
    private val threadFactory = ThreadFactory { r -> Thread(r, "TaskExecutor").apply { isDaemon = true } }
    private val serial = Executors.newSingleThreadExecutor(threadFactory)
    /**
     * Core and max size are equal and the queue is unbounded, so at most four tasks run at once.
     * Priority only orders tasks waiting for a free thread, and idle threads end after 30 seconds.
     */
    private val pool = ThreadPoolExecutor(
        POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS, PriorityBlockingQueue(), threadFactory
    ).apply { allowCoreThreadTimeOut(true) }

    private class PriorityTask(val task: Runnable, val priority: Priority) : Runnable, Comparable<PriorityTask> {
        /**
         * The sequence number breaks ties, so tasks of equal priority start in the order they were
         * queued.
         */
        val order = sequence.incrementAndGet()
        override fun run() = task.run()
        override fun compareTo(other: PriorityTask) =
            compareValuesBy(this, other, { it.priority }, { it.order })
    }

    @JvmOverloads
    fun execute(task: Runnable, priority: Priority = Priority.NORMAL) {
        // The wrapper is what the priority queue compares; a bare Runnable has no ordering.
        pool.execute(PriorityTask(task, priority))
    }

    @JvmOverloads
    fun submit(task: Runnable, priority: Priority = Priority.NORMAL) = execute(task, priority)

    fun runAsync(task: Runnable, priority: Priority) = execute(task, priority)

    fun runSync(task: Runnable, priority: Priority) {
        serial.execute(task)
    }
}
