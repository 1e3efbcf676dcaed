package com.obbenix.gemfire.internal.licensing;

import com.obbenix.gemfire.distributed.internal.membership.InternalDistributedMember;

/**
 * Strategy for limiting the peers of an unlicensed member.
 */
public interface UnlicensedPeerLimiter {

  /** Returns the position of the member among the counted peers, starting at 1. */
  int calcPeerOrder(InternalDistributedMember member);

  /** Returns the number of peers allowed without a license. */
  int getUnlicensedPeerLimit();

  /** Returns the message for a peer whose position exceeds the limit. */
  String createFailureMessage(int peerOrder, int peerLimit);
}
