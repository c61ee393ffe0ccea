// Stand-in for the Umeng share SDK 4.x (not served by any registry): the service kind.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
