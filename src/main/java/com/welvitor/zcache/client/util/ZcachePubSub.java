package com.welvitor.zcache.client.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import redis.clients.jedis.Client;
import redis.clients.jedis.JedisPubSub;

/**
 * Pub/sub listener that remembers the channels and patterns its client has subscribed, so that
 * the subscribe thread can subscribe to them again after a failure. Override the on... callbacks
 * to receive messages.
 */
public class ZcachePubSub extends JedisPubSub
{
  /**
   * Copy-on-write sets let the subscribe thread read the names while callers add or remove them. A
   * name added twice is kept once.
   */
  private final Set<String> subChannels = new CopyOnWriteArraySet<>();

  private final Set<String> subPatterns = new CopyOnWriteArraySet<>();

  /**
   * Whether a subscribe thread serves this listener, which changes under the listener's lock, and
   * whether that thread is in a subscribe call.
   */
  private volatile boolean threadStarted = false;

  private volatile boolean subscribing = false;

  public boolean isThreadStarted()
  {
    return this.threadStarted;
  }

  public void setThreadStarted(boolean threadStarted)
  {
    this.threadStarted = threadStarted;
  }

  public boolean isSubscribing()
  {
    return this.subscribing;
  }

  public void setSubscribing(boolean subscribing)
  {
    this.subscribing = subscribing;
  }

  /**
   * Patterns stored with the channels go out on the same connection as the channels, so a
   * subscription made again after a failure keeps both.
   */
  @Override
  public void proceed(Client client, String... channels)
  {
    // Skipped when empty, since PSUBSCRIBE without a pattern is an error reply.
    if (!this.subPatterns.isEmpty())
      client.psubscribe(getSubPatterns());
    // The patterns are sent before this call because super.proceed does not return until the
    // subscription ends.
    super.proceed(client, channels);
  }

  public String[] getSubChannels()
  {
    // Returns a copy, so later changes do not show in the returned array.
    return this.subChannels.toArray(new String[0]);
  }

  public String[] getSubPatterns()
  {
    return this.subPatterns.toArray(new String[0]);
  }

  public void addSubChannels(String... channels)
  {
    Collections.addAll(this.subChannels, channels);
  }

  public void addSubPatterns(String... patterns)
  {
    Collections.addAll(this.subPatterns, patterns);
  }

  /**
   * No channels removes all of them, as UNSUBSCRIBE without channels leaves all.
   */
  public void delSubChannels(String... channels)
  {
    delNames(this.subChannels, channels);
  }

  public void delSubPatterns(String... patterns)
  {
    delNames(this.subPatterns, patterns);
  }

  private static void delNames(Set<String> names, String... delete)
  {
    // A null array throws here. Names that are not stored are ignored.
    if (delete.length == 0)
      names.clear();
    else
      names.removeAll(Arrays.asList(delete));
  }
}
