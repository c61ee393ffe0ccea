/*
 * Shows a registration form and a card-binding form in two stacked frames, choosing from boolean
 * intent extras which one appears first and whether the user gets a two-tab switcher or a fixed
 * title. onCreate reads the extras, getViews binds the views, and init picks the header style and
 * calls setFragment. setFragment hides both frames, shows the requested one, and adds that frame's
 * fragment the first time it is asked for. When Common.checkMall returns 27 the old Header plus
 * TabWidget is used, otherwise the TabHeader. In the open-card flow without a forced flag, both
 * back paths ask for confirmation and log the user out before closing.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.TabHeader;

/**
 * 显示注册和绑定两个tab，处理注册或者绑定
 */

public class MallVipRegisterOrBindActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private TabHeader tabHeader;
	
	private FrameLayout registerFra, bindFra;
	private Header header;
	private TabWidget tab;
	
	private MallVipRegisterFragment registerFragment; 
	private MallVipBindFragment bindFragment;
	private String [] titleArray ;
	
	/**
	 * These strings serve both as fragment-manager tags and as keys for setViewVisibility.
	 * setFragment matches them with equals, while setViewVisibility uses equalsIgnoreCase.
	 */
	private String register = "register", bind = "bind";
	
	/**
	 * Holds only the latest transaction; every setFragment call starts a fresh one and overwrites
	 * this field.
	 */
	private FragmentTransaction ft;
	
	private boolean isPhoneSelect = false;//手机号码选择
	private boolean isAppRegisterAndOpenCard = false; //APP注册并开卡
	private boolean isBind = false;//是否强制绑定商场会员卡
	private boolean isRegister = false;//是否强制注册会员卡
	/**
	 * Overwritten in onCreate by the "phone" extra, which is null when the intent lacks it, and
	 * passed to the register fragment's constructor.
	 */
	private String phone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_register_or_bind);
		// Index 0 is the register title and index 1 the bind title. Tab positions 0 and 1 map onto
		// these same indexes.
		titleArray =new String[]{
				getResources().getString(R.string.mall_vip_register_or_bind_activity_apply_member),
				getResources().getString(R.string.mall_vip_register_or_bind_activity_bind_member_card)
		};
		phone =getIntent().getStringExtra("phone");
		isAppRegisterAndOpenCard = getIntent().getBooleanExtra("isAppRegisterAndOpenCard", false);
		isPhoneSelect = getIntent().getBooleanExtra("isPhoneSelect", false);
		isBind = getIntent().getBooleanExtra("isBind", false);
		isRegister = getIntent().getBooleanExtra("isRegister", false);
		Common.println("isAppRegisterAndOpenCard:"+isAppRegisterAndOpenCard+",isPhoneSelect:"+isPhoneSelect+",isBind:"+isBind+",isRegister:"+isRegister);
		// Must run before init, because init and its helpers dereference header, tabHeader and
		// tab.
		getViews();
		init();
	}

	private void getViews(){
		tabHeader = (TabHeader)findViewById(R.id.tab_header);
		registerFra = (FrameLayout)findViewById(R.id.register);
		bindFra = (FrameLayout)findViewById(R.id.bind);
		header = (Header)findViewById(R.id.header);
		tab = (TabWidget)findViewById(R.id.tab);
		// initTabHeader sets these listeners again on whichever header it shows.
		header.setLeftClickListener(this);
		tabHeader.setLeftClickListener(this);
	}
	private void init(){
		// The bind form opens first only when isBind is set and isRegister is not; every other
		// combination opens register. Both tabs appear only when neither forced flag nor
		// isPhoneSelect is set. Example: isAppRegisterAndOpenCard=true and isPhoneSelect=true with
		// no forced flags gives a fixed apply title and the register form.
		if(isAppRegisterAndOpenCard &&  !isBind&& !isRegister){
			if (!isPhoneSelect) {
				initTabHeader();
				setFragment(register);
			}else{
				initTitleName(titleArray[0]);
				setFragment(register);
			}
		}else{
			if(isRegister){
				initTitleName(titleArray[0]);
				setFragment(register);
			}else if(isBind){
				initTitleName(titleArray[1]);
				setFragment(bind);
			}else if(isPhoneSelect){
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
		// Each fragment is created once per activity instance and replaces only its own frame, so
		// both can stay attached. Later calls just flip visibility and commit an empty
		// transaction.
		if (tag.equals(register)) {
			if(registerFragment == null){			
				registerFragment = new MallVipRegisterFragment(isAppRegisterAndOpenCard, phone);
				ft.replace(R.id.register, registerFragment, register);
			
			}
		} else if (tag.equals(bind)) {
			if(bindFragment == null){
				bindFragment = new MallVipBindFragment();
				ft.replace(R.id.bind, bindFragment, bind);
			}
		}
		// Allowing state loss lets a tab switch run even after the activity's state is saved; the
		// transaction may then be missing after a restore.
		ft.commitAllowingStateLoss();
	}


	/**
	 * 设置view显示和隐藏
	 * @param tag
	 */
	private void setViewVisibility(String tag){
		// Hiding both frames first guarantees at most one is visible. A tag matching neither name
		// leaves both hidden.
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
		if(Common.checkMall(MallVipRegisterOrBindActivity.this) == 27){
			header.setHeaderText(s);
		}else{
			tabHeader.initText(s);
		}
	}
	
	/**
	 * 初始化tabheader
	 */
	private void initTabHeader(){
		//商场27使用老的header，不使用tabheader
		if(Common.checkMall(MallVipRegisterOrBindActivity.this) == 27){
			// With mall 27, the old header and the separate tab strip are shown and the TabHeader
			// is hidden. The else branch does the reverse.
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
		
		if(Common.checkMall(MallVipRegisterOrBindActivity.this) == 27){
			header.setHeaderText(titleArray[0]);
			Common.println("titleArray:"+titleArray.toString());
			// Position 0 sets the register title and form, position 1 the bind title and form; any
			// other position is ignored.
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
			// Here only the fragment is switched; the header text is not changed in this listener.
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
		// Both back-button ids share this handler, so the old and new headers behave alike.
		if(v.getId() == R.id.tab_header_back || v.getId() == R.id.new_back){
			if(isAppRegisterAndOpenCard &&  !isBind && !isRegister){
				dialog();
			}else{
				finish();
			}
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In the open-card flow the key is consumed (true) while the dialog decides. Otherwise the
		// activity finishes and false is returned, as it is for every non-back key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isAppRegisterAndOpenCard &&  !isBind && !isRegister){
				dialog();
				return true;
			}else{
				finish();
			}
		}
		return false;
	}
	
	private void dialog(){
		
		new LoadingDialog().alertDialogCallback(MallVipRegisterOrBindActivity.this, 
				getResources().getString(R.string.mall_vip_register_or_bind_activity_message), 
				getResources().getString(R.string.mall_vip_register_or_bind_activity_abandon),
				getResources().getString(R.string.mall_vip_register_or_bind_activity_confirm),
				getResources().getString(R.string.mall_vip_register_or_bind_activity_cancel), 
				new LoadingDialog.CallbackListener() {
					@Override
					public void callback(int code) {
						// Only code 1 counts as confirmation. exitLogin runs before finish so the
						// logout happens even as the screen closes; any other code keeps the
						// screen open.
						if(code == 1){
							UserData.exitLogin(MallVipRegisterOrBindActivity.this);
							finish();
						}
					}
				});
	}
}
