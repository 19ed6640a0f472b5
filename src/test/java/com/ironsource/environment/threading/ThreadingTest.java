/*
 * Checks where and when the threading helpers run their tasks. ThreadDispatcher and ThreadPoster
 * post both to the main looper and to named background threads; Robolectric runs the main looper
 * only when the test idles it. HandlerThreadWorker runs posted tasks on its own thread once its
 * handler exists. Each task records the name of the thread it ran on in a blocking queue, so the
 * test can wait for work done on other threads.
 */
package com.ironsource.environment.threading;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThreadingTest {
    private final BlockingQueue<String> ran = new LinkedBlockingQueue<>();
    private final Runnable task = () -> ran.add(Thread.currentThread().getName());
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private final String mainThread = Looper.getMainLooper().getThread().getName();

    private String next() throws InterruptedException {
        // Waits up to ten seconds and returns null on timeout, so a lost task fails the next
        // assertion instead of hanging the run.
        return ran.poll(10, SECONDS);
    }

    @Test
    public void dispatcherRunsTasksOnMainBackgroundAndCallbackThreads() throws Exception {
        ThreadDispatcher.INSTANCE.postToMain(task);
        assertTrue(ran.isEmpty()); // queued, even when posted on the main thread
        main.idle();
        assertEquals(mainThread, next());
        ThreadDispatcher.INSTANCE.postToBackground(task);
        ThreadDispatcher.INSTANCE.postToCallbacks(task);
        // The background and callback threads may finish in either order, so the two names are
        // compared as a set.
        assertEquals(Set.of("isadplayer-background", "isadplayer-publisher-callbacks"), Set.of(next(), next()));
    }

    @Test
    public void posterDelaysAndRemovesMainTasksAndRunsInBackground() throws Exception {
        ThreadPoster.postToMain(task, 1000);
        Runnable removed = () -> ran.add("removed");
        ThreadPoster.INSTANCE.postToMain(removed);
        // The task is removed before the looper runs, so it never executes.
        ThreadPoster.removeFromMain(removed);
        // The delayed task must not run at 999 ms and must run at 1000 ms; idleFor runs due
        // main-looper tasks before returning, so poll needs no wait.
        main.idleFor(Duration.ofMillis(999));
        assertTrue(ran.isEmpty());
        main.idleFor(Duration.ofMillis(1));
        assertEquals(mainThread, ran.poll());
        ThreadPoster.INSTANCE.postToBackground(task);
        // ThreadPoster's background work runs on a thread named background.
        assertEquals("background", next());
    }

    @Test
    public void workerDropsTasksPostedBeforeItsHandler() throws Exception {
        HandlerThreadWorker worker = new HandlerThreadWorker("worker");
        worker.start();
        // Posted before createHandler, so the worker is expected to drop it.
        worker.postDelayed(() -> ran.add("early"), 0);
        worker.createHandler();
        worker.postDelayed(task, 0);
        assertEquals("worker", next()); // "early" would come first, had it been queued
        worker.quit();
    }
}
