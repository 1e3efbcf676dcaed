/*
 * Tests ClientLicenseChecker with no distributed system and no dir. A config-level log is captured
 * in memory and a recording listener collects calls. Each test builds its own server checker for
 * the client checker to consult.
 */
package com.obbenix.gemfire.internal.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obbenix.gemfire.internal.cache.tier.sockets.ClientProxyMembershipID;
import com.obbenix.gemfire.internal.logging.LogWriterImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ClientLicenseCheckerTest {

  private static final String NO_SERIAL_NUMBER = "XXXXX-XXXXX-XXXXX-XXXXX-XXXXX";

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  /**
   * Config is code 700, so config and info messages are captured while fine messages (500) are
   * not.
   */
  private final LogWriterImpl log = new LogWriterImpl(LogWriterImpl.levelNameToCode("config"),
      new PrintStream(this.out));

  private final RecordingLicenseListener listener = new RecordingLicenseListener(false);

  @Before
  public void setUp() {
    System.setProperty(LicenseChecker.IGNORE_HIDDEN_PROPERTY, "true");
    LicenseChecker.addLicenseListener(this.listener);
  }

  /**
   * The property is JVM-wide and listeners are registered statically. Clearing both keeps one
   * test's state out of the next.
   */
  @After
  public void tearDown() {
    System.clearProperty(LicenseChecker.IGNORE_HIDDEN_PROPERTY);
    LicenseChecker.clearLicenseListeners();
  }

  private ServerLicenseChecker server(String serialNumber) {
    return new ServerLicenseChecker(null, null, this.log, serialNumber,
        ComponentType.DATA_MANAGEMENT);
  }

  private static ClientId client(int uniqueId) {
    return ClientId.createClientId(new ClientProxyMembershipID(new byte[] { 1, 2 }, uniqueId));
  }

  @Test
  public void refusedClientLicensesAreNotKept() {
    ClientLicenseChecker checker = new ClientLicenseChecker(null, null, this.log, "ABC",
        server("ABC"));
    checker.addLicensedClient(client(1));
    checker.addLicensedClient(client(2));
    String log = this.out.toString();
    // split reads this text as a regex, where each dot also matches itself. Two occurrences split
    // the log into three pieces.
    String acquiring = "Acquiring Application Cache Node license for clients with serial number \"ABC\".";
    // Nothing is granted, so no managed license is held and every add is a first one.
    assertEquals(2, log.split(acquiring, -1).length - 1);
    assertTrue(log, log.contains("The specified serial number \"ABC\" for clients may be expired"
        + " or invalid for Application Cache Node license."));
    // Each refused add reports the serial number once.
    assertEquals(Arrays.asList("serialNumberFailed ABC", "serialNumberFailed ABC"),
        this.listener.calls);
    assertFalse(checker.acquiredManagedLicenses());
    checker.removeLicensedClient(client(1));
    // After a removal with nothing held, the quantity is 0.
    assertEquals(0, checker.getQuantity());
  }

  @Test
  public void allXSerialNumberLogsWhatClientsNeed() {
    ClientLicenseChecker checker = new ClientLicenseChecker(null, null, this.log,
        NO_SERIAL_NUMBER, server("ABC"));
    checker.addLicensedClient(client(1));
    String log = this.out.toString();
    assertTrue(log, log.contains("Licensing for clients requires either an Application Cache Node"
        + " serial number"));
    assertTrue(log, log.contains("Failed to acquire any license for clients."));
    // The all-X serial number leaves the checker with an empty serial number. Unlike "ABC", it
    // triggers no serialNumberFailed call.
    assertEquals("", checker.getSerialNumber());
    assertTrue(this.listener.calls.isEmpty());
  }

  @Test
  public void clientLimitIsLoggedWithoutUnlimitedClientUpgrade() {
    ServerLicenseChecker server = server("ABC");
    server.acquireLicense();
    // The calls from the server's own acquire are dropped, so only the limit checks are compared.
    this.listener.calls.clear();
    ClientLicenseChecker checker = new ClientLicenseChecker(null, null, this.log,
        NO_SERIAL_NUMBER, server);
    // 0 clients fit a limit of 0 and pass. 2 clients exceed it, which fails and logs the message
    // below.
    checker.checkClientLimit(0);
    checker.checkClientLimit(2);
    assertTrue(this.out.toString().contains("The number of clients, 2, exceeded the limit of 0"
        + " allowed without a license for clients."));
    assertEquals(Arrays.asList("checkedClientLimit true 0 0", "checkedClientLimit false 0 2"),
        this.listener.calls);
  }

  @Test
  public void serverWithoutEngineAllowsUnlimitedClients() {
    // This server checker never acquires. Its allowsUnlimitedClients holds when no license engine
    // exists yet, so even 100 clients give no listener call and no log of the limit being
    // exceeded.
    ClientLicenseChecker checker = new ClientLicenseChecker(null, null, this.log,
        NO_SERIAL_NUMBER, server(null));
    checker.checkClientLimit(100);
    assertEquals(Collections.emptyList(), this.listener.calls);
    assertFalse(this.out.toString().contains("exceeded"));
  }

  @Test
  public void clientCheckerRefusesUnmanagedLicenses() {
    ClientLicenseChecker checker = new ClientLicenseChecker(null, null, this.log, "ABC",
        server("ABC"));
    // A client checker throws UnsupportedOperationException both for acquiring a license directly
    // and for the unlicensed client limit.
    try {
      checker.acquireLicense();
      fail("acquired an unmanaged license");
    }
    catch (UnsupportedOperationException expected) {
    }
    try {
      checker.checkUnlicensedClientLimit(1);
      fail("checked the unlicensed client limit");
    }
    catch (UnsupportedOperationException expected) {
    }
  }
}
