/*
 * Integer codes for the two genders, held as public static fields.
 */
package com.garravio.brinotra.entity;

public class Gender {

	/**
	 * 先生
	 */
	public static int Man = 1;
	
	/**
	 * 女士
	 */
	public static int Woman = 2;
}
