/*
 * Hosts a promotion list in the R.id.promotion container under the tag "promotion".
 * ReleaseConfig.isOldPreferential picks between two fragment classes. After recreation the
 * FragmentManager's copy is reused; otherwise a new instance is added. Clicks reopen
 * SearchActivity with type 5 and the shop-name hint, then finish this screen.
 */
package com.garravio.brinotra.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.preferential.PreferentialFragmentV5;
import com.garravio.brinotra.preferential.PreferentialMainFragmentV4;
import com.garravio.brinotra.util.SystemInfoUtil;

public class PromotionListSearchActivity extends BaseFragmentActivity implements View.OnClickListener {

	private PreferentialFragmentV5 preferentialFragment;
	private PreferentialMainFragmentV4 preferentialFragmentV4;

	public LinearLayout back;
	public LinearLayout filterLin, pop;

	private FragmentTransaction ft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_promotion);

		FragmentManager fm = getSupportFragmentManager();

		// One transaction covers both branches and is committed once at the end of onCreate.
		ft = fm.beginTransaction();
		if (ReleaseConfig.isOldPreferential(this)) {
			// A fragment restored by the FragmentManager is picked up by its tag and reused;
			// otherwise the field stays null and the add branch runs.
			if (fm.findFragmentByTag("promotion") instanceof PreferentialFragmentV5) {
				preferentialFragment = (PreferentialFragmentV5) fm.findFragmentByTag("promotion");
			}
			if (preferentialFragment == null) {
				preferentialFragment = new PreferentialFragmentV5();
				ft.add(R.id.promotion, preferentialFragment, "promotion");
			} else {
				// attach has no effect on a fragment that is already attached; it only re-shows a
				// detached one.
				ft.attach(preferentialFragment);
			}
		} else {
			// Both classes share the tag, so the instanceof check keeps a restored fragment of the
			// other class from being cast. In that case the field stays null and a new fragment is
			// added.
			if (fm.findFragmentByTag("promotion") instanceof PreferentialMainFragmentV4) {
				preferentialFragmentV4 = (PreferentialMainFragmentV4) fm.findFragmentByTag("promotion");
			}
			if (preferentialFragmentV4 == null) {
				preferentialFragmentV4 = new PreferentialMainFragmentV4(this);
				ft.add(R.id.promotion, preferentialFragmentV4, "promotion");
			} else {
				ft.attach(preferentialFragmentV4);
			}
		}
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		// Runs for every click, before any branch is chosen.
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_text) {
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("type", 5);
			intent.putExtra("hint", getResources().getString(R.string.promotion_listsearch_activity_input_shop_name));
			startActivity(intent);
			finish();

		} else if (v.getId() == R.id.new_voice) {
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("type", 5);
			// The voice branch differs from the text branch only by "speak" = "open".
			intent.putExtra("speak", "open");
			intent.putExtra("hint", getResources().getString(R.string.promotion_listsearch_activity_input_shop_name));
			startActivity(intent);
			finish();

		} else if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
