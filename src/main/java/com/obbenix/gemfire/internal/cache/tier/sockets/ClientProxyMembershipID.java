package com.obbenix.gemfire.internal.cache.tier.sockets;

/**
 * Stand-in for the cache server's membership id of a connected client: the client's member id
 * bytes and its unique id.
 */
public class ClientProxyMembershipID {

  private final Identity identity;

  /**
   * Creates a ClientProxyMembershipID.
   *
   * @param memberIdBytes the serialized member id of the client
   * @param uniqueId the unique id of the client's connection
   */
  public ClientProxyMembershipID(byte[] memberIdBytes, int uniqueId) {
    this.identity = new Identity(memberIdBytes, uniqueId);
  }

  /** Returns the identity of the client. */
  public Identity getIdentity() {
    return this.identity;
  }

  /**
   * The identity of a client: its member id bytes and unique id.
   */
  public static class Identity {

    private final byte[] memberIdBytes;

    private final int uniqueId;

    Identity(byte[] memberIdBytes, int uniqueId) {
      this.memberIdBytes = memberIdBytes;
      this.uniqueId = uniqueId;
    }

    /** Returns the unique id of the client's connection. */
    public int getUniqueId() {
      return this.uniqueId;
    }

    /** Returns the serialized member id of the client. */
    public byte[] getMemberIdBytes() {
      return this.memberIdBytes;
    }
  }
}
