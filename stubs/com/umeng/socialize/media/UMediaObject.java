// Stand-in for the Umeng share SDK 4.x (not served by any registry): something that can be shared.
package com.umeng.socialize.media;

public interface UMediaObject {
}
