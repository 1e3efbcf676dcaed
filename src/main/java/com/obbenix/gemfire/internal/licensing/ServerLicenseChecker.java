package com.obbenix.gemfire.internal.licensing;

import com.obbenix.gemfire.LogWriter;
import com.obbenix.gemfire.distributed.internal.InternalDistributedSystem;

import java.io.File;

/**
 * The LicenseChecker of a server: acquires and releases the license of this member. A
 * {@link ClientLicenseChecker} asks it whether clients are unlimited and whether the server is
 * unlicensed.
 */
public class ServerLicenseChecker extends LicenseChecker {

  /**
   * Create a ServerLicenseChecker.
   *
   * @param ids the InternalDistributedSystem this LicenseChecker is helping to connect
   * @param dir the license working dir, or null or "" to use the current working directory
   * @param log the log writer to receive lcs status displays
   * @param serialNumber the configured serial number(s) or "dynamic"
   * @param componentType the component type of the license
   */
  public ServerLicenseChecker(final InternalDistributedSystem ids,
                              final File dir,
                              final LogWriter log,
                              final String serialNumber,
                              final ComponentType componentType) {
    super(ids, dir, log, serialNumber, componentType, null);
  }

  @Override
  void acquireLicense(final LicenseEngine licenseEngine) {
    licenseEngine.acquireLicense();
  }

  @Override
  void releaseLicense(final LicenseEngine licenseEngine) {
    licenseEngine.releaseLicense();
  }

  /**
   * @return The number of nodes allowed by the license, 0 if unlicensed.
   */
  @Override
  public int getQuantity() {
    synchronized (this) {
      return unlicensed() ? 0 : getLicenseEngine().getQuantity();
    }
  }

  /**
   * @return true only if the license includes the Unlimited Client Upgrade, or no license engine
   *         exists yet
   */
  @Override
  public boolean allowsUnlimitedClients() {
    return includesUpgrade(UpgradeType.UNLIMITED_CLIENT);
  }
}
