/*
 * Supplies the fixed option lists for membership-card profile fields and maps a stored option code
 * back to its label. Each field has a private builder that splits one literal of "code#label"
 * entries joined by "##" into a list of those entries. getInfo(int) picks the builder by tag
 * constant, and getInfoById builds the same list and scans it for a code. Lists are rebuilt on
 * every call, so each caller gets a new list and nothing is cached or shared.
 */
package com.garravio.brinotra.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ModifyVipCardUtil {

	/**
	 * Tag values accepted by getInfo(int) and getInfoById. They are compared with ==, so each
	 * field needs a distinct number, and any other value matches no branch.
	 */
	public static int AREA = 1;
	public static int FAMILT_NAME = 2; // 民族
	public static int PROFESSION = 3;
	public static int REACH_MALL_TIME = 4;
	public static int RECOR_OF_FORMAL_SCHOOLING = 5;
	public static int REVENUE = 6;
	public static int TRANSPORT = 7;
	public static int HOBBY = 8;
	public static int ATTENTION_INFO = 9;
	public static int RECEIVE_INFO = 10;
	/**
	 * 地区
	 * @return
	 */
	private static List<String> getArea() {
		return null;
	}
	/**
	 * 民族
	 * @return
	 */
	private static List<String> getFamilyName() {
		// Entries keep the "code#label" shape that getInfo(List, String) relies on: the code
		// before the single "#" and the label after it. The codes shown here fall in separate
		// numeric ranges per field, so no code repeats across these lists.
		String mapStr = "65#汉族##66#壮族##67#满族##68#回族##69#苗族##70#维吾尔族##71#蒙古族##72#藏族##73#彝族##74#黎族##75#布依族##76#朝鲜族##77#侗族##78#瑶族##79#白族##80#土家族##81#哈尼族##82#哈萨克族##83#傣族##84#僳僳族##85#佤族##86#畲族##87#高山族##88#拉祜族##89#水族##90#东乡族##91#纳西族##92#景颇族##93#柯尔克孜族##94#土族##95#达斡尔族##96#仫佬族##97#羌族##98#布朗族##99#撒拉族##100#毛南族##101#仡佬族##102#锡伯族##103#阿昌族##104#普米族##105#塔吉克族##106#怒族##107#乌孜别克族##108#俄罗斯族##110#鄂温克族##111#德昂族##112#保安族##113#裕固族##114#京族##115#塔塔尔族##116#独龙族##117#鄂伦春族##118#赫哲族##119#门巴族##120#珞巴族##121#基诺族";
		return getMap(mapStr);
	}
	/**
	 * 职业
	 * @return
	 */
	private static List<String> getProfession() {
		String mapStr = "9#国家公务员##10#经理以上中高级管理人员##11#公司职员##12#办公室人员##13#工程技术员##14#医务人员##15#各行业工人,服务员##16#家庭主妇##17#高中/大学生##18#退休##19#个体户##20#其他";
		return getMap(mapStr);
	}
	/**
	 * 往返购物中心时间
	 * @return
	 */
	private static List<String> getReachMallTime() {
		String mapStr = "30#10分钟以内##31#半小时以内##32#一小时以内##33#一小时以上";
		return getMap(mapStr);
	}
	/**
	 * 学历
	 * @return
	 */
	private static List<String> getRecordOfFormalSchooling() {
		String mapStr = "27#中专或中专以下##28#大专##29#大学或大学以上";
		return getMap(mapStr);
	}
	/**
	 * 收入
	 * @return
	 */
	private static List<String> getRevenue() {
		String mapStr = "21#1000元以下##22#1001-2000元##23#2001-4000元##24#4001-7000元##25#7001-10000元##26#10000元以上";
		return getMap(mapStr);
	}
	/**
	 * 交通工具
	 * @return
	 */
	private static List<String> getTransport() {
		String mapStr = "34#步行##35#自行车##36#公交##37#出租##38#私家车";
		return getMap(mapStr);
	}
	/**
	 * 爱好
	 * @return
	 */
	private static List<String> getHobby() {
		String mapStr = "44#购物##45#运动健身##46#旅游##47#音乐##48#摄影##49#上网##50#绘画##51#看书##52#酒吧##53#看电影##54#宠物##55#独处##56#养植";
		return getMap(mapStr);
	}
	/**
	 * 关注信息
	 * @return
	 */
	private static List<String> getAttentionInfo() {
		String mapStr = "57#品牌打折##58#会员优惠##59#新品推广##60#其他";
		return getMap(mapStr);
	}
	/**
	 * 接收信息方式
	 * @return
	 */
	private static List<String> getReceiveInfo() {
		String mapStr = "61#短信##62#电话##63#电子邮件##64#邮寄";
		return getMap(mapStr);
	}
	
	
	private static List<String> getMap(String mapStr) {
		// Splitting on "##" turns "9#A##10#B" into "9#A" and "10#B". The single "#" inside each
		// entry is left for the id lookup to split.
		String[] items = mapStr.split("##");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) {
			list.add(items[i]);
		}
		return list;
	}
	/**
	 * 获取对应的选择信息
	 * @param tag
	 * @return
	 */
	public static List<String> getInfo(int tag){
		// Starts as an empty list, so a tag that matches no branch returns an empty list rather
		// than null.
		List<String> list = new ArrayList<String>();
		if (tag == AREA) {
			list = getArea();
		} else if (tag == FAMILT_NAME) {
			list = getFamilyName();
		} else if (tag == PROFESSION) {
			list = getProfession();
		} else if (tag == REACH_MALL_TIME) {
			list = getReachMallTime();
		} else if (tag == RECOR_OF_FORMAL_SCHOOLING) {
			list = getRecordOfFormalSchooling();
		} else if (tag == REVENUE) {
			list = getRevenue();
		} else if (tag == TRANSPORT) {
			list = getTransport();
		} else if (tag == HOBBY) {
			list = getHobby();
		} else if (tag == ATTENTION_INFO) {
			list = getAttentionInfo();
		}else if (tag == RECEIVE_INFO) {
			list = getReceiveInfo();
		}
		return list;
	}
	/**
	 * 根据id获取对应的信息
	 * @param tag
	 * @param id
	 * @return
	 */
	public static String getInfoById(int tag, String id){
		String name = "";
		// An empty or null id skips the lookup and returns "", so callers can pass an unset field
		// straight through.
		if (!TextUtils.isEmpty(id)) {
			if (tag == AREA) {
				name = getInfo(getArea(), id);
			} else if (tag == FAMILT_NAME) {
				name = getInfo(getFamilyName(), id);
			} else if (tag == PROFESSION) {
				name = getInfo(getProfession(),id);
			} else if (tag == REACH_MALL_TIME) {
				name = getInfo(getReachMallTime(), id);
			} else if (tag == RECOR_OF_FORMAL_SCHOOLING) {
				name = getInfo(getRecordOfFormalSchooling(), id);
			} else if (tag == REVENUE) {
				name = getInfo(getRevenue(), id);
			} else if (tag == TRANSPORT) {
				name = getInfo(getTransport(), id);
			} else if (tag == HOBBY) {
				name = getInfo(getHobby(), id);
			} else if (tag == ATTENTION_INFO) {
				name = getInfo(getAttentionInfo(), id);
			}else if (tag == RECEIVE_INFO) {
				name = getInfo(getReceiveInfo(), id);
			}
			Common.println("getInfoById:" + name);
		}
		return name;
	}
	/**
	 * 根据id获取信息
	 * @param list
	 * @param id
	 * @return
	 */
	private static String getInfo(List<String> list, String id) {
		String name = "";
		for (int i = 0; i < list.size(); i++) {
			// Each entry splits on "#" into code and label, so for the entry "28#X" the id "28"
			// returns "X". The comparison is on exact strings, so "028" or " 28" does not match.
			// The first matching entry wins and the loop stops.
			String[] items = list.get(i).split("#");
			if (id.equals(items[0])) {
				name = items[1];
				break;
			}
		}
		// If no code matches, the empty string set above is returned.
		return name;
	}
}
