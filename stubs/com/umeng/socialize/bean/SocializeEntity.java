// Stand-in for the Umeng share SDK 4.x (not served by any registry): the shared entity handed to
// SnsPostListener.onComplete.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
