package com.welvitor.zcache.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welvitor.zcache.client.result.ResultCode;
import com.welvitor.zcache.client.util.ZcachePubSub;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PubSubTest {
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
    waitSubscriptions(1);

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
    assertEquals(0, listener.getSubChannels().length + listener.getSubPatterns().length);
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
}
