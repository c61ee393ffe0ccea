/*
 * Lets the user pick a user-center cover from the images bundled under assets/img. The file names
 * are listed once in onCreate and shared with the grid adapter. Tapping a cell saves that image's
 * asset path through CoverDate and finishes with the COVER result code.
 */
package com.garravio.brinotra.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.CoverDate;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.widget.header.Header;

import java.io.IOException;

/**
 * 选择用户中心的封面：列出 assets/img 中的图片，选中后保存其路径（CoverDate），
 * 以 COVER 为结果码返回，用户中心再读取该路径显示封面。
 */
public class UserCoverActivity extends BaseActivity implements OnClickListener {

	/**
	 * 请求码与结果码
	 */
	public static int COVER = 2001;

	/**
	 * Starts as an empty array, so a failed listing shows an empty grid instead of failing on
	 * null.
	 */
	private String[] covers = new String[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_cover_activity);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.user_cover_activity_title);
		header.setLeftClickListener(this);

		try {
			// Returns bare file names; "img/" is prepended wherever a name is saved or loaded.
			covers = getAssets().list("img");
		} catch (IOException e) {
			e.printStackTrace();
		}
		GridView gridView = (GridView) findViewById(R.id.default_cover_gridview);
		gridView.setAdapter(new CoverAdapter(this));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the asset path, for example img/a.jpg for the entry a.jpg, before
				// returning COVER.
				CoverDate.setCoverImgUrl(UserCoverActivity.this, "img/" + covers[position]);
				setResult(COVER);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	private class CoverAdapter extends BaseAdapter {
		private Context context;

		CoverAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return covers.length;
		}

		@Override
		public Object getItem(int position) {
			return covers[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Cells are a fixed 100 dp tall and fill the column width; CENTER_CROP fills them
				// without distortion.
				imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						Common.dip2px(context, 100)));
			} else {
				imageView = (ImageView) convertView;
			}
			// The bitmap is loaded through ImageUtil.readBitmap on every getView call, including
			// for recycled cells.
			imageView.setImageBitmap(ImageUtil.readBitmap(context, "img/" + covers[position]));
			return imageView;
		}
	}
}
