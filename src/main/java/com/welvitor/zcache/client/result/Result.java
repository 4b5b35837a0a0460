package com.welvitor.zcache.client.result;

/**
 * Outcome of a cache call that also carries a value; the value is set only where the call
 * produced one.
 */
public class Result<T>
{
  /**
   * The code is set by the constructor. The value stays null until setValue, and a failing code
   * may still carry one: ttl of a missing key gives -2.
   */
  private ResultCode rc = null;

  private T value = null;

  public Result(ResultCode rc)
  {
    this.rc = rc;
  }

  public ResultCode getRc()
  {
    return this.rc;
  }

  public void setRc(ResultCode rc)
  {
    this.rc = rc;
  }

  public T getValue()
  {
    return this.value;
  }

  public void setValue(T value)
  {
    this.value = value;
  }
}
