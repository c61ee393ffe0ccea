/*
 * Presents the same register/bind two-frame screen, using the V4 fragments and passing a "cid"
 * extra to the bind fragment as an argument. onCreate reads the intent extras, binds the views and
 * runs init, which chooses between a two-tab header and a fixed title and then calls setFragment.
 * setFragment shows one frame and attaches that frame's fragment on first use. Header back buttons
 * close the soft keyboard and finish. The hardware back key may first open QrPointsActivity when
 * ReleaseConfig enables photographed-receipt points.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.qr.QrPointsActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.TabHeader;

/**
 * 显示注册和绑定两个tab，处理注册或者绑定
 */

public class MallVipRegisterOrBindActivityV2 extends BaseFragmentActivity implements View.OnClickListener {
	
	private TabHeader tabHeader;
	
	private FrameLayout registerFra, bindFra;
	private Header header;
	private TabWidget tab;
	
	private MallVipRegisterFragmentV4 registerFragment; 
	private MallVipBindFragmentV4 bindFragment;
	/**
	 * Index 2 appears as a title only when isRegister and applyAndBind are both set; the tab
	 * listeners act on positions 0 and 1.
	 */
	private String [] titleArray ;
	
	private String register = "register", bind = "bind";
	
	private FragmentTransaction ft;
	
	private boolean isPhoneSelect = false;//手机号码选择
	private boolean isAppRegisterAndOpenCard = false; //APP注册并开卡
	private boolean isBind = false;//是否强制绑定商场会员卡
	private boolean isRegister = false;//是否强制注册会员卡
	private String phone = "";
	/**
	 * Replaced in onCreate by the "cid" extra, null if absent, and delivered to the bind fragment
	 * under the key "cid".
	 */
	private String cid="";
	/**
	 * Read from the "applyAndBind" extra; initTitleName consults it together with isRegister.
	 */
	private boolean applyAndBind=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_register_or_bind);
		titleArray =new String[]{
				getResources().getString(R.string.mall_vip_register_or_bind_activity_v2_apply_member),
				getResources().getString(R.string.mall_vip_register_or_bind_activity_v2_bind_member_card),
				getResources().getString(R.string.mall_vip_register_or_bind_activity_v2_get_virtual_member_card)
		};
		phone =getIntent().getStringExtra("phone");
		isAppRegisterAndOpenCard = getIntent().getBooleanExtra("isAppRegisterAndOpenCard", false);
		isPhoneSelect = getIntent().getBooleanExtra("isPhoneSelect", false);
		isBind = getIntent().getBooleanExtra("isBind", false);
		cid =getIntent().getStringExtra("cid");
		isRegister = getIntent().getBooleanExtra("isRegister", false);
		applyAndBind = getIntent().getBooleanExtra("applyAndBind", false);
		Common.println("isAppRegisterAndOpenCard:"+isAppRegisterAndOpenCard+",isPhoneSelect:"+isPhoneSelect+",isBind:"+isBind+",isRegister:"+isRegister);
		getViews();
		init();
	}

	private void getViews(){
		tabHeader = (TabHeader)findViewById(R.id.tab_header);
		registerFra = (FrameLayout)findViewById(R.id.register);
		bindFra = (FrameLayout)findViewById(R.id.bind);
		header = (Header)findViewById(R.id.header);
		tab = (TabWidget)findViewById(R.id.tab);
		header.setLeftClickListener(this);
		tabHeader.setLeftClickListener(this);
	}
	private void init(){
		// Same choice as register-first unless isBind is set without isRegister. Both tabs appear
		// only when no forced flag and no phone selection is present.
		if(isAppRegisterAndOpenCard &&  !isBind && !isRegister){
			if (!isPhoneSelect) {
				initTabHeader();
				setFragment(register);
			}else{
				//已选择手机号
				initTitleName(titleArray[0]);
				setFragment(register);
			}
		}else{
			if(isRegister){
				initTitleName(titleArray[0]); //申请会员
				setFragment(register);
			}else if(isBind){
				initTitleName(titleArray[1]);//绑定会员卡
				setFragment(bind);
			}else if(isPhoneSelect){
				//已选择手机号
				initTitleName(titleArray[0]);
				setFragment(register);
			}else{
				initTabHeader();
				setFragment(register);
			}
		}
		
	}

	
	/**
	 * 显示界面
	 */
	public void setFragment(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		setViewVisibility(tag);
		if (tag.equals(register)) {
			if(registerFragment == null){
				//会员申请/获取会员卡
				registerFragment = new MallVipRegisterFragmentV4();
				ft.replace(R.id.register, registerFragment, register);
			
			}
		} else if (tag.equals(bind)) {
			if(bindFragment == null){
				bindFragment = new MallVipBindFragmentV4();
				// Arguments are attached before the fragment is added, so cid is available to it
				// from its first lifecycle callback.
				Bundle b=new Bundle();
				b.putString("cid", cid);
				bindFragment.setArguments(b);
				ft.replace(R.id.bind, bindFragment, bind);
			}
		}
		ft.commitAllowingStateLoss();
	}


	/**
	 * 设置view显示和隐藏
	 * @param tag
	 */
	private void setViewVisibility(String tag){
		registerFra.setVisibility(View.GONE);
		bindFra.setVisibility(View.GONE);
		if (tag.equalsIgnoreCase(register)) {
			registerFra.setVisibility(View.VISIBLE);
		}else if (tag.equalsIgnoreCase(bind)) {
			bindFra.setVisibility(View.VISIBLE);
		} 
	}
	
	/**
	 * 设置title的名字
	 * @param s
	 */
	private void initTitleName(String s){
		//商场27使用老的header，不使用tabheader
		if(Common.checkMall(MallVipRegisterOrBindActivityV2.this) == 27){
			header.setHeaderText(s);
		}else{
			tabHeader.initText(s);
		}
		// Runs after the normal title is set and writes to header, not tabHeader, whatever mall is
		// active. Example: isRegister=true and applyAndBind=true replace the apply title with
		// titleArray[2].
		if(isRegister &&  applyAndBind){
			header.setHeaderText(titleArray[2]);
		}
	}
	
	/**
	 * 初始化tabheader
	 */
	private void initTabHeader(){
		//商场27使用老的header，不使用tabheader
		if(Common.checkMall(MallVipRegisterOrBindActivityV2.this) == 27){
			tabHeader.setVisibility(View.GONE);
			if(tabHeader.getVisibility() == View.GONE){
			}
			header.setVisibility(View.VISIBLE);
			tab.setVisibility(View.VISIBLE);
			header.setLeftClickListener(this);
		}else{
			header.setVisibility(View.GONE);
			tab.setVisibility(View.GONE);
			tabHeader.setVisibility(View.VISIBLE);
			tabHeader.setLeftClickListener(this);
		}
		
		if(Common.checkMall(MallVipRegisterOrBindActivityV2.this) == 27){
			header.setHeaderText(titleArray[0]);
			Common.println("titleArray:"+titleArray.toString());
			tab.init(titleArray, new TabWidget.IOnItemClickListener() {
				@Override
				public void itemCilck(int position) {
					if(position == 0){
						header.setHeaderText(titleArray[0]);
						setFragment(register);
						
					}else if(position == 1){
						header.setHeaderText(titleArray[1]);
						setFragment(bind);
					}
				}
			});
		}else{
			tabHeader.initTab(titleArray, new TabWidget.IOnItemClickListener() {
				@Override
				public void itemCilck(int position) {
					if(position == 0){
						setFragment(register);
					}else if(position == 1){
						setFragment(bind);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tab_header_back || v.getId() == R.id.new_back){
			// Closes the soft keyboard before finishing, so it does not linger over the previous
			// screen.
			SystemInfoUtil.closeBoard(this);
			finish();
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//拍小票积分
			if (ReleaseConfig.isOpenPhotographPoints(this)) {
				Intent it = new Intent(this, QrPointsActivity.class);
				this.startActivity(it);
			}
			finish();
		}
		// Returns true for every key code, consuming all key presses, not only back.
		return true;
	}
}
