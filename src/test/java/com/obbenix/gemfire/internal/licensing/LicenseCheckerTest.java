/*
 * Exercises LicenseChecker through ServerLicenseChecker instances built with no distributed
 * system, checking how the working directory, serial number, alert level, license properties,
 * engine and listener list are derived. Each test points user.home at a fresh temporary folder, so
 * a hidden serial number file written there is the only one the checker can find. Log output goes
 * to an in-memory stream that the assertions search. System properties and the static listener
 * list outlive a single checker, so tearDown restores or clears them after every test.
 */
package com.obbenix.gemfire.internal.licensing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbenix.gemfire.internal.logging.LogWriterImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseCheckerTest {

  /**
   * Recreated for each test, so every test starts with an empty user.home.
   */
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Collects the log output of every checker a test makes, so assertions use contains rather than
   * equality.
   */
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  /**
   * Read when the test instance is built, before setUp replaces it, so tearDown can put it back.
   */
  private final String userHome = System.getProperty("user.home");

  @Before
  public void setUp() {
    System.setProperty("user.home", this.temp.getRoot().getPath());
  }

  @After
  public void tearDown() {
    System.setProperty("user.home", this.userHome);
    // Tests set these properties and register static listeners; clearing them keeps one test's
    // state out of the next.
    System.clearProperty(LicenseChecker.LICENSE_ENGINE_PROPERTY);
    System.clearProperty(LicenseChecker.ALERT_LEVEL_PROPERTY);
    LicenseChecker.clearLicenseListeners();
  }

  /**
   * Logs at config level into the shared stream, with no distributed system and the
   * data-management component.
   */
  private ServerLicenseChecker checker(File dir, String serialNumber) {
    return new ServerLicenseChecker(null, dir, new LogWriterImpl(
        LogWriterImpl.levelNameToCode("config"), new PrintStream(this.out)), serialNumber,
        ComponentType.DATA_MANAGEMENT);
  }

  /**
   * Writes .gemfire/data-management-serial-numbers.txt under the redirected home, the file the
   * checker falls back to when no serial number is given.
   */
  private void writeHiddenSerialFile(String text) throws IOException {
    File hidden = new File(this.temp.getRoot(), ".gemfire");
    hidden.mkdirs();
    FileWriter writer = new FileWriter(new File(hidden, "data-management-serial-numbers.txt"));
    writer.write(text);
    writer.close();
  }

  @Test
  public void workingDirFallsBackToUserDir() throws IOException {
    File userDir = new File(System.getProperty("user.dir"));
    // A directory that does not exist falls back to user.dir with a warning, while an existing one
    // is used as given.
    assertEquals(userDir, checker(new File(this.temp.getRoot(), "missing"), "A").getDirectory());
    assertTrue(this.out.toString().contains("does not exist or is read-only. Defaulting to current"
        + " working directory"));
    File usable = this.temp.newFolder("usable");
    assertEquals(usable, checker(usable, "A").getDirectory());
    assertTrue(this.out.toString().contains("Using license-working-dir \"" + usable + "\"."));
    // A null directory also falls back to user.dir, but it logs a different message.
    assertEquals(userDir, checker(null, "A").getDirectory());
    assertTrue(this.out.toString().contains("Defaulting license-working-dir to current working"
        + " directory"));
  }

  @Test
  public void serialNumbersAreNormalised() {
    // Serial numbers are trimmed, deduplicated and sorted, so " B, A ,B" becomes "A,B".
    assertEquals("A,B", checker(null, " B, A ,B").getSerialNumber());
    assertEquals("ABC", checker(null, " ABC ").getSerialNumber());
    // "dynamic" is kept, trimmed, as the serial number and marks a request to a license server.
    LicenseChecker dynamic = checker(null, " dynamic ");
    assertEquals("dynamic", dynamic.getSerialNumber());
    assertTrue(dynamic.requestDynamicSerialNumber());
  }

  @Test
  public void hiddenSerialFileIsReadSortedAndJoined() throws IOException {
    assertNull(checker(null, null).getSerialNumber());
    writeHiddenSerialFile("B\nA, C\n");
    // An empty string counts as no serial number, so the hidden file is read: its lines and commas
    // give B, A and C, which are sorted to "A,B,C".
    assertEquals("A,B,C", checker(null, "").getSerialNumber());
    assertTrue(this.out.toString().contains("LicenseChecker using hidden serial number \"A,B,C\"."));
    // With this property set, the hidden file is skipped even though it still exists.
    System.setProperty(LicenseChecker.IGNORE_HIDDEN_PROPERTY, "true");
    try {
      assertNull(checker(null, null).getSerialNumber());
    }
    finally {
      System.clearProperty(LicenseChecker.IGNORE_HIDDEN_PROPERTY);
    }
    // A file holding only blanks yields no serial number.
    writeHiddenSerialFile(" \n");
    assertNull(checker(null, null).getSerialNumber());
  }

  @Test
  public void alertLevelFallsBackOnUnknownName() {
    assertEquals(LogWriterImpl.levelNameToCode("config"), checker(null, "A").getAlertLevel());
    System.setProperty(LicenseChecker.ALERT_LEVEL_PROPERTY, "loud");
    // An unknown level name gives 1000 instead of the log writer's level.
    assertEquals(1000, checker(null, "A").getAlertLevel());
  }

  @Test
  public void licensePropertiesAdvertiseSerialNumberOrVersion() {
    Properties props = checker(null, "ABC").getLicenseProperties();
    assertEquals("ABC", props.getProperty(LicenseChecker.PROPERTY_SERIAL_NUMBER));
    assertEquals("DATA_MANAGEMENT", props.getProperty(LicenseChecker.PROPERTY_COMPONENT_TYPE));
    assertEquals("false", props.getProperty(LicenseChecker.PROPERTY_UNLICENSED));
    // For this serial number, and for none at all, the serial number property carries "7.5" rather
    // than the given value.
    assertEquals("7.5", checker(null, "C10EH-H4LD1-48DKR-04AKK-2PHQF").getLicenseProperties()
        .getProperty(LicenseChecker.PROPERTY_SERIAL_NUMBER));
    assertEquals("7.5", checker(null, null).getLicenseProperties()
        .getProperty(LicenseChecker.PROPERTY_SERIAL_NUMBER));
  }

  @Test
  public void unknownEngineClassFallsBackToDefaultEngine() {
    // An engine class that cannot be loaded falls back to VFabricLicenseEngine and logs the name.
    System.setProperty(LicenseChecker.LICENSE_ENGINE_PROPERTY, "no.such.Engine");
    assertTrue(checker(null, "ABC").getLicenseEngine() instanceof VFabricLicenseEngine);
    assertTrue(this.out.toString().contains("Unable to find no.such.Engine"));
  }

  @Test
  public void listenersAreAddedRemovedAndCleared() {
    RecordingLicenseListener failing = new RecordingLicenseListener(true);
    RecordingLicenseListener other = new RecordingLicenseListener(false);
    RecordingLicenseListener removed = new RecordingLicenseListener(false);
    LicenseChecker.addLicenseListener(failing);
    LicenseChecker.addLicenseListener(other);
    LicenseChecker.addLicenseListener(removed);
    LicenseChecker.removeLicenseListener(removed);
    // Acquiring with the default evaluation serial number calls each registered listener once. The
    // first listener's exception is logged and does not stop the later listener.
    checker(null, "G04E0-MFK43-M8E1H-0ZARK-AV25A").acquireLicense();
    assertEquals(Collections.singletonList("acquiredLicense"), failing.calls);
    assertEquals(Collections.singletonList("acquiredLicense"), other.calls);
    assertTrue(removed.calls.isEmpty());
    assertTrue(this.out.toString().contains(" acquiredLicense threw listener failed on"));
    LicenseChecker.clearLicenseListeners();
    assertTrue(LicenseChecker.getLicenseListeners().isEmpty());
  }

  @Test
  public void staticHelpers() {
    assertNull(LicenseChecker.createSerialNumberArray(null));
    // Any list containing "dynamic" gives null.
    assertNull(LicenseChecker.createSerialNumberArray("dynamic,ABC"));
    // Empty and blank entries are dropped and duplicates removed, and the rest are sorted.
    assertArrayEquals(new String[] { "A", "B" }, LicenseChecker.createSerialNumberArray(" B,, ,A ,B"));
    assertArrayEquals(new String[] { "A" }, LicenseChecker.createSerialNumberArray(" A "));
    assertTrue(LicenseChecker.isDefaultEvaluationSerialNumber("G04E0-MFK43-M8E1H-0ZARK-AV25A"));
    // The match is exact, so a leading space fails.
    assertFalse(LicenseChecker.isDefaultEvaluationSerialNumber(" G04E0-MFK43-M8E1H-0ZARK-AV25A"));
    // With no configuration, the working directory is the empty relative path.
    assertEquals(new File(""), LicenseChecker.determineLicenseWorkingDir());
  }
}
