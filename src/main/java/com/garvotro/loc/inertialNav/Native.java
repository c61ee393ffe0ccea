package com.garvotro.loc.inertialNav;

public class Native {
	private static final String KLibName = "InertialNavigation";

	static {
		// The library loads once when the class is first used; if it is missing, that first use
		// fails with UnsatisfiedLinkError.
		System.loadLibrary(KLibName);
	}

	/**
	 * 惯导方法
	 */
	public static native INSOutputData INSUpdate(INSInputData dataInput);
}
