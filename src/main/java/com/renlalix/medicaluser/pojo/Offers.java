/*
 * Holds one offer as read from the server: its ids, heading, message, from and to values, areas,
 * speciality, contact and doctor name, all fixed at construction. Every field has a getter except
 * pid and areaids, which are stored but not exposed here.
 */
package com.renlalix.medicaluser.pojo;

/**
 * A doctor's offer. When isset is 1, message holds an image path.
 */
public class Offers {
	int pid;
	int isset;
	int sid;
	int did;
	String heading;
	String message;
	String from;
	String to;
	String areas;
	String areaids;
	String special;
	String cno;
	String dname;

	public Offers(int pid, int isset, int sid, int did, String heading, String message, String from, String to, String areas, String areaids, String special, String cno, String dname) {
		this.pid = pid;
		this.isset = isset;
		this.sid = sid;
		this.did = did;
		this.heading = heading;
		this.message = message;
		this.from = from;
		this.to = to;
		this.areas = areas;
		this.areaids = areaids;
		this.special = special;
		this.cno = cno;
		this.dname = dname;
	}

	public int getIsset() {
		return isset;
	}

	public int getSid() {
		return sid;
	}

	public int getDid() {
		return did;
	}

	public String getHeading() {
		return heading;
	}

	public String getMessage() {
		return message;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getAreas() {
		return areas;
	}

	public String getSpecial() {
		return special;
	}

	public String getCno() {
		return cno;
	}

	public String getDname() {
		return dname;
	}
}
