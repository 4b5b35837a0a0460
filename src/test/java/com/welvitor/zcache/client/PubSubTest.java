package com.welvitor.zcache.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welvitor.zcache.client.result.ResultCode;
import com.welvitor.zcache.client.util.ZcachePubSub;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class PubSubTest {
  /**
   * Holds "channel:message" or "pattern:channel:message" as they arrive.
   */
  private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

  private final ZcachePubSub listener = new ZcachePubSub() {
    @Override
    public void onMessage(String channel, String message) {
      received.add(channel + ":" + message);
    }

    @Override
    public void onPMessage(String pattern, String channel, String message) {
      received.add(pattern + ":" + channel + ":" + message);
    }
  };

  /**
   * Waits for the listener to count this many subscriptions, then a little longer: Jedis flushes
   * the subscription's socket from the listening thread too, and a command sent while it does
   * may go out twice.
   */
  private void waitSubscriptions(int count) throws InterruptedException {
    // Polls for up to 100 × 50 ms = 5 s.
    for (int i = 0; i < 100 && listener.getSubscribedChannels() != count; i++) {
      Thread.sleep(50);
    }
    assertEquals(count, listener.getSubscribedChannels());
    Thread.sleep(200);
  }

  @Test
  public void subscribePublishUnsubscribe() throws InterruptedException {
    IZcacheClient client = ZcacheFactory.createCache("zcache");
    assertEquals(ResultCode.SUCCESS, client.subscribe(listener, "news"));
    waitSubscriptions(1);
    assertEquals(ResultCode.SUCCESS, client.publish("news", "one").getRc());
    assertEquals("news:one", received.poll(5, TimeUnit.SECONDS));
    // The count must still be 1 after the message. The wait also gives the settling time before
    // the next command.
    waitSubscriptions(1);

    // The pattern joins the same listener's subscription, so the count becomes 2.
    assertEquals(ResultCode.SUCCESS, client.psubscribe(listener, "ne*"));
    waitSubscriptions(2);
    client.publish("nets", "two");
    assertEquals("ne*:nets:two", received.poll(5, TimeUnit.SECONDS));
    waitSubscriptions(2);

    // No names leaves all patterns; "never" was not subscribed, so its reply comes after the
    // subscription has ended.
    assertEquals(ResultCode.SUCCESS, client.punsubscribe(listener));
    waitSubscriptions(1);
    assertEquals(ResultCode.SUCCESS, client.unsubscribe(listener, "news", "never"));
    waitSubscriptions(0);
    // Both locally tracked lists are empty once the server confirms.
    assertEquals(0, listener.getSubChannels().length + listener.getSubPatterns().length);
    // Leaves time for any subscription still running to receive the next message. None must.
    Thread.sleep(1500);
    client.publish("news", "three");
    assertNull(received.poll(500, TimeUnit.MILLISECONDS));

    // The subscription's connection is not handed to later commands.
    for (int i = 0; i < 20; i++) {
      assertEquals(ResultCode.SUCCESS, client.set("pubsub:" + i, "v" + i));
      assertEquals("v" + i, client.get("pubsub:" + i).getValue().getValue());
    }
    client.close();
  }

  @Test
  public void secondSubscribeBeforeConfirmation() throws InterruptedException {
    IZcacheClient client = ZcacheFactory.createCache("zcache");
    // The second call comes before the server has confirmed the first.
    assertEquals(ResultCode.SUCCESS, client.subscribe(listener, "first"));
    assertEquals(ResultCode.SUCCESS, client.subscribe(listener, "second"));
    // Both channels are counted on one subscription.
    waitSubscriptions(2);
    client.publish("first", "one");
    client.publish("second", "two");
    // One subscription serves the listener, so each message arrives once.
    Set<String> messages = new HashSet<>();
    messages.add(received.poll(5, TimeUnit.SECONDS));
    messages.add(received.poll(5, TimeUnit.SECONDS));
    assertEquals(new HashSet<>(Arrays.asList("first:one", "second:two")), messages);
    // No third copy may arrive.
    assertNull(received.poll(500, TimeUnit.MILLISECONDS));
    // No names leaves every channel.
    client.unsubscribe(listener);
    waitSubscriptions(0);
    client.close();
  }

  @Test
  public void patternKeptAfterConnectionLoss() throws InterruptedException {
    IZcacheClient client = ZcacheFactory.createCache("zcache");
    client.subscribe(listener, "chan");
    waitSubscriptions(1);
    client.psubscribe(listener, "pat*");
    waitSubscriptions(2);
    // Every node drops the connections that hold subscriptions, as a restart would.
    for (JedisPool pool : ((DefaultRedisClient) client).getJedis().getClusterNodes().values()) {
      try (Jedis node = pool.getResource()) {
        for (String line : node.clientList().split("\n")) {
          // In CLIENT LIST, a nonzero sub or psub count marks a subscribing connection. Its addr
          // field is what CLIENT KILL takes.
          if (!line.contains(" sub=0 psub=0")) {
            node.clientKill(line.replaceAll(".* addr=(\\S+) .*", "$1"));
          }
        }
      }
    }
    String message = null;
    // Messages published before the subscription is made again are lost, so publishing repeats for
    // up to 50 × 100 ms.
    for (int i = 0; i < 50 && message == null; i++) {
      client.publish("chan", "again");
      message = received.poll(100, TimeUnit.MILLISECONDS);
    }
    assertEquals("chan:again", message);
    // Once the channel is subscribed again, so is the pattern.
    client.publish("pattern", "two");
    // Copies from the repeated publishes above may still be queued and are skipped.
    do {
      message = received.poll(5, TimeUnit.SECONDS);
    } while ("chan:again".equals(message));
    assertEquals("pat*:pattern:two", message);
    // Both calls are needed: unsubscribe leaves only the channels and punsubscribe only the
    // patterns.
    client.unsubscribe(listener);
    client.punsubscribe(listener);
    waitSubscriptions(0);
    client.close();
  }
}
