/*
 * Holds the server base address in one mutable static field.
 */
package com.renlalix.medicaluser.pojo;

public class GlobalVar {
	public static String ServerAddress = "http://app.example/";
}
