/*
 * Checked exception; with no declared constructors it cannot wrap an underlying cause.
 */
package com.garvotro.loc.exception;

/**
 * 
 * 当使用网络请求时，发生网络错误时抛出此异常
 * 
 */
public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;

}
