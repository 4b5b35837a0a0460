package com.welvitor.zcache.client.test;

import java.io.Serializable;

/**
 * A small object that the exerciser stores and reads back as JSON. fastjson needs the no-arg
 * constructor and the getters and setters.
 */
public class CommValue implements Serializable {
	/**
	 * A fixed version id, so adding a field does not by itself break reading copies written with
	 * Java serialization.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String value;

	public CommValue(){}

	public CommValue(String id, String value){
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return new StringBuilder("id=").append(id).append(", value=").append(value).toString();
	}
}
