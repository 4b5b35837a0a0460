/*
 * Builds a cache client for a cluster, configures and initializes it, and stores it in the
 * DefaultZcachePool under the cluster name before returning it. Both methods are static
 * synchronized, so creations serialize on the class.
 */
package com.welvitor.zcache.client;

import com.welvitor.zcache.client.etc.ZcacheClientException;
import com.welvitor.zcache.client.etc.ZcacheConfig;
import com.welvitor.zcache.client.pool.DefaultZcachePool;

import java.util.Locale;
import java.util.ResourceBundle;

public class ZcacheFactory
{
  public static synchronized IZcacheClient createCache(String clusterName)
  {
    IZcacheClient manager = null;
    DefaultZcachePool pool = DefaultZcachePool.getInstance();

    Locale locale = new Locale("zh", "CN");
    // getBundle throws MissingResourceException when no bundle named clusterName exists.
    ResourceBundle resourceBundle = ResourceBundle.getBundle(clusterName, locale);
    String cacheType = "redis";
    try
    {
      // A missing cacheType key makes getString throw, which is swallowed and leaves the default
      // redis.
      cacheType = resourceBundle.getString("cacheType");
    }
    catch (Exception ex) {
    }
    // Any other cacheType leaves manager null, so null is returned and nothing is pooled.
    if ((cacheType == null) || (cacheType.equalsIgnoreCase("redis")))
      manager = new DefaultRedisClient();
    if (manager != null)
    {
      if (resourceBundle != null) {
        manager.initParams(resourceBundle);
      }
      manager.init(null);
      pool.put(clusterName, manager);
    }
    return manager;
  }

  public static synchronized IZcacheClient createCache(ZcacheConfig config) {
    IZcacheClient manager = null;
    if (config == null) {
      throw new ZcacheClientException("Can't find resource for serverList!");
    }
    DefaultZcachePool pool = DefaultZcachePool.getInstance();

    String cacheType = config.getCacheType();
    if ((cacheType == null) || (cacheType.equalsIgnoreCase("redis")))
      manager = new DefaultRedisClient();
    if (manager != null)
    {
      manager.init(config);
      // put replaces any client already pooled under the same cluster name.
      pool.put(config.getClusterName(), manager);
    }
    return manager;
  }
}
