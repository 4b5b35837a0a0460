/*
 * Drives a cache client through manual smoke tests that log each outcome instead of asserting it.
 * Each test method runs one group of operations on the shared zcacheCli client: plain strings,
 * multi-key and expiry calls, hashes, sorted sets, sets, lists, publish/subscribe, and raw cluster
 * access. Most calls are followed by a branch on the returned ResultCode, which logs info for
 * SUCCESS or DATANOTEXISTS and a warning otherwise. The client must be assigned before any test
 * runs, either through the servers constructor or by direct assignment as main does, and closed
 * afterwards. Tests reuse fixed key names, and testKeys, testSimple and testString leave keys
 * behind, so counts and values depend on earlier runs and on earlier tests.
 */
package com.welvitor.zcache.client.test;

import com.alibaba.fastjson.JSON;
import com.welvitor.zcache.client.IZcacheClient;
import com.welvitor.zcache.client.ZcacheFactory;
import com.welvitor.zcache.client.etc.ZcacheConfig;
import com.welvitor.zcache.client.result.DataEntry;
import com.welvitor.zcache.client.result.Result;
import com.welvitor.zcache.client.result.ResultCode;
import com.welvitor.zcache.client.util.ZcachePubSub;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;

public class ZcacheTest {
	/**
	 * Client shared by every test method. It stays null until a constructor or caller assigns it,
	 * and each test dereferences it without a check, so running a test before assignment throws
	 * NullPointerException.
	 */
	public IZcacheClient zcacheCli = null;
	/**
	 * Receives every outcome the tests log. The exceptions are main and testJson, which print to
	 * standard output instead.
	 */
	private final Log log = LogFactory.getLog(ZcacheTest.class);
	
	/**
	 * Leaves zcacheCli null, so the caller must assign a client before calling any test, as main
	 * does.
	 */
	public ZcacheTest(){}
	/**
	 * Builds a client from a node string. The string goes unchanged into ZcacheConfig.setNodes,
	 * and the factory creates the client from that config.
	 */
	public ZcacheTest(String servers){
		ZcacheConfig config = new ZcacheConfig();
		config.setNodes(servers);
		zcacheCli = ZcacheFactory.createCache(config);
	}

	/**
	 * Runs only testOrigin, against a client that the factory creates from the name "zcache"; to
	 * run another group, change the call on the next lines. Exceptions that escape, including a
	 * failing factory call or the ClassCastException that testOrigin's cast can raise, land in the
	 * catch, which prints the trace. close runs only when every earlier step returned normally.
	 */
	public static void main(String[] args) {
		try {
			ZcacheTest test = new ZcacheTest();
			System.out.println("test start ...");
			// Replaces the null client left by the no-argument constructor with one built by the
			// string overload of createCache.
			test.zcacheCli = ZcacheFactory.createCache("zcache");
			test.testOrigin();
			System.out.println("test end");
			// Releases the client once the chosen test has returned; nothing uses it after this
			// point.
			test.zcacheCli.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Round-trips a CommValue through fastjson without touching the cache. toJSONString serializes
	 * it and parseObject builds a new instance of the class from that text. Both forms are
	 * printed, so a field lost in either direction shows up as a difference between the two lines.
	 * This is the same type that testString stores under binkey.
	 */
	public void testJson(){
		CommValue commVal = new CommValue("1", "binvalue");
		String jsonString = JSON.toJSONString(commVal);
		System.out.println(new StringBuilder("commVal[").append(jsonString).append("]").toString());
		
		CommValue commVal2 = JSON.parseObject(jsonString, CommValue.class);
		System.out.println(new StringBuilder("commVal2[").append(commVal2.toString()).append("]").toString());
	}
	
	/**
	 * Reaches past the wrapper to the underlying Jedis cluster object. It reads strkey through
	 * cluster routing, then borrows a connection to one node to list the cluster's nodes and dump
	 * that node's configuration.
	 */
	public void testOrigin(){
		// The cast sits outside both try blocks. If getOrigin returns any other type, the
		// ClassCastException propagates to the caller instead of being logged.
		JedisCluster jc = (JedisCluster)zcacheCli.getOrigin();
		try{
			// Routed through the cluster object. It logs null when strkey is absent; testSimple
			// and testString are the tests that write this key.
			String result = jc.get("strkey");
			log.info(new StringBuilder("get KEY[strkey] = ").append(result).toString());
			
			// The node comes from the zcache.node system property, with a built-in host:port as
			// the fallback. getJedisPool turns that string into a connection pool for that single
			// node.
			JedisPool jpool = jc.getJedisPool(System.getProperty("zcache.node", "10.45.61.30:7781"));
			// Borrowed connection, handed back by close in the finally block so that a failure in
			// the node or config calls does not keep it.
			Jedis client = jpool.getResource();
			
			try{
				// CLUSTER NODES returns one text line per node. The whole reply is logged first,
				// then split on newlines so each line can be parsed separately.
				result = client.clusterNodes();
				log.info(new StringBuilder("CLUSTER NODES:\n").append(result).toString());
				// Each line goes into a fresh ZcacheNodeInfo, and its toString output is logged. A
				// trailing newline in the reply adds no empty element, because String.split drops
				// trailing empty strings.
				for(String nodeInfo : result.split("\n")){
					ZcacheNodeInfo node = new ZcacheNodeInfo();
					node.parse(nodeInfo);
					log.info(new StringBuilder("NODE:\n").append(node).toString());
				}
				
				// CONFIG GET with the pattern * returns every configuration parameter as one flat
				// list of alternating names and values, logged in a single entry.
				List<String> lConf = client.configGet("*");
				log.info(new StringBuilder("CONFIG GET *:\n").append(lConf).toString());
				
			}catch(Exception ex){
				// Failures after the connection is borrowed are logged as errors here and never
				// reach the outer catch. The outer warning therefore only covers the get, the pool
				// lookup and the borrow.
				log.error(new StringBuilder("testOrigin Exception: ").append(ex.getMessage()).toString());
			}finally{
				// By the time this finally runs, getResource has already returned, so the check
				// only matters if it returned null.
				if(client != null){
					client.close();
				}
			}
		}catch(Exception e){
			log.warn(new StringBuilder("get ERROR: ").append(e.getMessage()).toString());
		}
	}
	
	/**
	 * Counts every callback the pub/sub listener receives, including subscribe and unsubscribe
	 * notices as well as messages. It is never reset, so repeated calls to testPubSub keep
	 * counting upward from the last value.
	 */
	public int msgCount = 0;
	/**
	 * Subscribes one listener to channel foo, publishes, adds the pattern f*, publishes again,
	 * then removes both subscriptions. Every callback logs its arguments with the running
	 * msgCount. Because f* matches foo, the second publish can reach the listener twice, through
	 * onMessage and onPMessage, while the first can only arrive through onMessage.
	 */
	public void testPubSub(){
		// Anonymous subclass, so the callbacks can reach the enclosing instance's log and msgCount
		// fields directly.
		ZcachePubSub jPubSub = new ZcachePubSub(){
			// Delivery on a subscribed channel. Because the increment comes first, the first
			// callback of a fresh instance logs msgCount=1.
			@Override
			public void onMessage(String channel, String message) {
				log.info(new StringBuilder("Message: [channel = ")
						.append(channel).append(", msg = ").append(message).append("], msgCount=").append(++msgCount).toString());
			}

			// Delivery through a pattern. It carries both the matched pattern and the concrete
			// channel, and fires for foo once f* is active.
			@Override
			public void onPMessage(String pattern, String channel, String message) {
				log.info(new StringBuilder("PMessage: [pattern = ")
						.append(pattern).append(",channel = ").append(channel).append(", msg = ").append(message).append("], msgCount=").append(++msgCount).toString());
			}

			// Confirms a channel subscription. In Redis replies, subscribedChannels is the
			// connection's current total of channel and pattern subscriptions, not the count for
			// this channel alone.
			@Override
			public void onSubscribe(String channel, int subscribedChannels) {
				log.info(new StringBuilder("Subscribe: [channel = ")
						.append(channel).append(", count=").append(subscribedChannels).append("], msgCount=").append(++msgCount).toString());
			}

			// Confirms a pattern subscription. After f* is added while foo is still held, the
			// Redis total is 2.
			@Override
			public void onPSubscribe(String pattern, int subscribedChannels) {
				log.info(new StringBuilder("PSubscribe: [pattern = ")
						.append(pattern).append(", count=").append(subscribedChannels).append("], msgCount=").append(++msgCount).toString());
			}

			// Confirms removal of a channel. The count shown is what is left, so f* alone gives 1.
			@Override
			public void onUnsubscribe(String channel, int subscribedChannels) {
				log.info(new StringBuilder("Unsubscribe: [channel = ")
						.append(channel).append(", count=").append(subscribedChannels).append("], msgCount=").append(++msgCount).toString());
			}

			// Confirms removal of a pattern. Once both foo and f* are gone, the Redis count
			// reaches 0.
			@Override
			public void onPUnsubscribe(String pattern, int subscribedChannels) {
				log.info(new StringBuilder("PUnsubscribe: [pattern = ")
						.append(pattern).append(", count=").append(subscribedChannels).append("], msgCount=").append(++msgCount).toString());
			}
		};
		// Only the ResultCode is checked. A failure is logged and the test carries on, so the
		// publishes below still run even without a listener.
		ResultCode rc = zcacheCli.subscribe(jPubSub, "foo");
		if(ResultCode.SUCCESS.equals(rc)){
			log.info("subscribe SUCCESS: foo");
		}
		else{
			log.warn(new StringBuilder("subscribe ERROR:").append(rc).toString());
		}
		
		try {
			// Waits 200 milliseconds so the subscription can take effect before publishing. Redis
			// pub/sub keeps no backlog, so a message published before the subscription is active
			// is not delivered later.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Only the return code is logged; the Long carried in the Result is ignored.
		Result<Long> lresult = zcacheCli.publish("foo", "hello");
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info("publish SUCCESS: foo");
		}
		else{
			log.warn(new StringBuilder("publish ERROR:").append(lresult.getRc()).toString());
		}
		
		// Adds the pattern while the channel subscription stays active, so the same listener holds
		// both at once.
		rc = zcacheCli.psubscribe(jPubSub, "f*");
		if(ResultCode.SUCCESS.equals(rc)){
			log.info("psubscribe SUCCESS: f*");
		}
		else{
			log.warn(new StringBuilder("psubscribe ERROR:").append(rc).toString());
		}
		
		// Published right after psubscribe with no pause, unlike the first publish. Whether the
		// pattern copy arrives therefore depends on how quickly the pattern subscription took
		// effect.
		lresult = zcacheCli.publish("foo", "hello all");
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info("publish SUCCESS: foo");
		}
		else{
			log.warn(new StringBuilder("publish ERROR:").append(lresult.getRc()).toString());
		}
		
		// Removes the channel subscription before the pattern, so for that interval only f*
		// remains on the listener.
		rc = zcacheCli.unsubscribe(jPubSub, "foo");
		if(ResultCode.SUCCESS.equals(rc)){
			log.info("unsubscribe SUCCESS: foo");
		}
		else{
			log.warn(new StringBuilder("unsubscribe ERROR:").append(rc).toString());
		}
		
		rc = zcacheCli.punsubscribe(jPubSub, "f*");
		if(ResultCode.SUCCESS.equals(rc)){
			log.info("punsubscribe SUCCESS: f*");
		}
		else{
			log.warn(new StringBuilder("punsubscribe ERROR:").append(rc).toString());
		}
		
		// Final pause, so the unsubscribe callbacks and any late messages are logged before the
		// method returns.
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Exercises multi-key writes, expiry and pattern queries. It writes a three-key batch and a
	 * 120-key batch, sets and reads the expiry of expirekey, fetches a mix of present and absent
	 * keys, and deletes them. It then lists and deletes keys by glob pattern, checking whether
	 * KEY:1 exists before and after.
	 */
	public void testKeys(){
		int count = 120;
		String[] arrKeys = new String[count];
		String[] arrKeyValues = new String[count+count];
		// arrKeyValues interleaves each key with its value, giving 240 entries. For i = 3, index 6
		// holds KEY:3 and index 7 holds VALUE:3; arrKeys only serves to fill the even slots.
		for(int i=0; i<count; i++){
			arrKeys[i] = new StringBuilder("KEY:").append(i).toString();
			arrKeyValues[i+i] = arrKeys[i];
			arrKeyValues[i+i+1] = new StringBuilder("VALUE:").append(i).toString();
		}
		Result<List<DataEntry>> listresult;
		
		String strExpKey = "expirekey";
		// mset takes a leading Long and then alternating key and value varargs: three pairs here,
		// with expirekey as the third key.
		listresult = zcacheCli.mset(100000L, "mkey1", "mvalue1", "mkey2", "mvalue2", strExpKey, "expirevalue");
		if(ResultCode.SUCCESS.equals(listresult.getRc())){
			log.info("mset all KEY SUCCESS!");
		}
		else{
			// On failure, the list, when present, holds per-key entries whose value is logged as
			// that key's error. The null check covers a failed Result that carries no list.
			log.warn(new StringBuilder("mset ERROR: ").append(listresult.getRc()).toString());
			if(listresult.getValue()!=null){
				for(DataEntry data : listresult.getValue()){
					log.warn(new StringBuilder("mset KEY[").append(data.getKey()).append("] ERROR: ").append(data.getValue()).toString());
				}
			}
		}
		
		// The same call with -1L and the 240-element array, which means 120 pairs: KEY:0 to
		// KEY:119, with VALUE:0 to VALUE:119.
		listresult = zcacheCli.mset(-1L, arrKeyValues);
		if(ResultCode.SUCCESS.equals(listresult.getRc())){
			log.info("mset all KEY SUCCESS!");
		}
		else{
			log.warn(new StringBuilder("mset ERROR: ").append(listresult.getRc()).toString());
			if(listresult.getValue()!=null){
				for(DataEntry data : listresult.getValue()){
					log.warn(new StringBuilder("mset KEY[").append(data.getKey()).append("] ERROR: ").append(data.getValue()).toString());
				}
			}
		}
		
		// Sets an expiry on the key written by the first mset. DATANOTEXISTS is handled as a
		// normal outcome, for the case where that mset failed or the key is already gone.
		ResultCode rc = zcacheCli.expire(strExpKey, 100L);
		if(ResultCode.SUCCESS.equals(rc)){
			log.info(new StringBuilder("expire KEY[").append(strExpKey).append("] SUCCESS ").toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rc)){
			log.info(new StringBuilder("expire KEY[").append(strExpKey).append("] not exists!").toString());
		}
		else{
			log.warn(new StringBuilder("exists ERROR:").append(rc).toString());
		}
		
		// The first of two TTL readings taken around a 100 millisecond sleep, so the two logged
		// values can be compared.
		Result<Long> lresult = zcacheCli.ttl(strExpKey);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("ttl KEY[").append(strExpKey).append("] = VALUE[").append(lresult.getValue()).append("] SUCCESS!").toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(lresult.getRc())){
			log.info(new StringBuilder("ttl KEY[").append(strExpKey).append("] is not exists!").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(lresult.getRc()).toString());
		}
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The second reading, taken after the pause.
		lresult = zcacheCli.ttl(strExpKey);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("ttl KEY[").append(strExpKey).append("] = VALUE[").append(lresult.getValue()).append("] SUCCESS!").toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(lresult.getRc())){
			log.info(new StringBuilder("ttl KEY[").append(strExpKey).append("] is not exists!").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(lresult.getRc()).toString());
		}
		
		// The list mixes keys written above (expirekey, mkey1, mkey2, KEY:1, KEY:118, KEY:119)
		// with keys never written here (mkey0, mkey3, mkey5, mkey8, mkey10, and KEY:120, since the
		// batch stops at KEY:119). PARTSUCC is accepted alongside SUCCESS, so partial hits still
		// have their entries listed.
		listresult = zcacheCli.mget(String.class, strExpKey, "mkey1", "mkey2","mkey8", "mkey3", "mkey0", "KEY:1", "mkey5", "KEY:118", "KEY:119", "KEY:120", "mkey10");
		if(ResultCode.SUCCESS.equals(listresult.getRc()) || ResultCode.PARTSUCC.equals(listresult.getRc())){
			for(DataEntry data : listresult.getValue()){
				log.info(new StringBuilder("mget SUCCESS KEY[").append(data.getKey()).append("] = ").append(data.getValue()).toString());
			}
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(listresult.getRc()).toString());
		}
		
		// Deletes the same twelve keys. Counting only keys this method wrote, six of them exist,
		// so a fresh store expects a delete count of six.
		lresult = zcacheCli.mdelete(strExpKey, "mkey1", "mkey2","mkey8", "mkey3", "mkey0", "KEY:1", "mkey5", "KEY:118", "KEY:119", "KEY:120", "mkey10");
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("mdelete KEYS SUCCESS: delete count=").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("mdelete ERROR:").append(lresult.getRc()).append(", delete count=").append(lresult.getValue()).toString());
		}
		
		// The pattern * lists every key the client can see after the deletions. Each key is
		// returned as a String.
		Result<List<Object>> listObj = zcacheCli.keys(String.class, "*");
		if(ResultCode.SUCCESS.equals(listObj.getRc())){
			log.info(new StringBuilder("keys MATCH[*] SUCCESS: count=").append(listObj.getValue().size()).toString());
			for(Object data : listObj.getValue()){
				log.info(new StringBuilder("keys MATCH[*] VALUE: ").append(data).toString());
			}
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(listObj.getRc()).toString());
		}
		
		// KEY:1 was removed by mdelete above, so with no other writer both this check and the one
		// after keysDel expect false.
		String strKey = "KEY:1";
		Result<Boolean> bresult = zcacheCli.exists(strKey);
		if(ResultCode.SUCCESS.equals(bresult.getRc())){
			log.info(new StringBuilder("exists KEY[").append(strKey).append("] = ").append(bresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("exists ERROR:").append(bresult.getRc()).toString());
		}
		
		// The glob K*1 matches keys that start with K and end in 1. Of the 120 batch keys, twelve
		// end in 1 (KEY:1, KEY:11, up to KEY:111). With KEY:1 already deleted, eleven remain to
		// match on a fresh store.
		listObj = zcacheCli.keys(String.class, "K*1");
		if(ResultCode.SUCCESS.equals(listObj.getRc())){
			log.info(new StringBuilder("keys MATCH[K*1] SUCCESS: count=").append(listObj.getValue().size()).toString());
			for(Object data : listObj.getValue()){
				log.info(new StringBuilder("keys MATCH[K*1] VALUE: ").append(data).toString());
			}
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(listObj.getRc()).toString());
		}
		
		// Deletes every key matching K*1. The Long value is the number deleted and is logged in
		// both branches.
		lresult = zcacheCli.keysDel("K*1");
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("keysDel MATCH[K*1] =").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("keysDel ERROR:").append(lresult.getRc()).append(", delete ").append(lresult.getValue()).append(" keys").toString());
		}
		
		// Repeats the existence check on KEY:1 after the pattern delete.
		bresult = zcacheCli.exists(strKey);
		if(ResultCode.SUCCESS.equals(bresult.getRc())){
			log.info(new StringBuilder("exists KEY[").append(strKey).append("] = ").append(bresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("exists ERROR:").append(bresult.getRc()).toString());
		}
		
		// KKKK*1 matches none of the keys written in this class, so this checks the reply for an
		// empty match.
		listObj = zcacheCli.keys(String.class, "KKKK*1");
		if(ResultCode.SUCCESS.equals(listObj.getRc())){
			log.info(new StringBuilder("keys MATCH[KKKK*1] SUCCESS: count=").append(listObj.getValue().size()).toString());
			for(Object data : listObj.getValue()){
				log.info(new StringBuilder("keys MATCH[KKKK*1] VALUE: ").append(data).toString());
			}
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(listObj.getRc()).toString());
		}
	}
	
	/**
	 * Fills hashkey with one named field plus 620 numbered fields. It reads present and missing
	 * fields one at a time, in bulk and all at once, then deletes fields in stages, with hlen
	 * showing the size before and after each stage.
	 */
	public void testHash(){
		String hashkey = "hashkey";
		String strField = "hashfield";
		Result<DataEntry> dataresult;
		Result<List<DataEntry>> listresult;
		Result<Long> lresult;
		
		int count = 620;
		String[] arrFields = new String[count];
		String[] arrFieldValues = new String[count+count];
		// arrFieldValues alternates field names and values in 1240 entries: index 2i holds
		// hashfield:i and index 2i+1 holds value:i. The fields run from hashfield:0 to
		// hashfield:619.
		for(int i=0; i<count; i++){
			arrFields[i] = new StringBuilder("hashfield:").append(i).toString();
			arrFieldValues[i+i] = arrFields[i];
			arrFieldValues[i+i+1] = new StringBuilder("value:").append(i).toString();
		}
		
		// Read before any write, so a nonzero length shows fields left from an earlier run.
		lresult = zcacheCli.hlen(hashkey);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("hlen KEY[").append(hashkey).append("] =").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("hlen ERROR:").append(lresult.getRc()).toString());
		}
		
		// hmset given one field and value pair through its varargs.
		ResultCode rc = zcacheCli.hmset(hashkey, strField, "value");
		if(ResultCode.SUCCESS.equals(rc)){
			log.info(new StringBuilder("hmset KEY[").append(hashkey).append("] SUCCESS: ").append(rc.getMessage()).toString());
		}
		else{
			log.warn(new StringBuilder("hmset ERROR:").append(rc).toString());
		}
		
		// Adds the 620 numbered pairs. On a fresh key, hlen afterwards reports 621: hashfield plus
		// the numbered fields.
		rc = zcacheCli.hmset(hashkey, arrFieldValues);
		if(ResultCode.SUCCESS.equals(rc)){
			log.info(new StringBuilder("hmset KEY[").append(hashkey).append("] SUCCESS: ").append(rc.getMessage()).toString());
		}
		else{
			log.warn(new StringBuilder("hmset ERROR:").append(rc).toString());
		}
		
		lresult = zcacheCli.hlen(hashkey);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("hlen KEY[").append(hashkey).append("] =").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("hlen ERROR:").append(lresult.getRc()).toString());
		}
		
		String fieldNotexists = "vvvvv";
		// vvvvv is never written as a field, so this read takes the missing-field path.
		dataresult = zcacheCli.hget(String.class, hashkey, fieldNotexists);
		if(ResultCode.SUCCESS.equals(dataresult.getRc())){
			log.info(new StringBuilder("hget FIELD[").append(dataresult.getValue().getKey()).append("] SUCCESS = ").append(dataresult.getValue().getValue()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(dataresult.getRc())){
			log.info(new StringBuilder("hget FIELD[").append(dataresult.getValue().getKey()).append("] is null ").toString());
		}
		else{
			log.warn(new StringBuilder("hget ERROR:").append(dataresult.getRc()).toString());
		}
		
		// Reads the field written by the single-pair hmset.
		dataresult = zcacheCli.hget(String.class, hashkey, strField);
		if(ResultCode.SUCCESS.equals(dataresult.getRc())){
			log.info(new StringBuilder("hget FIELD[").append(dataresult.getValue().getKey()).append("] SUCCESS = ").append(dataresult.getValue().getValue()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(dataresult.getRc())){
			log.info(new StringBuilder("hget FIELD[").append(dataresult.getValue().getKey()).append("] is null ").toString());
		}
		else{
			log.warn(new StringBuilder("hget ERROR:").append(dataresult.getRc()).toString());
		}
		
		// Bulk read of one missing field. The branches show whether the client answers SUCCESS
		// with an empty entry or DATANOTEXISTS.
		listresult = zcacheCli.hmget(String.class, hashkey, fieldNotexists);
		if(ResultCode.SUCCESS.equals(listresult.getRc())){
			for(DataEntry data : listresult.getValue()){
				log.info(new StringBuilder("hmget SUCCESS FIELD[").append(data.getKey()).append("] = ").append(data.getValue()).toString());
			}
		}
		else if(ResultCode.DATANOTEXISTS.equals(listresult.getRc())){
			log.info(new StringBuilder("hmget KEY[").append(hashkey).append("] is nil").toString());
		}
		else{
			log.warn(new StringBuilder("hmget ERROR:").append(listresult.getRc()).toString());
		}
		
		// Mixed request: hashfield, hashfield:100, hashfield:101 and hashfield:600 exist (600 is
		// below 620). vvvvv, hashfield:1000 and hashfield:1001 do not, since the numbered fields
		// stop at 619.
		listresult = zcacheCli.hmget(String.class, hashkey, strField, fieldNotexists, 
				"hashfield:100", "hashfield:101", "hashfield:1000", "hashfield:600", "hashfield:1001");
		if(ResultCode.SUCCESS.equals(listresult.getRc())){
			for(DataEntry data : listresult.getValue()){
				log.info(new StringBuilder("hmget SUCCESS FIELD[").append(data.getKey()).append("] = ").append(data.getValue()).toString());
			}
		}
		else if(ResultCode.DATANOTEXISTS.equals(listresult.getRc())){
			log.info(new StringBuilder("hmget KEY[").append(hashkey).append("] is nil").toString());
		}
		else{
			log.warn(new StringBuilder("hmget ERROR:").append(listresult.getRc()).toString());
		}
		
		// hgetAll takes one type for field names and one for values. On a fresh key it returns all
		// 621 pairs.
		listresult = zcacheCli.hgetAll(String.class, String.class, hashkey);
		if(ResultCode.SUCCESS.equals(listresult.getRc())){
			for(DataEntry data : listresult.getValue()){
				log.info(new StringBuilder("hgetAll SUCCESS FIELD[").append(data.getKey()).append("] = ").append(data.getValue()).toString());
			}
		}
		else if(ResultCode.DATANOTEXISTS.equals(listresult.getRc())){
			log.info(new StringBuilder("hgetAll KEY[").append(hashkey).append("] is nil").toString());
		}
		else{
			log.warn(new StringBuilder("hgetAll ERROR:").append(listresult.getRc()).toString());
		}
		
		// Deletes a field that exists, so the count is expected to be 1. The next call deletes a
		// field that does not exist, for comparison.
		lresult = zcacheCli.hmdel(hashkey, strField);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("hmdel FIELD[").append(strField).append("]: ").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("hmdel ERROR:").append(lresult.getRc()).toString());
		}
		
		// vvvvv was never stored, so the count is expected to be 0.
		lresult = zcacheCli.hmdel(hashkey, fieldNotexists);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("hmdel FIELD[").append(fieldNotexists).append("]: ").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("hmdel ERROR:").append(lresult.getRc()).toString());
		}
		
		// With hashfield removed, a fresh key now reports 620.
		lresult = zcacheCli.hlen(hashkey);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("hlen KEY[").append(hashkey).append("] = ").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("hlen ERROR:").append(lresult.getRc()).toString());
		}
		
		// The whole interleaved array is passed as field names, so the 620 value:i strings are
		// sent alongside the 620 hashfield:i names. Only the names match stored fields, so a fresh
		// run expects a count of 620 and an empty hash.
		lresult = zcacheCli.hmdel(hashkey, arrFieldValues);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("hmdel KEY[").append(hashkey).append("]: ").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("hmdel ERROR:").append(lresult.getRc()).toString());
		}
		
		// Expected to be 0 after the bulk delete.
		lresult = zcacheCli.hlen(hashkey);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("hlen KEY[").append(hashkey).append("] = ").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("hlen ERROR:").append(lresult.getRc()).toString());
		}
		
		// Redis drops a hash once its last field is removed, so this reads a key that no longer
		// exists and exercises the empty or DATANOTEXISTS path.
		listresult = zcacheCli.hgetAll(String.class, String.class, hashkey);
		if(ResultCode.SUCCESS.equals(listresult.getRc())){
			for(DataEntry data : listresult.getValue()){
				log.info(new StringBuilder("hgetAll SUCCESS FIELD[").append(data.getKey()).append("] = ").append(data.getValue()).toString());
			}
		}
		else if(ResultCode.DATANOTEXISTS.equals(listresult.getRc())){
			log.info(new StringBuilder("hgetAll KEY[").append(hashkey).append("] is nil").toString());
		}
		else{
			log.warn(new StringBuilder("hgetAll ERROR:").append(listresult.getRc()).toString());
		}
	}
	
	/**
	 * Builds a sorted set of 101 members, queries ranks and scores for present and missing
	 * members, reads and removes a rank range and a score range, then removes members singly and
	 * in bulk.
	 */
	public void testZset(){
		String setkey = "zsetkey";
		String strValue = "zsetvalue";
		int count = 100;
		String[] arrValues = new String[count];
		String[] arrMemScores = new String[count+count];
		// arrMemScores holds each member at an even index and its score string at the next odd
		// index. zsetvalue:i gets the score 100+i, covering 100 to 199; for example, i = 50 pairs
		// zsetvalue:50 with "150".
		for(int i=0; i<count; i++){
			arrValues[i] = new StringBuilder("zsetvalue:").append(i).toString();
			arrMemScores[i+i] = arrValues[i];
			arrMemScores[i+i+1] = String.valueOf(100+i);
		}
		
		// Read before any add, so a nonzero count shows members left from an earlier run.
		Result<Long> lresult = zcacheCli.zlen(setkey);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("zlen KEY[").append(setkey).append("] =").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("zlen ERROR:").append(lresult.getRc()).toString());
		}
		
		// Following the member-then-score order of the batch array, zsetvalue gets the score 1,
		// below every batch score.
		lresult = zcacheCli.zadd(setkey, strValue, "1");
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("zadd KEY[").append(setkey).append("] SUCCESS, llen=").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("zadd ERROR:").append(lresult.getRc()).toString());
		}
		
		// Adds the 100 batch pairs. On a fresh key, zlen afterwards reports 101.
		lresult = zcacheCli.zadd(setkey, arrMemScores);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("zadd KEY[").append(setkey).append("] SUCCESS, llen=").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("zadd ERROR:").append(lresult.getRc()).toString());
		}
		
		lresult = zcacheCli.zlen(setkey);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("zlen KEY[").append(setkey).append("] =").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("zlen ERROR:").append(lresult.getRc()).toString());
		}
		
		String memNotexists = "vvvvv";
		// vvvvv is never added, so rank lookup takes the missing path.
		lresult = zcacheCli.zrank(setkey, memNotexists);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("zrank MEMBER[").append(memNotexists).append("] : ").append(lresult.getValue()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(lresult.getRc())){
			log.info(new StringBuilder("zrank MEMBER[").append(memNotexists).append("] is nil ").toString());
		}
		else{
			log.warn(new StringBuilder("zrank ERROR:").append(lresult.getRc()).toString());
		}
		
		// With score 1 it is the lowest member, so its rank is 0.
		lresult = zcacheCli.zrank(setkey, strValue);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("zrank MEMBER[").append(strValue).append("] : ").append(lresult.getValue()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(lresult.getRc())){
			log.info(new StringBuilder("zrank MEMBER[").append(strValue).append("] is nil ").toString());
		}
		else{
			log.warn(new StringBuilder("zrank ERROR:").append(lresult.getRc()).toString());
		}
		
		// Score lookup for the missing member.
		Result<Double> dresult = zcacheCli.zscore(setkey, memNotexists);
		if(ResultCode.SUCCESS.equals(dresult.getRc())){
			log.info(new StringBuilder("zscore MEMBER[").append(memNotexists).append("] : ").append(dresult.getValue()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(dresult.getRc())){
			log.info(new StringBuilder("zscore MEMBER[").append(memNotexists).append("] is nil ").toString());
		}
		else{
			log.warn(new StringBuilder("zscore ERROR:").append(dresult.getRc()).toString());
		}
		
		// Expected to read back the score 1 written above.
		dresult = zcacheCli.zscore(setkey, strValue);
		if(ResultCode.SUCCESS.equals(dresult.getRc())){
			log.info(new StringBuilder("zscore MEMBER[").append(strValue).append("] : ").append(dresult.getValue()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(dresult.getRc())){
			log.info(new StringBuilder("zscore MEMBER[").append(strValue).append("] is nil ").toString());
		}
		else{
			log.warn(new StringBuilder("zscore ERROR:").append(dresult.getRc()).toString());
		}
		
		// Ranks 0 to 9 inclusive are the ten lowest scores: zsetvalue (1) and zsetvalue:0 to
		// zsetvalue:8 (100 to 108) on a fresh key.
		Result<List<DataEntry>> listresult = zcacheCli.zrangeByRank(String.class, setkey, 0L, 9L);
		if(ResultCode.SUCCESS.equals(listresult.getRc())){
			for(DataEntry data : listresult.getValue()){
				log.info(new StringBuilder("zrangeByRank SUCCESS MEMBER[").append(data.getKey()).append("] = ").append(data.getValue()).toString());
			}
		}
		else if(ResultCode.DATANOTEXISTS.equals(listresult.getRc())){
			log.info(new StringBuilder("zrangeByRank KEY[").append(setkey).append("] RANK[0,9] is nil").toString());
		}
		else{
			log.warn(new StringBuilder("zrangeByRank ERROR:").append(listresult.getRc()).toString());
		}
		
		// Removes those same ten members, which leaves 91.
		lresult = zcacheCli.zremrangeByRank(setkey, 0L, 9L);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("zremrangeByRank KEY[").append(setkey).append("]  RANK[0,9]: ").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("zremrangeByRank ERROR:").append(lresult.getRc()).toString());
		}
		
		// The score window 150 to 159 inclusive selects zsetvalue:50 to zsetvalue:59, none of
		// which the rank removal touched.
		listresult = zcacheCli.zrangeByScore(String.class, setkey, 150.0, 159.0);
		if(ResultCode.SUCCESS.equals(listresult.getRc())){
			for(DataEntry data : listresult.getValue()){
				log.info(new StringBuilder("zrangeByScore SUCCESS MEMBER[").append(data.getKey()).append("] = ").append(data.getValue()).toString());
			}
		}
		else if(ResultCode.DATANOTEXISTS.equals(listresult.getRc())){
			log.info(new StringBuilder("zrangeByScore KEY[").append(setkey).append("] SCORE[150, 159] is nil").toString());
		}
		else{
			log.warn(new StringBuilder("zrangeByScore ERROR:").append(listresult.getRc()).toString());
		}
		
		// Removes those ten, which leaves 81.
		lresult = zcacheCli.zremrangeByScore(setkey, 150.0, 159.0);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("zremrangeByScore KEY[").append(setkey).append("] SCORE[150, 159]: ").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("zremrangeByScore ERROR:").append(lresult.getRc()).toString());
		}
		
		// Removing a member that was never added is expected to report 0.
		lresult = zcacheCli.zrem(setkey, memNotexists);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("zrem MEMBER[").append(memNotexists).append("]: ").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("zrem ERROR:").append(lresult.getRc()).toString());
		}
		
		// zsetvalue was already removed by the rank range, so on a fresh key this also reports 0.
		lresult = zcacheCli.zrem(setkey, strValue);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("zrem MEMBER[").append(strValue).append("]: ").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("zrem ERROR:").append(lresult.getRc()).toString());
		}
		
		// Removes all 100 batch names. The nineteen already gone (zsetvalue:0 to zsetvalue:8 and
		// zsetvalue:50 to zsetvalue:59) are not counted, so a fresh run expects 81 and an empty
		// set.
		lresult = zcacheCli.zrem(setkey, arrValues);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("zrem KEY[").append(setkey).append("]: ").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("zrem ERROR:").append(lresult.getRc()).toString());
		}
	}
	
	/**
	 * Builds an unordered set of 101 members, checks its size and membership, lists it, then
	 * removes members one at a time and in bulk.
	 */
	public void testSet(){
		String setkey = "setkey";
		String strValue = "setvalue";
		int count = 100;
		String[] arrValues = new String[count];
		for(int i=0; i<count; i++){
			arrValues[i] = new StringBuilder("setvalue:").append(i).toString();
		}
		
		// spop removes an arbitrary member. It runs before the adds, so it tests the empty case
		// without disturbing later counts; because the method ends by removing every member, a
		// previous run leaves nothing to pop.
		Result<DataEntry> rt = zcacheCli.spop(String.class, setkey);
		if(ResultCode.SUCCESS.equals(rt.getRc())){
			log.info(new StringBuilder("spop KEY[").append(setkey).append("] =").append(rt.getValue().getValue()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rt.getRc())){
			log.info(new StringBuilder("spop KEY[").append(setkey).append("] = nil").toString());
		}
		else{
			log.warn(new StringBuilder("spop ERROR:").append(rt.getRc()).toString());
		}
		
		// Size before the adds.
		Result<Long> lresult = zcacheCli.slen(setkey);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("slen KEY[").append(setkey).append("] =").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("slen ERROR:").append(lresult.getRc()).toString());
		}
		
		// Single add, then a bulk add of 100. On a fresh key, slen afterwards reports 101.
		lresult = zcacheCli.sadd(setkey, strValue);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("sadd KEY[").append(setkey).append("] SUCCESS, llen=").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("sadd ERROR:").append(lresult.getRc()).toString());
		}
		
		lresult = zcacheCli.sadd(setkey, arrValues);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("sadd KEY[").append(setkey).append("] SUCCESS, llen=").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("sadd ERROR:").append(lresult.getRc()).toString());
		}
		
		lresult = zcacheCli.slen(setkey);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("slen KEY[").append(setkey).append("] =").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("slen ERROR:").append(lresult.getRc()).toString());
		}
		
		String memNotexists = "vvvvv";
		// vvvvv is never added, so this is expected to be false, while zsetvalue in the next check
		// is expected to be true.
		Result<Boolean> bresult = zcacheCli.sismember(setkey, memNotexists);
		if(ResultCode.SUCCESS.equals(bresult.getRc())){
			log.info(new StringBuilder("sismember MEMBER[").append(memNotexists).append("] exists: ").append(bresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("sismember ERROR:").append(bresult.getRc()).toString());
		}
		
		bresult = zcacheCli.sismember(setkey, strValue);
		if(ResultCode.SUCCESS.equals(bresult.getRc())){
			log.info(new StringBuilder("sismember MEMBER[").append(strValue).append("] exists: ").append(bresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("sismember ERROR:").append(bresult.getRc()).toString());
		}
		
		// Removing the missing member is expected to report 0.
		lresult = zcacheCli.srem(setkey, memNotexists);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("srem MEMBER[").append(memNotexists).append("]: ").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("srem ERROR:").append(lresult.getRc()).toString());
		}
		
		// Lists all 101 members. A Redis set has no defined order, so the log order can vary
		// between runs.
		Result<List<DataEntry>> listresult = zcacheCli.smembers(String.class, setkey);
		if(ResultCode.SUCCESS.equals(listresult.getRc())){
			for(DataEntry data : listresult.getValue()){
				log.info(new StringBuilder("smembers SUCCESS KEY[").append(data.getKey()).append("] = ").append(data.getValue()).toString());
			}
		}
		else if(ResultCode.DATANOTEXISTS.equals(listresult.getRc())){
			log.info(new StringBuilder("smembers KEY[").append(setkey).append("] is nil").toString());
		}
		else{
			log.warn(new StringBuilder("smembers ERROR:").append(listresult.getRc()).toString());
		}
		
		// Removes the single member, for a count of 1.
		lresult = zcacheCli.srem(setkey, strValue);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("srem MEMBER[").append(strValue).append("]: ").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("srem ERROR:").append(lresult.getRc()).toString());
		}
		
		// Removes the 100 batch members, which empties the set on a fresh run.
		lresult = zcacheCli.srem(setkey, arrValues);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("srem KEY[").append(setkey).append("]: ").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("srem ERROR:").append(lresult.getRc()).toString());
		}
	}
	
	/**
	 * Pushes values on the left of listkey and takes them back with the bulk and single pop calls,
	 * then checks lengths. It finishes by running list calls against a key that holds a plain
	 * string.
	 */
	public void testList(){
		String listkey = "listkey";
		// LPUSH inserts each value at the head in turn, so the list reads C, B, A from head to
		// tail, with A at the right end.
		Result<Long> lresult = zcacheCli.lpush(listkey, "listvalue-A", "listvalue-B", "listvalue-C");
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("lpush KEY[").append(listkey).append("] SUCCESS, llen=").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("lpush ERROR:").append(lresult.getRc()).toString());
		}
		
		// First of three calls requesting 2 elements from a 3-element list. Together they cover a
		// full batch, a short batch of one, and an emptied list.
		Result<List<DataEntry>> rtl = zcacheCli.mrpop(String.class, listkey, 2);
		if(ResultCode.SUCCESS.equals(rtl.getRc())){
			log.info(new StringBuilder("mrpop KEY[").append(listkey).append("] =").append(rtl.getValue().toString()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rtl.getRc())){
			log.info(new StringBuilder("mrpop KEY[").append(listkey).append("] = nil").toString());
		}
		else{
			log.warn(new StringBuilder("mrpop ERROR:").append(rtl.getRc()).toString());
		}
		
		rtl = zcacheCli.mrpop(String.class, listkey, 2);
		if(ResultCode.SUCCESS.equals(rtl.getRc())){
			log.info(new StringBuilder("mrpop KEY[").append(listkey).append("] =").append(rtl.getValue().toString()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rtl.getRc())){
			log.info(new StringBuilder("mrpop KEY[").append(listkey).append("] = nil").toString());
		}
		else{
			log.warn(new StringBuilder("mrpop ERROR:").append(rtl.getRc()).toString());
		}
		
		rtl = zcacheCli.mrpop(String.class, listkey, 2);
		if(ResultCode.SUCCESS.equals(rtl.getRc())){
			log.info(new StringBuilder("mrpop KEY[").append(listkey).append("] =").append(rtl.getValue().toString()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rtl.getRc())){
			log.info(new StringBuilder("mrpop KEY[").append(listkey).append("] = nil").toString());
		}
		else{
			log.warn(new StringBuilder("mrpop ERROR:").append(rtl.getRc()).toString());
		}
		
		// Refills the list with three new values for the bmrpop calls.
		lresult = zcacheCli.lpush(listkey, "listvalue-A1", "listvalue-B1", "listvalue-C1");
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("lpush KEY[").append(listkey).append("] SUCCESS, llen=").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("lpush ERROR:").append(lresult.getRc()).toString());
		}
		
		// The same three-call pattern as mrpop, this time with the extra argument 1 passed in
		// front of 2.
		rtl = zcacheCli.bmrpop(String.class, listkey, 1, 2);
		if(ResultCode.SUCCESS.equals(rtl.getRc())){
			log.info(new StringBuilder("bmrpop KEY[").append(listkey).append("] =").append(rtl.getValue().toString()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rtl.getRc())){
			log.info(new StringBuilder("bmrpop KEY[").append(listkey).append("] = nil").toString());
		}
		else{
			log.warn(new StringBuilder("bmrpop ERROR:").append(rtl.getRc()).toString());
		}
		
		rtl = zcacheCli.bmrpop(String.class, listkey, 1, 2);
		if(ResultCode.SUCCESS.equals(rtl.getRc())){
			log.info(new StringBuilder("bmrpop KEY[").append(listkey).append("] =").append(rtl.getValue().toString()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rtl.getRc())){
			log.info(new StringBuilder("bmrpop KEY[").append(listkey).append("] = nil").toString());
		}
		else{
			log.warn(new StringBuilder("bmrpop ERROR:").append(rtl.getRc()).toString());
		}
		
		rtl = zcacheCli.bmrpop(String.class, listkey, 1, 2);
		if(ResultCode.SUCCESS.equals(rtl.getRc())){
			log.info(new StringBuilder("bmrpop KEY[").append(listkey).append("] =").append(rtl.getValue().toString()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rtl.getRc())){
			log.info(new StringBuilder("bmrpop KEY[").append(listkey).append("] = nil").toString());
		}
		else{
			log.warn(new StringBuilder("bmrpop ERROR:").append(rtl.getRc()).toString());
		}
		
		// One value pushed, then two rpop calls, so the second one meets an empty list.
		lresult = zcacheCli.lpush(listkey, "value");
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("lpush KEY[").append(listkey).append("] SUCCESS, llen=").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("lpush ERROR:").append(lresult.getRc()).toString());
		}
		
		Result<DataEntry> rt = zcacheCli.rpop(String.class, listkey);
		if(ResultCode.SUCCESS.equals(rt.getRc())){
			log.info(new StringBuilder("rpop KEY[").append(listkey).append("] =").append(rt.getValue().getValue()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rt.getRc())){
			log.info(new StringBuilder("rpop KEY[").append(listkey).append("] = nil").toString());
		}
		else{
			log.warn(new StringBuilder("rpop ERROR:").append(rt.getRc()).toString());
		}
		
		rt = zcacheCli.rpop(String.class, listkey);
		if(ResultCode.SUCCESS.equals(rt.getRc())){
			log.info(new StringBuilder("rpop KEY[").append(listkey).append("] =").append(rt.getValue().getValue()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rt.getRc())){
			log.info(new StringBuilder("rpop KEY[").append(listkey).append("] = nil").toString());
		}
		else{
			log.warn(new StringBuilder("rpop ERROR:").append(rt.getRc()).toString());
		}
		
		// Two values pushed, so llen reads 2 on a fresh key. Then come three brpop calls with the
		// argument 1, and the third finds the list empty.
		lresult = zcacheCli.lpush(listkey, "value1", "value2");
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("lpush KEY[").append(listkey).append("] SUCCESS, llen=").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("lpush ERROR:").append(lresult.getRc()).toString());
		}
		
		lresult = zcacheCli.llen(listkey);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("llen KEY[").append(listkey).append("] =").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("llen ERROR:").append(lresult.getRc()).toString());
		}
		
		rt = zcacheCli.brpop(String.class, listkey, 1);
		if(ResultCode.SUCCESS.equals(rt.getRc())){
			log.info(new StringBuilder("brpop KEY[").append(listkey).append("] =").append(rt.getValue().getValue()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rt.getRc())){
			log.info(new StringBuilder("brpop KEY[").append(listkey).append("] = nil").toString());
		}
		else{
			log.warn(new StringBuilder("brpop ERROR:").append(rt.getRc()).toString());
		}
		
		rt = zcacheCli.brpop(String.class, listkey, 1);
		if(ResultCode.SUCCESS.equals(rt.getRc())){
			log.info(new StringBuilder("brpop KEY[").append(listkey).append("] =").append(rt.getValue().getValue()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rt.getRc())){
			log.info(new StringBuilder("brpop KEY[").append(listkey).append("] = nil").toString());
		}
		else{
			log.warn(new StringBuilder("brpop ERROR:").append(rt.getRc()).toString());
		}
		
		// Expected to be 0 after two brpop calls took both values.
		lresult = zcacheCli.llen(listkey);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("llen KEY[").append(listkey).append("] =").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("llen ERROR:").append(lresult.getRc()).toString());
		}
		
		rt = zcacheCli.brpop(String.class, listkey, 1);
		if(ResultCode.SUCCESS.equals(rt.getRc())){
			log.info(new StringBuilder("brpop KEY[").append(listkey).append("] =").append(rt.getValue().getValue()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rt.getRc())){
			log.info(new StringBuilder("brpop KEY[").append(listkey).append("] = nil").toString());
		}
		else{
			log.warn(new StringBuilder("brpop ERROR:").append(rt.getRc()).toString());
		}
		
		// Stores a plain string under strTmpkey, then runs list calls on it. Redis rejects list
		// commands on a string key with a WRONGTYPE error, so the calls below are expected to take
		// their error branches. The return code of set is not checked.
		String strTmpkey = "strTmpkey";
		zcacheCli.set(strTmpkey, "temp");
		lresult = zcacheCli.llen(strTmpkey);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("llen KEY[").append(strTmpkey).append("] =").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("llen ERROR:").append(lresult.getRc()).toString());
		}
		
		lresult = zcacheCli.lpush(strTmpkey, "value");
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("lpush KEY[").append(strTmpkey).append("] SUCCESS, llen=").append(lresult.getValue()).toString());
		}
		else{
			log.warn(new StringBuilder("lpush ERROR:").append(lresult.getRc()).toString());
		}
		
		rt = zcacheCli.rpop(String.class, strTmpkey);
		if(ResultCode.SUCCESS.equals(rt.getRc())){
			log.info(new StringBuilder("rpop KEY[").append(strTmpkey).append("] =").append(rt.getValue().getValue()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rt.getRc())){
			log.info(new StringBuilder("rpop KEY[").append(strTmpkey).append("] = nil").toString());
		}
		else{
			log.warn(new StringBuilder("rpop ERROR:").append(rt.getRc()).toString());
		}
		
		rt = zcacheCli.brpop(String.class, strTmpkey, 1);
		if(ResultCode.SUCCESS.equals(rt.getRc())){
			log.info(new StringBuilder("brpop KEY[").append(strTmpkey).append("] =").append(rt.getValue().getValue()).toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rt.getRc())){
			log.info(new StringBuilder("brpop KEY[").append(strTmpkey).append("] = nil").toString());
		}
		else{
			log.warn(new StringBuilder("brpop ERROR:").append(rt.getRc()).toString());
		}
		
		// Removes the temporary string key so the next run starts without it.
		ResultCode rc = zcacheCli.delete(strTmpkey);
		if(ResultCode.SUCCESS.equals(rc)){
			log.info(new StringBuilder("delete KEY[").append(strTmpkey).append("] SUCCESS: ").append(rc.getMessage()).toString());
		}
		else{
			log.warn(new StringBuilder("delete ERROR:").append(rc).toString());
		}
	}
	
	/**
	 * Minimal round trip: set, get and type on strkey. For a string key, Redis TYPE reports
	 * string.
	 */
	public void testSimple(){
		String strKey = "strkey";
		String strVal = "strvalue1";
		ResultCode rc = zcacheCli.set(strKey, strVal);
		if(ResultCode.SUCCESS.equals(rc)){
			log.info(new StringBuilder("set KEY[").append(strKey).append("] = VALUE[").append(strVal).append("] SUCCESS!").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(rc).toString());
		}
		
		// The returned DataEntry holds both the key and the value, and both are logged.
		Result<DataEntry> rt = zcacheCli.get(strKey);
		if(ResultCode.SUCCESS.equals(rt.getRc())){
			log.info(new StringBuilder("get KEY SUCCESS[key=").append(rt.getValue().getKey()).append(", value=").append(rt.getValue().getValue()).append("]").toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rt.getRc())){
			log.info(new StringBuilder("get KEY NIL: ").append(rt.getRc()).toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(rt.getRc()).toString());
		}
		
		Result<String> rs = zcacheCli.type(strKey);
		if(ResultCode.SUCCESS.equals(rs.getRc())){
			log.info(new StringBuilder("type KEY SUCCESS[key=").append(strKey).append(", type=").append(rs.getValue()).append("]").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(rs.getRc()).toString());
		}
	}
	
	/**
	 * Covers string values, objects stored as values, a missing key, a key of the wrong type, a
	 * write with a Long argument, counters and single bits. listTmpkey is created first for the
	 * wrong-type read and deleted at the end; the other keys remain afterwards.
	 */
	public void testString(){
		String listTmpkey = "listTmpkey";
		// Creates a list key so the get further down can hit a non-string key. The return code is
		// ignored.
		zcacheCli.lpush(listTmpkey, "temp");
		
		String strKey = "strkey";
		String strVal = "strvalue1";
		ResultCode rc = zcacheCli.set(strKey, strVal);
		if(ResultCode.SUCCESS.equals(rc)){
			log.info(new StringBuilder("set KEY[").append(strKey).append("] = VALUE[").append(strVal).append("] SUCCESS!").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(rc).toString());
		}
		
		Result<DataEntry> rt = zcacheCli.get(strKey);
		if(ResultCode.SUCCESS.equals(rt.getRc())){
			log.info(new StringBuilder("get KEY SUCCESS[key=").append(rt.getValue().getKey()).append(", value=").append(rt.getValue().getValue()).append("]").toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rt.getRc())){
			log.info(new StringBuilder("get KEY NIL: ").append(rt.getRc()).toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(rt.getRc()).toString());
		}
		
		Result<String> rs = zcacheCli.type(strKey);
		if(ResultCode.SUCCESS.equals(rs.getRc())){
			log.info(new StringBuilder("type KEY SUCCESS[key=").append(strKey).append(", type=").append(rs.getValue()).append("]").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(rs.getRc()).toString());
		}
		
		// keynotexists is never written, so get expects DATANOTEXISTS. Redis TYPE reports none for
		// a missing key.
		String keynotexists = "keynotexists";
		rt = zcacheCli.get(keynotexists);
		if(ResultCode.SUCCESS.equals(rt.getRc())){
			log.info(new StringBuilder("get KEY SUCCESS[key=").append(rt.getValue().getKey()).append(", value=").append(rt.getValue().getValue()).append("]").toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rt.getRc())){
			log.info(new StringBuilder("get KEY NIL: ").append(rt.getRc()).toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(rt.getRc()).toString());
		}
		
		rs = zcacheCli.type(keynotexists);
		if(ResultCode.SUCCESS.equals(rs.getRc())){
			log.info(new StringBuilder("type KEY SUCCESS[key=").append(keynotexists).append(", type=").append(rs.getValue()).append("]").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(rs.getRc()).toString());
		}
		
		// Reads the list key created at the start, which checks how get reports a key holding a
		// list.
		rt = zcacheCli.get(listTmpkey);
		if(ResultCode.SUCCESS.equals(rt.getRc())){
			log.info(new StringBuilder("get KEY SUCCESS[key=").append(rt.getValue().getKey()).append(", value=").append(rt.getValue().getValue()).append("]").toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rt.getRc())){
			log.info(new StringBuilder("get KEY NIL: ").append(rt.getRc()).toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(rt.getRc()).toString());
		}
		
		String binKey = "binkey";
		CommValue commVal = new CommValue("1", "binvalue");
		// Stores a CommValue object rather than a string. The read below asks for CommValue.class
		// so the value comes back as that type.
		rc = zcacheCli.set(binKey, commVal);
		if(ResultCode.SUCCESS.equals(rc)){
			log.info(new StringBuilder("set KEY[").append(binKey).append("] = VALUE[").append(commVal).append("] SUCCESS!").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(rc).toString());
		}
		
		rt = zcacheCli.get(CommValue.class, binKey);
		if(ResultCode.SUCCESS.equals(rt.getRc())){
			log.info(new StringBuilder("get KEY SUCCESS[key=").append(rt.getValue().getKey()).append(", value=").append(rt.getValue().getValue()).append("]").toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(rt.getRc())){
			log.info(new StringBuilder("get KEY NIL: ").append(rt.getRc()).toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(rt.getRc()).toString());
		}
		
		String strkeyexpire = "strkeyexpire";
		strVal = "expire1000";
		// set with a third Long argument, followed at once by a TTL read on the same key.
		rc = zcacheCli.set(strkeyexpire, strVal, 1000L);
		if(ResultCode.SUCCESS.equals(rc)){
			log.info(new StringBuilder("set KEY[").append(strkeyexpire).append("] = VALUE[").append(strVal).append("] SUCCESS!").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(rc).toString());
		}
		
		Result<Long> lresult = zcacheCli.ttl(strkeyexpire);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("ttl KEY[").append(strkeyexpire).append("] = VALUE[").append(lresult.getValue()).append("] SUCCESS!").toString());
		}
		else if(ResultCode.DATANOTEXISTS.equals(lresult.getRc())){
			log.info(new StringBuilder("ttl KEY[").append(strkeyexpire).append("] is not exists!").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(lresult.getRc()).toString());
		}
		
		String counterkey = "counterkey";
		// Increments by 2 twice, then decrements by 2. A fresh key gives 2, then 4, then 2.
		// counterkey is never deleted, so each repeated run starts 2 higher.
		lresult = zcacheCli.incr(counterkey, 2L);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("incr KEY[").append(counterkey).append("] = VALUE[").append(lresult.getValue()).append("] SUCCESS!").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(lresult.getRc()).toString());
		}
		
		Result<Long> lresult2 = zcacheCli.incr(counterkey, 2L);
		if(ResultCode.SUCCESS.equals(lresult2.getRc())){
			log.info(new StringBuilder("incr KEY[").append(counterkey).append("] = VALUE[").append(lresult2.getValue()).append("] SUCCESS!").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(lresult2.getRc()).toString());
		}
		
		lresult = zcacheCli.decr(counterkey, 2L);
		if(ResultCode.SUCCESS.equals(lresult.getRc())){
			log.info(new StringBuilder("decr KEY[").append(counterkey).append("] = VALUE[").append(lresult.getValue()).append("] SUCCESS!").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(lresult.getRc()).toString());
		}
		
		String bitkey = "bitkey";
		int offset = 10;
		// setbit returns the previous bit. Writing 0 at offset 10 on a fresh key creates a 2-byte
		// value, since bit 10 lies in the second byte, and reports false.
		Result<Boolean> bresult = zcacheCli.setbit(bitkey, offset, false);
		if(ResultCode.SUCCESS.equals(bresult.getRc())){
			log.info(new StringBuilder("setbit KEY[").append(bitkey).append("] = old VALUE[").append(bresult.getValue()).append("] SUCCESS!").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(bresult.getRc()).toString());
		}
		
		bresult = zcacheCli.getbit(bitkey, offset);
		if(ResultCode.SUCCESS.equals(bresult.getRc())){
			log.info(new StringBuilder("getbit KEY[").append(bitkey).append("] = VALUE[").append(bresult.getValue()).append("] SUCCESS!").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(bresult.getRc()).toString());
		}
		
		// Sets the same bit to 1. The returned old value is the 0 written just above.
		bresult = zcacheCli.setbit(bitkey, offset, true);
		if(ResultCode.SUCCESS.equals(bresult.getRc())){
			log.info(new StringBuilder("setbit KEY[").append(bitkey).append("] = old VALUE[").append(bresult.getValue()).append("] SUCCESS!").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(bresult.getRc()).toString());
		}
		
		bresult = zcacheCli.getbit(bitkey, offset);
		if(ResultCode.SUCCESS.equals(bresult.getRc())){
			log.info(new StringBuilder("getbit KEY[").append(bitkey).append("] = VALUE[").append(bresult.getValue()).append("] SUCCESS!").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(bresult.getRc()).toString());
		}
		
		// After the two setbit calls only bit 10 is 1, so a fresh key counts 1.
		Result<Integer> iresult = zcacheCli.bitcount(bitkey);
		if(ResultCode.SUCCESS.equals(iresult.getRc())){
			log.info(new StringBuilder("bitcount KEY[").append(bitkey).append("] = VALUE[").append(iresult.getValue()).append("] SUCCESS!").toString());
		}
		else{
			log.warn(new StringBuilder("ERROR:").append(iresult.getRc()).toString());
		}
		
		// Deletes the list key created at the start. strkey, binkey, strkeyexpire, counterkey and
		// bitkey are not deleted.
		rc = zcacheCli.delete(listTmpkey);
		if(ResultCode.SUCCESS.equals(rc)){
			log.info(new StringBuilder("delete KEY[").append(listTmpkey).append("] SUCCESS!").toString());
		}
		else{
			log.warn(new StringBuilder("delete ERROR:").append(rc).toString());
		}
	}

}
