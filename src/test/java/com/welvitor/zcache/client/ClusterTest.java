/*
 * Runs against a live cluster of three masters, reached through the client built from the "zcache"
 * bundle, and checks commands whose keys span several nodes. keysOnAllNodes picks keys that hash
 * to every master, so batch writes, reads, deletes and key scans each touch all three nodes. Every
 * test builds its own client and closes it at the end. The last test reaches past the wrapper to
 * the raw JedisCluster and checks that close shuts every master pool.
 */
package com.welvitor.zcache.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvitor.zcache.client.result.DataEntry;
import com.welvitor.zcache.client.result.Result;
import com.welvitor.zcache.client.result.ResultCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.util.JedisClusterCRC16;

public class ClusterTest {

  /** Keys PREFIX0..PREFIX(count-1), checked to fall on all three masters. */
  private static String[] keysOnAllNodes(IZcacheClient client, String prefix, int count) {
    JedisCluster cluster = (JedisCluster) client.getOrigin();
    String[] keys = new String[count];
    Set<JedisPool> pools = new HashSet<>();
    for (int i = 0; i < count; i++) {
      keys[i] = prefix + i;
      // Maps the key to its CRC16 slot and the pool serving that slot; the set of distinct pools
      // counts how many masters the keys reach.
      pools.add(cluster.getConnPoolBySlot(JedisClusterCRC16.getSlot(keys[i])));
    }
    // Fails at once if the prefix and count do not spread over all three masters, so a change to
    // either must still reach every node.
    assertEquals(3, pools.size());
    return keys;
  }

  @Test
  public void batchesAcrossNodes() {
    IZcacheClient client = ZcacheFactory.createCache("zcache");
    String[] keys = keysOnAllNodes(client, "batch:", 8);
    // Clears anything left by an earlier run, so the counts below start from nothing.
    client.mdelete(keys);
    List<String> pairs = new ArrayList<>();
    for (String key : keys) {
      pairs.add(key);
      pairs.add("v-" + key);
    }
    assertEquals(ResultCode.SUCCESS, client.mset(60000L, pairs.toArray(new String[0])).getRc());
    for (String key : keys) {
      long ttl = client.ttl(key).getValue();
      // ttl reports in the same unit as the expiry passed to mset, so a fresh key lies in (0,
      // 60000].
      assertTrue(key, ttl > 0 && ttl <= 60000);
    }

    Result<List<DataEntry>> got = client.mget(String.class, keys[0], keys[1], "batch:none",
        keys[5], keys[6], keys[7]);
    // "batch:none" was never written, so 5 of the 6 keys are found; the result is PARTSUCC and the
    // missing key gets no entry at all.
    assertEquals(ResultCode.PARTSUCC, got.getRc());
    assertEquals(5, got.getValue().size());
    for (DataEntry entry : got.getValue()) {
      assertEquals("v-" + entry.getKey(), entry.getValue());
    }

    // An expiry of -1 writes the pairs without a time to live, so ttl then returns -1.
    assertEquals(ResultCode.SUCCESS, client.mset(-1L, pairs.toArray(new String[0])).getRc());
    assertEquals(-1L, client.ttl(keys[3]).getValue().longValue());
    // Nine keys are named, but "batch:none" does not exist, so 8 are deleted.
    assertEquals(Long.valueOf(8), client.mdelete(keys[0], keys[1], keys[2], keys[3], keys[4],
        keys[5], keys[6], keys[7], "batch:none").getValue());
    assertFalse(client.exists(keys[4]).getValue());
    client.close();
  }

  @Test
  public void keysOnEveryNode() {
    IZcacheClient client = ZcacheFactory.createCache("zcache");
    String[] keys = keysOnAllNodes(client, "scan:", 12);
    client.keysDel("scan:*");
    for (String key : keys) {
      client.set(key, "x");
    }
    assertTrue(client.exists(keys[0]).getValue());
    assertEquals(ResultCode.SUCCESS, client.expire(keys[0], 50000L));
    long ttl = client.ttl(keys[0]).getValue();
    assertTrue(ttl > 0 && ttl <= 50000);
    // expire on a key that does not exist reports DATANOTEXISTS rather than success.
    assertEquals(ResultCode.DATANOTEXISTS, client.expire("scan-none", 1000L));

    // keys must collect every match from all three nodes, no more and no fewer than the 12
    // written.
    assertEquals(new HashSet<Object>(Arrays.asList((Object[]) keys)),
        new HashSet<>(client.keys(String.class, "scan:*").getValue()));
    assertEquals(Long.valueOf(12), client.keysDel("scan:*").getValue());
    assertTrue(client.keys(String.class, "scan:*").getValue().isEmpty());
    client.close();
  }

  @Test
  public void rawClusterAndClose() {
    IZcacheClient client = ZcacheFactory.createCache("zcache");
    JedisCluster cluster = (JedisCluster) client.getOrigin();
    cluster.set("raw:key", "raw");
    assertEquals("raw", client.get("raw:key").getValue().getValue());
    // The pools are taken before close, so each can still be checked after the client shuts down.
    Set<JedisPool> pools = cluster.getMasterPools();
    assertEquals(3, pools.size());
    client.close();
    for (JedisPool pool : pools) {
      assertTrue(pool.isClosed());
    }
  }
}
