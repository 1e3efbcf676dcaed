package com.obbenix.gemfire.internal;

/**
 * The version of this product.
 */
public class Version {

  /** The version of this build. */
  public static final Version CURRENT = new Version("7.5");

  private final String name;

  private Version(String name) {
    this.name = name;
  }

  /** Returns the version, such as "7.5". */
  @Override
  public String toString() {
    return this.name;
  }
}
