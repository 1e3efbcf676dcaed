package com.obbenix.gemfire.internal.licensing;

/**
 * Hears of the license checkers' results. Subscribe with
 * {@link LicenseChecker#addLicenseListener(LicenseListener)}.
 */
public interface LicenseListener {

  /** Called when a license checker has finished acquiring its license. */
  void acquiredLicense();

  /** Called when a license checker has released its license. */
  void releasedLicense();

  /** Called when the given serial number gave no license. */
  void serialNumberFailed(String serialNumber);

  /**
   * Called when the number of clients was checked against the limit.
   *
   * @param passed false if the clients exceed the limit
   * @param limit the number of clients allowed
   * @param clients the number of clients checked
   */
  void checkedClientLimit(boolean passed, int limit, int clients);
}
