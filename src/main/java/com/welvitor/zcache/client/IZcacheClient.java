/*
 * Declares the operations of a cache client as Redis-style commands on plain values, bits,
 * counters, lists, sets, sorted sets, hashes, key management and publish/subscribe. Keys, values,
 * members and fields are passed as Serializable, and most reads that return stored data also take
 * a Class argument. Calls that only report an outcome return a ResultCode, while reads, counters
 * and multi-key calls wrap their value in a Result. ZcacheFactory builds a DefaultRedisClient,
 * calls initParams when configuring from a resource bundle, then calls init, and only after that
 * registers the client in the pool.
 */
package com.welvitor.zcache.client;

import com.welvitor.zcache.client.etc.ZcacheConfig;
import com.welvitor.zcache.client.result.DataEntry;
import com.welvitor.zcache.client.result.Result;
import com.welvitor.zcache.client.result.ResultCode;
import com.welvitor.zcache.client.util.ZcachePubSub;

import java.io.Serializable;
import java.util.List;
import java.util.ResourceBundle;

public interface IZcacheClient
{
  /**
   * ZcacheFactory passes null here, after initParams, when it builds from a resource bundle, and
   * passes a non-null ZcacheConfig when it builds from a config object.
   */
  public void init(ZcacheConfig config);

  /**
   * Receives the bundle named after the cluster, which ZcacheFactory loads for the zh_CN locale;
   * it is called before init(null).
   */
  public void initParams(ResourceBundle resourceBundle);

  public void close();

  /**
   * ResultCode.isSuccess counts every code at or above zero as success, so a DATANOTEXISTS outcome
   * (code 1) does not read as a failure when checked that way.
   */
  public ResultCode set(Serializable key, Serializable value);

  public ResultCode set(Serializable key, Serializable value, long expireTime);

  /**
   * expireTime comes before keyValues because a Java varargs parameter has to be the last one.
   */
  public Result<List<DataEntry>> mset(long expireTime, Serializable... keyValues);

  public Result<DataEntry> get(Serializable key);

  public Result<DataEntry> get(Class<?> valueClass, Serializable key);

  public Result<List<DataEntry>> mget(Class<?> valueClass, Serializable... keys);

  public Result<Boolean> setbit(Serializable key, long offset, boolean value);

  public Result<Boolean> getbit(Serializable key, long offset);

  public Result<Integer> bitcount(Serializable key);

  public Result<Long> incr(Serializable key);

  public Result<Long> decr(Serializable key);

  public Result<Long> incr(Serializable key, long value);

  public Result<Long> decr(Serializable key, long value);

  public Result<Long> lpush(Serializable key, Serializable... values);

  public Result<DataEntry> rpop(Class<?> valueClass, Serializable key);

  public Result<List<DataEntry>> mrpop(Class<?> valueClass, Serializable key, int count);

  public Result<DataEntry> brpop(Class<?> valueClass, Serializable key, int timeout);

  public Result<List<DataEntry>> bmrpop(Class<?> valueClass, Serializable key, int timeout, int count);

  public Result<Long> llen(Serializable key);

  public Result<Long> sadd(Serializable key, Serializable... members);

  public Result<Long> slen(Serializable key);

  public Result<Long> srem(Serializable key, Serializable... members);

  public Result<Boolean> sismember(Serializable key, Serializable member);

  public Result<DataEntry> spop(Class<?> valueClass, Serializable key);

  public Result<List<DataEntry>> smembers(Class<?> valueClass, Serializable key);

  /**
   * Varargs alternate member and score, for example zadd(k, "a", 1.0, "b", 2.0).
   */
  public Result<Long> zadd(Serializable key, Serializable... scoreMembers);

  public Result<Long> zlen(Serializable key);

  public Result<Long> zrem(Serializable key, Serializable... members);

  public Result<Long> zremrangeByRank(Serializable key, long start, long end);

  public Result<Long> zremrangeByScore(Serializable key, double min, double max);

  public Result<Double> zscore(Serializable key, Serializable member);

  public Result<Long> zrank(Serializable key, Serializable member);

  public Result<List<DataEntry>> zrangeByRank(Class<?> valueClass, Serializable key, long start, long end);

  public Result<List<DataEntry>> zrangeByScore(Class<?> valueClass, Serializable key, double min, double max);

  public ResultCode hmset(Serializable key, Serializable... fieldValues);

  public Result<DataEntry> hget(Class<?> valueClass, Serializable key, Serializable field);

  public Result<List<DataEntry>> hmget(Class<?> valueClass, Serializable key, Serializable... fields);

  public Result<Long> hmdel(Serializable key, Serializable... fields);

  public Result<Long> hlen(Serializable key);

  public Result<List<DataEntry>> hgetAll(Class<?> fieldClass, Class<?> valueClass, Serializable key);

  public ResultCode delete(Serializable key);

  public Result<Long> mdelete(Serializable... keys);

  public Result<Boolean> exists(Serializable key);

  public ResultCode expire(Serializable key, long expireTime);

  public Result<Long> ttl(Serializable key);

  public Result<String> type(Serializable key);

  public Result<List<Object>> keys(Class<?> keyClass, String pattern);

  public Result<Long> keysDel(String pattern);

  public Result<Long> publish(String channel, String message);

  public ResultCode subscribe(ZcachePubSub pubSub, String... channels);

  public ResultCode unsubscribe(ZcachePubSub pubSub, String... channels);

  public ResultCode psubscribe(ZcachePubSub pubSub, String... patterns);

  public ResultCode punsubscribe(ZcachePubSub pubSub, String... patterns);

  public Object getOrigin();
}
