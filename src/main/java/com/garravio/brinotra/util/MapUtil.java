/*
 * Holds only an empty constructor and a static mapInits that does nothing.
 */
package com.garravio.brinotra.util;

import android.content.Context;

public class MapUtil {

    public MapUtil(){

    }

    public static void mapInits(Context context){
    }
}
