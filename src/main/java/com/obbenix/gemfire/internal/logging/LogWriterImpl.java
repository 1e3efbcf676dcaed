package com.obbenix.gemfire.internal.logging;

import com.obbenix.gemfire.LogWriter;

import java.io.PrintStream;

/**
 * A LogWriter that writes each message at or above its level, with the level name, to a
 * PrintStream.
 */
public class LogWriterImpl implements LogWriter {

  private static final String[] LEVEL_NAMES = { "all", "finest", "finer", "fine", "config",
      "info", "warning", "error", "severe", "none" };

  private static final int[] LEVEL_CODES = { Integer.MIN_VALUE, 300, 400, 500, 700, 800, 900,
      950, 1000, Integer.MAX_VALUE };

  private final int level;

  private final PrintStream out;

  /**
   * Creates a LogWriterImpl.
   *
   * @param level the lowest level code written, see {@link #levelNameToCode(String)}
   * @param out where the messages are written
   */
  public LogWriterImpl(int level, PrintStream out) {
    this.level = level;
    this.out = out;
  }

  /**
   * Returns the code of the named level: all, finest, finer, fine, config, info, warning, error,
   * severe or none, in rising order.
   *
   * @throws IllegalArgumentException if the name is not a level name
   */
  public static int levelNameToCode(String levelName) {
    for (int i = 0; i < LEVEL_NAMES.length; i++) {
      if (LEVEL_NAMES[i].equalsIgnoreCase(levelName)) {
        return LEVEL_CODES[i];
      }
    }
    throw new IllegalArgumentException("Unknown log level \"" + levelName + "\".");
  }

  /** {@inheritDoc} */
  public boolean configEnabled() {
    return enabled("config");
  }

  /** {@inheritDoc} */
  public void config(String msg) {
    write("config", msg, null);
  }

  /** {@inheritDoc} */
  public void config(String msg, Throwable ex) {
    write("config", msg, ex);
  }

  /** {@inheritDoc} */
  public boolean fineEnabled() {
    return enabled("fine");
  }

  /** {@inheritDoc} */
  public void fine(String msg) {
    write("fine", msg, null);
  }

  /** {@inheritDoc} */
  public void info(String msg) {
    write("info", msg, null);
  }

  private boolean enabled(String levelName) {
    return levelNameToCode(levelName) >= this.level;
  }

  private void write(String levelName, String msg, Throwable ex) {
    if (enabled(levelName)) {
      this.out.println("[" + levelName + "] " + msg);
      if (ex != null) {
        ex.printStackTrace(this.out);
      }
    }
  }
}
