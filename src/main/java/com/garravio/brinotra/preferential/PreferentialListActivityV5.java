/*
 * Reads "cid", "scid" and "index" from the intent, each defaulting to 0, and passes them as
 * arguments to a PreferentialMainFragmentV5 placed in R.id.fra under the tag "main".
 */
package com.garravio.brinotra.preferential;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

public class PreferentialListActivityV5 extends BaseFragmentActivity {
    private PreferentialMainFragmentV5 preferentialMainFragment;
    private FragmentTransaction ft;

    private int cid = 0;
    private int scid = 0;
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_list_v5);
        // These extras must be read before setFragment, which copies them into the fragment's
        // arguments.
        cid = getIntent().getIntExtra("cid", 0);
        scid = getIntent().getIntExtra("scid", 0);
        index = getIntent().getIntExtra("index", 0);
        setFragment();
    }

    public void setFragment() {
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        // Only a null field leads to a new fragment, so later calls on the same instance commit an
        // empty transaction.
        if (preferentialMainFragment == null) {
            preferentialMainFragment = new PreferentialMainFragmentV5(this);
            Bundle bundle = new Bundle();
            bundle.putInt("cid", cid);
            bundle.putInt("scid", scid);
            bundle.putInt("index", index);
            // The arguments are attached before the replace, so the fragment can read them once it
            // is created.
            preferentialMainFragment.setArguments(bundle);
            ft.replace(R.id.fra, preferentialMainFragment, "main");
        }
        ft.commitAllowingStateLoss();
    }
}
