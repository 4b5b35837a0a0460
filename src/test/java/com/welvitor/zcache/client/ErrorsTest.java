/*
 * Checks how the client turns server error replies and bad arguments into result codes instead of
 * exceptions, using one client shared by all tests. The keys used are deleted before the tests
 * run. A reply text the client has no code for yields a new negative code, which the client
 * registers under that text and reuses.
 */
package com.welvitor.zcache.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.welvitor.zcache.client.result.Result;
import com.welvitor.zcache.client.result.ResultCode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ErrorsTest {
  private static IZcacheClient client;

  @BeforeClass
  public static void connect() {
    client = ZcacheFactory.createCache("zcache");
    client.mdelete("err:str", "err:list", "err:nan", "err:hash", "err:zset", "err:none");
  }

  @AfterClass
  public static void close() {
    client.close();
  }

  @Test
  public void wrongTypeReplies() {
    client.set("err:str", "s");
    client.lpush("err:list", "l");
    // Each command used on a key that holds another type maps to WRONGTYPEERR, which does not
    // count as success.
    assertEquals(ResultCode.WRONGTYPEERR, client.lpush("err:str", "x").getRc());
    assertEquals(ResultCode.WRONGTYPEERR, client.hget(String.class, "err:str", "f").getRc());
    assertEquals(ResultCode.WRONGTYPEERR, client.zadd("err:str", "m", "1").getRc());
    assertEquals(ResultCode.WRONGTYPEERR, client.get("err:list").getRc());
    assertFalse(ResultCode.WRONGTYPEERR.isSuccess());
  }

  @Test
  public void unknownErrorTextBecomesARegisteredCode() {
    client.set("err:nan", "abc");
    // The server's "not an integer" reply has no fixed code, so the client builds a negative code
    // carrying the server's text.
    ResultCode first = client.incr("err:nan").getRc();
    assertTrue(first.getCode() < 0);
    assertNotEquals(ResultCode.UNKNOWN, first);
    assertTrue(first.getMessage().startsWith("ERR value is not an integer"));
    // valueof looks the text up and returns the same registered code, and a second failing call
    // reuses it.
    assertEquals(first, ResultCode.valueof(first.getMessage()));
    assertEquals(first, client.decr("err:nan").getRc());
  }

  @Test
  public void badPairsAreSyntaxErrorsAndWriteNothing() {
    // An odd count of field and value arguments, or none at all, gives SYNTAXERR before anything
    // is written.
    assertEquals(ResultCode.SYNTAXERR, client.hmset("err:hash", "f1", "v1", "f2"));
    assertEquals(ResultCode.SYNTAXERR, client.hmset("err:hash"));
    assertEquals(ResultCode.SYNTAXERR, client.zadd("err:zset", "m1", "1", "m2").getRc());
    // A score that is not a number is also SYNTAXERR, and the checks below confirm neither key was
    // created.
    assertEquals(ResultCode.SYNTAXERR, client.zadd("err:zset", "m1", "1", "m2", "high").getRc());
    assertFalse(client.exists("err:hash").getValue());
    assertFalse(client.exists("err:zset").getValue());
  }

  @Test
  public void ttlOfAMissingKey() {
    Result<Long> ttl = client.ttl("err:none");
    assertEquals(ResultCode.DATANOTEXISTS, ttl.getRc());
    // A missing key reports DATANOTEXISTS and still carries the server's -2 as its value.
    assertEquals(Long.valueOf(-2), ttl.getValue());
  }

  @Test
  public void clientWithoutInitAnswersConnError() {
    // A client that was never initialised has no connection, so each call returns CONNERROR rather
    // than throwing.
    IZcacheClient idle = new DefaultRedisClient();
    assertEquals(ResultCode.CONNERROR, idle.set("err:str", "s"));
    assertEquals(ResultCode.CONNERROR, idle.get("err:str").getRc());
    assertEquals(ResultCode.CONNERROR, idle.mset(-1, "a", "1", "b", "2").getRc());
    assertEquals(ResultCode.CONNERROR, idle.hgetAll(String.class, String.class, "h").getRc());
  }
}
