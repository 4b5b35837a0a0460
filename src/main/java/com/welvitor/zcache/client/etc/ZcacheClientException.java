/*
 * Unchecked exception for client errors, optionally wrapping a cause; ZcacheFactory throws it when
 * createCache gets a null ZcacheConfig.
 */
package com.welvitor.zcache.client.etc;

public class ZcacheClientException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public ZcacheClientException(String message, Exception e)
  {
    super(message, e);
  }

  public ZcacheClientException(String message)
  {
    super(message);
  }
}
