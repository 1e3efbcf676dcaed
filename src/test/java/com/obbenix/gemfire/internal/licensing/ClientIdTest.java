/*
 * Checks that ClientId equality and hashing depend on both the member id bytes and the unique id,
 * and checks the tail of its toString.
 */
package com.obbenix.gemfire.internal.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbenix.gemfire.internal.cache.tier.sockets.ClientProxyMembershipID;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ClientIdTest {

  private static ClientId id(byte[] bytes, int uniqueId) {
    return ClientId.createClientId(new ClientProxyMembershipID(bytes, uniqueId));
  }

  @Test
  public void equalIdsAreOneKey() {
    Map<ClientId, String> map = new HashMap<ClientId, String>();
    map.put(id(new byte[] { 1, 2, 3 }, 7), "a");
    map.put(id(new byte[] { 1, 2, 3 }, 7), "b");
    map.put(id(new byte[] { 1, 2, 3 }, 8), "c");
    map.put(id(new byte[] { 1, 2, 4 }, 7), "d");
    // The first two puts use equal ids, so "b" replaces "a". Unique id 8 and last byte 4 each add
    // a new key, giving 3.
    assertEquals(3, map.size());
    assertEquals("b", map.get(id(new byte[] { 1, 2, 3 }, 7)));
  }

  @Test
  public void toStringShowsTheBytes() {
    String text = id(new byte[] { 1, 2, 3 }, 7).toString();
    assertTrue(text, text.endsWith("{uniqueId=7, identityBytes=[1, 2, 3]}"));
  }
}
