/*
 * Records each LicenseListener callback as a string, so tests can compare the order of calls with
 * a plain list.
 */
package com.obbenix.gemfire.internal.licensing;

import java.util.ArrayList;
import java.util.List;

/**
 * A LicenseListener that records each call it hears, and throws after recording when asked to.
 */
class RecordingLicenseListener implements LicenseListener {

  /**
   * Each entry is the method name followed by its arguments, separated by spaces, for example
   * "serialNumberFailed ABC".
   */
  final List<String> calls = new ArrayList<String>();

  private final boolean fail;

  RecordingLicenseListener(boolean fail) {
    this.fail = fail;
  }

  public void acquiredLicense() {
    record("acquiredLicense");
  }

  public void releasedLicense() {
    record("releasedLicense");
  }

  public void serialNumberFailed(String serialNumber) {
    record("serialNumberFailed " + serialNumber);
  }

  public void checkedClientLimit(boolean passed, int limit, int clients) {
    record("checkedClientLimit " + passed + " " + limit + " " + clients);
  }

  /**
   * The call is recorded before the throw, so a failing listener's call still appears in calls.
   */
  private void record(String call) {
    this.calls.add(call);
    if (this.fail) {
      throw new IllegalStateException("listener failed on " + call);
    }
  }
}
