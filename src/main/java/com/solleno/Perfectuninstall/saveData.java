/*
 * Holds the fields of one row read from BKDB or DELDB.
 */
package com.solleno.Perfectuninstall;

public class saveData {
	int id = 0;
	String pkname = "";
	String appname = "";
	String version = "";
	byte[] icon = new byte[1];
	long time = 0;
	saveData(){}

}
