/*
 * Adapts the IZcacheClient interface onto string-only primitives. Each public operation turns its
 * Serializable key, values or fields into strings (a String passes through, any other object is
 * written as fastjson JSON), calls the matching abstract r_ method, and wraps what comes back in a
 * Result. Single-answer calls get a ResultCode whose message text carries the payload on SUCCESS,
 * which the public method parses into a Long, Integer, Boolean, Double or String. Multi-item calls
 * get strings, tuples or a map, which become DataEntry lists, decoded with fastjson when the
 * caller names a class other than String. Several list, set and length operations share
 * dispatchers keyed by CmdType, while the subscribe-style, keysDel and mdelete calls are forwarded
 * directly.
 */
package com.welvitor.zcache.client;

import com.alibaba.fastjson.JSON;
import com.welvitor.zcache.client.result.DataEntry;
import com.welvitor.zcache.client.result.Result;
import com.welvitor.zcache.client.result.ResultCode;
import com.welvitor.zcache.client.util.ZcachePubSub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.Tuple;

/**
 * Concrete subclasses implement every abstract r_ method against a store, and the methods here
 * handle only argument conversion and result shaping. An r_ method returning a bare ResultCode
 * must, on SUCCESS, put its answer in that code's message in the form the caller parses: counts as
 * decimal integers, since new Long on any other text throws NumberFormatException, and flags as
 * the text true, since new Boolean gives false for anything else.
 */
public abstract class DefaultZcacheClient implements IZcacheClient {
    /**
     * Selects the branch in the shared dispatchers CommAddValues, CommGetLen and ComGetValue. A
     * constant passed to a dispatcher whose switch does not list it leaves the result at
     * NOTSUPPORT with no value.
     */
    public enum CmdType {
        SADD,
        SREM,
        LPUSH,
        ZREM,
        LLEN,
        SCARD,
        ZCARD,
        HLEN,
        GET,
        RPOP,
        SPOP,
        MSET,
        MSET_EXP, //有过期时间
        MGET,
        MDEL,
        MRPOP,
        BMRPOP
    }

    /**
     * Class-wide logger named after this class, reachable from subclasses.
     */
    protected static final Log log = LogFactory.getLog(DefaultZcacheClient.class);

    /**
     * Converts each argument to its wire string in order, so output position i always matches
     * input position i. The batch methods rely on this to map replies back to the caller's
     * original objects by index.
     */
    protected String[] convertString(Serializable... keys) {
        String[] arr = new String[keys.length];
        int i = 0;
        for (Serializable key : keys) {
            // A String is used as-is rather than JSON-encoded, while other objects, numbers
            // included, go through fastjson. The Integer 5 therefore becomes the text 5, the same
            // string as the String 5, so both address the same stored entry.
            if (key instanceof String)
                arr[i++] = (String) key;
            else
                arr[i++] = JSON.toJSONString(key);
        }
        return arr;
    }

    /**
     * 公共追加类
     *
     * @param type
     * @param key
     * @param values
     * @return
     */
    public Result<Long> CommAddValues(CmdType type, Serializable key, Serializable... values) {
        // Shared writer for SADD, SREM, LPUSH and ZREM, which covers removals as well as
        // additions. The key gets the same String-or-JSON conversion as convertString, and every
        // value goes through convertString, before the chosen r_ method runs.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        String[] sValues = convertString(values);
        // Starting at NOTSUPPORT means a CmdType outside the four cases returns that code without
        // touching the store.
        ResultCode rc = ResultCode.NOTSUPPORT;
        switch (type) {
            case SADD:
                rc = r_sadd(sKey, sValues);
                break;
            case SREM:
                rc = r_srem(sKey, sValues);
                break;
            case LPUSH:
                rc = r_lpush(sKey, sValues);
                break;
            case ZREM:
                rc = r_zrem(sKey, sValues);
                break;
            default:
                break;
        }
        Result<Long> rt = new Result<Long>(rc);
        // Only a SUCCESS code's message is parsed as the count. Any other code leaves the value
        // unset, so callers must check the code before reading the value.
        if (rc.equals(ResultCode.SUCCESS)) {
            rt.setValue(new Long(rc.getMessage()));
        }
        return rt;
    }

    /**
     * 追加类实现
     *
     * @param key
     * @param values
     * @return
     */
    public abstract ResultCode r_lpush(String key, String... values);

    /**
     * Contract: on SUCCESS the message holds the number of affected members as decimal text, which
     * CommAddValues parses.
     */
    public abstract ResultCode r_sadd(String key, String... values);

    /**
     * Same message contract as r_sadd; the values arrive already converted, so they must match the
     * stored strings exactly.
     */
    public abstract ResultCode r_srem(String key, String... values);

    /**
     * Same message contract as r_sadd, applied to sorted-set members.
     */
    public abstract ResultCode r_zrem(String key, String... values);

    /**
     * 公共获取Key长度接口
     *
     * @param type
     * @param key
     * @return
     */
    public Result<Long> CommGetLen(CmdType type, Serializable key) {
        // Shared size query for LLEN, SCARD, ZCARD and HLEN after converting the key. The r_
        // method reports the size as decimal text; a three-element list, for example, gives
        // SUCCESS with message 3, which becomes the Long 3 here.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        ResultCode rc = ResultCode.NOTSUPPORT;
        switch (type) {
            case LLEN:
                rc = r_llen(sKey);
                break;
            case SCARD:
                rc = r_scard(sKey);
                break;
            case ZCARD:
                rc = r_zcard(sKey);
                break;
            case HLEN:
                rc = r_hlen(sKey);
                break;
            default:
                break;
        }
        Result<Long> rt = new Result<Long>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            rt.setValue(new Long(rc.getMessage()));
        }
        return rt;
    }

    /**
     * 获取Key长度接口实现
     *
     * @param key
     * @return
     */
    public abstract ResultCode r_llen(String key);

    /**
     * Returns the set size in the message on SUCCESS.
     */
    public abstract ResultCode r_scard(String key);

    /**
     * Returns the sorted-set size in the message on SUCCESS.
     */
    public abstract ResultCode r_zcard(String key);

    /**
     * Returns the number of hash fields in the message on SUCCESS.
     */
    public abstract ResultCode r_hlen(String key);

    /**
     * 公共获取<k,v>类
     *
     * @param type
     * @param key
     * @return
     */
    public Result<DataEntry> ComGetValue(CmdType type, Serializable key, Class valueClass) {
        // Shared single-value read for GET, RPOP and SPOP. The r_ method returns the raw stored
        // string in the code's message, and this method pairs it with the caller's original key
        // object, not the converted string, in a DataEntry.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        ResultCode rc = ResultCode.NOTSUPPORT;
        switch (type) {
            case GET:
                rc = r_get(sKey);
                break;
            case RPOP:
                rc = r_rpop(sKey);
                break;
            case SPOP:
                rc = r_spop(sKey);
                break;
            default:
                break;
        }
        Result<DataEntry> rt = new Result<DataEntry>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            DataEntry dataEntry = new DataEntry();
            dataEntry.setKey(key);
            // Passing String.class returns the stored text unchanged; any other class makes
            // fastjson parse the text. The class must therefore match how the value was written:
            // set stores non-String objects as JSON, which is what makes them readable here.
            if (String.class.equals(valueClass))
                dataEntry.setValue(rc.getMessage());
            else
                dataEntry.setValue(JSON.parseObject(rc.getMessage(), valueClass));
            rt.setValue(dataEntry);
        }
        return rt;
    }


    /**
     * 获取<k,v>类
     *
     * @param key
     * @return
     */
    public abstract ResultCode r_get(String key);

    /**
     * On SUCCESS the popped raw string is the message, which ComGetValue decodes by valueClass.
     */
    public abstract ResultCode r_rpop(String key);

    /**
     * Same contract as r_rpop, for a member popped from a set.
     */
    public abstract ResultCode r_spop(String key);


    /**
     * 新增不带过期时间redis接口，调用带过期时间redis接口，传过期时间参数-1
     */
    @Override
    public ResultCode set(Serializable key, Serializable value) {
        return set(key, value, -1);
    }

    /**
     * 新增带过期时间redis接口
     *
     * @param key
     * @param value
     * @param expireTime -1代表不设过期时间, 否则为过期毫秒时间
     * @return
     */
    @Override
    public ResultCode set(Serializable key, Serializable value, long expireTime) {
        // The initial SUCCESS is always replaced by the r_set result, so the caller sees exactly
        // the store's code. Key and value follow the convertString rule, which is why get with a
        // bean class can read back what was written here.
        ResultCode rc = ResultCode.SUCCESS;
        String sKey = null;
        if (key instanceof String) {
            sKey = (String) key;
        } else {
            sKey = JSON.toJSONString(key);
        }
        String sValue = null;
        if (value instanceof String) {
            sValue = (String) value;
        } else {
            sValue = JSON.toJSONString(value);
        }
        rc = r_set(sKey, sValue, expireTime);
        return rc;
    }

    /**
     * 新增带过期时间接口实现
     *
     * @param key
     * @param value
     * @param expireTime -1代表不设置过期时间, 否则为过期毫秒时间
     * @return
     */
    public abstract ResultCode r_set(String key, String value, long expireTime);

    /**
     * KV批量写入接口
     *
     * @param keysvalues
     * @param expireTime 过期时间
     * @return
     */
    @Override
    public Result<List<DataEntry>> mset(long expireTime, Serializable... keysvalues) {
        // Keys and values travel as one flat alternating array, such as k1, v1, k2, v2. The r_mset
        // map is keyed by a position in that flat array, which is used to recover the caller's
        // original object.
        ResultCode rc = ResultCode.SUCCESS;
        String[] sKeysvalues = convertString(keysvalues);
        Result<Map<Integer, ResultCode>> results = r_mset(expireTime, sKeysvalues);
        rc = results.getRc();
        Result<List<DataEntry>> rt = new Result<List<DataEntry>>(rc);
        // Only PARTSUCC builds a list, with one DataEntry per map entry holding the original
        // object at that flat position and the message of that entry's code. For example, entry 2
        // over k1, v1, k2, v2 yields key k2. Any other code, SUCCESS included, returns without a
        // list.
        if (ResultCode.PARTSUCC.equals(rc)) {
            List<DataEntry> list = new ArrayList<DataEntry>();
            Map<Integer, ResultCode> mapResult = results.getValue();
            for (Map.Entry<Integer, ResultCode> entry : mapResult.entrySet()) {
                DataEntry dataEntry = new DataEntry();
                dataEntry.setKey(keysvalues[entry.getKey()]);
                dataEntry.setValue(entry.getValue().getMessage());
                list.add(dataEntry);
            }
            rt.setValue(list);
            return rt;
        }
        return rt;
    }

    /**
     * KV批量写入接口实现
     *
     * @param keysValues
     * @param expireTime 过期时间
     * @return
     */
    public abstract Result<Map<Integer, ResultCode>> r_mset(long expireTime, String... keysValues);

    /**
     * 获取 Value 为String类型
     *
     * @param key
     * @return
     */
    @Override
    public Result<DataEntry> get(Serializable key) {
        // Defaults the value class to String, so the raw stored text comes back without JSON
        // parsing.
        return get(String.class, key);
    }

    /**
     * 获取Value对应的类，注意：真实存储格式与返回格式一致
     *
     * @param valueClass
     * @param key
     * @return
     */
    @Override
    public Result<DataEntry> get(Class valueClass, Serializable key) {
        return ComGetValue(CmdType.GET, key, valueClass);
    }

    /**
     * KV批量读接口
     *
     * @param valueClass
     * @param keys
     * @return
     */
    @Override
    public Result<List<DataEntry>> mget(Class valueClass, Serializable... keys) {
        // Expects r_mget to return one element per key in the same order, so the element at index
        // i is paired with keys[i].
        String[] sKeys = convertString(keys);
        Result<List<Object>> results = r_mget(sKeys);
        ResultCode rc = results.getRc();
        Result<List<DataEntry>> rt = new Result<List<DataEntry>>(rc);
        if (ResultCode.SUCCESS.equals(rc)) {
            List<DataEntry> list = new ArrayList<DataEntry>();
            List<Object> res = results.getValue();
            for (int i = 0; i < res.size(); i++) {
                DataEntry dataEntry = new DataEntry();
                dataEntry.setKey(keys[i]);
                // An element that is not a String, such as a null, is left out of the list and
                // lowers the overall code to PARTSUCC. For keys a, b, c with replies 1, null, 3,
                // the list holds a→1 and c→3 and the code is PARTSUCC. The list can be shorter
                // than keys, so each entry carries its own key.
                if (!(res.get(i) instanceof String)) {
                    rc = ResultCode.PARTSUCC;
                } else {
                    String strValue = (String) res.get(i);
                    if (String.class.equals(valueClass)) {
                        dataEntry.setValue(strValue);
                    } else {
                        dataEntry.setValue(JSON.parseObject(strValue, valueClass));
                    }
                    list.add(dataEntry);
                }
            }
            // Written back because the loop may have lowered SUCCESS to PARTSUCC.
            rt.setRc(rc);
            rt.setValue(list);
            return rt;
        }
        return rt;
    }

    /**
     * KV批量读接口实现
     *
     * @param keys
     * @return
     */
    public abstract Result<List<Object>> r_mget(String... keys);

    /* (non-Javadoc)
     * @see com.welvitor.zcache.client.IZcacheClient#setbit(java.io.Serializable, long, boolean)
     */
    @Override
    public Result<Boolean> setbit(Serializable key, long offset, boolean value) {
        // Converts the key like convertString. The r_setbit message is read with new Boolean,
        // which is true only for the text true in any letter case, so any other text gives false
        // rather than an error.
        String sKey = null;
        if (key instanceof String) {
            sKey = (String) key;
        } else {
            sKey = JSON.toJSONString(key);
        }
        ResultCode rc = r_setbit(sKey, offset, value);
        Result<Boolean> rt = new Result<Boolean>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            rt.setValue(new Boolean(rc.getMessage()));
        }
        return rt;
    }

    /**
     * Must put text in the message that new Boolean reads as intended: only true, in any case,
     * maps to true.
     */
    public abstract ResultCode r_setbit(String key, long offset, boolean value);

    /* (non-Javadoc)
     * @see com.welvitor.zcache.client.IZcacheClient#getbit(java.io.Serializable, long)
     */
    @Override
    public Result<Boolean> getbit(Serializable key, long offset) {
        // Same shape as setbit: the bit comes back as message text, and only SUCCESS fills the
        // Boolean value.
        String sKey = null;
        if (key instanceof String) {
            sKey = (String) key;
        } else {
            sKey = JSON.toJSONString(key);
        }
        ResultCode rc = r_getbit(sKey, offset);
        Result<Boolean> rt = new Result<Boolean>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            rt.setValue(new Boolean(rc.getMessage()));
        }
        return rt;
    }

    /**
     * Same message contract as r_setbit.
     */
    public abstract ResultCode r_getbit(String key, long offset);

    /* (non-Javadoc)
     * @see com.welvitor.zcache.client.IZcacheClient#bitcount(java.io.Serializable)
     */
    @Override
    public Result<Integer> bitcount(Serializable key) {
        // The count is parsed with new Integer, so a message outside the int range, or not a
        // decimal integer, throws NumberFormatException instead of returning a code.
        String sKey = null;
        if (key instanceof String) {
            sKey = (String) key;
        } else {
            sKey = JSON.toJSONString(key);
        }
        ResultCode rc = r_bitcount(sKey);
        Result<Integer> rt = new Result<Integer>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            rt.setValue(new Integer(rc.getMessage()));
        }
        return rt;
    }

    /**
     * Must report the count as decimal text that fits in an int.
     */
    public abstract ResultCode r_bitcount(String key);

    /* (non-Javadoc)
     * @see com.welvitor.zcache.client.IZcacheClient#incr(java.io.Serializable)
     */
    @Override
    public Result<Long> incr(Serializable key) {
        // Steps by one through the general incr path.
        return incr(key, 1);
    }

    @Override
    public Result<Long> decr(Serializable key) {
        // Steps by one through the general decr path, not through incr with a negative amount.
        return decr(key, 1);
    }

    /* (non-Javadoc)
     * @see com.welvitor.zcache.client.IZcacheClient#incr(java.io.Serializable, long)
     */
    @Override
    public Result<Long> incr(Serializable key, long value) {
        // Passes the amount to r_incr unchanged, with no sign check, and parses the new value from
        // the message on SUCCESS. Incrementing a stored 10 by 5, for example, should yield message
        // 15.
        String sKey = null;
        if (key instanceof String) {
            sKey = (String) key;
        } else {
            sKey = JSON.toJSONString(key);
        }
        ResultCode rc = r_incr(sKey, value);
        Result<Long> rt = new Result<Long>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            rt.setValue(new Long(rc.getMessage()));
        }
        return rt;
    }

    /**
     * On SUCCESS the message must be the resulting number as decimal text.
     */
    public abstract ResultCode r_incr(String key, long value);

    /* (non-Javadoc)
     * @see com.welvitor.zcache.client.IZcacheClient#decr(java.io.Serializable, long)
     */
    @Override
    public Result<Long> decr(Serializable key, long value) {
        // The amount goes to r_decr as given, so decr(key, 3) on a stored 10 should produce
        // message 7, parsed into the Long 7.
        String sKey = null;
        if (key instanceof String) {
            sKey = (String) key;
        } else {
            sKey = JSON.toJSONString(key);
        }
        ResultCode rc = r_decr(sKey, value);
        Result<Long> rt = new Result<Long>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            rt.setValue(new Long(rc.getMessage()));
        }
        return rt;
    }

    /**
     * Same message contract as r_incr.
     */
    public abstract ResultCode r_decr(String key, long value);

    /**
     * 队列头部插入数据
     *
     * @param key
     * @param values
     * @return
     */
    @Override
    public Result<Long> lpush(Serializable key, Serializable... values) {
        // Routed through the shared dispatcher, so each value is converted separately and the
        // count comes back as the parsed message.
        return CommAddValues(CmdType.LPUSH, key, values);
    }

    /**
     * 队列尾部弹出数据
     *
     * @param valueClass
     * @param key
     * @return
     */
    @Override
    public Result<DataEntry> rpop(Class valueClass, Serializable key) {
        // Uses the shared single-value reader with RPOP, so the popped string is decoded by
        // valueClass exactly as a GET would be.
        return ComGetValue(CmdType.RPOP, key, valueClass);
    }

    /**
     * 原子性LIST获取并截短
     *
     * @param valueClass 数据类
     * @param key
     * @param maxCount   返回 List 长度最大值
     * @return
     */
    @Override
    public Result<List<DataEntry>> mrpop(Class valueClass, Serializable key, int maxCount) {
        // Unlike rpop, this calls r_mrpop directly because it yields up to maxCount strings rather
        // than one message.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);

        Result<List<String>> result = r_mrpop(sKey, maxCount);
        ResultCode rc = result.getRc();
        Result<List<DataEntry>> rt = new Result<List<DataEntry>>(rc);
        // Each returned string becomes an entry under the same original key, decoded by
        // valueClass. An empty reply gives an empty list, and any code other than SUCCESS gives no
        // list at all.
        if (ResultCode.SUCCESS.equals(rc)) {
            List<String> results = result.getValue();
            List<DataEntry> list = new ArrayList<DataEntry>();
            for (String strValue : results) {
                DataEntry dataEntry = new DataEntry();
                dataEntry.setKey(key);
                if (String.class.equals(valueClass)) {
                    dataEntry.setValue(strValue);
                } else {
                    dataEntry.setValue(JSON.parseObject(strValue, valueClass));
                }
                list.add(dataEntry);
            }
            rt.setValue(list);
            return rt;
        }
        return rt;
    }

    /**
     * 原子性的LIST获取并截短接口实现
     *
     * @param key
     * @param maxCount
     * @return
     */
    public abstract Result<List<String>> r_mrpop(String key, int maxCount);

    /**
     * Blocking single pop: timeout goes to r_brpop untouched, and the popped value comes back in
     * the code's message. It is decoded the same way as in ComGetValue, repeated inline because
     * this call needs the extra timeout argument.
     */
    @Override
    public Result<DataEntry> brpop(Class valueClass, Serializable key, int timeout) {
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        ResultCode rc = r_brpop(sKey, timeout);
        Result<DataEntry> rt = new Result<DataEntry>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            DataEntry dataEntry = new DataEntry();
            dataEntry.setKey(key);
            if (String.class.equals(valueClass))
                dataEntry.setValue(rc.getMessage());
            else
                dataEntry.setValue(JSON.parseObject(rc.getMessage(), valueClass));
            rt.setValue(dataEntry);
        }
        return rt;
    }

    /*
     * 实现
     */
    public abstract ResultCode r_brpop(String sKey, int timeout);

    /**
     * Blocking multi pop that combines brpop's timeout with mrpop's maxCount. The reply is turned
     * into DataEntry objects exactly as in mrpop.
     */
    @Override
    public Result<List<DataEntry>> bmrpop(Class valueClass, Serializable key, int timeout, int maxCount) {
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        Result<List<String>> result = r_bmrpop(sKey, timeout, maxCount);
        ResultCode rc = result.getRc();
        Result<List<DataEntry>> rt = new Result<List<DataEntry>>(rc);
        if (ResultCode.SUCCESS.equals(rc)) {
            List<String> results = result.getValue();
            List<DataEntry> list = new ArrayList<DataEntry>();
            for (String strValue : results) {
                DataEntry dataEntry = new DataEntry();
                dataEntry.setKey(key);
                if (String.class.equals(valueClass)) {
                    dataEntry.setValue(strValue);
                } else {
                    dataEntry.setValue(JSON.parseObject(strValue, valueClass));
                }
                list.add(dataEntry);
            }
            rt.setValue(list);
            return rt;
        }
        return rt;
    }

    /*
     * 实现
     */
    public abstract Result<List<String>> r_bmrpop(String key, int timeout, int maxCount);


    /**
     * 获取队列长度
     *
     * @param key
     * @return
     */
    @Override
    public Result<Long> llen(Serializable key) {
        // List length via the LLEN branch of CommGetLen.
        return CommGetLen(CmdType.LLEN, key);
    }

    /**
     * 集合新增成员
     *
     * @param key
     * @param values
     * @return
     */
    @Override
    public Result<Long> sadd(Serializable key, Serializable... values) {
        // Set insertion via the SADD branch; each member is converted separately, so a bean member
        // is stored as its JSON text.
        return CommAddValues(CmdType.SADD, key, values);
    }

    /**
     * 集合成员数
     *
     * @param key
     * @return
     */
    @Override
    public Result<Long> slen(Serializable key) {
        // Set size via the SCARD branch.
        return CommGetLen(CmdType.SCARD, key);
    }

    /**
     * 删除集合成员
     *
     * @param key
     * @param values
     * @return
     */
    @Override
    public Result<Long> srem(Serializable key, Serializable... values) {
        // Removal shares CommAddValues with the adds, so members must convert to the same strings
        // used when they were added. An Integer 5 and the String 5 both match a stored 5.
        return CommAddValues(CmdType.SREM, key, values);
    }

    /**
     * 是否为SET集合成员
     *
     * @param key
     * @param value
     * @return
     */
    @Override
    public Result<Boolean> sismember(Serializable key, Serializable value) {
        // Key and member are converted like convertString. The membership flag comes back as
        // message text and is parsed as a Boolean only on SUCCESS.
        String sKey = null;
        if (key instanceof String) {
            sKey = (String) key;
        } else {
            sKey = JSON.toJSONString(key);
        }
        String sValue = null;
        if (value instanceof String) {
            sValue = (String) value;
        } else {
            sValue = JSON.toJSONString(value);
        }
        ResultCode rc = r_sismember(sKey, sValue);
        Result<Boolean> rt = new Result<Boolean>(rc);
        if (rc.equals(ResultCode.SUCCESS))
            rt.setValue(new Boolean(rc.getMessage()));
        return rt;
    }

    /**
     * 是否为SET集合成员实现
     *
     * @param key
     * @param value
     * @return
     */
    public abstract ResultCode r_sismember(String key, String value);

    /**
     * 弹出随机栈顶元素
     *
     * @param valueClass
     * @param key
     * @return
     */
    @Override
    public Result<DataEntry> spop(Class valueClass, Serializable key) {
        // Random pop through the SPOP branch of ComGetValue.
        return ComGetValue(CmdType.SPOP, key, valueClass);
    }

    /**
     * 获取所有元素
     *
     * @param valueClass 数据类
     * @param key
     * @return
     */
    @Override
    public Result<List<DataEntry>> smembers(Class valueClass, Serializable key) {
        // Converts the key, then turns each returned member into a DataEntry under the caller's
        // key, decoded by valueClass. Non-SUCCESS codes return no list.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        Result<List<String>> result = r_smembers(sKey);
        ResultCode rc = result.getRc();
        Result<List<DataEntry>> rt = new Result<List<DataEntry>>(rc);
        if (ResultCode.SUCCESS.equals(rc)) {

            List<String> results = result.getValue();
            List<DataEntry> list = new ArrayList<DataEntry>();
            for (String strValue : results) {
                DataEntry dataEntry = new DataEntry();
                dataEntry.setKey(key);
                if (String.class.equals(valueClass)) {
                    dataEntry.setValue(strValue);
                } else {
                    dataEntry.setValue(JSON.parseObject(strValue, valueClass));
                }
                list.add(dataEntry);
            }
            rt.setValue(list);
            return rt;
        }

        return rt;
    }

    /**
     * 获取所有元素实现
     *
     * @param key
     * @return
     */
    public abstract Result<List<String>> r_smembers(String key);

    /**
     * 有序集合新增成员
     *
     * @param key
     * @param membersScores
     * @return
     */
    @Override
    public Result<Long> zadd(Serializable key, Serializable... membersScores) {
        // Members and scores are passed as one converted flat array in the caller's order. How
        // members and scores are laid out within that array is left to r_zadd.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        String[] sMemberScores = convertString(membersScores);
        ResultCode rc = r_zadd(sKey, sMemberScores);
        Result<Long> rt = new Result<Long>(rc);
        // On SUCCESS the message is parsed as a Long count.
        if (rc.equals(ResultCode.SUCCESS))
            rt.setValue(new Long(rc.getMessage()));
        return rt;
    }

    /**
     * 有序集合新增成员实现
     *
     * @param key
     * @param membersScores
     * @return
     */
    public abstract ResultCode r_zadd(String key, String... membersScores);

    /**
     * 有序集合成员数
     *
     * @param key
     * @return
     */
    @Override
    public Result<Long> zlen(Serializable key) {
        // Sorted-set size via the ZCARD branch.
        return CommGetLen(CmdType.ZCARD, key);
    }

    /**
     * 删除有序集合成员
     *
     * @param key
     * @param values
     * @return
     */
    @Override
    public Result<Long> zrem(Serializable key, Serializable... values) {
        // Member removal via the ZREM branch of CommAddValues.
        return CommAddValues(CmdType.ZREM, key, values);
    }

    /**
     * 按排名范围删除有序集合成员
     *
     * @param key
     * @param begin
     * @param end
     * @return
     */
    @Override
    public Result<Long> zremrangeByRank(Serializable key, long begin, long end) {
        // Rank bounds pass through untouched, so their meaning, including any negative values, is
        // decided by r_zremrangeByRank. The removed count returns in the message.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        ResultCode rc = r_zremrangeByRank(sKey, begin, end);
        Result<Long> rt = new Result<Long>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            rt.setValue(new Long(rc.getMessage()));
        }
        return rt;
    }

    /**
     * 实现删除有序集合成员
     *
     * @param key
     * @param begin
     * @param end
     * @return
     */
    public abstract ResultCode r_zremrangeByRank(String key, long begin, long end);

    /**
     * 删除有序集合成员
     *
     * @param key
     * @param min
     * @param max
     * @return
     */
    @Override
    public Result<Long> zremrangeByScore(Serializable key, double min, double max) {
        // Score bounds go through as doubles, and only SUCCESS parses the message into the Long
        // count.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        ResultCode rc = r_zremrangeByScore(sKey, min, max);
        Result<Long> rt = new Result<Long>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            rt.setValue(new Long(rc.getMessage()));
        }
        return rt;
    }

    /**
     * 实现删除有序集合成员
     *
     * @param key
     * @param min
     * @param max
     * @return
     */
    public abstract ResultCode r_zremrangeByScore(String key, double min, double max);

    /**
     * 获取有序集合成员的SCORE值
     *
     * @param key
     * @param value
     * @return
     */
    @Override
    public Result<Double> zscore(Serializable key, Serializable value) {
        // The score is parsed with new Double, so on SUCCESS the message must be a decimal number.
        String sKey = null;
        if (key instanceof String) {
            sKey = (String) key;
        } else {
            sKey = JSON.toJSONString(key);
        }
        String sValue = null;
        if (value instanceof String) {
            sValue = (String) value;
        } else {
            sValue = JSON.toJSONString(value);
        }
        ResultCode rc = r_zscore(sKey, sValue);
        Result<Double> rt = new Result<Double>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            rt.setValue(new Double(rc.getMessage()));
        }
        return rt;
    }

    /**
     * r_zscore结果获取实现
     *
     * @param key
     * @param value
     * @return
     */
    public abstract ResultCode r_zscore(String key, String value);

    /**
     * 获取有序集合成员的SCORE排序
     *
     * @param key
     * @param value
     * @return
     */
    @Override
    public Result<Long> zrank(Serializable key, Serializable value) {
        // Key and member use the same conversion rule as zadd, so a member must convert to
        // identical text to be found. The rank is parsed as a Long.
        String sKey = null;
        if (key instanceof String) {
            sKey = (String) key;
        } else {
            sKey = JSON.toJSONString(key);
        }
        String sValue = null;
        if (value instanceof String) {
            sValue = (String) value;
        } else {
            sValue = JSON.toJSONString(value);
        }
        ResultCode rc = r_zrank(sKey, sValue);
        Result<Long> rt = new Result<Long>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            rt.setValue(new Long(rc.getMessage()));
        }
        return rt;
    }

    /**
     * r_zrank结果获取实现
     *
     * @param key
     * @param value
     * @return
     */
    public abstract ResultCode r_zrank(String key, String value);

    /**
     * 按照SCORE排序范围取成员
     *
     * @param valueClass
     * @param key
     * @param begin
     * @param end
     * @return
     */
    @Override
    public Result<List<DataEntry>> zrangeByRank(Class valueClass, Serializable key, long begin, long end) {
        // The DataEntry roles differ here from the other list reads: the key holds the member,
        // decoded by valueClass, and the value holds the Tuple's double score.
        String sKey = null;
        if (key instanceof String) {
            sKey = (String) key;
        } else {
            sKey = JSON.toJSONString(key);
        }

        Result<Set<Tuple>> result = r_zrangeByRank(sKey, begin, end);
        ResultCode rc = result.getRc();
        Result<List<DataEntry>> rt = new Result<List<DataEntry>>(rc);
        if (ResultCode.SUCCESS.equals(rc)) {
            Set<Tuple> results = result.getValue();
            List<DataEntry> list = new ArrayList<DataEntry>();
            // Entries follow the iteration order of the Set that r_zrangeByRank returns, so the
            // list order depends on that Set.
            for (Tuple tupValue : results) {
                DataEntry dataEntry = new DataEntry();
                if (String.class.equals(valueClass)) {
                    dataEntry.setKey(tupValue.getElement());
                } else {
                    dataEntry.setKey(JSON.parseObject(tupValue.getElement(), valueClass));
                }
                dataEntry.setValue(tupValue.getScore());
                list.add(dataEntry);
            }
            rt.setValue(list);
            return rt;
        }
        return rt;
    }

    /**
     * 按照SCORE排序范围取成员
     *
     * @param key
     * @param begin
     * @param end
     * @return
     */
    public abstract Result<Set<Tuple>> r_zrangeByRank(String key, long begin, long end);

    /**
     * 按照SCORE范围取成员
     *
     * @param valueClass
     * @param key
     * @param min
     * @param max
     * @return
     */
    @Override
    public Result<List<DataEntry>> zrangeByScore(Class valueClass, Serializable key, double min, double max) {
        // Uses the same member-to-key, score-to-value layout as zrangeByRank, with the range given
        // by score bounds instead of ranks.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        Result<Set<Tuple>> result = r_zrangeByScore(sKey, min, max);
        ResultCode rc = result.getRc();
        Result<List<DataEntry>> rt = new Result<List<DataEntry>>(rc);
        if (ResultCode.SUCCESS.equals(rc)) {
            Set<Tuple> results = result.getValue();
            List<DataEntry> list = new ArrayList<DataEntry>();
            for (Tuple tupValue : results) {
                DataEntry dataEntry = new DataEntry();
                if (String.class.equals(valueClass)) {
                    dataEntry.setKey(tupValue.getElement());
                } else {
                    dataEntry.setKey(JSON.parseObject(tupValue.getElement(), valueClass));
                }
                dataEntry.setValue(tupValue.getScore());
                list.add(dataEntry);
            }
            rt.setValue(list);
            return rt;
        }

        return rt;
    }

    /**
     * r_zrangeByScore 实现
     *
     * @param key
     * @param min
     * @param max
     * @return
     */
    public abstract Result<Set<Tuple>> r_zrangeByScore(String key, double min, double max);

    /**
     * 哈希批量新增KEY-VALUE
     *
     * @param key
     * @param fieldsValues
     * @return
     */
    @Override
    public ResultCode hmset(Serializable key, Serializable... fieldsValues) {
        // Fields and values are sent as one converted flat array in the caller's order, and
        // r_hmset's ResultCode is returned as is.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        String[] sFieldsValues = convertString(fieldsValues);
        return r_hmset(sKey, sFieldsValues);
    }

    /**
     * Hashs批量新增KEY-VALUE实现
     *
     * @param key
     * @param fieldsValues
     * @return
     */
    public abstract ResultCode r_hmset(String key, String... fieldsValues);

    /**
     * 哈希项读取
     *
     * @param valueClass
     * @param key
     * @param field
     * @return
     */
    @Override
    public Result<DataEntry> hget(Class valueClass, Serializable key, Serializable field) {
        // Both key and field are converted. Unlike the other reads, a DataEntry is always
        // attached, and its key is the converted field string, not the caller's object.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        String sField = null;
        if (field instanceof String)
            sField = (String) field;
        else
            sField = JSON.toJSONString(field);
        ResultCode rc = r_hget(sKey, sField);
        Result<DataEntry> rt = new Result<DataEntry>(rc);
        // Built before the code is checked, so a failed read still returns an entry whose key is
        // set but whose value was never assigned.
        DataEntry dataEntry = new DataEntry();
        dataEntry.setKey(sField);
        if (rc.equals(ResultCode.SUCCESS)) {
            if (String.class.equals(valueClass))
                dataEntry.setValue(rc.getMessage());
            else
                dataEntry.setValue(JSON.parseObject(rc.getMessage(), valueClass));
        }
        rt.setValue(dataEntry);
        return rt;

    }

    /**
     * Hash项读取实现
     *
     * @param key
     * @param field
     * @return
     */
    public abstract ResultCode r_hget(String key, String field);

    /**
     * 批量获取哈希数据
     *
     * @param valueClass
     * @param key
     * @param fields
     * @return
     */
    @Override
    public Result<List<DataEntry>> hmget(Class valueClass, Serializable key, Serializable... fields) {
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        String[] sFields = convertString(fields);
        // Expects r_hmget to return replies in field order; each reply is paired with the caller's
        // original field by a running index.
        Result<List<String>> result = r_hmget(sKey, sFields);
        ResultCode rc = result.getRc();
        Result<List<DataEntry>> rt = new Result<List<DataEntry>>(rc);
        if (ResultCode.SUCCESS.equals(rc)) {
            List<String> results = result.getValue();
            List<DataEntry> list = new ArrayList<DataEntry>();
            int i = 0;
            for (String strValue : results) {
                DataEntry dataEntry = new DataEntry();
                // Requires the reply to have no more elements than fields; a longer reply would
                // index past the array and throw ArrayIndexOutOfBoundsException.
                dataEntry.setKey(fields[i++]);
                if (String.class.equals(valueClass))
                    dataEntry.setValue(strValue);
                else
                    dataEntry.setValue(JSON.parseObject(strValue, valueClass));
                list.add(dataEntry);
            }
            rt.setValue(list);
            return rt;
        }

        return rt;
    }

    /**
     * 批量获取哈希数据实现
     *
     * @param key
     * @param fields
     * @return
     */
    public abstract Result<List<String>> r_hmget(String key, String... fields);

    /**
     * 批量删Hash对应KEY_VALUE
     *
     * @param key
     * @param fields
     * @return
     */
    @Override
    public Result<Long> hmdel(Serializable key, Serializable... fields) {
        // Fields to delete are converted like convertString, and on SUCCESS the message is parsed
        // as the removed count.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        String[] sFields = convertString(fields);
        ResultCode rc = r_hmdel(sKey, sFields);
        Result<Long> rt = new Result<Long>(rc);
        if (rc.equals(ResultCode.SUCCESS))
            rt.setValue(new Long(rc.getMessage()));
        return rt;
    }

    /**
     * 哈希项删除实现
     *
     * @param key
     * @param fields
     * @return
     */
    public abstract ResultCode r_hmdel(String key, String... fields);

    /**
     * 哈希项个数
     *
     * @param key
     * @return
     */
    @Override
    public Result<Long> hlen(Serializable key) {
        // Hash size via the HLEN branch of CommGetLen.
        return CommGetLen(CmdType.HLEN, key);
    }

    /**
     * 获取HASH数据
     *
     * @param fieldClass 哈希项key类
     * @param valueClass 哈希项value类
     * @param key
     * @return
     */
    @Override
    public Result<List<DataEntry>> hgetAll(Class fieldClass, Class valueClass, Serializable key) {

        // Converts the key, then decodes each map entry's field with fieldClass and its value with
        // valueClass independently, for example String.class fields with a bean valueClass.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);


        Result<Map<String, String>> result = r_hgetall(sKey);
        ResultCode rc = result.getRc();
        Result<List<DataEntry>> rt = new Result<List<DataEntry>>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            Map<String, String> mapResult = result.getValue();
            List<DataEntry> list = new ArrayList<DataEntry>();
            // List order follows the iteration order of the map that r_hgetall returns.
            for (Map.Entry<String, String> entry : mapResult.entrySet()) {
                DataEntry dataEntry = new DataEntry();

                if (String.class.equals(fieldClass))
                    dataEntry.setKey(entry.getKey());
                else
                    dataEntry.setKey(JSON.parseObject(entry.getKey(), fieldClass));

                if (String.class.equals(valueClass))
                    dataEntry.setValue(entry.getValue());
                else
                    dataEntry.setValue(JSON.parseObject(entry.getValue(), valueClass));

                list.add(dataEntry);
            }
            rt.setValue(list);
            return rt;
        }

        return rt;
    }

    /**
     * 获取HASH数据实现
     *
     * @param key
     * @return
     */
    public abstract Result<Map<String, String>> r_hgetall(String key);

    /* (non-Javadoc)
     * @see com.welvitor.zcache.client.IZcacheClient#delete(java.io.Serializable)
     */
    @Override
    public ResultCode delete(Serializable key) {
        // Converts the key and returns r_delete's code unchanged.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        ResultCode rc = r_delete(sKey);
        return rc;
    }

    /**
     * Receives the already converted key.
     */
    public abstract ResultCode r_delete(String key);

    /**
     * 批量删除原子性接口
     *
     * @param keys
     * @return 删除个数
     */
    @Override
    public Result<Long> mdelete(Serializable... keys) {
        // All keys are converted in order, and r_mdelete's whole Result, count included, is
        // returned unchanged.
        String[] sKeys = convertString(keys);
        return r_mdelete(sKeys);
    }

    /**
     * 批量删除原子性接口实现
     *
     * @param keys
     * @return 删除个数
     */
    abstract public Result<Long> r_mdelete(String... keys);

    /* (non-Javadoc)
     * @see com.welvitor.zcache.client.IZcacheClient#exists(java.io.Serializable)
     */
    @Override
    public Result<Boolean> exists(Serializable key) {
        // Existence comes back as message text; only the text true, in any case, yields a true
        // value.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        ResultCode rc = r_exists(sKey);
        Result<Boolean> rt = new Result<Boolean>(rc);
        if (rc.equals(ResultCode.SUCCESS))
            rt.setValue(new Boolean(rc.getMessage()));
        return rt;
    }

    /**
     * Must report existence as text that new Boolean reads.
     */
    public abstract ResultCode r_exists(String key);

    /* (non-Javadoc)
     * @see com.welvitor.zcache.client.IZcacheClient#expire(java.io.Serializable, long)
     */
    @Override
    public ResultCode expire(Serializable key, long exptime) {
        // Converts the key, hands the time to r_pexpire untouched, and returns its code directly.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        return r_pexpire(sKey, exptime);
    }

    public abstract ResultCode r_pexpire(String key, long exptime);

    /* (non-Javadoc)
     * @see com.welvitor.zcache.client.IZcacheClient#ttl(java.io.Serializable)
     */
    @Override
    public Result<Long> ttl(Serializable key) {
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        // Besides the usual SUCCESS parse, DATANOTEXISTS also produces a value, so a missing key
        // gives a Result carrying that code together with a value rather than an empty one.
        ResultCode rc = r_pttl(sKey);
        Result<Long> rt = new Result<Long>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            rt.setValue(new Long(rc.getMessage()));
        } else if (rc.equals(ResultCode.DATANOTEXISTS)) {
            rt.setValue(new Long(-2)); //KEY not exists
        }
        return rt;
    }

    /**
     * ttl relies on this returning DATANOTEXISTS for a missing key, and a decimal number in the
     * message on SUCCESS.
     */
    public abstract ResultCode r_pttl(String key);

    /* (non-Javadoc)
     * @see com.welvitor.zcache.client.IZcacheClient#type(java.io.Serializable)
     */
    @Override
    public Result<String> type(Serializable key) {
        // On SUCCESS the type name is the message text itself, returned without parsing.
        String sKey = null;
        if (key instanceof String)
            sKey = (String) key;
        else
            sKey = JSON.toJSONString(key);
        ResultCode rc = r_type(sKey);
        Result<String> rt = new Result<String>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            rt.setValue(rc.getMessage());
        }
        return rt;
    }

    public abstract ResultCode r_type(String key);

    /* (non-Javadoc)
     * @see com.welvitor.zcache.client.IZcacheClient#keys(java.lang.Class, java.lang.String)
     */
    @Override
    public Result<List<Object>> keys(Class keyClass, String match) {
        // The pattern is passed as given, without JSON conversion. Each matched key string is kept
        // as text for String.class or decoded by keyClass otherwise.
        Result<List<String>> result = r_keys(match);
        ResultCode rc = result.getRc();
        Result<List<Object>> rt = new Result<List<Object>>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            List<Object> listObj = new ArrayList<Object>();
            for(String value : result.getValue()){
                if(String.class.equals(keyClass)){
                    listObj.add(value);
                }else{
                    listObj.add(JSON.parseObject(value,keyClass));
                }
            }
            rt.setValue(listObj);
            return rt;
        }

        return rt;
    }

    public abstract Result<List<String>> r_keys(String match);
    
    
    /* (non-Javadoc)
     * @see com.welvitor.zcache.client.IZcacheClient#keysDel(java.lang.String)
     */
    @Override
    public Result<Long> keysDel(String match){
        // Pattern deletion is forwarded directly, and r_keysDel produces the whole Result.
        return r_keysDel(match);
    }

    public abstract Result<Long> r_keysDel(String match);

    @Override
    public Result<Long> publish(String channel, String message) {
        // Channel and message are plain strings with no conversion; on SUCCESS the code's message
        // is parsed as a Long.
        ResultCode rc = r_publish(channel, message);
        Result<Long> rt = new Result<Long>(rc);
        if (rc.equals(ResultCode.SUCCESS)) {
            rt.setValue(new Long(rc.getMessage()));
        }
        return rt;
    }

    public abstract ResultCode r_publish(String channel, String message);

    /**
     * Hands the ZcachePubSub listener and the channel names to the subclass unchanged and returns
     * its code.
     */
    @Override
    public ResultCode subscribe(ZcachePubSub jPubSub, String... channels) {
        return r_subscribe(jPubSub, channels);
    }

    public abstract ResultCode r_subscribe(ZcachePubSub jPubSub, String... channels);


    /**
     * Passes the same listener and channels to r_unsubscribe unchanged.
     */
    @Override
    public ResultCode unsubscribe(ZcachePubSub jPubSub, String... channels) {
        return r_unsubscribe(jPubSub, channels);
    }

    public abstract ResultCode r_unsubscribe(ZcachePubSub jPubSub, String... channels);

    /**
     * Pattern subscription, forwarded unchanged like subscribe.
     */
    @Override
    public ResultCode psubscribe(ZcachePubSub jPubSub, String... patterns) {
        return r_psubscribe(jPubSub, patterns);
    }

    public abstract ResultCode r_psubscribe(ZcachePubSub jPubSub, String... patterns);

    /**
     * Pattern unsubscription, forwarded unchanged like unsubscribe.
     */
    @Override
    public ResultCode punsubscribe(ZcachePubSub jPubSub, String... patterns) {
        return r_punsubscribe(jPubSub, patterns);
    }

    /**
     * Like the other pub/sub hooks, it receives the listener and pattern strings exactly as the
     * caller gave them.
     */
    public abstract ResultCode r_punsubscribe(ZcachePubSub jPubSub, String... patterns);


}
