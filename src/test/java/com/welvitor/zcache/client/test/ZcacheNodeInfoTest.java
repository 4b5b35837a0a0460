/*
 * Reads CLUSTER NODES from the node at 7000 and parses each line with ZcacheNodeInfo, checking
 * that id, flags and link state reach its toString. Each master's address line then maps its port
 * to its printed slot list.
 */
package com.welvitor.zcache.client.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class ZcacheNodeInfoTest {

  @Test
  public void parsesEachClusterNodesLine() {
    String nodes;
    try (Jedis jedis = new Jedis("127.0.0.1", 7000)) {
      nodes = jedis.clusterNodes();
    }
    Set<String> seen = new HashSet<>();
    for (String line : nodes.split("\n")) {
      ZcacheNodeInfo node = new ZcacheNodeInfo();
      node.parse(line);
      String text = node.toString();
      String[] fields = line.split(" ");
      assertTrue(text, text.contains("id=" + fields[0] + "\n"));
      assertTrue(text, text.contains("flags=" + fields[2] + "\n"));
      assertTrue(text, text.contains("link-state=connected\n"));
      for (int port = 7000; port <= 7002; port++) {
        // The address ends with the cluster bus port after "@", written here as "1" plus the port,
        // for example 17000.
        if (text.contains("address=127.0.0.1:" + port + "@1" + port + "\n")) {
          seen.add(port + " " + text.substring(text.indexOf("slots=")));
        }
      }
    }
    Set<String> expected = new HashSet<>();
    expected.add("7000 slots=[0-5460]");
    expected.add("7001 slots=[5461-10922]");
    expected.add("7002 slots=[10923-16383]");
    // Only lines at ports 7000 to 7002 are recorded, and each must serve exactly one contiguous
    // third of the 16384 slots.
    assertEquals(expected, seen);
  }
}
