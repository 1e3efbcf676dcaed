/*
 * Identifies a client by its unique id plus its member id bytes, taken from a proxy membership
 * id's identity. Both parts decide equality and hashing, and the bytes are compared by content, so
 * two instances built from equal data match as keys in hash-based collections.
 */
package com.obbenix.gemfire.internal.licensing;

import com.obbenix.gemfire.internal.cache.tier.sockets.ClientProxyMembershipID;

import java.io.Serializable;
import java.util.Arrays;

public class ClientId implements Serializable{
	private static final long serialVersionUID = -1042896603703938530L;
	
	final int uniqueId;
	final byte[] identityBytes;

	
	public static ClientId createClientId(ClientProxyMembershipID proxyId){
		ClientProxyMembershipID.Identity id = proxyId.getIdentity();
		return new ClientId(id.getUniqueId(), id.getMemberIdBytes());
	}
	
	/**
	 * The array is stored as given, so a caller that changes it later changes this key's hash and
	 * equality.
	 */
	public ClientId(int uniqueId, byte[] identityBytes) {
		super();
		this.uniqueId = uniqueId;
		this.identityBytes = identityBytes;
	}
	
	
	public int getUniqueId() {
		return uniqueId;
	}
	
	public byte[] getIdentityBytes() {
		return identityBytes;
	}
	
	@Override
	public int hashCode() {    
	    // Example: bytes {1} and uniqueId 2 give 37*17+1=630, then 37*630+2=23312. A null or empty
	    // array skips the loop and yields 37*17+uniqueId.
	    int result = 17;
	    
	    final int mult = 37;
	    if(this.identityBytes != null && this.identityBytes.length >0){
	      for (int i = 0; i < this.identityBytes.length; i++) {
			result = mult * result + this.identityBytes[i];
		}
	    }   
	    result = mult * result + this.uniqueId;
	    
	    return result;
	  }
	
	  @Override
	  public boolean equals(Object obj) {
	    if (obj == null || !(obj instanceof ClientId)) {
	      return false;
	    }
	    
	    ClientId that = (ClientId)obj;
	    // Arrays.equals treats two null arrays as equal.
	    return this.uniqueId == that.uniqueId &&  Arrays.equals(this.identityBytes, that.identityBytes);
	  }
	
	  @Override
	  public String toString() {
	    StringBuilder sb = new StringBuilder(this.getClass().getName());
	    // The identity hash differs per instance, so equal ids still print differently.
	    sb.append("@").append(System.identityHashCode(this)).append("{");
	    sb.append("uniqueId=").append(this.uniqueId);
	    sb.append(", identityBytes=").append(Arrays.toString(this.identityBytes));
	    return sb.append("}").toString(); 
	  }

}
