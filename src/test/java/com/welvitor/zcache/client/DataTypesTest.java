/*
 * Exercises the string, list, set, sorted set and hash commands against the "zcache" cluster
 * through one client that all tests share. The client is opened once before the tests and closed
 * once after them. Before any test runs, every key the tests use is deleted, so counts such as
 * incr's start from zero. lists and multiPops both use "list:a", and each leaves it empty, so they
 * pass in either order. Results carry DataEntry pairs: for lists and sets the key is the
 * container's key, for sorted sets the member with its score, and for hashes the field with its
 * value.
 */
package com.welvitor.zcache.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvitor.zcache.client.result.DataEntry;
import com.welvitor.zcache.client.result.Result;
import com.welvitor.zcache.client.result.ResultCode;
import com.welvitor.zcache.client.test.CommValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DataTypesTest {
  private static IZcacheClient client;

  @BeforeClass
  public static void connect() {
    client = ZcacheFactory.createCache("zcache");
    client.mdelete("str:a", "str:obj", "str:exp", "str:num", "str:bits", "list:a", "set:a",
        "zset:a", "hash:a");
  }

  @AfterClass
  public static void close() {
    client.close();
  }

  /**
   * Keeps only the values of the entries, in the order the result lists them.
   */
  private static List<Object> values(Result<List<DataEntry>> result) {
    List<Object> values = new ArrayList<>();
    for (DataEntry entry : result.getValue()) {
      values.add(entry.getValue());
    }
    return values;
  }

  @Test
  public void strings() {
    // set returns a ResultCode directly rather than a Result.
    assertEquals(ResultCode.SUCCESS, client.set("str:a", "v"));
    Result<DataEntry> got = client.get("str:a");
    assertEquals("str:a", got.getValue().getKey());
    assertEquals("v", got.getValue().getValue());
    assertEquals("string", client.type("str:a").getValue());

    assertEquals(ResultCode.SUCCESS, client.set("str:obj", new CommValue("7", "seven")));
    // Giving the class decodes the stored value back into a CommValue rather than returning text.
    Object obj = client.get(CommValue.class, "str:obj").getValue().getValue();
    assertEquals(CommValue.class, obj.getClass());
    assertEquals("7", ((CommValue) obj).getId());
    assertEquals("seven", ((CommValue) obj).getValue());

    assertEquals(ResultCode.SUCCESS, client.set("str:exp", "e", 5000L));
    long ttl = client.ttl("str:exp").getValue();
    // The 5000 passed to set is the same unit ttl reports, so the remaining time lies in (0,
    // 5000].
    assertTrue(ttl > 0 && ttl <= 5000);

    // incr on a missing key starts from 0: 0+5=5, then +1=6, -2=4, -1=3.
    assertEquals(Long.valueOf(5), client.incr("str:num", 5).getValue());
    assertEquals(Long.valueOf(6), client.incr("str:num").getValue());
    assertEquals(Long.valueOf(4), client.decr("str:num", 2).getValue());
    assertEquals(Long.valueOf(3), client.decr("str:num").getValue());

    // setbit returns the bit's previous value, false on a new key; after it, only bit 10 is set,
    // so bitcount is 1.
    assertEquals(Boolean.FALSE, client.setbit("str:bits", 10, true).getValue());
    assertEquals(Boolean.TRUE, client.getbit("str:bits", 10).getValue());
    assertEquals(Boolean.FALSE, client.getbit("str:bits", 11).getValue());
    assertEquals(Integer.valueOf(1), client.bitcount("str:bits").getValue());

    // delete reports the number of removed keys as its message text.
    assertEquals("1", client.delete("str:a").getMessage());
    assertEquals(ResultCode.DATANOTEXISTS, client.get("str:a").getRc());
  }

  @Test
  public void lists() {
    // lpush adds at the head, so the list reads c, b, a and each pop from the tail returns a, then
    // b, then c.
    assertEquals(Long.valueOf(3), client.lpush("list:a", "a", "b", "c").getValue());
    assertEquals(Long.valueOf(3), client.llen("list:a").getValue());
    assertEquals("a", client.rpop(String.class, "list:a").getValue().getValue());
    assertEquals("b", client.brpop(String.class, "list:a", 1).getValue().getValue());
    assertEquals("c", client.rpop(String.class, "list:a").getValue().getValue());
    assertEquals(ResultCode.DATANOTEXISTS, client.rpop(String.class, "list:a").getRc());
    // brpop on an empty list waits out its timeout and then reports DATANOTEXISTS.
    assertEquals(ResultCode.DATANOTEXISTS, client.brpop(String.class, "list:a", 1).getRc());
    assertEquals(Long.valueOf(0), client.llen("list:a").getValue());
  }

  @Test
  public void multiPops() {
    // After lpush the list reads 5, 4, 3, 2, 1; mrpop takes 2 from the tail, 1 then 2, each keyed
    // by the list name.
    client.lpush("list:a", "1", "2", "3", "4", "5");
    Result<List<DataEntry>> popped = client.mrpop(String.class, "list:a", 2);
    assertEquals("list:a", popped.getValue().get(0).getKey());
    assertEquals(Arrays.asList("1", "2"), values(popped));
    // Asks for up to 10 but gets only the 3 left, 3, 4, 5, without waiting.
    assertEquals(Arrays.asList("3", "4", "5"),
        values(client.bmrpop(String.class, "list:a", 1, 10)));
    assertEquals(ResultCode.DATANOTEXISTS, client.mrpop(String.class, "list:a", 2).getRc());
    // An empty list makes bmrpop wait on BRPOP, here for an element pushed meanwhile.
    new Thread(() -> {
      sleep(300);
      client.lpush("list:a", "late");
    }).start();
    // The pushing thread sleeps 300 ms first, so the pop must still be waiting when "late"
    // arrives, and it returns only that one element.
    assertEquals(Arrays.asList("late"),
        values(client.bmrpop(String.class, "list:a", 3, 10)));
    // Nothing is pushed this time, so the wait ends empty.
    assertEquals(ResultCode.DATANOTEXISTS, client.bmrpop(String.class, "list:a", 1, 2).getRc());
  }

  /**
   * Wraps InterruptedException in an unchecked exception so the lambda above can call it.
   */
  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Test
  public void sets() {
    // The repeated "x" is stored once, so 3 members are added.
    assertEquals(Long.valueOf(3), client.sadd("set:a", "x", "y", "z", "x").getValue());
    assertEquals(Long.valueOf(3), client.slen("set:a").getValue());
    assertEquals(Boolean.TRUE, client.sismember("set:a", "y").getValue());
    assertEquals(Boolean.FALSE, client.sismember("set:a", "w").getValue());
    // "w" was never a member, so only "y" counts as removed.
    assertEquals(Long.valueOf(1), client.srem("set:a", "y", "w").getValue());
    assertEquals(new HashSet<Object>(Arrays.asList("x", "z")),
        new HashSet<>(values(client.smembers(String.class, "set:a"))));
    Object popped = client.spop(String.class, "set:a").getValue().getValue();
    // spop takes a random member, so either of the two may come back.
    assertTrue("x".equals(popped) || "z".equals(popped));
    assertEquals(Long.valueOf(1), client.slen("set:a").getValue());
    client.spop(String.class, "set:a");
    // Popping the last member removes the key, so smembers then reports DATANOTEXISTS.
    assertEquals(ResultCode.DATANOTEXISTS, client.smembers(String.class, "set:a").getRc());
  }

  @Test
  public void sortedSets() {
    assertEquals(Long.valueOf(5),
        client.zadd("zset:a", "m1", "1", "m2", "2", "m3", "3", "m4", "4", "m5", 5.0).getValue());
    assertEquals(Long.valueOf(5), client.zlen("zset:a").getValue());
    assertEquals(Double.valueOf(5.0), client.zscore("zset:a", "m5").getValue());
    // Ranks count from 0 by ascending score, so m2 is at rank 1.
    assertEquals(Long.valueOf(1), client.zrank("zset:a", "m2").getValue());
    assertEquals(ResultCode.DATANOTEXISTS, client.zrank("zset:a", "none").getRc());

    List<DataEntry> ranked = client.zrangeByRank(String.class, "zset:a", 0, 1).getValue();
    assertEquals("m1", ranked.get(0).getKey());
    assertEquals(1.0, ranked.get(0).getValue());
    assertEquals("m2", ranked.get(1).getKey());
    // Both bounds are inclusive, and only scores 3 and 4 fall in 2.5 to 4.0.
    List<DataEntry> scored = client.zrangeByScore(String.class, "zset:a", 2.5, 4.0).getValue();
    assertEquals(2, scored.size());
    assertEquals("m3", scored.get(0).getKey());
    assertEquals("m4", scored.get(1).getKey());

    // Trace: removing m3 leaves m1, m2, m4, m5; rank 0 to 0 then removes m1; scores 4.0 to 4.5
    // remove m4, leaving m2 and m5.
    assertEquals(Long.valueOf(1), client.zrem("zset:a", "m3", "none").getValue());
    assertEquals(Long.valueOf(1), client.zremrangeByRank("zset:a", 0, 0).getValue());
    assertEquals(Long.valueOf(1), client.zremrangeByScore("zset:a", 4.0, 4.5).getValue());
    // An end rank of -1 means the last member, so the whole set comes back.
    List<DataEntry> left = client.zrangeByRank(String.class, "zset:a", 0, -1).getValue();
    assertEquals(2, left.size());
    assertEquals("m2", left.get(0).getKey());
    assertEquals("m5", left.get(1).getKey());
  }

  @Test
  public void hashes() {
    assertEquals(ResultCode.SUCCESS, client.hmset("hash:a", "f1", "v1", "f2", "v2", "f3", "v3"));
    assertEquals(Long.valueOf(3), client.hlen("hash:a").getValue());
    assertEquals("v2", client.hget(String.class, "hash:a", "f2").getValue().getValue());
    assertEquals(ResultCode.DATANOTEXISTS, client.hget(String.class, "hash:a", "no").getRc());

    // Entries follow the order of the requested fields, and a missing field keeps its key with a
    // null value.
    List<DataEntry> many = client.hmget(String.class, "hash:a", "f3", "no", "f1").getValue();
    assertEquals("f3", many.get(0).getKey());
    assertEquals("v3", many.get(0).getValue());
    assertEquals("no", many.get(1).getKey());
    assertEquals(null, many.get(1).getValue());
    assertEquals("v1", many.get(2).getValue());

    // Only fields that existed are counted, so "no" adds nothing.
    assertEquals(Long.valueOf(1), client.hmdel("hash:a", "f1", "no").getValue());
    Map<Object, Object> all = new HashMap<>();
    for (DataEntry entry : client.hgetAll(String.class, String.class, "hash:a").getValue()) {
      all.put(entry.getKey(), entry.getValue());
    }
    Map<Object, Object> expected = new HashMap<>();
    expected.put("f2", "v2");
    expected.put("f3", "v3");
    assertEquals(expected, all);
    client.hmdel("hash:a", "f2", "f3");
    // Deleting the last fields removes the hash key itself, which both checks below confirm.
    assertEquals(ResultCode.DATANOTEXISTS, client.hgetAll(String.class, String.class, "hash:a").getRc());
    assertFalse(client.exists("hash:a").getValue());
  }
}
