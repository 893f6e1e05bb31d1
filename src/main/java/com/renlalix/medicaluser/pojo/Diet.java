/*
 * Holds one diet entry: its id, name and full description, plus a short preview built once in the
 * constructor.
 */
package com.renlalix.medicaluser.pojo;

public class Diet {
	int id;
	String diet;
	String desc, shortdesc;

	public Diet(int id, String diet, String desc) {
		this.id = id;
		this.diet = diet;
		this.desc = desc;
		// A null desc throws here; a 60-character desc keeps its first 50 characters plus "...",
		// while one of exactly 50 is kept whole.
		if (desc.length() > 50) {
			shortdesc = desc.substring(0, 50) + "...";
		} else {
			shortdesc = desc;
		}

	}

	public String getShortdesc() {
		return shortdesc;
	}

	public void setShortdesc(String shortdesc) {
		this.shortdesc = shortdesc;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDiet() {
		return diet;
	}

	public void setDiet(String diet) {
		this.diet = diet;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
