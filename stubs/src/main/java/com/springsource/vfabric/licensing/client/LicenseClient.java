package com.springsource.vfabric.licensing.client;

import java.util.Arrays;

/**
 * Stand-in for the licensing vendor's client library and its license server, which no registry
 * serves. It holds no key and grants nothing: every request is refused, with a reason made from
 * what was asked.
 */
public class LicenseClient {

  /**
   * Requests a license.
   *
   * @param component the id of the licensed component
   * @param version the product version to license
   * @param serialNumbers the serial numbers to license under, or null to ask the license server
   * @param timeout the time in milliseconds to wait for the license server
   * @return the license granted
   * @throws LicenseRefusedException always, with the reason
   */
  public License requestLicense(String component, String version, String[] serialNumbers,
      int timeout) throws LicenseRefusedException {
    if (serialNumbers == null) {
      throw new LicenseRefusedException("No license server answered the request for a "
          + component + " " + version + " license within " + timeout + " ms.");
    }
    throw new LicenseRefusedException("The serial numbers " + Arrays.toString(serialNumbers)
        + " grant no " + component + " " + version + " license.");
  }
}
