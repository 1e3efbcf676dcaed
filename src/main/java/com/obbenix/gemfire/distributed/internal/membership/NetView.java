package com.obbenix.gemfire.distributed.internal.membership;

import java.util.ArrayList;

/**
 * Stand-in for the cache server's membership view: the members of the distributed system, in the
 * order they joined.
 */
public class NetView extends ArrayList<InternalDistributedMember> {

  private static final long serialVersionUID = 1L;
}
