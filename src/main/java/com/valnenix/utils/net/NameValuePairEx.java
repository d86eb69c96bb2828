package com.valnenix.utils.net;

/**
 * One request field: text, or a local file sent as a multipart part.
 */
public class NameValuePairEx {
	public static final int TYPE_STRING = 0;
	public static final int TYPE_FILE = 1;

	private int type;
	private String name;
	private String value;

	public NameValuePairEx(int type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
