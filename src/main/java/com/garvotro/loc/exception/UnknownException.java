/*
 * Checked exception that, lacking constructors of its own, carries no message or cause.
 */
package com.garvotro.loc.exception;

/**
 * 
 * 抛出无法识到的异常
 * 
 */
public class UnknownException extends Exception {

	private static final long serialVersionUID = 1L;

}
