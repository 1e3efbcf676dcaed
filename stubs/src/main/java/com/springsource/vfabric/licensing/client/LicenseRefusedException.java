package com.springsource.vfabric.licensing.client;

/**
 * Stand-in for the licensing vendor's client library, which no registry serves: thrown when a
 * license request is refused; the message gives the reason.
 */
public class LicenseRefusedException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a LicenseRefusedException.
   *
   * @param reason why the license was refused
   */
  public LicenseRefusedException(String reason) {
    super(reason);
  }
}
