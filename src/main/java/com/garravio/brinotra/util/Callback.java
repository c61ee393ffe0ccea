/*
 * A single no-argument action that Caller runs on request.
 */
package com.garravio.brinotra.util;

public interface Callback {
	public void execute();
}
