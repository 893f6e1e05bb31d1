package com.renlalix.medicaluser.pojo;

/**
 * A doctor row: the name and a second line of text.
 */
public class Doctor {
	String name;
	String add;

	public Doctor(String name, String add) {
		this.name = name;
		this.add = add;
	}

	public String getName() {
		return name;
	}

	public String getAdd() {
		return add;
	}
}
