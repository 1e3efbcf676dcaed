package com.obbenix.gemfire.internal.lang;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The ThreadUtils class is a utility class for working with, managing and accessing Threads.
 * <p/>
 * @see java.lang.Thread
 */
@SuppressWarnings("unused")
public abstract class ThreadUtils {

  /**
   * Gets the name of the Thread.
   * <p/>
   * @param thread the Thread who's name is to be returned.  May be null.
   * @return the name of the Thread.  Returns null if the Thread is null.
   * @see java.lang.Thread#getName()
   */
  public static String getThreadName(final Thread thread) {
    return (thread == null ? null : thread.getName());
  }

  /**
   * Interrupts the given Thread.
   * <p/>
   * @param thread the Thread to interrupt.  May be null.
   * @see java.lang.Thread#interrupt()
   */
  public static void interrupt(final Thread thread) {
    if (thread != null) {
      thread.interrupt();
    }
  }

  /**
   * Determines whether the given Thread is alive.
   * <p/>
   * @param thread the Thread who's status is being determined if it is alive or not.
   * @return a boolean value indicating whether the given Thread is alive or not.
   * @see java.lang.Thread#isAlive() 
   */
  public static boolean isAlive(final Thread thread) {
    return (thread != null && thread.isAlive());
  }

  /**
   * Determines whether the given Thread is in a waiting state or not.
   * <p/>
   * @param thread the Thread who's waiting state is being determined.
   * @return a boolean value indicating whether the given Thread is in a waiting state or not.
   * @see java.lang.Thread#getState() 
   */
  public static boolean isWaiting(final Thread thread) {
    // getState is a snapshot and may change at once; TIMED_WAITING and BLOCKED threads report
    // false here, and only plain WAITING counts.
    return (thread != null && thread.getState().equals(Thread.State.WAITING));
  }

  /**
   * Causes a Thread to sleep for a specific duration in milliseconds. The {@link System#currentTimeMillis()} method
   * is used to determine the current time before and after the sleep period in order to determine the actual
   * sleep time elapsed.
   * <p/>
   * @param milliseconds a long value indicating the length in time in milliseconds to cause the Thread to sleep.
   * @return the actual sleep time elapsed as reported by {@link System#currentTimeMillis()}, computed as the
   * difference between the current time before and after the sleep period.  Note, this value is relative.
   * @see java.lang.Thread#sleep(long)
   * @see java.lang.System#currentTimeMillis()
   */
  public static long sleep(final long milliseconds) {
    final long t0 = System.currentTimeMillis();
    try {
      // A negative duration makes Thread.sleep throw IllegalArgumentException, which is not caught
      // here.
      Thread.sleep(milliseconds);
    }
    catch (InterruptedException ignore) {
    }
    // Wall-clock difference, so a clock adjustment during the sleep can make this larger than
    // requested or even negative.
    return System.currentTimeMillis() - t0;
  }

  /**
   * A utilities method to print a stack trace for the Throwable to a String.
   * <p/>
   * @param throwable the Throwable who's stack trace is to be printed.
   * @param expectNull a boolean value indicating whether a null is expected and returned.
   * @return the String representation of the stack trace for the Throwable.
   * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter) 
   */
  public static String stackTraceToString(final Throwable throwable, final boolean expectNull) {
    // For a null Throwable, expectNull selects between returning null and returning an empty
    // String.
    if (throwable == null) {
      if (expectNull) {
        return null;
      }
      return "";
    }

    final StringWriter stringWriter = new StringWriter();
    final PrintWriter printWriter = new PrintWriter(stringWriter);
    throwable.printStackTrace(printWriter);
    // Closing flushes the PrintWriter so the whole trace is in the StringWriter before it is read.
    printWriter.close();
    return stringWriter.toString();
  }

}
