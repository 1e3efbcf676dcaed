package com.springsource.vfabric.licensing.client;

import java.util.Date;
import java.util.Set;

/**
 * Stand-in for the licensing vendor's client library, which no registry serves: the terms of a
 * license that the client grants. The stand-in client grants none.
 */
public interface License {

  /** Returns the number of nodes or clients allowed. */
  int getQuantity();

  /** Returns the expiration date, or null for a permanent license. */
  Date getExpiration();

  /** Returns true for a default evaluation license. */
  boolean isDefaultEvaluation();

  /** Returns the names of the upgrades included. */
  Set<String> getUpgrades();

  /** Returns true if the license came from a license server. */
  boolean isServerLicense();

  /** Returns the host token, or null. */
  String getHostToken();
}
