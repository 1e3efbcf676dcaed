package com.obbenix.gemfire.internal.licensing;

import java.util.Date;

/**
 * Acquires and holds the licenses of a {@link LicenseChecker}: the license of this member and
 * the managed licenses of its clients. An engine named by the system property
 * gemfire.licensing.LicenseEngine needs a public constructor that takes the LicenseChecker.
 */
public interface LicenseEngine {

  /** Acquires the license of this member. */
  void acquireLicense();

  /** Releases the license of this member and the managed licenses. */
  void releaseLicense();

  /** Acquires a managed license for the client with the given identifier. */
  void acquireManagedLicense(Object identifier);

  /** Releases the managed license of the client with the given identifier. */
  void releaseManagedLicense(Object identifier);

  /** Returns true if the license of this member is held. */
  boolean acquiredLicense();

  /** Returns true if any managed license is held. */
  boolean acquiredManagedLicenses();

  /** Returns true if the license held is a default evaluation, or none is held. */
  boolean isDefaultEvaluation();

  /** Returns true if the license held is expired. */
  boolean isExpired();

  /** Returns the expiration date of the license held, or null if it never expires. */
  Date getExpiration();

  /** Returns the quantity that the license held allows, 0 if none is held. */
  int getQuantity();

  /** Returns true if the license held includes the given upgrade. */
  boolean includesUpgrade(UpgradeType type);

  /** Returns true if the license held came from a license server. */
  boolean isServerLicense();

  /** Returns the host token of the license held, or null. */
  String getHostToken();

  /** Returns the time in milliseconds to wait for a license server. */
  int getLicenseServerTimeout();

  /** Releases all licenses and frees the resources of this engine. */
  void shutdown();
}
