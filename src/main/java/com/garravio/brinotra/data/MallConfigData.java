package com.garravio.brinotra.data;

/**
 * 商城配置信息数据存储类
 */
public class MallConfigData {
}
