package com.welvitor.zcache.client.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One line of CLUSTER NODES: id, ip:port@cport, flags, master id ("-" for a master), ping sent,
 * pong received, config epoch, link state, then the slots or slot ranges the node serves.
 */
public class ZcacheNodeInfo {
	private String nodeId;
	private String address;
	private String flags;
	private String masterId;
	private String pingSent;
	private String pongRecv;
	private String configEpoch;
	private String linkState;
	private List<String> slots = new ArrayList<String>();

	/**
	 * Splits on single spaces. A line with fewer than eight fields throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void parse(String nodeInfo){
		String[] fields = nodeInfo.trim().split(" ");
		nodeId = fields[0];
		address = fields[1];
		flags = fields[2];
		masterId = fields[3];
		pingSent = fields[4];
		pongRecv = fields[5];
		configEpoch = fields[6];
		linkState = fields[7];
		// Copied because Arrays.asList is fixed-size and backed by the array. A node that serves
		// no slots gets an empty list. Entries may be ranges such as "0-5460".
		slots = new ArrayList<String>(Arrays.asList(fields).subList(8, fields.length));
	}

	@Override
	public String toString() {
		return new StringBuilder("id=").append(nodeId)
				.append("\naddress=").append(address)
				.append("\nflags=").append(flags)
				.append("\nmaster=").append(masterId)
				.append("\nping-sent=").append(pingSent)
				.append("\npong-recv=").append(pongRecv)
				.append("\nconfig-epoch=").append(configEpoch)
				.append("\nlink-state=").append(linkState)
				.append("\nslots=").append(slots).toString();
	}
}
