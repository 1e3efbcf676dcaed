package com.obbenix.gemfire;

/**
 * Thrown when a license limit is exceeded or a license cannot be used.
 */
public class LicenseException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a LicenseException with the given message.
   *
   * @param message the description of the license problem
   */
  public LicenseException(String message) {
    super(message);
  }
}
