/*
 * Tests the ThreadUtils helpers on a live thread and on null. A waiter thread blocks in lock.wait
 * until it is interrupted, and the test polls until it is waiting. It then checks liveness, name,
 * interrupt and termination, the null cases, sleep, and stack-trace formatting.
 */
package com.obbenix.gemfire.internal.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThreadUtilsTest {

  @Test
  public void threadCalls() throws InterruptedException {
    final Object lock = new Object();
    Thread waiter = new Thread(new Runnable() {
      public void run() {
        synchronized (lock) {
          try {
            lock.wait();
          }
          catch (InterruptedException expected) {
          }
        }
      }
    }, "waiter");
    assertFalse(ThreadUtils.isAlive(waiter));
    waiter.start();
    // Poll each millisecond, because start returns before the waiter has reached wait. Asserting
    // at once could race it.
    while (!ThreadUtils.isWaiting(waiter)) {
      Thread.sleep(1);
    }
    assertTrue(ThreadUtils.isAlive(waiter));
    assertEquals("waiter", ThreadUtils.getThreadName(waiter));
    ThreadUtils.interrupt(waiter);
    // The 10-second bound makes a waiter that fails to end fail the assertions instead of hanging
    // the test.
    waiter.join(10000);
    assertFalse(ThreadUtils.isAlive(waiter));
    assertFalse(ThreadUtils.isWaiting(waiter));

    assertNull(ThreadUtils.getThreadName(null));
    ThreadUtils.interrupt(null);
    assertFalse(ThreadUtils.isAlive(null));
    assertFalse(ThreadUtils.isWaiting(null));
    // Sleeping 20 ms must report at least 19, which allows a millisecond of slack.
    assertTrue(ThreadUtils.sleep(20) >= 19);

    // With a null throwable, the flag picks the result: null when true, an empty string when
    // false.
    assertNull(ThreadUtils.stackTraceToString(null, true));
    assertEquals("", ThreadUtils.stackTraceToString(null, false));
    String trace = ThreadUtils.stackTraceToString(new IllegalStateException("boom"), false);
    assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom"));
    assertTrue(trace, trace.contains("at " + getClass().getName()));
  }
}
