package com.obbenix.gemfire.internal.licensing;

import com.obbenix.gemfire.LicenseException;
import com.obbenix.gemfire.LogWriter;
import com.obbenix.gemfire.distributed.internal.InternalDistributedSystem;

import java.io.File;
import java.util.Date;

/**
 * A class for checking a license of a limited number of clients.
 * Clients acquire and release managed licenses through this checker.
 * It depends on the LicenseChecker of the server for deciding whether
 * clients are unlimited and whether the server is unlicensed.
 */
public class ClientLicenseChecker extends LicenseChecker {
  
  /**
   * The LicenseChecker for the server, used to determine whether
   * clients are unlimited and whether the server is unlicensed.
   */
  private final LicenseChecker licenseChecker;

  /**
   * Create a ClientLicenseChecker from a LicenseChecker for the server.
   *
   * @param ids      The DistributedSystem
   * @param dir      The directory
   * @param log      The LogWriter
   * @param serialNumber The serial number from the server's properties.
   * @param licenseChecker The LicenseChecker for the server.
   */
  public ClientLicenseChecker(final InternalDistributedSystem ids,
                              final File dir,
                              final LogWriter log,
                              final String serialNumber,
                              final LicenseChecker licenseChecker
                              ) {
    super(ids, dir, log, serialNumber, ComponentType.APPLICATION_CACHE, null);
    this.licenseChecker = licenseChecker;
  }

  /**
   * Acquire a license for a client.
   * Only issues logging messages on the first call that acquires a managed license.
   * There is no information provided about which client acquired the license.
   * @param identifier an identifier provided the client for which a license is being acquired.
   *        This identifier should not include a server.
   */
  public void addLicensedClient(final Object identifier) {
    synchronized (this) {
      // Checked under the lock and before acquiring, so only the caller that takes the first
      // managed license logs, even when several clients arrive at once.
      final boolean performLogging = !acquiredManagedLicenses();
      if (performLogging && getLogWriter().configEnabled()) {
        // The all-X serial number counts as none given; then the message depends on whether a
        // dynamic serial number is requested.
        if (!"XXXXX-XXXXX-XXXXX-XXXXX-XXXXX".equals(serialNumber)) {
          getLogWriter().config("Acquiring "
              + getComponentType().getShortName()
              + " license for clients with serial number \""
              + serialNumber
              + "\".");
        }
        else {
          if (requestDynamicSerialNumber()) {
            getLogWriter().config("Acquiring "
                + getComponentType().getShortName()
                + " license for clients dynamically from serial number file or vFabric License Server.");
          }
          else {
            getLogWriter().config("Licensing for clients requires either an Application Cache Node serial number (specified with license-application-cache) or the Unlimited Client Upgrade.");
          }
        }
      }
      // The license is acquired on every call; only the surrounding logging is limited to the
      // first.
      getLicenseEngine().acquireManagedLicense(identifier);
      if (performLogging) {
        // getSerialNumber maps the all-X value to "", so listeners hear of a failure only when a
        // real serial number was given and still left this unlicensed.
        if (unlicensed() && !getSerialNumber().equals("")) {
          final String msg = "The specified serial number \"" +
                             getSerialNumber() +
                             "\" for clients may be expired or invalid for " +
                             getComponentType().getShortName() +
                             " license.";
          getLogWriter().config(msg);
          for (LicenseListener listener : LicenseChecker.getLicenseListeners()) {
            try {
              listener.serialNumberFailed(serialNumber);
            }
            catch (Exception e) {
              getLogWriter().config("LicenseListener " + listener
                  + " serialNumberFailed threw " + e.getMessage(), e);
            }
          }
        }
        if (getLogWriter().fineEnabled()) {
          // A null expiration on a licensed checker is reported as a permanent license; a date
          // means evaluation.
          final Date expiration = unlicensed() ? null : getExpiration();
          if (getLogWriter().fineEnabled()) {
            getLogWriter().fine(this + " "
                + (unlicensed() ?
                   "failed to activate license for clients " :
                   (expiration == null ?
                       "activated permanent " :
                       "activated evaluation ")
                       + "license for clients with quantity "
                       + getQuantity())
                       + (expiration != null ?
                           " which expires on "
                           + expiration : ""));
          }
        }
        else {
          // Reached only when fine logging is off, so the failure is still reported at config
          // level.
          if (unlicensed() && getSerialNumber().equals("")) {
            getLogWriter().config("Failed to acquire any license for clients.");
          }
        }
        if (requestDynamicSerialNumber()) {
          if (getLicenseEngine().isServerLicense()) {
            getLogWriter().config("Using "
                + getComponentType().getShortName()
                + " license for clients acquired dynamically from serial number file or vFabric License Server.");
          }
        }
      }
    }
  }

  /**
   * Release a license for a client.
   * Includes no logging messages.
   * There is no information provided about which client acquired the license.
   *
   * @param identifier an identifier previously provided by client for which a license is being removed.
   *        This identifier should not include a server.
   */
  public void removeLicensedClient(final Object identifier) {
    // Same lock as addLicensedClient, so acquiring and releasing for clients never interleave.
    synchronized (this) {
      getLicenseEngine().releaseManagedLicense(identifier);
    }
  }
  
  /**
   * @param clients The current number of clients for the server being checked against the client license.
   */
  public void checkClientLimit(final int clients) throws LicenseException {
    // The server's checker decides unlimited clients; then neither the limit check nor listener
    // notification happens.
    if (licenseChecker.allowsUnlimitedClients()) {
      return;
    }
    boolean passed = true;
    // getQuantity is 0 when unlicensed, so any positive client count exceeds it.
    final int clientLimit = getQuantity();
    if (getLogWriter().fineEnabled()) {
      if (licenseChecker.unlicensed()) {
        getLogWriter().fine("Checking "
            + clients
            + " clients against limit "
            + clientLimit
            + " allowed without a license for clients.");
      }
      else {
        getLogWriter().fine("Checking "
            + clients
            + " client licenses used against limit "
            + clientLimit
            + " allowed by your license for clients.");
      }
    }
    try {
      // Reaching the limit passes: with a limit of 5, five clients pass and six fail.
      if (clients > clientLimit) {
        passed = false;
        String msg = null;
        if (licenseChecker.unlicensed()) {
          msg = "The number of clients, "
              + clients
              + ", exceeded the limit of "
              + clientLimit
              + " allowed without a license for clients.";
        }
        else {
          msg = "The number of client licenses used, "
              + clients
              + ", exceeded the limit of "
              + clientLimit
              + " allowed by your license for clients.";
        }
        // enforceLimits is false in this class, so an excess is logged as a violation rather than
        // thrown.
        if (enforceLimits()) {
          throw new LicenseException(msg);
        }
        logViolation(msg);
      }
    }
    finally {
      // Runs in finally so listeners learn the outcome, passed or not, even when a
      // LicenseException is thrown.
      for (LicenseListener listener : LicenseChecker.getLicenseListeners()) {
        try {
          listener.checkedClientLimit(passed,
                                      clientLimit,
                                      clients);
        }
        catch (Exception e) {
          getLogWriter().config("LicenseListener " + listener
              + " checkedClientLimit threw " + e.getMessage(), e);
        }
      }
    }
  }

  /**
   * Not supported; use {@link #checkClientLimit(int)}.
   *
   * @param clients The current number of clients for the server being checked against the client license.
   *
   * @see com.obbenix.gemfire.internal.licensing.LicenseChecker#checkUnlicensedClientLimit(int)
   */
  @Override
  public void checkUnlicensedClientLimit(final int clients) throws LicenseException {
    throw new UnsupportedOperationException(ClientLicenseChecker.class.getSimpleName()
        + " does not support default evaluation license.");
  }

  /**
   * Shuts down the LicenseEngine used for the client licenses.
   */
  void shutdown() {
    // Held under the same lock as acquire and release so shutdown does not run during them.
    synchronized (this) {
      getLicenseEngine().shutdown();
    }
  }

  /**
   * @return the serial number of the client's license.
   *
   * @see com.obbenix.gemfire.internal.licensing.LicenseChecker#getSerialNumber()
   */
  @Override
  public String getSerialNumber() {
    synchronized (this) {
      // The all-X value is reported as an empty serial number to callers.
      if (serialNumber.equals("XXXXX-XXXXX-XXXXX-XXXXX-XXXXX")) {
        return "";
      }
      return serialNumber;
    }
  }

  /**
   * This checker holds only managed per-client licenses; the non-managed acquire path is refused.
   */
  @Override
  void acquireLicense(final LicenseEngine licenseEngine) throws LicenseException {
    throw new UnsupportedOperationException(ClientLicenseChecker.class.getSimpleName()
        + " only supports managed licenses for clients.");
  }

  @Override
  void releaseLicense(final LicenseEngine licenseEngine) {
    throw new UnsupportedOperationException(ClientLicenseChecker.class.getSimpleName()
        + " only supports managed licenses for clients.");
  }

  /**
   * @return The number of clients allowed by the license, 0 if unlicensed.
   *
   * @see com.obbenix.gemfire.internal.licensing.LicenseChecker#getQuantity()
   */
  @Override
  public int getQuantity() {
    synchronized (this) {
      // Unlicensed reports 0 without asking the engine.
      return unlicensed() ? 0 : getLicenseEngine().getQuantity();
    }
  }

  /**
   * Client limit violations here are logged, not enforced.
   */
  @Override
  boolean enforceLimits() {
    return false;
  }

}
