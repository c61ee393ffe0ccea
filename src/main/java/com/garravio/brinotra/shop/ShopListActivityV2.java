/*
 * Hosts the shop list screen: onCreate inflates the layout and places a ShopListFragment in its
 * container, and a back press is offered to that fragment before the normal activity handling
 * runs.
 */
package com.garravio.brinotra.shop;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.data.WslfData;

public class ShopListActivityV2 extends BaseFragmentActivity {

    public String searchStr;
    private ShopListFragment mShopList;
    private FragmentTransaction ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_list_v2);
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        mShopList = new ShopListFragment(true, this);
        ft.replace(R.id.fragment_shop_list, mShopList, "shoplost");
        // commitAllowingStateLoss lets the replace go through even if the activity's state has
        // already been saved.
        ft.commitAllowingStateLoss();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bool = true;
        switch (keyCode) {

            default:
                bool = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_BACK:
                // When the fragment consumes the back press, the WslfData flag is set to null and
                // bool stays true, so the event counts as handled and the activity stays open.
                if (mShopList != null && mShopList.onKeyDown()) {
                    WslfData.setFlag(ShopListActivityV2.this, null);
                    break;
                }
                bool = super.onKeyDown(keyCode, event);
                break;
        }

        return bool;
    }

}
