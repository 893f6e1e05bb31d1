/*
 * Holds nine profile fields, all strings, including the id. Each is set once in the constructor
 * and read through its getter; there are no setters, so a changed profile needs a new object.
 */
package com.renlalix.medicaluser.pojo;

/**
 * A user's profile, as listed for a family.
 */
public class UserInfo {
	String id;
	String uname;
	String cno;
	String dob;
	String email;
	String policy;
	String gender;
	String emr;
	String bgroup;

	public UserInfo(String id, String uname, String cno, String dob, String email, String policy, String gender, String emr, String bgroup) {
		this.id = id;
		this.uname = uname;
		this.cno = cno;
		this.dob = dob;
		this.email = email;
		this.policy = policy;
		this.gender = gender;
		this.emr = emr;
		this.bgroup = bgroup;
	}

	public String getId() {
		return id;
	}

	public String getUname() {
		return uname;
	}

	public String getCno() {
		return cno;
	}

	public String getDob() {
		return dob;
	}

	public String getEmail() {
		return email;
	}

	public String getPolicy() {
		return policy;
	}

	public String getGender() {
		return gender;
	}

	public String getEmr() {
		return emr;
	}

	public String getBgroup() {
		return bgroup;
	}
}
