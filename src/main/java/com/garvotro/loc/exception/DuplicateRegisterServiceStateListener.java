/*
 * Checked exception that declares no constructors, so instances have no message or cause.
 */
package com.garvotro.loc.exception;

/**
 * 
 * 当注册OnServiceStateListener时，因为有重复的监听器对象而抛出此异常.
 * 
 */
public class DuplicateRegisterServiceStateListener extends Exception {

	private static final long serialVersionUID = 1L;

}
