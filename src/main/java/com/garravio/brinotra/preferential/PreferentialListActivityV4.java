/*
 * Places one PreferentialMainFragmentV4 in R.id.fra under the tag "main" when the activity is
 * created.
 */
package com.garravio.brinotra.preferential;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

public class PreferentialListActivityV4 extends BaseFragmentActivity {
    private PreferentialMainFragmentV4 promotionMainFragment;
    private FragmentTransaction ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_list_v4);
        setFragment();
    }

    public void setFragment() {
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        // The field is null on every new instance, so onCreate always adds the fragment. A second
        // call on the same instance commits an empty transaction.
        if (promotionMainFragment == null) {
            promotionMainFragment = new PreferentialMainFragmentV4(this);
            ft.replace(R.id.fra, promotionMainFragment, "main");
        }
        // This commits even after the state has been saved, but such a commit can be lost when the
        // activity is restored.
        ft.commitAllowingStateLoss();
    }
}
