package com.welvitor.zcache.client;

import com.welvitor.zcache.client.etc.ZcacheClientException;
import com.welvitor.zcache.client.etc.ZcacheConfig;
import com.welvitor.zcache.client.result.Result;
import com.welvitor.zcache.client.result.ResultCode;
import com.welvitor.zcache.client.util.ZcachePubSub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.Tuple;
import redis.clients.util.JedisClusterCRC16;

/**
 * Redis cluster client that maps each cache operation onto a JedisCluster call and turns the reply
 * or exception into a ResultCode. Multi-key operations are grouped by node and run as Lua scripts.
 */
public class DefaultRedisClient extends DefaultZcacheClient {
	private JedisCluster clusterClient = null;
	private JedisPubSub jedisPubSub = null;
	private ZcacheConfig zcacheConf = null;
	/**
	 * One Lua script per batched command type. Each script loads lazily on the first node that
	 * needs it, and its SHA is reused on every other node.
	 */
	private Map<CmdType, ClientScripts> mapCmdScript = null;

	/**
	 * Holds a Lua script and its SHA1 once loaded. bLoadFlag only says that a batch using this
	 * script has completed at least once; it is not tracked per node.
	 */
	private class ClientScripts {
		public boolean bLoadFlag = false;
		public String luaSha = null;
		public String luaScript = null;

		/**
		 * The SHA stays null until loadLuascript succeeds on some node.
		 */
		public ClientScripts(String script) {
			luaScript = script;
		}

		@Override
		public String toString() {
			return new StringBuilder().append("luaSha=")
					.append(luaSha)
					.append(",luaScript=")
					.append(luaScript)
					.toString();
		}
	}

	public DefaultRedisClient() {
		mapCmdScript = new HashMap<CmdType, ClientScripts>();
		// ARGV is key0, value0, key1, value1... The script returns one pcall result per pair, so a
		// failing SET becomes an error entry in the list instead of aborting the whole script.
		mapCmdScript
				.put(CmdType.MSET,
						new ClientScripts(
								"local num,list=table.getn(ARGV),{};for i=1,num,2 do table.insert(list, redis.pcall('SET', "
										+ "ARGV[i], ARGV[i+1])); end; " + "return (list);"));
		// ARGV[1] is the expiry in milliseconds and the pairs start at ARGV[2]. For example, ARGV
		// = 5000, a, 1, b, 2 runs SET a 1 PX 5000 and SET b 2 PX 5000.
		mapCmdScript.put(
				CmdType.MSET_EXP,
				new ClientScripts(
						"local num,list=table.getn(ARGV),{};for i=2,num,2 do table.insert(list, redis.pcall('SET', "
								+ "ARGV[i], ARGV[i+1], 'PX', ARGV[1])); end; "
								+ "return (list);"));
		// Returns one entry per key in ARGV order. A missing key comes back from GET as false,
		// which reaches Java as null.
		mapCmdScript
				.put(CmdType.MGET,
						new ClientScripts(
								"local num,list=table.getn(ARGV),{};for i=1,num do table.insert(list, redis.pcall('GET', "
										+ "ARGV[i])); end; " + "return (list);"));
		// Each DEL result is 0 or 1, in the same order as ARGV.
		mapCmdScript
				.put(CmdType.MDEL,
						new ClientScripts(
								"local num,list=table.getn(ARGV),{};for i=1,num do table.insert(list, redis.pcall('DEL', "
										+ "ARGV[i])); end; " + "return (list);"));
		// ARGV[1] is the list key and ARGV[2] is the maximum number of pops. The loop stops early
		// when the list is empty (RPOP gives false) or when pcall returns an error table, so that
		// error is the last element of the result.
		mapCmdScript
				.put(CmdType.MRPOP,
						new ClientScripts(
								"local list={};for i=1,ARGV[2] do local res=redis.pcall('RPOP', ARGV[1]); "
										+ "if res == false then  break; end; table.insert(list, res); "
										+ "if type(res) == 'table' then break; end; end; " + "return (list);"));

	}

	/**
	 * ResourceBundle:get String value with key.
	 *
	 */
	public String getConfigString(ResourceBundle resb, String key) {
		// A missing key makes ResourceBundle throw. It is turned into null so callers can treat
		// every setting except serverList as optional.
		try {
			return resb.getString(key);
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	public void initParams(ResourceBundle resb) {
		// Keeps a config object supplied earlier and only overlays the keys present in the bundle.
		if (zcacheConf == null) {
			zcacheConf = new ZcacheConfig();
		}
		String servers = this.getConfigString(resb, "serverList");
		// serverList is the only mandatory setting. Without it no cluster nodes are known.
		if (servers == null) {
			throw new ZcacheClientException(
					"Can't find resource for serverList!");
		}
		log.info(new StringBuilder().append("Load serverList:[").append(servers)
				.append("]").toString());
		zcacheConf.setNodes(servers);

		String strValue;
		strValue = this.getConfigString(resb, "maxTotal");
		if (strValue != null) {
			// A non-numeric value throws NumberFormatException out of initParams. Only a missing
			// key is tolerated.
			zcacheConf.setMaxTotal(Integer.parseInt(strValue));
		}

		strValue = this.getConfigString(resb, "maxIdle");
		if (strValue != null) {
			zcacheConf.setMaxIdle(Integer.parseInt(strValue));
		}

		strValue = this.getConfigString(resb, "minIdle");
		if (strValue != null) {
			zcacheConf.setMinIdle(Integer.parseInt(strValue));
		}

		strValue = this.getConfigString(resb, "connTimeout");
		if (strValue != null) {
			zcacheConf.setConnTimeout(Integer.parseInt(strValue));
		}

		strValue = this.getConfigString(resb, "soTimeout");
		if (strValue != null) {
			zcacheConf.setSoTimeout(Integer.parseInt(strValue));
		}

		strValue = this.getConfigString(resb, "maxRedirections");
		if (strValue != null) {
			zcacheConf.setMaxRedirections(Integer.parseInt(strValue));
		}

		strValue = this.getConfigString(resb, "maxScanCount");
		if (strValue != null) {
			zcacheConf.setMaxScanCount(Integer.parseInt(strValue));
		}

		strValue = this.getConfigString(resb, "maxWaitMillis");
		if (strValue != null) {
			zcacheConf.setMaxWaitMillis(Long.parseLong(strValue));
		}

		strValue = this.getConfigString(resb, "testOnBorrow");
		if (strValue != null) {
			// Boolean.parseBoolean treats any text other than "true" (case-insensitive) as false.
			zcacheConf.setTestOnBorrow(Boolean.parseBoolean(strValue));
		}

		strValue = this.getConfigString(resb, "testOnReturn");
		if (strValue != null) {
			zcacheConf.setTestOnReturn(Boolean.parseBoolean(strValue));
		}

		strValue = this.getConfigString(resb, "auth");
		// An empty auth or clientName is skipped so that the config keeps its own default rather
		// than an empty string.
		if (strValue != null && (strValue.isEmpty() != true)) {
			zcacheConf.setPassword(strValue);
		}

		strValue = this.getConfigString(resb, "clientName");
		if (strValue != null && (strValue.isEmpty() != true)) {
			zcacheConf.setClientName(strValue);
		}

	}

	/**
	 * Initialize: connect to redis;
	 */
	@Override
	public void init(ZcacheConfig config) {
		// A null argument falls back to the config built by initParams, so initParams followed by
		// init(null) is a valid start-up order.
		if (config != null) {
			zcacheConf = config;
		}
		if (zcacheConf == null) {
			throw new ZcacheClientException("ZcacheConfig is null!");
		}
		GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
		poolConfig.setMaxTotal(zcacheConf.getMaxTotal());
		poolConfig.setMaxIdle(zcacheConf.getMaxIdle());
		poolConfig.setMinIdle(zcacheConf.getMinIdle());
		poolConfig.setMaxWaitMillis(zcacheConf.getMaxWaitMillis());
		poolConfig.setTestOnBorrow(zcacheConf.isTestOnBorrow());
		poolConfig.setTestOnReturn(zcacheConf.isTestOnReturn());
		// Every operation checks clusterClient for null and returns CONNERROR until this
		// assignment has run.
		clusterClient = new JedisCluster(zcacheConf.getNodes(),
				zcacheConf.getConnTimeout(), zcacheConf.getSoTimeout(),
				zcacheConf.getMaxRedirections(), zcacheConf.getPassword(),
				zcacheConf.getClientName(), poolConfig);

	}

	/**
	 * Maps an exception message to a known ResultCode. An unrecognised message is printed and
	 * wrapped in a new code whose text is the message itself, so the caller still sees the server
	 * error.
	 */
	public ResultCode getExceptionCode(Exception ex) {
		String strError = ex.getMessage();
		ResultCode resCode = ResultCode.valueof(strError);
		if (resCode.equals(ResultCode.UNKNOWN)) {
			System.out.println(new StringBuilder().append("EXCEPTION: ")
					.append(strError).toString());
			resCode = ResultCode.createResultCode(strError, strError);
		}

		return resCode;
	}

	@Override
	public void close() {
		if (clusterClient != null) {
			clusterClient.close();
		}
	}

	public JedisCluster getJedis() {
		return clusterClient;
	}

	/**
	 * Loads the script on the node behind this pool. Load failures are swallowed, so luaSha can
	 * stay null and the later evalsha fails; that failure is then reported per key.
	 */
	public void loadLuascript(JedisPool jpool, ClientScripts luaScript) {
		Jedis client = jpool.getResource();
		try {
			String luaSha = client.scriptLoad(luaScript.luaScript);
			// The SHA1 of a given script text is the same on every node, so only the first load
			// needs to record it.
			if (luaScript.luaSha == null) {
				luaScript.luaSha = luaSha;
				log.info(luaScript);
			}
		} catch (Exception e) {
			return;
		} finally {
			if (client != null) {
				client.close();
			}
		}
	}

	/*
	 * CmdType.MSET:key0, value0, key1, value1... CmdType.MSET_EXP:
	 * exptime(msecond), key0, value0, key1, value1... CmdType.MGET: key0, key1,
	 * ... CmdType.MDEL: key0, key1, ...
	 */
	public Map<Integer, ResultCode> commRunOnNodes(CmdType type, long exptime,
			String... keysValues) {
		int num = 0;
		int step = 1;
		switch (type) {
		case MSET:
		case MSET_EXP:
			step = 2;
			num = keysValues.length / 2;
			// An odd argument count is rejected before anything is written. Example: 5 strings
			// gives num=2, and 2*2 != 5.
			if (num * 2 != keysValues.length) {
				throw new ZcacheClientException("Invalid key/value pairs.");
			}
			break;
		case MGET:
		case MDEL:
			num = keysValues.length;
			break;
		default:
			throw new ZcacheClientException(new StringBuilder()
					.append("Invalid cmd type:").append(type.toString())
					.toString());
		}
		Map<Integer, ResultCode> mapResult = new TreeMap<Integer, ResultCode>();
		ResultCode rc = ResultCode.SUCCESS;
		// Three or fewer keys are cheaper as single commands than as a grouping pass plus one
		// script per node. Example: 6 strings for MSET gives num=3 and stays on this path.
		if (num <= 3) {
			for (int i = 0; i < keysValues.length; i += step) {
				try {
					switch (type) {
					case MSET:
						rc = r_set(keysValues[i], keysValues[i + 1], -1);
						break;
					case MSET_EXP:
						rc = r_set(keysValues[i], keysValues[i + 1], exptime);
						break;
					case MGET:
						rc = r_get(keysValues[i]);
						break;
					case MDEL:
						rc = r_delete(keysValues[i]);
						break;
					default:
						break;
					}
					// The map key is the array position i, not the pair number. This matches the
					// batched path below.
					mapResult.put(i, rc);
				} catch (Exception ex) {
					mapResult.put(i, getExceptionCode(ex));
				}
			}
			return mapResult;
		}
		// Keys are grouped by the pool that owns their hash slot, because a script run through
		// evalsha with no declared keys must only touch keys held by the node it runs on.
		Map<JedisPool, List<Integer>> mapKeys = new HashMap<JedisPool, List<Integer>>();
		for (int i = 0; i < keysValues.length; i += step) {
			JedisPool jpool = clusterClient
					.getConnPoolBySlot(JedisClusterCRC16.getSlot(keysValues[i]));
			// A slot with no known owner aborts the whole call before any script has run.
			if (jpool == null) {
				throw new ZcacheClientException(new StringBuilder()
						.append("Hash slot not served: ")
						.append(JedisClusterCRC16.getSlot(keysValues[i]))
						.toString());
			}
			List<Integer> listKeys = mapKeys.get(jpool);
			if (listKeys == null) {
				listKeys = new ArrayList<Integer>();
				listKeys.add(i);
				mapKeys.put(jpool, listKeys);
			} else {
				listKeys.add(i);
			}
		}
		ClientScripts script = mapCmdScript.get(type);
		for (Entry<JedisPool, List<Integer>> entry : mapKeys.entrySet()) {
			JedisPool jpool = entry.getKey();
			List<Integer> keysIndex = entry.getValue();
			// The script is loaded before the first batch. Later batches rely on the NOSCRIPT
			// retry when a node has not seen the script yet.
			if (script.bLoadFlag != true) {
				loadLuascript(jpool, script);
			}
			Jedis client = null;
			Object result = null;
			String[] params = null;
			try {
				if (type == CmdType.MSET) {
					// params holds the pairs for this node only, in the same order as keysIndex,
					// so the i-th script result belongs to keysIndex.get(i).
					params = new String[keysIndex.size() * 2];
					int i = 0;
					for (Integer k : keysIndex) {
						params[i++] = keysValues[k];
						params[i++] = keysValues[k + 1];
					}
				} else if (type == CmdType.MSET_EXP) {
					// The expiry comes first to match the MSET_EXP script. Example: two keys on
					// one node give 2*2+1 = 5 params.
					params = new String[keysIndex.size() * 2 + 1];
					int i = 0;
					params[i++] = String.valueOf(exptime);
					for (Integer k : keysIndex) {
						params[i++] = keysValues[k];
						params[i++] = keysValues[k + 1];
					}
				} else {
					params = new String[keysIndex.size()];
					int i = 0;
					for (Integer k : keysIndex) {
						params[i++] = keysValues[k];
					}
				}
				client = jpool.getResource();
				// Zero declared keys means every argument arrives as ARGV.
				result = client.evalsha(script.luaSha, 0, params);
			} catch (Exception ex) {
				// Any failure is stored as the result, so every key of this node is redone one by
				// one below.
				result = ex;
				// NOSCRIPT means this node has not cached the script. It is loaded here and the
				// call retried once on the same connection.
				if (ex.getMessage().startsWith("NOSCRIPT")) {
					loadLuascript(jpool, script);
					try {
						result = client.evalsha(script.luaSha, 0, params);
					} catch (Exception exp) {
						result = exp;
					}
				}
			} finally {
				if (client != null) {
					client.close();
				}
			}

			for (int i = 0; i < keysIndex.size(); i++) {
				Object oValue = null;
				boolean bGetFlag = false;
				// A non-list result, such as an exception from evalsha, leaves bGetFlag false and
				// forces a per-key redo.
				if (result instanceof List) {
					oValue = ((List<Object>) result).get(i);
					bGetFlag = true;
				}
				// k is the key's index in keysValues. For pairs, k+1 is its value.
				int k = keysIndex.get(i);
				// A per-key error whose message starts with "@user_script:" comes from the script
				// itself. It is retried with a plain command, which follows cluster redirection.
				if ((bGetFlag != true)
						|| ((oValue instanceof Exception) && (((Exception) oValue)
								.getMessage().startsWith("@user_script:")))) {
					log.warn(new StringBuilder().append("REDO: CMD[")
							.append(type.toString()).append("], key=")
							.append(keysValues[k]).append(", oValue=")
							.append(oValue).toString());
					switch (type) {
					case MSET:
						rc = r_set(keysValues[k], keysValues[k + 1], -1);
						break;
					case MSET_EXP:
						rc = r_set(keysValues[k], keysValues[k + 1], exptime);
						break;
					case MGET:
						rc = r_get(keysValues[k]);
						break;
					case MDEL:
						rc = r_delete(keysValues[k]);
						break;
					default:
						break;
					}
				} else {
					// A null entry is a missing key for MGET.
					if (oValue == null) {
						rc = ResultCode.DATANOTEXISTS;
					} else if (oValue instanceof Exception) {
						rc = getExceptionCode((Exception) oValue);
					} else if (oValue instanceof String) {
						// A string entry is the GET value or the SET status reply. A Long entry is
						// the DEL count.
						rc = new ResultCode((String) oValue);
					} else if (oValue instanceof Long) {
						rc = new ResultCode(((Long) oValue).toString());
					} else {
						rc = ResultCode.SUCCESS;
					}
				}
				mapResult.put(k, rc);
			}
		}
		// The flag is only set after every node group has been processed. If an exception escapes
		// earlier, the next call reloads the script.
		script.bLoadFlag = true;
		return mapResult;
	}

	/**
	 * SCAN covers a single node, so every master is scanned in turn and the keys are concatenated.
	 * A key may show up more than once while a rehash is in progress.
	 */
	public List<String> scanAll(ScanParams params) {
		List<String> resultAll = new ArrayList<String>();
		Set<JedisPool> jpools = clusterClient.getMasterPools();
		for (JedisPool pool : jpools) {
			Jedis client = pool.getResource();
			try {
				String cursor = "0";
				ScanResult<String> scanResult = null;
				do {
					scanResult = client.scan(cursor, params);
					resultAll.addAll(scanResult.getResult());
					cursor = scanResult.getStringCursor();
				} while (cursor.equalsIgnoreCase("0") != true);
			} catch (Exception ex) {
				// The first failing node aborts the whole scan, and keys already gathered are
				// dropped.
				throw new ZcacheClientException(ex.getMessage());
			} finally {
				if (client != null) {
					client.close();
				}
			}
		}
		return resultAll;
	}

	/**
	 * Collects all members of a set by SSCAN. The set lives in one slot, so the cluster client
	 * routes every page.
	 */
	public List<String> sscanAll(ScanParams params, String key) {
		List<String> resultAll = new ArrayList<String>();
		try {
			String cursor = "0";
			ScanResult<String> scanResult = null;
			do {
				log.debug(new StringBuilder().append("SCAN ").append(key)
						.append(", cursor=").append(cursor).toString());
				scanResult = clusterClient.sscan(key, cursor, params);
				resultAll.addAll(scanResult.getResult());
				cursor = scanResult.getStringCursor();
			} while (cursor.equalsIgnoreCase("0") != true);
			return resultAll;
		} catch (Exception ex) {
			throw new ZcacheClientException(ex.getMessage());
		}
	}

	/**
	 * Collects a whole hash by HSCAN. Fields are merged into the map, so a field returned twice is
	 * kept once.
	 */
	public Map<String, String> hscanAll(ScanParams params, String key) {
		Map<String, String> resultAll = new HashMap<String, String>();
		try {
			String cursor = "0";
			ScanResult<Entry<String, String>> scanResult = null;
			do {
				scanResult = clusterClient.hscan(key, cursor, params);
				for (Entry<String, String> entry : scanResult.getResult()) {
					resultAll.put(entry.getKey(), entry.getValue());
				}
				cursor = scanResult.getStringCursor();
			} while (cursor.equalsIgnoreCase("0") != true);
			return resultAll;
		} catch (Exception ex) {
			throw new ZcacheClientException(ex.getMessage());
		}
	}

	/**
	 * Pops up to maxCount elements from the tail of one list in a single script call. Returns an
	 * empty list when the script could not produce a list reply.
	 */
	public List<String> multiRPop(String key, int maxCount) {
		JedisPool jpool = clusterClient.getConnPoolBySlot(JedisClusterCRC16
				.getSlot(key));
		if (jpool == null) {
			throw new ZcacheClientException(new StringBuilder()
					.append("Hash slot not served: ")
					.append(JedisClusterCRC16.getSlot(key)).toString());
		}
		// Zero or negative counts become 1, so the script always pops at least once.
		if (maxCount <= 0) {
			maxCount = 1;
		}
		ClientScripts script = mapCmdScript.get(DefaultZcacheClient.CmdType.MRPOP);
		// Same lazy load and NOSCRIPT retry as in commRunOnNodes, but limited to the node that
		// owns the key.
		if (script.bLoadFlag != true) {
			loadLuascript(jpool, script);
		}
		Jedis client = null;
		Object result = null;
		try {
			client = jpool.getResource();
			result = client.evalsha(script.luaSha, 0,
					key, String.valueOf(maxCount));
		} catch (Exception ex) {
			result = ex;
			if (ex.getMessage().startsWith("NOSCRIPT")) {
				loadLuascript(jpool, script);
				try {
					result = client.evalsha(script.luaSha, 0,
							key, String.valueOf(maxCount));
				} catch (Exception exp) {
					result = exp;
				}
			}
		} finally {
			if (client != null) {
				client.close();
			}
		}
		ResultCode rc = ResultCode.SUCCESS;
		List<String> resultAll = new ArrayList<String>();
		// A non-list result, such as a failed evalsha, yields an empty list. r_mrpop reports that
		// as DATANOTEXISTS.
		if (!(result instanceof List)) {
			return resultAll;
		}
		int iSize = ((List<Object>) result).size();
		for (int i = 0; i < iSize; i++) {
			Object oValue = ((List<Object>) result).get(i);
			// A script error can only be the last element, because the Lua loop breaks after it.
			// One plain RPOP is tried in its place and iteration stops.
			if ((oValue instanceof Exception)
					&& (((Exception) oValue).getMessage().startsWith("@user_script:"))) {
				log.warn(new StringBuilder().append("REDO: CMD[")
						.append(CmdType.MRPOP).append("], key=").append(key)
						.append(", oValue=").append(oValue).toString());
				rc = r_rpop(key);
				if (rc.equals(ResultCode.SUCCESS)) {
					resultAll.add(rc.getMessage());
				} else if (rc.equals(ResultCode.DATANOTEXISTS)) {
					;
				} else {
					throw new ZcacheClientException(rc.getMessage());
				}
				break;
			} else if (oValue == null) {
				break;
			} else if (oValue instanceof Exception) {
				// Any other error aborts, and elements already popped in this call are not
				// returned to the caller.
				throw new ZcacheClientException(
						((Exception) oValue).getMessage());
			} else if (oValue instanceof String) {
				resultAll.add((String) oValue);
			} else if (oValue instanceof Long) {
				resultAll.add(((Long) oValue).toString());
			} else {
				;
			}
		}
		script.bLoadFlag = true;
		return resultAll;
	}

	/**
	 * Set() is the most basic operation in redis, set the string value and
	 * expire time for a key. Identical keys will rewrite the old value,
	 * regardless of its type.
	 * 
	 * @param key
	 *            String
	 * @param value
	 *            String
	 * @param expireTime
	 *            long(unit:ms). "-1": forever save,expire is disabled.
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_set(String key, String value, long expireTime) {
		ResultCode rc = ResultCode.SUCCESS;
		if (clusterClient == null) {
			rc = ResultCode.CONNERROR;
			return rc;
		}
		try {
			// Any non-positive expireTime, not only -1, stores the key without expiry.
			if (expireTime <= 0) {
				clusterClient.set(key, value);
			} else {
				// PSETEX takes milliseconds.
				clusterClient.psetex(key, expireTime, value);
			}
		} catch (Exception ex) {
			rc = getExceptionCode(ex);
		}
		return rc;
	}

	/**
	 * MSet() save several key/value pairs, not atomic operation. "-1" for
	 * ExpTime mean expire is disabled. ExpTime(unit:ms) will be ignored if it
	 * <= 0.
	 * 
	 * @param expireTime
	 *            long
	 * @param keysvalues
	 *            String[] as "key1,value1,key2,value2..."
	 * @return Result
	 */
	@Override
	public Result<Map<Integer, ResultCode>> r_mset(long expireTime,
			String... keysvalues) {
		ResultCode rc = ResultCode.SUCCESS;
		if (clusterClient == null) {
			rc = ResultCode.CONNERROR;
			return new Result<Map<Integer, ResultCode>>(rc);
		}
		try {
			Map<Integer, ResultCode> mResult = null;
			// A non-positive expiry selects the plain MSET script. The expiry is then ignored.
			if (expireTime <= 0) {
				mResult = commRunOnNodes(CmdType.MSET, expireTime, keysvalues);
			} else {
				mResult = commRunOnNodes(CmdType.MSET_EXP, expireTime,
						keysvalues);
			}
			// Only failing indexes are kept. An empty map with SUCCESS means every pair was
			// stored.
			Map<Integer, ResultCode> mapResult = new TreeMap<Integer, ResultCode>();
			for (Entry<Integer, ResultCode> entry : mResult.entrySet()) {
				ResultCode res = entry.getValue();
				if (res.isSuccess() != true) {
					mapResult.put(entry.getKey(), res);
				}
			}
			if (mapResult.isEmpty() != true) {
				// Some pairs failed while others succeeded. Example: 2 failures out of 5 give
				// PARTSUCC; 5 out of 5 give UNKNOWN.
				if (mapResult.size() < mResult.size()) {
					rc = ResultCode.PARTSUCC;
				} else {
					rc = ResultCode.UNKNOWN;
				}
			}
			Result<Map<Integer, ResultCode>> rt = new Result<Map<Integer, ResultCode>>(
					rc);
			rt.setValue(mapResult);
			return rt;
		} catch (Exception ex) {
			// Reached for errors thrown from commRunOnNodes, such as an odd argument count or an
			// unserved slot. No pair index is reported then.
			rc = getExceptionCode(ex);
		}
		return new Result<Map<Integer, ResultCode>>(rc);
	}

	/**
	 * Retrieve the value of the specified key.
	 * 
	 * @param key
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_get(String key) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			String value = clusterClient.get(key);
			// A null reply means the key does not exist.
			if (value == null) {
				return ResultCode.DATANOTEXISTS;
			}
			return new ResultCode(value);
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Get the values of all specified Keys. If a key can't be read, the
	 * corresponding element is its ResultCode.
	 * 
	 * @param keys
	 *            String[]
	 * @return Result
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Result<List<Object>> r_mget(String... keys) {
		if (clusterClient == null) {
			return new Result<List<Object>>(ResultCode.CONNERROR);
		}
		ResultCode rc = ResultCode.SUCCESS;
		try {
			Map<Integer, ResultCode> mapResult = commRunOnNodes(
					CmdType.MGET, -1, keys);
			List<Object> listObj = new ArrayList<Object>();
			// The TreeMap iterates in key-index order, so the list follows the order of the keys
			// passed in. Values that are not SUCCESS are added as the ResultCode itself.
			for (Entry<Integer, ResultCode> entry : mapResult.entrySet()) {
				ResultCode res = entry.getValue();
				if (ResultCode.SUCCESS.equals(res)) {
					listObj.add(res.getMessage());
				} else {
					listObj.add(res);
				}
				log.debug(new StringBuilder()
						.append("r_mget value: ")
						.append(res.getMessage()).toString());
			}
			Result<List<Object>> rt = new Result<List<Object>>(
					rc);
			rt.setValue(listObj);
			return rt;
		} catch (Exception ex) {
			rc = getExceptionCode(ex);
		}
		return new Result<List<Object>>(rc);
	}

	/**
	 * Set or clear the bit at offset in the string value stored at key. The bit
	 * is either set or cleared depending on value. Return the original bit
	 * value stored at offset.
	 * 
	 * @param key
	 *            String
	 * @param offset
	 *            long
	 * @param value
	 *            boolean
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_setbit(String key, long offset, boolean value) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Boolean bitval = clusterClient.setbit(key, offset, value);
			return new ResultCode(bitval.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Get the bit value at offset in the string value stored at key.
	 * 
	 * @param key
	 *            String
	 * @param offset
	 *            long
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_getbit(String key, long offset) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Boolean bitval = clusterClient.getbit(key, offset);
			return new ResultCode(bitval.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Count the number of set bits (population counting) in a string.
	 * 
	 * @param key
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_bitcount(String key) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long value = clusterClient.bitcount(key);
			return new ResultCode(value.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Increments the number stored at key by increment. If the key does not
	 * exist, it is set to 0 before performing the operation. An error is
	 * returned if the key contains a value of the wrong type or contains a
	 * string that can not be represented as integer. This operation is limited
	 * to 64 bit signed integers. The return value is new value after the
	 * increment operation.
	 * 
	 * @param key
	 *            String
	 * @param value
	 *            long
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_incr(String key, long value) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long l = clusterClient.incrBy(key, value);
			return new ResultCode(l.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Decrements the number stored at key by decrement. Finally new value is
	 * stored in key instead of the old one. If the key does not exist, it is
	 * set to 0 before performing the operation. If the value is of the wrong
	 * type it returns an error. This operation is limited to 64 bit signed
	 * integers.
	 * 
	 * @param key
	 *            String
	 * @param value
	 *            long
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_decr(String key, long value) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long l = clusterClient.decrBy(key, value);
			return new ResultCode(l.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Remove the specified keys. A key is ignored if it does not exist.
	 * 
	 * @param key
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_delete(String key) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			long l = clusterClient.del(key);
			return new ResultCode(String.valueOf(l));
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * MDelete(), not atomic operation. Will remove some keys whenever an
	 * address wrong.<br/>
	 * 
	 * @param keys
	 *            String[]
	 * @return Result
	 */
	@Override
	public Result<Long> r_mdelete(String... keys) {
		// The count stays at the deletions summed before any failure and is returned with every
		// outcome.
		Long delCount = new Long(0);
		Result<Long> rt = null;
		if (clusterClient == null) {
			rt = new Result<Long>(ResultCode.CONNERROR);
			rt.setValue(delCount);
			return rt;
		}
		try {
			Map<Integer, ResultCode> mapResult = commRunOnNodes(CmdType.MDEL,
					-1, keys);
			for (Entry<Integer, ResultCode> entry : mapResult.entrySet()) {
				ResultCode res = entry.getValue();
				// The first key that did not succeed ends the summation. Keys after it were
				// already deleted on the server but are not counted.
				if (ResultCode.SUCCESS.equals(res) != true) {
					rt = new Result<Long>(res);
					rt.setValue(delCount);
					return rt;
				} else {
					// Each success message is the DEL count of 0 or 1, parsed back to a number.
					delCount += new Long(res.getMessage());
				}
			}
			rt = new Result<Long>(ResultCode.SUCCESS);
			rt.setValue(delCount);
			return rt;
		} catch (Exception ex) {
			rt = new Result<Long>(getExceptionCode(ex));
			rt.setValue(delCount);
			return rt;
		}
	}

	/**
	 * Insert all the specified values at the head of the list stored at key. If
	 * key does not exist, it is created as empty list before performing the
	 * push operations. The return value is the length of the list after the
	 * push operation.
	 * 
	 * @param key
	 *            String
	 * @param values
	 *            String[]
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_lpush(String key, String... values) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long l = clusterClient.lpush(key, values);
			return new ResultCode(l.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Removes and returns the last element of the list stored at key.
	 * 
	 * @param key
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_rpop(String key) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			String value = clusterClient.rpop(key);
			if (value == null) {
				return ResultCode.DATANOTEXISTS;
			}
			return new ResultCode(value);
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * multiRPop() Get and remove maxCount element(s) in the same slot.
	 * 
	 * @param key
	 *            String
	 * @param maxCount
	 *            int, values <= 0 are treated as 1
	 * @return Result
	 */
	@Override
	public Result<List<String>> r_mrpop(String key, int maxCount) {
		if (clusterClient == null) {
			return new Result<List<String>>(ResultCode.CONNERROR);
		}
		try {
			List<String> listmem = multiRPop(key, maxCount);
			if ((listmem == null) || (listmem.isEmpty() == true)) {
				return new Result<List<String>>(ResultCode.DATANOTEXISTS);
			}
			Result<List<String>> rt = new Result<List<String>>(ResultCode.SUCCESS);
			rt.setValue(listmem);
			return rt;
		} catch (Exception ex) {
			return new Result<List<String>>(getExceptionCode(ex));
		}
	}

	/**
	 * BRPOP is a blocking list pop primitive. It is the blocking version of
	 * RPOP because it blocks the connection when there are no elements to pop
	 * from the given list. An element is popped from the tail of the list.
	 * timeout is in seconds.
	 * 
	 * @param key
	 *            String
	 * @param timeout
	 *            int
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_brpop(String key, int timeout) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			List<String> lValue = clusterClient.brpop(timeout, key);
			if (lValue == null) {
				return ResultCode.DATANOTEXISTS;
			}
			// BRPOP replies with a list of the key and the value, so index 1 is the popped value.
			// A null reply means the timeout ran out.
			return new ResultCode(lValue.get(1));
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * BMRPOP first M R-POP(s) then B-RPOP, only the last operate is blocking.
	 * 
	 * @param key
	 *            String
	 * @param timeout
	 *            int
	 * @param maxCount
	 *            int
	 * @return Result
	 */
	@Override
	public Result<List<String>> r_bmrpop(String key, int timeout, int maxCount) {
		if (clusterClient == null) {
			return new Result<List<String>>(ResultCode.CONNERROR);
		}
		try {
			// The non-blocking pop runs first. BRPOP only runs when nothing was available, and
			// then it yields at most one element.
			List<String> listmem = multiRPop(key, maxCount);
			if ((listmem == null) || (listmem.isEmpty() == true)) {
				List<String> lValue = clusterClient.brpop(timeout, key);
				if (lValue == null) {
					return new Result<List<String>>(
							ResultCode.DATANOTEXISTS);
				}
				if (listmem == null) {
					listmem = new ArrayList<String>();
				}
				listmem.add(lValue.get(1));
			}
			Result<List<String>> rt = new Result<List<String>>(ResultCode.SUCCESS);
			rt.setValue(listmem);
			return rt;
		} catch (Exception ex) {
			return new Result<List<String>>(getExceptionCode(ex));
		}
	}

	/**
	 * Return the length of the list stored at key.
	 * 
	 * @param key
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_llen(String key) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long l = clusterClient.llen(key);
			return new ResultCode(l.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Add members to a Set.
	 * 
	 * @param key
	 *            String
	 * @param values
	 *            String[]
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_sadd(String key, String... values) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long l = clusterClient.sadd(key, values);
			return new ResultCode(l.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Returns the set cardinality (number of elements) of the set stored at
	 * key.
	 * 
	 * @param key
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_scard(String key) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long l = clusterClient.scard(key);
			return new ResultCode(l.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Remove the specified member from the set stored at key.
	 * 
	 * @param key
	 *            String
	 * @param values
	 *            String[]
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_srem(String key, String... values) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long l = clusterClient.srem(key, values);
			return new ResultCode(l.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * returns if member is a member of the set stored at key.
	 * 
	 * @param key
	 *            String
	 * @param value
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_sismember(String key, String value) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Boolean bFlag = clusterClient.sismember(key, value);
			return new ResultCode(bFlag.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Returns all the members of the set value stored at key.
	 * 
	 * @param key
	 *            String
	 * @return Result
	 */
	@Override
	public Result<List<String>> r_smembers(String key) {
		if (clusterClient == null) {
			return new Result<List<String>>(ResultCode.CONNERROR);
		}
		try {
			ScanParams params = new ScanParams();
			// The scan count is a per-call hint to the server, not a limit on the size of the
			// result.
			params.count(zcacheConf.getMaxScanCount());
			List<String> listmem = sscanAll(params, key);
			if ((listmem == null) || (listmem.isEmpty() == true)) {
				return new Result<List<String>>(ResultCode.DATANOTEXISTS);
			}
			Result<List<String>> rt = new Result<List<String>>(ResultCode.SUCCESS);
			rt.setValue(listmem);
			return rt;
		} catch (Exception ex) {
			return new Result<List<String>>(getExceptionCode(ex));
		}
	}

	/**
	 * Removes and returns a random element from the set value stored at key.
	 * 
	 * @param key
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_spop(String key) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			String value = clusterClient.spop(key);
			if (value == null) {
				return ResultCode.DATANOTEXISTS;
			}
			return new ResultCode(value);
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Add the specified members to the ZSet stored at key. Specified members
	 * that are already a member of this SortedSet are ignored. If a specified
	 * member is already a member of zset, the score is updated and the element
	 * reinserted at the right position to ensure the correct ordering.
	 * 
	 * @param key
	 *            String
	 * @param memberScores
	 *            String[], as "member1, score1, member2, score2, ..."
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_zadd(String key, String... memberScores) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Map<String, Double> mMembScore = new HashMap<String, Double>();
			int i = 0;
			// Pairs are read as member then score. A duplicate member keeps its last score.
			while (i + 1 < memberScores.length) {
				try {
					mMembScore.put(memberScores[i],
							Double.parseDouble(memberScores[i + 1]));
					i += 2;
				} catch (Exception ex) {
					// A score that Double.parseDouble cannot read rejects the whole request before
					// anything is sent.
					return ResultCode.SYNTAXERR;
				}
			}
			// i stops at the first index without a full pair. Fewer than one pair, or a leftover
			// member with no score, is a syntax error. Example: 3 strings leave i=2 < 3.
			if ((i < 2) || i < memberScores.length) {
				return ResultCode.SYNTAXERR;
			}
			Long value = clusterClient.zadd(key, mMembScore);
			if (value == null) {
				return ResultCode.DATANOTEXISTS;
			}
			return new ResultCode(value.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Returns the sorted set cardinality (number of elements) of the sorted set
	 * stored at key.
	 * 
	 * @param key
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_zcard(String key) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long l = clusterClient.zcard(key);
			return new ResultCode(l.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Removes the specified members from the sorted set stored at key.
	 * 
	 * @param key
	 *            String
	 * @param values
	 *            String[]
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_zrem(String key, String... values) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long l = clusterClient.zrem(key, values);
			return new ResultCode(l.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Removes all elements in the sorted set stored at key with rank between
	 * start and end.
	 * 
	 * @param key
	 *            String
	 * @param begin
	 *            long
	 * @param end
	 *            long
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_zremrangeByRank(String key, long begin, long end) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long l = clusterClient.zremrangeByRank(key, begin, end);
			return new ResultCode(l.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Removes all elements in the sorted set stored at key with a score between
	 * min and max (both inclusive).
	 * 
	 * @param key
	 *            String
	 * @param min
	 *            double
	 * @param max
	 *            double
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_zremrangeByScore(String key, double min, double max) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long l = clusterClient.zremrangeByScore(key, min, max);
			return new ResultCode(l.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * retun the score associated with the specified member in the sorted set
	 * stored at key.
	 * 
	 * @param key
	 *            String
	 * @param value
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_zscore(String key, String value) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Double score = clusterClient.zscore(key, value);
			if (score == null) {
				return ResultCode.DATANOTEXISTS;
			}
			return new ResultCode(score.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Returns the rank of member in the sorted set stored at key, with the
	 * scores ordered from low to high.
	 * 
	 * @param key
	 *            String
	 * @param value
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_zrank(String key, String value) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long rank = clusterClient.zrank(key, value);
			if (rank == null) {
				return ResultCode.DATANOTEXISTS;
			}
			return new ResultCode(rank.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Returns the specified range of elements in the sorted set stored at key.
	 * 
	 * @param key
	 *            String
	 * @param begin
	 *            long
	 * @param end
	 *            long
	 * @return Result
	 */
	@Override
	public Result<Set<Tuple>> r_zrangeByRank(String key, long begin, long end) {
		if (clusterClient == null) {
			return new Result<Set<Tuple>>(ResultCode.CONNERROR);
		}
		try {
			Set<Tuple> memScores = clusterClient.zrangeWithScores(key, begin,
					end);
			if ((memScores == null) || (memScores.isEmpty() == true)) {
				return new Result<Set<Tuple>>(ResultCode.DATANOTEXISTS);
			}
			Result<Set<Tuple>> rt = new Result<Set<Tuple>>(ResultCode.SUCCESS);
			rt.setValue(memScores);
			return rt;
		} catch (Exception ex) {
			return new Result<Set<Tuple>>(getExceptionCode(ex));
		}
	}

	/**
	 * Returns all the elements in the sorted set at key with a score between
	 * min and max inclusive.
	 * 
	 * @param key
	 *            String
	 * @param min
	 *            double
	 * @param max
	 *            double
	 * @return Result
	 */
	@Override
	public Result<Set<Tuple>> r_zrangeByScore(String key, double min, double max) {
		if (clusterClient == null) {
			return new Result<Set<Tuple>>(ResultCode.CONNERROR);
		}
		try {
			Set<Tuple> memScores = clusterClient.zrangeByScoreWithScores(key,
					min, max);
			if ((memScores == null) || (memScores.isEmpty() == true)) {
				return new Result<Set<Tuple>>(ResultCode.DATANOTEXISTS);
			}
			Result<Set<Tuple>> rt = new Result<Set<Tuple>>(ResultCode.SUCCESS);
			rt.setValue(memScores);
			return rt;
		} catch (Exception ex) {
			return new Result<Set<Tuple>>(getExceptionCode(ex));
		}
	}

	/**
	 * Sets the specified fields to their respective values in the hash stored
	 * at key.
	 * 
	 * @param key
	 *            String
	 * @param fieldsValues
	 *            String[] as "field1,value1,field2,value2..."
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_hmset(String key, String... fieldsValues) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Map<String, String> mFieldValue = new HashMap<String, String>();
			int i;
			// A duplicate field keeps its last value.
			for (i = 0; i + 1 < fieldsValues.length; i += 2) {
				mFieldValue.put(fieldsValues[i], fieldsValues[i + 1]);
			}
			// Same pairing rule as r_zadd. An empty or odd-length list is rejected.
			if ((i < 2) || i < fieldsValues.length) {
				return ResultCode.SYNTAXERR;
			}
			String result = clusterClient.hmset(key, mFieldValue);
			if (result == null) {
				return ResultCode.UNKNOWN;
			}
			return new ResultCode(result);
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Returns the value associated with field in the hash stored at key.
	 * 
	 * @param key
	 *            String
	 * @param field
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_hget(String key, String field) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			String value = clusterClient.hget(key, field);
			if (value == null) {
				return ResultCode.DATANOTEXISTS;
			}
			return new ResultCode(value);
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Returns the values associated with the specified fields in the hash
	 * stored at key.
	 * 
	 * @param key
	 *            String
	 * @param sFields
	 *            String[]
	 * @return Result as List<String>
	 */
	@Override
	public Result<List<String>> r_hmget(String key, String... sFields) {
		if (clusterClient == null) {
			return new Result<List<String>>(ResultCode.CONNERROR);
		}
		try {
			List<String> values = clusterClient.hmget(key, sFields);
			if ((values == null) || (values.isEmpty() == true)) {
				return new Result<List<String>>(ResultCode.DATANOTEXISTS);
			}
			Result<List<String>> rt = new Result<List<String>>(ResultCode.SUCCESS);
			rt.setValue(values);
			return rt;
		} catch (Exception ex) {
			return new Result<List<String>>(getExceptionCode(ex));
		}
	}

	/**
	 * Removes the specified fields from the hash stored at key.
	 * 
	 * @param key
	 *            String
	 * @param sFields
	 *            String[]
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_hmdel(String key, String... sFields) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long count = clusterClient.hdel(key, sFields);
			return new ResultCode(count.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Returns the number of fields contained in the hash stored at key.
	 * 
	 * @param key
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_hlen(String key) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long l = clusterClient.hlen(key);
			return new ResultCode(l.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Returns all fields and values of the hash stored at key.
	 * 
	 * @param key
	 *            String
	 * @return Result as Map<String,String>
	 */
	@Override
	public Result<Map<String, String>> r_hgetall(String key) {
		if (clusterClient == null) {
			return new Result<Map<String, String>>(ResultCode.CONNERROR);
		}
		try {
			ScanParams params = new ScanParams();
			params.count(zcacheConf.getMaxScanCount());
			Map<String, String> values = hscanAll(params, key);
			if ((values == null) || (values.isEmpty() == true)) {
				return new Result<Map<String, String>>(ResultCode.DATANOTEXISTS);
			}
			Result<Map<String, String>> rt = new Result<Map<String, String>>(
					ResultCode.SUCCESS);
			rt.setValue(values);
			return rt;
		} catch (Exception ex) {
			return new Result<Map<String, String>>(getExceptionCode(ex));
		}
	}

	/**
	 * Returns if key exists. The command returns "true" if the key exists,
	 * otherwise "false" is returned.
	 * 
	 * @param key
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_exists(String key) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Boolean bFlag = clusterClient.exists(key);
			return new ResultCode(bFlag.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Set a timeout on key. After the timeout has expired, the key will
	 * automatically be deleted. Return: SUCCESS/DATANOTEXISTS, key
	 * exist/not-exist.
	 * 
	 * @param key
	 *            String
	 * @param exptime
	 *            long
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_pexpire(String key, long exptime) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long flag = clusterClient.pexpire(key, exptime);
			// PEXPIRE replies 1 when the timeout was set and 0 when the key does not exist.
			if (flag > 0) {
				return ResultCode.SUCCESS;
			}
			return ResultCode.DATANOTEXISTS;
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Returns the remaining time to live of a key that has a timeout
	 * 
	 * @param key
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_pttl(String key) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			Long exptime = clusterClient.pttl(key);
			// PTTL replies -2 for a missing key and -1 for a key without expiry. Only -2 is mapped
			// to DATANOTEXISTS.
			if (exptime.longValue() == -2) {
				return ResultCode.DATANOTEXISTS;
			}
			return new ResultCode(exptime.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Returns the type of value stored at key.
	 * 
	 * @param key
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_type(String key) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			String type = clusterClient.type(key);
			return new ResultCode(type);
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Returns all keys matching pattern. Note: KEYS has performance problems,
	 * should be only used for debug, or in production environments then the set
	 * should be small. For each cluster master node, SCAN is used instead of
	 * 'keys'.<br/>
	 * 
	 * @param match
	 *            String
	 * @return Result
	 */
	@Override
	public Result<List<String>> r_keys(String match) {
		// No null check on clusterClient here. A failure surfaces through the catch as an
		// exception code.
		try {
			ScanParams params = new ScanParams();
			params.match(match);
			params.count(zcacheConf.getMaxScanCount());
			List<String> result = scanAll(params);
			Result<List<String>> rt = new Result<List<String>>(ResultCode.SUCCESS);
			rt.setValue(result);
			return rt;
		} catch (Exception ex) {
			return new Result<List<String>>(getExceptionCode(ex));
		}
	}

	/**
	 * Remove keys matching pattern.Note: 'keysdel' is not atomic or consistent,
	 * can be used in produnction,better to choose 'keys' first, then to remove
	 * them one by one. Support cluster.
	 * 
	 * @param match
	 *            String
	 * @return Result
	 */
	@Override
	public Result<Long> r_keysDel(String match) {
		Long delCount = new Long(0);
		try {
			ResultCode rc = ResultCode.SUCCESS;
			ScanParams params = new ScanParams();
			params.match(match);
			params.count(zcacheConf.getMaxScanCount());
			Set<JedisPool> jpools = clusterClient.getMasterPools();
			for (JedisPool pool : jpools) {
				Jedis client = pool.getResource();
				try {
					String cursor = "0";
					ScanResult<String> scanResult = null;
					do {
						// The cursor is saved before deleting, so deletions do not change where
						// the next page starts.
						scanResult = client.scan(cursor, params);
						cursor = scanResult.getStringCursor();
						Result<Long> result = r_mdelete(scanResult
								.getResult().toArray(new String[0]));
						// The count includes only keys deleted before r_mdelete hit its first
						// failing key.
						delCount += result.getValue();
					} while (cursor.equalsIgnoreCase("0") != true);
				} catch (Exception ex) {
					// A failing node is logged and skipped, and the scan goes on with the next
					// master. The last error code is returned with the total count.
					rc = getExceptionCode(ex);
					log.error(new StringBuilder().append("keysDel Exception: ")
							.append(ex.getMessage()).toString());
				} finally {
					if (client != null) {
						client.close();
					}
				}
			}

			Result<Long> rt = new Result<Long>(rc);
			rt.setValue(delCount);
			return rt;
		} catch (Exception ex) {
			Result<Long> rt = new Result<Long>(getExceptionCode(ex));
			rt.setValue(delCount);
			return rt;
		}
	}

	/**
	 * Posts a message to the given channel.
	 * 
	 * @param channel
	 *            String
	 * @param message
	 *            String
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_publish(String channel, String message) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		try {
			// The random string is passed as the routing key argument of publish, so which node
			// receives the PUBLISH varies from call to call.
			String key = String.valueOf(Math.random());
			Long count = clusterClient.publish(key, channel, message);
			return new ResultCode(count.toString());
		} catch (Exception ex) {
			return getExceptionCode(ex);
		}
	}

	/**
	 * Starts a thread that keeps the subscription alive. The subscribe call blocks while the
	 * subscription is active; after a failure the thread waits 1s and subscribes again with the
	 * current channel and pattern lists.
	 */
	public void threadSubscribe(final ZcachePubSub jPubSub) {
		// A thread that already serves the listener reads the stored lists when it subscribes.
		if (jPubSub.isThreadStarted()) {
			return;
		}
		jPubSub.setThreadStarted(true);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						String key = String.valueOf(Math.random());
						String[] channelAll;
						String[] patternAll;
						// Read under the listener's lock: a name stored later is sent on the
						// subscription by its caller, once the server has confirmed it.
						synchronized (jPubSub) {
							channelAll = jPubSub.getSubChannels();
							patternAll = jPubSub.getSubPatterns();
							jPubSub.setThreadStarted(channelAll.length + patternAll.length > 0);
							jPubSub.setSubscribing(jPubSub.isThreadStarted());
						}
						if ((channelAll != null) && (channelAll.length > 0)) {
							// Stored patterns go out on the same connection (ZcachePubSub.proceed).
							clusterClient.subscribe(key, jPubSub, channelAll);
						} else if ((patternAll != null)
								&& (patternAll.length > 0)) {
							clusterClient.psubscribe(key, jPubSub, patternAll);
						} else {
							log.info("Subscribe thread exit!");
							break;
						}
						jPubSub.setSubscribing(false);
					} catch (Exception ex) {
						jPubSub.setSubscribing(false);
						try {
							// An interrupt during this wait is ignored, so the thread cannot be
							// stopped this way.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}

				}
			}
		});
		t.start();
	}

	/**
	 * The server confirms a subscription some time after the subscribe thread has sent it. While
	 * the thread waits for that, callers wait too, so that they see whether they can send on the
	 * subscription.
	 */
	private void waitSubscribing(ZcachePubSub jPubSub) throws InterruptedException {
		while (jPubSub.isSubscribing() && !jPubSub.isSubscribed()) {
			Thread.sleep(10);
		}
	}

	/**
	 * Subscribes the client to the specified channels.
	 * 
	 * @param jPubSub
	 *            ZcachePubSub
	 * @param channels
	 *            String[]
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_subscribe(ZcachePubSub jPubSub, String... channels) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		ResultCode rc = ResultCode.SUCCESS;
		try {
			// Holding the lock on jPubSub orders list updates against the subscribe thread's state,
			// so two callers cannot both start a thread for the same object.
			synchronized (jPubSub) {
				// Channels are stored before subscribing, so a restarted subscribe thread picks
				// them up again.
				jPubSub.addSubChannels(channels);
				waitSubscribing(jPubSub);
				if (jPubSub.isSubscribed() != true) {
					threadSubscribe(jPubSub);
				} else {
					jPubSub.subscribe(channels);
				}
			}
		} catch (Exception ex) {
			rc = getExceptionCode(ex);
		}
		return rc;
	}

	/**
	 * Unsubscribes the client from the given channels, or from all of them if
	 * none is given.
	 * 
	 * @param jPubSub
	 *            ZcachePubSub
	 * @param channels
	 *            String[]
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_unsubscribe(ZcachePubSub jPubSub,
			String... channels) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		ResultCode rc = ResultCode.SUCCESS;
		try {
			synchronized (jPubSub) {
				// Removed from the stored list first, so a reconnect does not subscribe to them
				// again.
				jPubSub.delSubChannels(channels);
				waitSubscribing(jPubSub);
				if (jPubSub.isSubscribed() == true) {
					jPubSub.unsubscribe(channels);
				}
			}
		} catch (Exception ex) {
			rc = getExceptionCode(ex);
		}
		return rc;
	}

	/**
	 * Subscribes the client to the given patterns.
	 * 
	 * @param jPubSub
	 *            ZcachePubSub
	 * @param patterns
	 *            String[]
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_psubscribe(ZcachePubSub jPubSub,
			String... patterns) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		ResultCode rc = ResultCode.SUCCESS;
		try {
			synchronized (jPubSub) {
				jPubSub.addSubPatterns(patterns);
				waitSubscribing(jPubSub);
				if (jPubSub.isSubscribed() != true) {
					threadSubscribe(jPubSub);
				} else {
					jPubSub.psubscribe(patterns);
				}
			}
		} catch (Exception ex) {
			rc = getExceptionCode(ex);
		}
		return rc;
	}

	/**
	 * Unsubscribes the client from the given patterns.
	 * 
	 * @param jPubSub
	 *            ZcachePubSub
	 * @param patterns
	 *            String[]
	 * @return ResultCode
	 */
	@Override
	public ResultCode r_punsubscribe(ZcachePubSub jPubSub,
			String... patterns) {
		if (clusterClient == null) {
			return ResultCode.CONNERROR;
		}
		ResultCode rc = ResultCode.SUCCESS;
		try {
			synchronized (jPubSub) {
				jPubSub.delSubPatterns(patterns);
				waitSubscribing(jPubSub);
				if (jPubSub.isSubscribed() == true) {
					jPubSub.punsubscribe(patterns);
				}
			}
		} catch (Exception ex) {
			rc = getExceptionCode(ex);
		}
		return rc;
	}

	/**
	 * getOrigin() gets the JedisCluster pointer.
	 * 
	 * @return Object
	 */
	@Override
	public Object getOrigin() {
		return clusterClient;
	}
}
