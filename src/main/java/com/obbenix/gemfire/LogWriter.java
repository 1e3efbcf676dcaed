package com.obbenix.gemfire;

/**
 * Receives the log messages of the licensing service, each at its level.
 */
public interface LogWriter {

  /** Returns true if config messages are written. */
  boolean configEnabled();

  /** Writes a config message. */
  void config(String msg);

  /** Writes a config message with the stack trace of the given Throwable. */
  void config(String msg, Throwable ex);

  /** Returns true if fine messages are written. */
  boolean fineEnabled();

  /** Writes a fine message. */
  void fine(String msg);

  /** Writes an info message. */
  void info(String msg);
}
