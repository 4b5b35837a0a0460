package com.welvitor.zcache.client.result;

/**
 * One key and value pair of a result: a key, field or member, and its value or score.
 */
public class DataEntry
{
  /**
   * Both stay null until set. An hmget entry for a missing field keeps its key with a null value.
   */
  private Object key = null;

  private Object value = null;

  public Object getKey()
  {
    return this.key;
  }

  public void setKey(Object key)
  {
    this.key = key;
  }

  public Object getValue()
  {
    return this.value;
  }

  public void setValue(Object value)
  {
    this.value = value;
  }

  @Override
  public String toString()
  {
    return "key=" + this.key + ", value=" + this.value;
  }
}
