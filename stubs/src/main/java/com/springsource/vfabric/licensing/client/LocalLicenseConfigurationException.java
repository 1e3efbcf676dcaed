package com.springsource.vfabric.licensing.client;

/**
 * Stand-in for the licensing vendor's client library, which no registry serves: thrown when the
 * local license configuration, such as a serial number file, cannot be used.
 */
public class LocalLicenseConfigurationException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a LocalLicenseConfigurationException.
   *
   * @param message what is wrong with the configuration
   */
  public LocalLicenseConfigurationException(String message) {
    super(message);
  }
}
