/*
 * Confirmation screen opened after a points photo upload succeeds; the new_back view and the OK
 * button both just finish it, returning to the activity beneath, which in the upload flow is the
 * capture screen that launched it.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.header.Header;

public class MallVipPointsPicturesUploadSuccessActivity extends BaseActivity implements View.OnClickListener{
	private Header header;
	private TextView mOk;

	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.point_pictures_upload_success);
        
        header = (Header)findViewById(R.id.header);
        mOk = (TextView)findViewById(R.id.point_upload_success_ok);
        
        header.setHeaderText(R.string.mall_vip_points_pictures_upload_success_activity_upload_success);
        
        header.setLeftClickListener(this);
        mOk.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		// Both handled ids close the screen without returning a result.
		if(v.getId() == R.id.new_back){
			finish();
		}else if(v.getId() == R.id.point_upload_success_ok){
			finish();
		}
	}
}
