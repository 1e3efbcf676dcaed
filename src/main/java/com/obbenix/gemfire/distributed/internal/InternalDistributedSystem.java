package com.obbenix.gemfire.distributed.internal;

/**
 * Stand-in for the cache server's distributed system, which the licensing service is handed. It
 * holds only the configuration and the distribution manager that the license checkers read.
 */
public class InternalDistributedSystem {

  private final DistributionConfig config;

  private final DistributionManager dm;

  /**
   * Creates an InternalDistributedSystem.
   *
   * @param config its configuration
   * @param dm its distribution manager
   */
  public InternalDistributedSystem(DistributionConfig config, DistributionManager dm) {
    this.config = config;
    this.dm = dm;
  }

  /** Returns the configuration of this distributed system. */
  public DistributionConfig getConfig() {
    return this.config;
  }

  /** Returns the distribution manager of this distributed system. */
  public DistributionManager getDistributionManager() {
    return this.dm;
  }
}
