package com.obbenix.gemfire.distributed.internal;

/**
 * Stand-in for the cache server's distributed system configuration. It holds only the setting
 * that the licensing service reads.
 */
public class DistributionConfig {

  private final int licenseServerTimeout;

  /**
   * Creates a DistributionConfig.
   *
   * @param licenseServerTimeout the license-server-timeout in milliseconds
   */
  public DistributionConfig(int licenseServerTimeout) {
    this.licenseServerTimeout = licenseServerTimeout;
  }

  /** Returns the license-server-timeout in milliseconds. */
  public int getLicenseServerTimeout() {
    return this.licenseServerTimeout;
  }
}
