/*
 * A lazily created singleton holding a fixed two-level dictionary of shop categories. The private
 * constructor fills one table from top-level codes to names and a second from each top-level code
 * to its own table of subcategory codes and names. getShopCategory and getShopSubCategoryByID turn
 * these tables into lists of maps with "id" and "name" keys. The tables are only written in the
 * constructor, so every caller sees the same contents.
 */
package com.garravio.brinotra.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ShopCategoryDict {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ShopCategoryDict single = null;

	/**
	 * Top-level category code to display name.
	 */
	private Hashtable<Integer, String> shopCategory = new Hashtable<Integer, String>();
	/**
	 * Keyed by top-level code; each value maps subcategory codes to names.
	 */
	private Hashtable<Integer, Hashtable<Integer, String>> shopSubcategory;

	/**
	 * 
	 * @return 店铺分类字典单例
	 */
	public static synchronized ShopCategoryDict getInstance() {
		// The method is synchronized, so two threads calling at once cannot create two instances.
		if (single == null) {
			single = new ShopCategoryDict();
		}
		return single;
	}

	/**
	 * 获取所有店铺分类
	 * 
	 * @return 所有店铺分类
	 */
	public List<HashMap<String, Object>> getShopCategory() {

		// Builds a new list on each call, so callers can change it without touching the
		// dictionary.
		List<HashMap<String, Object>> shopCategoryList = new ArrayList<HashMap<String, Object>>();

		Iterator<Integer> it = shopCategory.keySet().iterator();
		// Order follows Hashtable iteration, which is not numeric order of the codes.
		while (it.hasNext()) {
			Integer cate = it.next();
			// Each entry holds the Integer code under "id" and the name under "name".
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", cate);
			item.put("name", shopCategory.get(cate));
			shopCategoryList.add(item);
		}

		return shopCategoryList;
	}

	/**
	 * 根据一级分类ID获取二级分类
	 * 
	 * @return 二级分类数组
	 */
	public List<HashMap<String, Object>> getShopSubCategoryByID(int id) {
		// The id must be a top-level code; for any other id get returns null and the keySet call
		// below throws NullPointerException.
		Hashtable<Integer, String> shopSub = shopSubcategory.get(id);
		List<HashMap<String, Object>> shopSubCategoryList = new ArrayList<HashMap<String, Object>>();
		Iterator<Integer> it = shopSub.keySet().iterator();
		// Same order rule as getShopCategory: Hashtable iteration order, not sorted by code.
		while (it.hasNext()) {
			Integer cate = it.next();
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", cate);
			String name = shopSub.get(cate);
			item.put("name", name);
			shopSubCategoryList.add(item);
		}
		return shopSubCategoryList;
	}

	/**
	 * Private, so the only instance comes from getInstance.
	 */
	private ShopCategoryDict() {
		shopCategory.put(100, "百货");
		shopCategory.put(110, "超市/便利店");
		shopCategory.put(120, "化妆品/个人护理");
		shopCategory.put(130, "服装");
		shopCategory.put(135, "鞋包");
		shopCategory.put(140, "数码音像");
		shopCategory.put(150, "生活创意");
		shopCategory.put(160, "饰品");
		shopCategory.put(170, "餐饮");
		shopCategory.put(180, "休闲娱乐");
		shopCategory.put(190, "儿童");
		shopCategory.put(200, "配套服务");

		// Subcategory codes are the parent code times 100 plus a sequence number, e.g. 130 gives
		// 13001 to 13003 and 135 gives 13501.
		shopSubcategory = new Hashtable<Integer, Hashtable<Integer, String>>();

		Hashtable<Integer, String> dictShopping = new Hashtable<Integer, String>();// 百货
		dictShopping.put(10001, "百货");
		dictShopping.put(10002, "OUTLETS");
		shopSubcategory.put(100, dictShopping);

		Hashtable<Integer, String> dictSupermarket = new Hashtable<Integer, String>();// 超市/便利店
		dictSupermarket.put(11001, "超市");
		dictSupermarket.put(11002, "便利店");
		dictSupermarket.put(11003, "食品店");
		dictSupermarket.put(11004, "烟酒茶");
		dictSupermarket.put(11005, "零食");
		shopSubcategory.put(110, dictSupermarket);

		Hashtable<Integer, String> dictCosmetic = new Hashtable<Integer, String>();// 化妆品/个人护理
		dictCosmetic.put(12001, "药品/保健品");
		dictCosmetic.put(12002, "化妆品/个人护理");
		shopSubcategory.put(120, dictCosmetic);

		Hashtable<Integer, String> dictClothing = new Hashtable<Integer, String>();// 服装
		dictClothing.put(13001, "服装");
		dictClothing.put(13002, "运动户外");
		dictClothing.put(13003, "健身器材");
		shopSubcategory.put(130, dictClothing);

		Hashtable<Integer, String> dictShoesAndBags = new Hashtable<Integer, String>();// 鞋包
		dictShoesAndBags.put(13501, "鞋包");
		shopSubcategory.put(135, dictShoesAndBags);

		Hashtable<Integer, String> dictDigital = new Hashtable<Integer, String>();// 数码音像
		dictDigital.put(14001, "图书/音像制品");
		dictDigital.put(14002, "家电");
		dictDigital.put(14003, "电子数码/音响");
		shopSubcategory.put(140, dictDigital);

		Hashtable<Integer, String> dictCreativeLife = new Hashtable<Integer, String>();// 生活创意
		dictCreativeLife.put(15001, "家具建材");
		dictCreativeLife.put(15002, "礼品/工艺品");
		dictCreativeLife.put(15003, "家居饰品");
		dictCreativeLife.put(15004, "鲜花");
		shopSubcategory.put(150, dictCreativeLife);

		Hashtable<Integer, String> dictAccessories = new Hashtable<Integer, String>();// 饰品
		dictAccessories.put(16001, "珠宝/饰品");
		dictAccessories.put(16002, "钟表");
		dictAccessories.put(16003, "眼镜");
		shopSubcategory.put(160, dictAccessories);

		// Left empty, so getShopSubCategoryByID(170) returns an empty list rather than failing.
		Hashtable<Integer, String> dictRepast = new Hashtable<Integer, String>();// 餐饮，无二级分类
		shopSubcategory.put(170, dictRepast);

		Hashtable<Integer, String> dictRecreation = new Hashtable<Integer, String>();// 休闲娱乐
		dictRecreation.put(18001, "KTV");
		dictRecreation.put(18002, "夜总会");
		dictRecreation.put(18003, "电影院");
		dictRecreation.put(18004, "剧场");
		dictRecreation.put(18005, "文化艺术");
		dictRecreation.put(18006, "酒吧");
		dictRecreation.put(18007, "茶馆");
		dictRecreation.put(18008, "棋牌室");
		dictRecreation.put(18009, "足疗");
		dictRecreation.put(18010, "洗浴");
		dictRecreation.put(18011, "美容SPA");
		dictRecreation.put(18012, "电玩");
		dictRecreation.put(18013, "桌球");
		dictRecreation.put(18014, "桌游");
		dictRecreation.put(18015, "DIY手工坊");
		dictRecreation.put(18016, "运动健身");
		shopSubcategory.put(180, dictRecreation);

		Hashtable<Integer, String> dictChild = new Hashtable<Integer, String>();// 儿童
		dictChild.put(19001, "儿童娱乐游艺");
		dictChild.put(19002, "儿童服饰/用品");
		dictChild.put(19003, "儿童摄影");
		dictChild.put(19004, "儿童早教/培训");
		dictChild.put(19005, "玩具");
		shopSubcategory.put(190, dictChild);

		Hashtable<Integer, String> dictAncillaryServices = new Hashtable<Integer, String>();// 配套服务
		dictAncillaryServices.put(20001, "银行");
		dictAncillaryServices.put(20002, "电信服务");
		dictAncillaryServices.put(20003, "邮政");
		dictAncillaryServices.put(20004, "成人培训");
		dictAncillaryServices.put(20005, "干洗");
		dictAncillaryServices.put(20006, "皮具保养");
		dictAncillaryServices.put(20007, "洗车");
		dictAncillaryServices.put(20008, "宠物");
		dictAncillaryServices.put(20009, "摄影/冲印");
		dictAncillaryServices.put(20010, "旅行社");
		dictAncillaryServices.put(20011, "美发美甲");
		dictAncillaryServices.put(20012, "整形");
		dictAncillaryServices.put(20013, "齿科");
		dictAncillaryServices.put(20014, "体检");
		// Each of the 12 top-level codes has an entry here, so every id returned by
		// getShopCategory is valid for getShopSubCategoryByID.
		shopSubcategory.put(200, dictAncillaryServices);

	}

}
