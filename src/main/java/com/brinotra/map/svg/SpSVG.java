/*
 * Singleton store opened through SpBase under the name "map_svg", with key names for the
 * timestamps of the last loads of building JSON, adsorb points, the map SVG and common icons.
 * getInstance is synchronized and creates the store on first call from AppContext.getContext(), so
 * that context must be available by then.
 */
package com.brinotra.map.svg;

import android.content.Context;

import com.brinotra.map.config.AppContext;
import com.brinotra.map.util.SpBase;

public class SpSVG extends SpBase {
    // Key
    private static final String SVG_PR_KEY = "map_svg";

    // 上一次加载楼层有效数据的时间戳 - 楼层Json
    public static final String KSpKeyIntervalBuildingJson = "interval_building_json";

    // 上一次加载楼层有效数据的时间戳 - 栅格吸附点
    public static final String KSpKeyIntervalAdsorb = "interval_adsorb";

    // 上一次加载楼Svg的时间戳
    public static final String KSpKeyIntervalMapSvg = "interval_map_svg";

    // 上一次加载Icon的时间戳
    public static final String KSpKeyIntervalCommenIcon = "interval_commen_icon";

    private static SpSVG mSelf = null;

    public static synchronized SpSVG getInstance() {
        if (mSelf == null) {
            mSelf = new SpSVG(AppContext.getContext(), SVG_PR_KEY);
        }
        return mSelf;
    }

    private SpSVG(Context context, String preName) {
        super(context, preName);
    }
}
