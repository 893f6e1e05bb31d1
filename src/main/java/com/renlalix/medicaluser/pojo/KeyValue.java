package com.renlalix.medicaluser.pojo;

/**
 * An id with a text; Gson writes its fields as key and value.
 */
public class KeyValue {
	int key;
	String value;

	public KeyValue(int key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
