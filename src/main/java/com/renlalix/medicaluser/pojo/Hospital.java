package com.renlalix.medicaluser.pojo;

/**
 * A hospital, doctor, lab or medical store row. sid is the speciality id, and imgs holds image paths
 * for hospitals or treatment ids for doctors.
 */
public class Hospital {
	int id;
	int sid;
	String name;
	String add;
	String cno;
	String special;
	String imgs;

	public Hospital(int id, int sid, String name, String add, String cno, String special, String imgs) {
		this.id = id;
		this.sid = sid;
		this.name = name;
		this.add = add;
		this.cno = cno;
		this.special = special;
		this.imgs = imgs;
	}

	public int getId() {
		return id;
	}

	public int getSid() {
		return sid;
	}

	public String getName() {
		return name;
	}

	public String getAdd() {
		return add;
	}

	public String getCno() {
		return cno;
	}

	public String getSpecial() {
		return special;
	}

	public String getImgs() {
		return imgs;
	}
}
