// Stand-in for an internal interface of the Baidu location SDK (not served by any registry),
// implemented by the decompiled fragment com/baidu/location/b/h.java.
package com.baidu.location.b;

public interface f {
}
