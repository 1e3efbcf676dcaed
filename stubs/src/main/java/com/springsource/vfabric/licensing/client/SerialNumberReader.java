package com.springsource.vfabric.licensing.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the licensing vendor's client library, which no registry serves: reads the serial
 * numbers of a serial number file, separated by commas or lines.
 */
public class SerialNumberReader {

  private final List<String> serialNumbers = new ArrayList<String>();

  /**
   * Reads the serial numbers of the file, trimmed, skipping blanks.
   *
   * @param file the serial number file
   * @throws LocalLicenseConfigurationException if the file cannot be read or holds no serial
   *         number
   */
  public SerialNumberReader(File file) throws LocalLicenseConfigurationException {
    String text;
    try {
      text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new LocalLicenseConfigurationException("Unable to read serial number file \"" + file
          + "\": " + e);
    }
    for (String serialNumber : text.split("[,\r\n]")) {
      if (serialNumber.trim().length() > 0) {
        this.serialNumbers.add(serialNumber.trim());
      }
    }
    if (this.serialNumbers.isEmpty()) {
      throw new LocalLicenseConfigurationException("The serial number file \"" + file
          + "\" holds no serial number.");
    }
  }

  /** Returns the serial numbers read, in the order of the file. */
  public Collection<String> getSerialNumbers() {
    return this.serialNumbers;
  }
}
