package com.obbenix.gemfire.internal;

import java.io.File;
import java.io.IOException;

/**
 * Administration helpers of the cache server that the licensing service uses.
 */
public class SystemAdmin {

  /**
   * Returns the hidden folder, ".gemfire" in the user's home directory, where the serial number
   * files are kept. The folder may not exist.
   *
   * @throws IOException if the canonical path cannot be determined
   */
  public static File getHiddenDir() throws IOException {
    return new File(System.getProperty("user.home"), ".gemfire").getCanonicalFile();
  }
}
