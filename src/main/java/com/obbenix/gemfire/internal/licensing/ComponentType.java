package com.obbenix.gemfire.internal.licensing;

/**
 * The licensed components (product editions) of a member.
 */
public enum ComponentType {

  /** A member that holds the licenses of its clients. */
  APPLICATION_CACHE("Application Cache Node", "application-cache"),

  /** A data management member. */
  DATA_MANAGEMENT("Data Management Node", "data-management");

  private final String shortName;

  private final String id;

  private ComponentType(String shortName, String id) {
    this.shortName = shortName;
    this.id = id;
  }

  /** Returns the name shown in license messages. */
  public String getShortName() {
    return this.shortName;
  }

  /** Returns the id of this component, which names its hidden serial number file. */
  public String getId() {
    return this.id;
  }
}
