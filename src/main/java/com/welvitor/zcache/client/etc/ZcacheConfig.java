/*
 * Holds the settings of one cluster client as plain mutable fields, each with a default, that
 * callers fill through setters before building a client. Most setters store their argument
 * unchecked. setNodes is the one that parses: it turns a comma-separated host:port text into the
 * node set and replaces whatever set was there before.
 */
package com.welvitor.zcache.client.etc;

import java.util.HashSet;
import java.util.Set;

import redis.clients.jedis.HostAndPort;

/**
 * Settings of one cluster client. The defaults are enough for a client built from the nodes
 * alone.
 */
public class ZcacheConfig
{
  private String cacheType = "redis";

  /**
   * Key of the client in DefaultZcachePool.
   */
  private String clusterName = "default";

  /**
   * Starts empty and is replaced as a whole by setNodes, never merged with earlier entries.
   */
  private Set<HostAndPort> nodes = new HashSet<>();

  private int maxTotal = 8;

  private int maxIdle = 8;

  private int minIdle = 0;

  private long maxWaitMillis = -1;

  private boolean testOnBorrow = false;

  private boolean testOnReturn = false;

  private int connTimeout = 2000;

  private int soTimeout = 2000;

  private int maxRedirections = 5;

  /**
   * COUNT hint of each SCAN, SSCAN and HSCAN call.
   */
  private int maxScanCount = 100;

  private String password = null;

  private String clientName = null;

  public String getCacheType()
  {
    return this.cacheType;
  }

  public void setCacheType(String cacheType)
  {
    this.cacheType = cacheType;
  }

  public String getClusterName()
  {
    return this.clusterName;
  }

  public void setClusterName(String clusterName)
  {
    this.clusterName = clusterName;
  }

  public Set<HostAndPort> getNodes()
  {
    // Hands out the stored set itself rather than a copy, so a caller that adds to or removes from
    // it changes this config.
    return this.nodes;
  }

  /**
   * Takes the serverList text "host:port,host:port".
   */
  public void setNodes(String servers)
  {
    // Builds the new set before touching the field, so a text that fails to parse leaves the
    // earlier nodes in place.
    Set<HostAndPort> hosts = new HashSet<>();
    for (String server : servers.split(",")) {
      hosts.add(HostAndPort.parseString(server.trim()));
    }
    // Replaces the previous nodes rather than adding to them.
    this.nodes = hosts;
  }

  public int getMaxTotal()
  {
    return this.maxTotal;
  }

  public void setMaxTotal(int maxTotal)
  {
    this.maxTotal = maxTotal;
  }

  public int getMaxIdle()
  {
    return this.maxIdle;
  }

  public void setMaxIdle(int maxIdle)
  {
    this.maxIdle = maxIdle;
  }

  public int getMinIdle()
  {
    return this.minIdle;
  }

  public void setMinIdle(int minIdle)
  {
    this.minIdle = minIdle;
  }

  public long getMaxWaitMillis()
  {
    return this.maxWaitMillis;
  }

  public void setMaxWaitMillis(long maxWaitMillis)
  {
    this.maxWaitMillis = maxWaitMillis;
  }

  public boolean isTestOnBorrow()
  {
    return this.testOnBorrow;
  }

  public void setTestOnBorrow(boolean testOnBorrow)
  {
    this.testOnBorrow = testOnBorrow;
  }

  public boolean isTestOnReturn()
  {
    return this.testOnReturn;
  }

  public void setTestOnReturn(boolean testOnReturn)
  {
    this.testOnReturn = testOnReturn;
  }

  public int getConnTimeout()
  {
    return this.connTimeout;
  }

  public void setConnTimeout(int connTimeout)
  {
    this.connTimeout = connTimeout;
  }

  public int getSoTimeout()
  {
    return this.soTimeout;
  }

  public void setSoTimeout(int soTimeout)
  {
    this.soTimeout = soTimeout;
  }

  public int getMaxRedirections()
  {
    return this.maxRedirections;
  }

  public void setMaxRedirections(int maxRedirections)
  {
    this.maxRedirections = maxRedirections;
  }

  public int getMaxScanCount()
  {
    return this.maxScanCount;
  }

  public void setMaxScanCount(int maxScanCount)
  {
    this.maxScanCount = maxScanCount;
  }

  public String getPassword()
  {
    return this.password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String getClientName()
  {
    return this.clientName;
  }

  public void setClientName(String clientName)
  {
    this.clientName = clientName;
  }
}
