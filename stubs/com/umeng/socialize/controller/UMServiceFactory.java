// Stand-in for the Umeng share SDK 4.x (not served by any registry): one UMSocialService per
// descriptor, as in the SDK.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor);
			services.put(descriptor, service);
		}
		return service;
	}
}
