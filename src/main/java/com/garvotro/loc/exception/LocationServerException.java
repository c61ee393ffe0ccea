/*
 * Checked exception with only the default constructor, so no detail message is attached.
 */
package com.garvotro.loc.exception;

/**
 * 
 * 当调用服务端定位API发生错误时，抛出此异常
 * 
 */
public class LocationServerException extends Exception {

	private static final long serialVersionUID = 1L;

}
