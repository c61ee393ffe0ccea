package com.brinotra.map.interfaces;

public interface OnMapLoadListener {
    /**
     * Error codes passed to onMapError; ENone means no error, and EEnd comes after every real
     * code.
     */
    enum TMapError {
        ENone,                // 无
        ELoadBuildingJsonErr, // 建筑 json 加载失败
        ELoadCommenIconErr,   // 公共图标加载失败
        ELoadMapSvgErr,       // svg 加载失败或是 svg 文档格式不正确
        ELoadAdsorbErr,       // 加载吸附失败
        EFloorIdNotValid,     // 楼层Id无效
        EEnd,
    }

    /**
     * Called before loading starts, ahead of onMapReady or onMapError.
     */
    void onMapPrepare();

    void onMapReady();

    void onMapError(TMapError iError);
}
