/*
 * Represents an operation outcome as a numeric code, a key that is the leading text of a matching
 * server error reply, and a message. Each constant is built by createResultCode, which also
 * registers it in codeMap, and callers can register more codes at runtime. valueOf maps a number
 * back to a registered code, and valueof maps error text to the first code whose key prefixes it;
 * both fall back to UNKNOWN. Codes at or above zero count as success, and equality depends only on
 * the number.
 */
package com.welvitor.zcache.client.result;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResultCode
{
  private static final Log log = LogFactory.getLog(ResultCode.class);

  /**
   * Registry used by valueOf and valueof. It is written by createResultCode(String, String) at
   * runtime, so it is a concurrent map that can be read while it is written.
   */
  public static final Map<Integer, ResultCode> codeMap = new ConcurrentHashMap<>();

  /**
   * Static fields initialize in textual order, so log and codeMap must stay declared above these
   * constants; otherwise createResultCode would find codeMap still null while building them.
   */
  public static final ResultCode SUCCESS = createResultCode(0, "OK", "success");

  public static final ResultCode DATANOTEXISTS = createResultCode(1, "NIL", "data not exist");

  public static final ResultCode CONNERROR = createResultCode(-1, "CONNERROR", "connection error or timeout");

  public static final ResultCode UNKNOWN = createResultCode(-2, "UNKNOWN", "unkonw error");

  public static final ResultCode NOTSUPPORT = createResultCode(-3, "NOTSUPPORT", "command is not support");

  public static final ResultCode PARTSUCC = createResultCode(-4, "PARTSUCC", "partly success");

  public static final ResultCode WRONGTYPEERR = createResultCode(-6379, "WRONGTYPE", "Operation against a key holding the wrong kind of value");

  public static final ResultCode NOKEYERR = createResultCode(-6380, "ERR no such key", "no such key");

  public static final ResultCode SYNTAXERR = createResultCode(-6381, "ERR syntax error", "syntax error");

  public static final ResultCode SRC_DES_SANME = createResultCode(-6382, "ERR source and destination objects are the same", "source and destination objects are the same");

  public static final ResultCode OUTRANGEERR = createResultCode(-6383, "ERR index out of range", "index out of range");

  public static final ResultCode NOSCRIPTERR = createResultCode(-6384, "NOSCRIPT", "No matching script. Please use EVAL");

  public static final ResultCode LOADINGERR = createResultCode(-6385, "LOADING", "Redis is loading the dataset in memory");

  public static final ResultCode BUSYERR = createResultCode(-6386, "BUSY", "Redis is busy running a script. You can only call SCRIPT KILL or SHUTDOWN NOSAVE");

  public static final ResultCode MASTERDOWNERR = createResultCode(-6387, "MASTERDOWN", "Link with MASTER is down and slave-serve-stale-data is set to 'no'");

  public static final ResultCode MISCONFERR = createResultCode(-6388, "MISCONF", "Redis is configured to save RDB snapshots, but is currently not able to persist on disk. Commands that may modify the data set are disabled. Please check Redis logs for details about the error");

  public static final ResultCode READONLYERR = createResultCode(-6389, "READONLY", "You can't write against a read only slave");

  public static final ResultCode NOAUTHERR = createResultCode(-6390, "NOAUTH", "Authentication required");

  public static final ResultCode OOMERR = createResultCode(-6391, "OOM", "command not allowed when used memory > 'maxmemory'");

  public static final ResultCode EXECABORTERR = createResultCode(-6392, "EXECABORT", "Transaction discarded because of previous errors");

  public static final ResultCode NOREPLICASERR = createResultCode(-6393, "NOREPLICAS", "Not enough good slaves to write");

  public static final ResultCode BUSYKEYERR = createResultCode(-6394, "BUSYKEY", "Target key name already exists");

  public static final ResultCode CROSSSLOTERR = createResultCode(-6395, "CROSSSLOT", "Keys in request don't hash to the same slot");

  public static final ResultCode TRYAGAINERR = createResultCode(-6396, "TRYAGAIN", "Multiple keys request during rehashing of slot");

  public static final ResultCode CLUSTERDOWNERR = createResultCode(-6397, "CLUSTERDOWN The cluster is down", "The cluster is down");

  public static final ResultCode SLOTNOTSERVEDERR = createResultCode(-6398, "CLUSTERDOWN Hash slot not served", "Hash slot not served");

  public static final ResultCode ASKERR = createResultCode(-6399, "ASK", "Ask redirection");

  public static final ResultCode MOVEDERR = createResultCode(-6400, "MOVED", "Moved redirection");

  public static final ResultCode REDIRECTIONERR = createResultCode(-6401, "Too many Cluster redirections", "Too many Cluster redirections?!");

  /**
   * Next code handed out by createResultCode(String, String). It is post-incremented, so the first
   * runtime code is -1000, the next -999, and so on upward.
   */
  public static int codeSelfDefine = -1000;
  private int code = 0;

  private String message = null;
  /**
   * Prefix that valueof matches against error text; it stays null for objects built by the public
   * constructor.
   */
  private String key = null;

  private ResultCode(int code)
  {
    this.code = code;
  }

  private ResultCode(int code, String key, String message)
  {
    this.code = code;
    this.key = key;
    this.message = message;
  }

  /**
   * codeMap.put replaces any earlier entry with the same number, so for valueOf the most recently
   * created ResultCode wins.
   */
  private static ResultCode createResultCode(int code, String key, String message) {
    ResultCode resultCode = new ResultCode(code, key, message);
    // the "data not exist" code is also registered under -3998
    if (code == 1)
      codeMap.put(-3998, resultCode);
    codeMap.put(code, resultCode);
    log.debug("create ResultCode {code = " + code + ", message = " + message + "}");
    return resultCode;
  }

  /**
   * Builds an unregistered code 0 with no key. valueOf never returns it, but isSuccess is true and
   * equals treats it as SUCCESS.
   */
  public ResultCode(String message)
  {
    this.code = 0;
    this.message = message;
  }

  /**
   * Synchronized so that concurrent callers each take a distinct number from codeSelfDefine.
   */
  public synchronized static ResultCode createResultCode(String key, String message)
  {
    int code = codeSelfDefine++;
    log.info("add error ResultCode {code=" + code + ",message = " + message + "}");
    return createResultCode(code, key, message);
  }

  /**
   * Scans the registered codes in the map's iteration order and returns the first whose key the
   * text starts with. For example, "WRONGTYPE Operation against..." yields WRONGTYPEERR. Unmatched
   * text yields UNKNOWN, and a null argument throws NullPointerException.
   */
  public static ResultCode valueof(String key)
  {
    Iterator<ResultCode> iterator = codeMap.values().iterator();
    while (iterator.hasNext()) {
      ResultCode resultCode = iterator.next();
      if (key.startsWith(resultCode.key)) {
        return resultCode;
      }
    }
    return UNKNOWN;
  }

  /**
   * Unregistered numbers map to UNKNOWN; -3998 resolves to DATANOTEXISTS through the alias added
   * in createResultCode.
   */
  public static ResultCode valueOf(int code)
  {
    ResultCode resultCode = codeMap.get(code);
    if (resultCode == null)
      return UNKNOWN;
    return resultCode;
  }

  public int getCode()
  {
    return this.code;
  }

  public String getMessage()
  {
    return this.message;
  }

  /**
   * SUCCESS, DATANOTEXISTS and codes from the public constructor count as success, while every
   * negative code, including runtime ones from -1000 upward while they stay below zero, does not.
   */
  public boolean isSuccess()
  {
    if (this.code >= 0)
      return true;
    return false;
  }

  @Override
  public String toString()
  {
    return "code=" + this.code + ", msg=" + this.message;
  }

  @Override
  public boolean equals(Object obj)
  {
    if ((obj == null) || (!(obj instanceof ResultCode))) {
      return false;
    }
    ResultCode rc = (ResultCode)obj;
    // Only the number is compared, so key and message are ignored; hashCode returns that same
    // number to stay consistent with this.
    if (rc.getCode() == this.code)
      return true;
    return false;
  }

  @Override
  public int hashCode() {
    return this.code;
  }
}
