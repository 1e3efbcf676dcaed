package com.obbenix.gemfire.distributed.internal.membership;

/**
 * Stand-in for the cache server's membership manager. It holds only the current membership view.
 */
public class MembershipManager {

  private final NetView view = new NetView();

  /** Returns the current membership view. */
  public NetView getView() {
    return this.view;
  }
}
