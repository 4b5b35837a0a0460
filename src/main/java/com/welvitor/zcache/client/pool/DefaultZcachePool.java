/*
 * Keeps one process-wide map from cluster name to cache client, with the pool itself created
 * lazily on the first getInstance call.
 */
package com.welvitor.zcache.client.pool;

import com.welvitor.zcache.client.IZcacheClient;

import java.util.concurrent.ConcurrentHashMap;

public class DefaultZcachePool
{
  private ConcurrentHashMap<String, IZcacheClient> poolMap = null;

  private static volatile DefaultZcachePool pool = null;

  private DefaultZcachePool()
  {
    this.poolMap = new ConcurrentHashMap<>();
  }

  private static synchronized void syncInit() {
    if (pool == null)
      pool = new DefaultZcachePool();
  }

  public static DefaultZcachePool getInstance() {
    // The first check is unlocked; syncInit checks again under the class lock so only one pool is
    // created, and the volatile field makes the finished instance visible to other threads.
    if (pool == null)
      syncInit();
    return pool;
  }
  public void put(String key, IZcacheClient manager) {
    this.poolMap.put(key, manager);
  }

  public IZcacheClient get(String key) {
    return this.poolMap.get(key);
  }

  public boolean delete(String key) {
    // Returns true only if a client was mapped to the key; the removed client is not closed here.
    return this.poolMap.remove(key) != null;
  }
}
