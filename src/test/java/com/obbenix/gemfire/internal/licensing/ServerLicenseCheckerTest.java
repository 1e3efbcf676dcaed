/*
 * Drives ServerLicenseChecker.acquireLicense and releaseLicense with a distributed system and
 * checks the log text, the order of listener calls and the resulting license state. LicenseClient
 * refuses every request, so each serial number path ends in its fallback. The hidden serial file
 * is ignored, so only the serial number passed in matters. The recording listener is registered in
 * setUp and the static list is cleared in tearDown, so each test sees only its own calls.
 */
package com.obbenix.gemfire.internal.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbenix.gemfire.distributed.internal.DistributionConfig;
import com.obbenix.gemfire.distributed.internal.DistributionManager;
import com.obbenix.gemfire.distributed.internal.InternalDistributedSystem;
import com.obbenix.gemfire.internal.logging.LogWriterImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerLicenseCheckerTest {

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  private final RecordingLicenseListener listener = new RecordingLicenseListener(false);

  @Before
  public void setUp() {
    // Keeps a serial number file in the real home from supplying a serial number.
    System.setProperty(LicenseChecker.IGNORE_HIDDEN_PROPERTY, "true");
    LicenseChecker.addLicenseListener(this.listener);
  }

  @After
  public void tearDown() {
    System.clearProperty(LicenseChecker.IGNORE_HIDDEN_PROPERTY);
    LicenseChecker.clearLicenseListeners();
  }

  private ServerLicenseChecker checker(String level, String serialNumber) {
    // The 30000 given to DistributionConfig reappears in the dynamic test as the 30000 ms and 30
    // second timeout.
    return new ServerLicenseChecker(new InternalDistributedSystem(new DistributionConfig(30000),
        new DistributionManager()), null, new LogWriterImpl(LogWriterImpl.levelNameToCode(level),
        new PrintStream(this.out)), serialNumber, ComponentType.DATA_MANAGEMENT);
  }

  @Test
  public void refusedSerialNumberLeavesCheckerUnlicensed() {
    // Fine level lets the client's refusal reason reach the log.
    ServerLicenseChecker checker = checker("fine", "ABC");
    checker.acquireLicense();
    String log = this.out.toString();
    assertTrue(log, log.contains("Acquiring Data Management Node license with serial number \"ABC\"."));
    assertTrue(log, log.contains("License refused: The serial numbers [ABC] grant no data-management 7.5 license."));
    assertTrue(log, log.contains("The specified serial number \"ABC\" may be expired or invalid"
        + " for Data Management Node license. Remove serial number"));
    assertTrue(log, log.contains("activated default evaluation license with quantity 0 and no addons"));
    // On refusal, the failure is reported first, then the release, then the acquisition of the
    // default evaluation license with quantity 0.
    assertEquals(Arrays.asList("serialNumberFailed ABC", "releasedLicense", "acquiredLicense"),
        this.listener.calls);
    // The fallback license leaves the checker unlicensed, with no quantity, no host token and
    // limited clients.
    assertTrue(checker.unlicensed());
    assertFalse(checker.acquiredLicense());
    assertFalse(checker.allowsUnlimitedClients());
    assertEquals(0, checker.getQuantity());
    assertNull(checker.getHostToken());
  }

  @Test
  public void defaultEvaluationSerialNumberIsNoFailure() {
    // The default evaluation serial number is not reported as a failure, so only acquiredLicense
    // is heard.
    ServerLicenseChecker checker = checker("config", "G04E0-MFK43-M8E1H-0ZARK-AV25A");
    checker.acquireLicense();
    String log = this.out.toString();
    assertTrue(log, log.contains("Acquiring default evaluation license."));
    assertTrue(log, log.contains("Using the default evaluation license."));
    assertFalse(log, log.contains("may be expired or invalid"));
    assertEquals(Collections.singletonList("acquiredLicense"), this.listener.calls);
    checker.releaseLicense();
    assertEquals(Arrays.asList("acquiredLicense", "releasedLicense"), this.listener.calls);
  }

  @Test
  public void dynamicSerialNumberFailsWithinConfiguredTimeout() {
    // "dynamic" sends no serial numbers to the client, so the refusal is the no-server message
    // carrying the configured timeout.
    checker("fine", "dynamic").acquireLicense();
    String log = this.out.toString();
    assertTrue(log, log.contains("No license server answered the request for a data-management"
        + " 7.5 license within 30000 ms."));
    assertTrue(log, log.contains("Failed to dynamically acquire a Data Management Node license"
        + " within the 30 second timeout. Consider increasing license-server-timeout or remove"
        + " \"dynamic\""));
    assertEquals(Arrays.asList("serialNumberFailed dynamic", "releasedLicense", "acquiredLicense"),
        this.listener.calls);
  }

  @Test
  public void noSerialNumberAcquiresNothing() {
    // With no serial number, acquire and release do nothing and call no listener, and unlimited
    // clients stay allowed.
    ServerLicenseChecker checker = checker("config", null);
    checker.acquireLicense();
    checker.releaseLicense();
    assertFalse(this.out.toString(), this.out.toString().contains("Acquiring"));
    assertTrue(this.listener.calls.isEmpty());
    assertTrue(checker.allowsUnlimitedClients());
  }
}
