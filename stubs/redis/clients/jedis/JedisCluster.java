/*
 * Stand-in for the patched redis.clients.jedis.JedisCluster that the client was written against
 * and that no registry serves. It replaces the JedisCluster class of Jedis 2.10.2 on the
 * classpath and holds only the members that DefaultRedisClient and ZcacheTest call. Each command
 * is handed on to Jedis as a JedisClusterCommand run with the key's slot, so MOVED and ASK
 * redirections are followed as in Jedis.
 */
package redis.clients.jedis;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * Publish, subscribe and psubscribe take a routing key ahead of their channel arguments, so each
 * one runs on the node that owns that key's slot, while getMasterPools builds its set by asking
 * the slot cache for the pool of each of the 16384 cluster slots in turn, so a master that serves
 * no slot is left out.
 */
public class JedisCluster extends BinaryJedisCluster {

  public JedisCluster(Set<HostAndPort> nodes, int connectionTimeout, int soTimeout,
      int maxAttempts, String password, String clientName, GenericObjectPoolConfig poolConfig) {
    super(nodes, connectionTimeout, soTimeout, maxAttempts, password, clientName, poolConfig);
  }

  private <T> T run(String key, final Function<Jedis, T> call) {
    return new JedisClusterCommand<T>(connectionHandler, maxAttempts) {
      @Override
      public T execute(Jedis connection) {
        return call.apply(connection);
      }
    }.run(key);
  }

  /**
   * The pool of the master that serves the slot, or null when no node serves it.
   */
  public JedisPool getConnPoolBySlot(int slot) {
    return connectionHandler.cache.getSlotPool(slot);
  }

  /**
   * One pool per master: the masters are the nodes that serve slots.
   */
  public Set<JedisPool> getMasterPools() {
    Set<JedisPool> pools = new HashSet<JedisPool>();
    for (int slot = 0; slot < HASHSLOTS; slot++) {
      JedisPool pool = getConnPoolBySlot(slot);
      if (pool != null) {
        pools.add(pool);
      }
    }
    return pools;
  }

  /**
   * The pool of the node "host:port" among the cluster's nodes, or null.
   */
  public JedisPool getJedisPool(String node) {
    return getClusterNodes().get(node);
  }

  @Override
  public void close() {
    connectionHandler.close();
  }

  public Long publish(String key, final String channel, final String message) {
    return run(key, j -> j.publish(channel, message));
  }

  public void subscribe(String key, final JedisPubSub jedisPubSub, final String... channels) {
    listen(key, j -> j.subscribe(jedisPubSub, channels));
  }

  public void psubscribe(String key, final JedisPubSub jedisPubSub, final String... patterns) {
    listen(key, j -> j.psubscribe(jedisPubSub, patterns));
  }

  /**
   * Blocks while the subscription lasts. Its connection is dropped when it ends, so that no
   * subscription or unread reply goes back to the pool.
   */
  private void listen(String key, final Consumer<Jedis> subscription) {
    run(key, j -> {
      try {
        subscription.accept(j);
      } finally {
        j.disconnect();
      }
      return null;
    });
  }

  public String set(final String key, final String value) {
    return run(key, j -> j.set(key, value));
  }

  public String psetex(final String key, final long milliseconds, final String value) {
    return run(key, j -> j.psetex(key, milliseconds, value));
  }

  public String get(final String key) {
    return run(key, j -> j.get(key));
  }

  public Boolean setbit(final String key, final long offset, final boolean value) {
    return run(key, j -> j.setbit(key, offset, value));
  }

  public Boolean getbit(final String key, final long offset) {
    return run(key, j -> j.getbit(key, offset));
  }

  public Long bitcount(final String key) {
    return run(key, j -> j.bitcount(key));
  }

  public Long incrBy(final String key, final long increment) {
    return run(key, j -> j.incrBy(key, increment));
  }

  public Long decrBy(final String key, final long decrement) {
    return run(key, j -> j.decrBy(key, decrement));
  }

  public Long del(final String key) {
    return run(key, j -> j.del(key));
  }

  public Boolean exists(final String key) {
    return run(key, j -> j.exists(key));
  }

  public Long pexpire(final String key, final long milliseconds) {
    return run(key, j -> j.pexpire(key, milliseconds));
  }

  public Long pttl(final String key) {
    return run(key, j -> j.pttl(key));
  }

  public String type(final String key) {
    return run(key, j -> j.type(key));
  }

  public Long lpush(final String key, final String... values) {
    return run(key, j -> j.lpush(key, values));
  }

  public String rpop(final String key) {
    return run(key, j -> j.rpop(key));
  }

  public List<String> brpop(final int timeout, final String key) {
    return run(key, j -> j.brpop(timeout, key));
  }

  public Long llen(final String key) {
    return run(key, j -> j.llen(key));
  }

  public Long sadd(final String key, final String... members) {
    return run(key, j -> j.sadd(key, members));
  }

  public Long scard(final String key) {
    return run(key, j -> j.scard(key));
  }

  public Long srem(final String key, final String... members) {
    return run(key, j -> j.srem(key, members));
  }

  public Boolean sismember(final String key, final String member) {
    return run(key, j -> j.sismember(key, member));
  }

  public String spop(final String key) {
    return run(key, j -> j.spop(key));
  }

  public ScanResult<String> sscan(final String key, final String cursor, final ScanParams params) {
    return run(key, j -> j.sscan(key, cursor, params));
  }

  public Long zadd(final String key, final Map<String, Double> scoreMembers) {
    return run(key, j -> j.zadd(key, scoreMembers));
  }

  public Long zcard(final String key) {
    return run(key, j -> j.zcard(key));
  }

  public Long zrem(final String key, final String... members) {
    return run(key, j -> j.zrem(key, members));
  }

  public Long zremrangeByRank(final String key, final long start, final long end) {
    return run(key, j -> j.zremrangeByRank(key, start, end));
  }

  public Long zremrangeByScore(final String key, final double min, final double max) {
    return run(key, j -> j.zremrangeByScore(key, min, max));
  }

  public Double zscore(final String key, final String member) {
    return run(key, j -> j.zscore(key, member));
  }

  public Long zrank(final String key, final String member) {
    return run(key, j -> j.zrank(key, member));
  }

  public Set<Tuple> zrangeWithScores(final String key, final long start, final long end) {
    return run(key, j -> j.zrangeWithScores(key, start, end));
  }

  public Set<Tuple> zrangeByScoreWithScores(final String key, final double min, final double max) {
    return run(key, j -> j.zrangeByScoreWithScores(key, min, max));
  }

  public String hmset(final String key, final Map<String, String> hash) {
    return run(key, j -> j.hmset(key, hash));
  }

  public String hget(final String key, final String field) {
    return run(key, j -> j.hget(key, field));
  }

  public List<String> hmget(final String key, final String... fields) {
    return run(key, j -> j.hmget(key, fields));
  }

  public Long hdel(final String key, final String... fields) {
    return run(key, j -> j.hdel(key, fields));
  }

  public Long hlen(final String key) {
    return run(key, j -> j.hlen(key));
  }

  public ScanResult<Map.Entry<String, String>> hscan(final String key, final String cursor,
      final ScanParams params) {
    return run(key, j -> j.hscan(key, cursor, params));
  }
}
