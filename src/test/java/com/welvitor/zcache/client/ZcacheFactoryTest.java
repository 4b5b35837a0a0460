/*
 * Checks that ZcacheFactory builds working clients from a named bundle or from a ZcacheConfig. It
 * also checks that the pool holds each client under its bundle or cluster name, and that a null
 * config or a bundle without servers throws ZcacheClientException.
 */
package com.welvitor.zcache.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.welvitor.zcache.client.etc.ZcacheClientException;
import com.welvitor.zcache.client.etc.ZcacheConfig;
import com.welvitor.zcache.client.pool.DefaultZcachePool;
import com.welvitor.zcache.client.result.ResultCode;
import com.welvitor.zcache.client.test.ZcacheTest;

import org.junit.Test;

public class ZcacheFactoryTest {

  @Test
  public void bundleClientConnectsAndIsPooled() {
    IZcacheClient client = ZcacheFactory.createCache("zcache");
    // The client is stored in the pool under the bundle name.
    assertSame(client, DefaultZcachePool.getInstance().get("zcache"));
    assertEquals(ResultCode.SUCCESS, client.set("factory:bundle", "b"));
    assertEquals("b", client.get("factory:bundle").getValue().getValue());
    client.close();
  }

  @Test
  public void configClientFromNodesAlone() {
    // The space after the comma is trimmed when the nodes are parsed.
    IZcacheClient client = new ZcacheTest("127.0.0.1:7000, 127.0.0.1:7001").zcacheCli;
    assertEquals(ResultCode.SUCCESS, client.set("factory:config", "c"));
    assertEquals("c", client.get("factory:config").getValue().getValue());
    client.close();
  }

  @Test
  public void configClientIsPooledUnderItsClusterName() {
    ZcacheConfig config = new ZcacheConfig();
    // One seed node is enough to reach the cluster.
    config.setNodes("127.0.0.1:7002");
    config.setClusterName("factory-cluster");
    IZcacheClient client = ZcacheFactory.createCache(config);
    // A client built from a config is pooled under its cluster name.
    assertSame(client, DefaultZcachePool.getInstance().get("factory-cluster"));
    client.close();
  }

  @Test(expected = ZcacheClientException.class)
  public void nullConfigThrows() {
    ZcacheFactory.createCache((ZcacheConfig) null);
  }

  @Test(expected = ZcacheClientException.class)
  public void bundleWithoutServerListThrows() {
    ZcacheFactory.createCache("noservers");
  }
}
