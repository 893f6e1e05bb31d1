/*
 * Holds one insurance company's id, name, address and contact number. They are set once in the
 * constructor and exposed only through getters.
 */
package com.renlalix.medicaluser.pojo;

/**
 * An insurance company, or a policy of one.
 */
public class Compny {
	int id;
	String name;
	String addr;
	String cno;

	public Compny(int id, String name, String addr, String cno) {
		this.id = id;
		this.name = name;
		this.addr = addr;
		this.cno = cno;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddr() {
		return addr;
	}

	public String getCno() {
		return cno;
	}
}
