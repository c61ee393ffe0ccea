/*
 * Shows a menu of four ticket and coupon categories under a header. Every clickable view,
 * including the header's back control, reports to this activity's single onClick. onClick checks
 * the view id and either opens the matching list screen or closes this one. No state is kept
 * beyond the view references, so each tap launches a new screen and this menu stays on the back
 * stack.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.user.groupon.MyGrouponTicketsMainActivity;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV2;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV3;
import com.garravio.brinotra.user.sale.MySaleMainTicketsActivity;
import com.garravio.brinotra.widget.header.Header;

public class RedPacketActivity extends BaseActivity implements View.OnClickListener {

    private Header header;
    private TextView redPacketGroup; // 团购券
    private TextView redPacketPromotion; // 优惠券
    private TextView redPacketActivity;// 活动票券
    private TextView redPacketSale; // 售卖票券


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_packet_activity);
        getView();
    }

    /**
     * Fills the view fields and registers this activity as their listener. It must run after
     * setContentView in onCreate, or findViewById has no layout to search.
     */
    private void getView() {
        header = (Header) findViewById(R.id.header);
        redPacketGroup = (TextView) findViewById(R.id.red_packet_group);
        redPacketPromotion = (TextView) findViewById(R.id.red_packet_promotion);
        redPacketActivity = (TextView) findViewById(R.id.red_packet_activity);
        redPacketSale = (TextView) findViewById(R.id.red_packet_sale);
        header.setHeaderText(R.string.red_packet_activity_my_red_packet);
        redPacketGroup.setOnClickListener(this);
        redPacketPromotion.setOnClickListener(this);
        redPacketActivity.setOnClickListener(this);
        redPacketSale.setOnClickListener(this);
        // The back case in onClick is matched by the id new_back, so the header's left control is
        // expected to report that id.
        header.setLeftClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.red_packet_group) {
            Intent intent = new Intent(this, MyGrouponTicketsMainActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.red_packet_promotion) { // 优惠券
            Intent intent;
            // ReleaseConfig chooses between two versions of the coupon screen. Only the V3 screen
            // receives the "ct" extra. It gets 2 here and 1 from the activity-ticket entry, so the
            // same screen opens in two modes.
            if (ReleaseConfig.isOldPreferential(this)) {
                intent = new Intent(this, MyPreferentialActivityV2.class);
            } else {
                intent = new Intent(this, MyPreferentialActivityV3.class);
                intent.putExtra("ct", 2);
            }
            startActivity(intent);
        } else if (v.getId() == R.id.red_packet_activity) { // 活动票券
            Intent intent = new Intent(this, MyPreferentialActivityV3.class);
            intent.putExtra("ct", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.red_packet_sale) {
            Intent intent = new Intent(this, MySaleMainTicketsActivity.class);
            startActivity(intent);
        }
    }

}
