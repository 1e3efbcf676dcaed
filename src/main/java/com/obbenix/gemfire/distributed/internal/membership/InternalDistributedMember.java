package com.obbenix.gemfire.distributed.internal.membership;

/**
 * Stand-in for a member of the cache server's distributed system: its identity and the kind of VM
 * it runs in.
 */
public class InternalDistributedMember {

  private final String id;

  private final int vmKind;

  /**
   * Creates an InternalDistributedMember.
   *
   * @param id the identity of the member
   * @param vmKind the kind of VM the member runs in
   */
  public InternalDistributedMember(String id, int vmKind) {
    this.id = id;
    this.vmKind = vmKind;
  }

  /** Returns the kind of VM this member runs in. */
  public int getVmKind() {
    return this.vmKind;
  }

  /** Members are equal when their identities are. */
  @Override
  public boolean equals(Object obj) {
    return obj instanceof InternalDistributedMember
        && this.id.equals(((InternalDistributedMember) obj).id);
  }

  /** Returns the hash code of the identity. */
  @Override
  public int hashCode() {
    return this.id.hashCode();
  }
}
