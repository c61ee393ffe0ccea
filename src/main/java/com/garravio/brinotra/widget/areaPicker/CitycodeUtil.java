package com.garravio.brinotra.widget.areaPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 把省、市、区县列表转成选择器显示的名称列表，同时记下同顺序的编号列表(按选中的序号取编号)
 */
public class CitycodeUtil {

	private static CitycodeUtil model;

	private ArrayList<String> province_list_code = new ArrayList<String>();
	private ArrayList<String> city_list_code = new ArrayList<String>();
	private ArrayList<String> couny_list_code = new ArrayList<String>();

	private CitycodeUtil() {
	}

	public static CitycodeUtil getSingleton() {
		if (model == null) {
			model = new CitycodeUtil();
		}
		return model;
	}

	public List<String> getProvince_list_code() {
		return province_list_code;
	}

	public List<String> getCity_list_code() {
		return city_list_code;
	}

	public List<String> getCouny_list_code() {
		return couny_list_code;
	}

	/**
	 * 省名称列表，并刷新省编号列表
	 */
	public ArrayList<String> getProvince(List<Cityinfo> provinceList) {
		return fill(provinceList, province_list_code);
	}

	/**
	 * 编号为provinceCode的省下的城市名称列表，并刷新城市编号列表
	 */
	public ArrayList<String> getCity(HashMap<String, List<Cityinfo>> cityMap, String provinceCode) {
		return fill(cityMap.get(provinceCode), city_list_code);
	}

	/**
	 * 编号为cityCode的城市下的区县名称列表，并刷新区县编号列表
	 */
	public ArrayList<String> getCouny(HashMap<String, List<Cityinfo>> counyMap, String cityCode) {
		return fill(counyMap.get(cityCode), couny_list_code);
	}

	private ArrayList<String> fill(List<Cityinfo> list, ArrayList<String> codes) {
		ArrayList<String> names = new ArrayList<String>();
		codes.clear();
		for (Cityinfo info : list) {
			names.add(info.getCity_name());
			codes.add(info.getId());
		}
		return names;
	}
}
