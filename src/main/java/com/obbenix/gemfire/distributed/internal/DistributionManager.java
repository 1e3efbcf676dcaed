package com.obbenix.gemfire.distributed.internal;

import com.obbenix.gemfire.CancelCriterion;
import com.obbenix.gemfire.distributed.internal.membership.MembershipManager;

/**
 * Stand-in for the cache server's distribution manager. It holds only the cancel criterion and
 * the membership manager that the licensing service asks it for.
 */
public class DistributionManager {

  private final CancelCriterion cancelCriterion = new CancelCriterion();

  private final MembershipManager membershipManager = new MembershipManager();

  /** Returns the cancel criterion of this distribution manager. */
  public CancelCriterion getCancelCriterion() {
    return this.cancelCriterion;
  }

  /** Returns the membership manager of this distribution manager. */
  public MembershipManager getMembershipManager() {
    return this.membershipManager;
  }
}
