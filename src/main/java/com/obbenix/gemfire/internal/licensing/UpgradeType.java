package com.obbenix.gemfire.internal.licensing;

/**
 * The upgrades that a license may include.
 */
public enum UpgradeType {

  /** The Unlimited Client Upgrade: no limit on clients. */
  UNLIMITED_CLIENT,

  /** The Global WAN Upgrade. */
  GLOBAL_WAN,

  /** The enterprise upgrade, which also enables WAN. */
  SQLF_ENTERPRISE
}
