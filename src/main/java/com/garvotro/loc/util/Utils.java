/*
 * Builds thread names from two classes and sleeps without throwing.
 */
package com.garvotro.loc.util;

public class Utils {

	/**
	 * 工作线程名：外部类名.线程类名，例如 "WIFILocation.Worker"
	 */
	public static String getThreadName(Class<?> outer, Class<?> worker) {
		return outer.getSimpleName() + "." + worker.getSimpleName();
	}

	/**
	 * 休眠，被中断时提前返回
	 */
	public static void sleep(long millis) {
		try {
			// An interrupt is passed to LogMgr.e and the method returns without rethrowing, so
			// callers get no exception either way.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			LogMgr.e(Utils.class.getSimpleName(), e);
		}
	}
}
