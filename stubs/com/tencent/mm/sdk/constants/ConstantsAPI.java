// Stand-in for the WeChat open SDK (not served by any registry): request/response type codes.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_PAY_BY_WX = 5;
}
