package com.garravio.brinotra.config;

import android.content.Context;

import com.garravio.brinotra.R;

/**
 * Every check parses a string resource and shows the field only when it equals exactly 1. Other
 * integers hide the field. Text that does not parse as an int throws NumberFormatException. The
 * resource is read again on every call.
 */
public class ModifyVipCardConfig {
	
	
	/**
	 * 修改资料接口是否显示姓名 ： 1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowName(Context context){
		boolean isShow = false ;
		// This is the name field on the edit-profile screen. It is separate from the bind-card and
		// register-card name flags.
		if (Integer.parseInt(context.getResources().getString(R.string.modify_vipcard_name)) == 1) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 修改资料接口是否显示证件号 ： 1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowDocumentNumber(Context context){
		boolean isShow = false ;
		// The document number flag here is independent of card_bind_permit and
		// card_register_permit.
		if (Integer.parseInt(context.getResources().getString(R.string.modify_vipcard_document_number)) == 1) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 修改资料接口是否显示性别 ： 1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowSex(Context context){
		boolean isShow = false ;
		if (Integer.parseInt(context.getResources().getString(R.string.modify_vipcard_sex)) == 1) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 修改资料接口是否显示手机号 ： 1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowPhone(Context context){
		boolean isShow = false ;
		if (Integer.parseInt(context.getResources().getString(R.string.modify_vipcard_phone)) == 1) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 修改资料接口是否显示邮件地址 ： 1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowMail(Context context){
		boolean isShow = false ;
		if (Integer.parseInt(context.getResources().getString(R.string.modify_vipcard_mail)) == 1) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 修改资料接口是否显示地址 ： 1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowAddress(Context context){
		boolean isShow = false ;
		if (Integer.parseInt(context.getResources().getString(R.string.modify_vipcard_address)) == 1) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 修改资料接口是否显示邮编 ： 1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowZipCode(Context context){
		boolean isShow = false ;
		// A value of 0, or any integer other than 1, hides the zip code field.
		if (Integer.parseInt(context.getResources().getString(R.string.modify_vipcard_zipcode)) == 1) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 修改资料接口是否显示正式学历 ： 1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowRecordOfFormalSchooling(Context context){
		boolean isShow = false ;
		if (Integer.parseInt(context.getResources().getString(R.string.modify_vipcard_record_of_formal_schooling)) == 1) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 修改资料接口是否显示出生日期 ：  1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowBirthday(Context context){
		boolean isShow = false ;
		if (Integer.parseInt(context.getResources().getString(R.string.modify_vipcard_birthday)) == 1) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 修改资料接口是否显示职业 ： 1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowProfession(Context context){
		boolean isShow = false ;
		// isShowProfession reads the resource named "occupation", so both names refer to the same
		// field.
		if (Integer.parseInt(context.getResources().getString(R.string.modify_vipcard_occupation)) == 1) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 修改资料接口是否显示交通工具 ： 1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowTransport(Context context){
		boolean isShow = false ;
		if (Integer.parseInt(context.getResources().getString(R.string.modify_vipcard_transport)) == 1) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 修改资料接口是否显示备注 ： 1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowRemark(Context context){
		boolean isShow = false ;
		if (Integer.parseInt(context.getResources().getString(R.string.modify_vipcard_remark)) == 1) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 修改资料接口是否显示爱好 ： 1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowHobbies(Context context){
		boolean isShow = false ;
		if (Integer.parseInt(context.getResources().getString(R.string.modify_vipcard_hobbies)) == 1) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 修改资料接口是否显示用户关注 ： 1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowAttention(Context context){
		boolean isShow = false ;
		// This flag covers user attention, meaning followed items, in the profile form.
		if (Integer.parseInt(context.getResources().getString(R.string.modify_vipcard_attention)) == 1) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 修改资料接口是否显示接收商家，集团的信息 ： 1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowReceiveInfo(Context context){
		boolean isShow = false ;
		// This flag covers the option to receive merchant and group messages, and is separate from
		// the register-card receiver flag.
		if (Integer.parseInt(context.getResources().getString(R.string.modify_vipcard_receive_info)) == 1) {
			isShow = true;
		}
		return isShow;
	}
	
}
