/*
 * Shows a legacy offer's details by reusing the legacy activity-details screen in full. Only the
 * header title is replaced.
 */
package com.garravio.brinotra.preferential;

import com.garravio.brinotra.R;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.widget.header.Header;

/**
 * 优惠详情（旧版，ReleaseConfig.isOldPreferential）：参数 pid。旧接口中优惠与活动同为促销
 * （DISCOUNT_DETAILS 详情，JOINPROMOTIONV2 参加，参加后进入我的优惠详情），页面与旧版活动详情相同，只是标题不同。
 */
public class PreferentialDetailsActivityV2 extends ActivitiesDetailsActivityV3 {

	@Override
	protected void getViews() {
		// Runs after the parent's getViews so this title replaces whatever header text the parent
		// set.
		super.getViews();
		((Header) findViewById(R.id.header)).setHeaderText(R.string.preferential_details_header_text);
	}
}
