package com.welvitor.zcache.client;

import com.welvitor.zcache.client.etc.ZcacheConfig;
import com.welvitor.zcache.client.result.DataEntry;
import com.welvitor.zcache.client.result.Result;
import com.welvitor.zcache.client.result.ResultCode;
import com.welvitor.zcache.client.util.ZcachePubSub;

import java.io.Serializable;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Cache client contract; every operation reports its outcome through a ResultCode or a Result
 * wrapper rather than by throwing, as far as the signatures show.
 */
public abstract interface IZcacheClient
{
  /**
   * Applies connection settings; ZcacheFactory passes null here after initParams has loaded
   * settings from a resource bundle.
   */
  public abstract void init(ZcacheConfig config);

  /**
   * Loads settings from a per-cluster bundle; ZcacheFactory calls this before init(null).
   */
  public abstract void initParams(ResourceBundle resourceBundle);

  public abstract void close();

  public abstract ResultCode set(Serializable key, Serializable value);

  public abstract ResultCode set(Serializable key, Serializable value, long expireTime);

  /**
   * Varargs are read as alternating key and value pairs, so an even count is expected: mset(t, k1,
   * v1, k2, v2) writes two entries.
   */
  public abstract Result<List<DataEntry>> mset(long expireTime, Serializable... keyValues);

  public abstract Result<DataEntry> get(Serializable key);

  /**
   * valueClass selects the type that stored bytes are turned back into; the overload without it
   * leaves that choice to the implementation.
   */
  public abstract Result<DataEntry> get(Class<?> valueClass, Serializable key);

  public abstract Result<List<DataEntry>> mget(Class<?> valueClass, Serializable... keys);

  public abstract Result<Boolean> setbit(Serializable key, long offset, boolean value);

  public abstract Result<Boolean> getbit(Serializable key, long offset);

  public abstract Result<Integer> bitcount(Serializable key);

  public abstract Result<Long> incr(Serializable key);

  public abstract Result<Long> decr(Serializable key);

  public abstract Result<Long> incr(Serializable key, long value);

  public abstract Result<Long> decr(Serializable key, long value);

  public abstract Result<Long> lpush(Serializable key, Serializable... values);

  public abstract Result<DataEntry> rpop(Class<?> valueClass, Serializable key);

  /**
   * Pops up to count elements from the right end of the list in one call.
   */
  public abstract Result<List<DataEntry>> mrpop(Class<?> valueClass, Serializable key, int count);

  /**
   * Blocks for up to timeout waiting for an element; the time unit is set by the implementation.
   */
  public abstract Result<DataEntry> brpop(Class<?> valueClass, Serializable key, int timeout);

  public abstract Result<List<DataEntry>> bmrpop(Class<?> valueClass, Serializable key, int timeout, int count);

  public abstract Result<Long> llen(Serializable key);

  public abstract Result<Long> sadd(Serializable key, Serializable... members);

  public abstract Result<Long> slen(Serializable key);

  public abstract Result<Long> srem(Serializable key, Serializable... members);

  public abstract Result<Boolean> sismember(Serializable key, Serializable member);

  public abstract Result<DataEntry> spop(Class<?> valueClass, Serializable key);

  public abstract Result<List<DataEntry>> smembers(Class<?> valueClass, Serializable key);

  /**
   * Varargs alternate member and score, for example zadd(k, "a", 1.0, "b", 2.0).
   */
  public abstract Result<Long> zadd(Serializable key, Serializable... scoreMembers);

  public abstract Result<Long> zlen(Serializable key);

  public abstract Result<Long> zrem(Serializable key, Serializable... members);

  /**
   * start and end are ranks within the sorted set, not scores.
   */
  public abstract Result<Long> zremrangeByRank(Serializable key, long start, long end);

  public abstract Result<Long> zremrangeByScore(Serializable key, double min, double max);

  public abstract Result<Double> zscore(Serializable key, Serializable member);

  public abstract Result<Long> zrank(Serializable key, Serializable member);

  public abstract Result<List<DataEntry>> zrangeByRank(Class<?> valueClass, Serializable key, long start, long end);

  public abstract Result<List<DataEntry>> zrangeByScore(Class<?> valueClass, Serializable key, double min, double max);

  /**
   * Varargs alternate field and value, so an even count is expected.
   */
  public abstract ResultCode hmset(Serializable key, Serializable... fieldValues);

  public abstract Result<DataEntry> hget(Class<?> valueClass, Serializable key, Serializable field);

  public abstract Result<List<DataEntry>> hmget(Class<?> valueClass, Serializable key, Serializable... fields);

  public abstract Result<Long> hmdel(Serializable key, Serializable... fields);

  public abstract Result<Long> hlen(Serializable key);

  /**
   * Returns fields and values together, each read back with its own class.
   */
  public abstract Result<List<DataEntry>> hgetAll(Class<?> fieldClass, Class<?> valueClass, Serializable key);

  public abstract ResultCode delete(Serializable key);

  public abstract Result<Long> mdelete(Serializable... keys);

  public abstract Result<Boolean> exists(Serializable key);

  public abstract ResultCode expire(Serializable key, long expireTime);

  public abstract Result<Long> ttl(Serializable key);

  public abstract Result<String> type(Serializable key);

  /**
   * The pattern is matched against key names; keyClass selects how each returned key is read back.
   */
  public abstract Result<List<Object>> keys(Class<?> keyClass, String pattern);

  /**
   * Deletes every key the pattern matches and returns how many were removed.
   */
  public abstract Result<Long> keysDel(String pattern);

  public abstract Result<Long> publish(String channel, String message);

  /**
   * pubSub receives the messages published on the listed channels.
   */
  public abstract ResultCode subscribe(ZcachePubSub pubSub, String... channels);

  public abstract ResultCode unsubscribe(ZcachePubSub pubSub, String... channels);

  public abstract ResultCode psubscribe(ZcachePubSub pubSub, String... patterns);

  public abstract ResultCode punsubscribe(ZcachePubSub pubSub, String... patterns);

  /**
   * Exposes the underlying client object for calls this interface does not cover.
   */
  public abstract Object getOrigin();
}
