package com.obbenix.gemfire.internal.licensing;

import com.obbenix.gemfire.distributed.internal.DistributionConfig;
import com.springsource.vfabric.licensing.client.License;
import com.springsource.vfabric.licensing.client.LicenseClient;
import com.springsource.vfabric.licensing.client.LicenseRefusedException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The default license engine. It asks the licensing client for a license of the checker's
 * component type and version, under the configured serial numbers or dynamically from the
 * license server, and keeps what is granted: the license of this member and one managed license
 * per client. Every answer is read from what is kept, so an engine holding nothing answers as
 * unlicensed.
 */
public class VFabricLicenseEngine implements LicenseEngine {

  /** The license-server-timeout in milliseconds when the checker has no distributed system. */
  static final int DEFAULT_LICENSE_SERVER_TIMEOUT = 10000;

  private final LicenseChecker checker;

  private final LicenseClient client = new LicenseClient();

  /** The license of this member, or null if none is held. */
  private License license;

  /** The managed licenses held, by client identifier. */
  private final Map<Object, License> managedLicenses = new HashMap<Object, License>();

  /**
   * Creates the engine of a license checker.
   *
   * @param checker the checker whose component type, version and serial numbers are licensed
   */
  public VFabricLicenseEngine(LicenseChecker checker) {
    this.checker = checker;
  }

  /** {@inheritDoc} */
  public void acquireLicense() {
    this.license = requestLicense();
  }

  /** {@inheritDoc} */
  public void releaseLicense() {
    this.license = null;
    this.managedLicenses.clear();
  }

  /** {@inheritDoc} */
  public void acquireManagedLicense(Object identifier) {
    License managed = requestLicense();
    if (managed != null) {
      this.managedLicenses.put(identifier, managed);
    }
  }

  /** {@inheritDoc} */
  public void releaseManagedLicense(Object identifier) {
    this.managedLicenses.remove(identifier);
  }

  /** {@inheritDoc} */
  public boolean acquiredLicense() {
    return this.license != null;
  }

  /** {@inheritDoc} */
  public boolean acquiredManagedLicenses() {
    return !this.managedLicenses.isEmpty();
  }

  /** {@inheritDoc} */
  public boolean isDefaultEvaluation() {
    return heldLicense() == null || heldLicense().isDefaultEvaluation();
  }

  /** {@inheritDoc} */
  public boolean isExpired() {
    Date expiration = getExpiration();
    return expiration != null && expiration.before(new Date());
  }

  /** {@inheritDoc} */
  public Date getExpiration() {
    return heldLicense() == null ? null : heldLicense().getExpiration();
  }

  /** {@inheritDoc} */
  public int getQuantity() {
    return heldLicense() == null ? 0 : heldLicense().getQuantity();
  }

  /** {@inheritDoc} */
  public boolean includesUpgrade(UpgradeType type) {
    return heldLicense() != null && heldLicense().getUpgrades().contains(type.name());
  }

  /** {@inheritDoc} */
  public boolean isServerLicense() {
    return heldLicense() != null && heldLicense().isServerLicense();
  }

  /** {@inheritDoc} */
  public String getHostToken() {
    return heldLicense() == null ? null : heldLicense().getHostToken();
  }

  /** {@inheritDoc} */
  public int getLicenseServerTimeout() {
    DistributionConfig config = this.checker.getDistributionConfig();
    return config == null ? DEFAULT_LICENSE_SERVER_TIMEOUT : config.getLicenseServerTimeout();
  }

  /** {@inheritDoc} */
  public void shutdown() {
    releaseLicense();
  }

  /**
   * Asks the licensing client for a license under the checker's serial numbers, or from the
   * license server when none are given. A refusal is logged with its reason and gives null.
   */
  private License requestLicense() {
    try {
      return this.client.requestLicense(this.checker.getComponentType().getId(),
          this.checker.getVersion(), this.checker.createSerialNumberArray(),
          getLicenseServerTimeout());
    }
    catch (LicenseRefusedException e) {
      this.checker.logFine("License refused: " + e.getMessage());
      return null;
    }
  }

  /** Returns the license of this member, else any managed license, else null. */
  private License heldLicense() {
    if (this.license != null || this.managedLicenses.isEmpty()) {
      return this.license;
    }
    return this.managedLicenses.values().iterator().next();
  }
}
