/*
 * Binds a JSONArray of order entries to list rows, reusing each inflated row through a ViewHolder
 * kept in the row's tag. Each row shows the entry's "n" and "sn" text, colours the status by "s",
 * and shows either "et" or "ut" after a label string. The image is loaded from "p" with one shared
 * Volley ImageLoader, and tapping it records a behaviour event and opens the photo whose URL is
 * stored on the image view.
 */
package com.garravio.brinotra.user.groupon;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ========== 我的团购  列表Adapter ==========
 */
public class MyGrouponDetailsAdapter extends BaseAdapter
{
	public Context 					mContext;
	public LayoutInflater 			inflater;
	/**
	 * Held by reference, so getCount reads the current length each time; entries added to this
	 * same array show after notifyDataSetChanged.
	 */
	public JSONArray 				jsonArray;
	private ImageLoader 			mImageLoader;
	
	public MyGrouponDetailsAdapter(Context context,JSONArray jsonArray)
	{
		this.mContext 			= context;
		this.jsonArray 			= jsonArray;
		this.inflater 			= LayoutInflater.from(mContext);
		// Fetched once and passed to every batchDownloadImg call, so all rows share one loader and
		// its cache.
		this.mImageLoader 		= DownImage.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount()
	{
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position)
	{
		// Stays null when the position is out of range, because get throws and the exception is
		// only printed.
		Object object=null;
		try
		{
			object = jsonArray.get(position);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder mViewHolder;
		// A recycled row without a ViewHolder tag is treated like a new one and inflated again.
		if ((convertView == null) || (convertView.getTag() == null))
		{
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_groupon_details_item,null);
			
			mViewHolder.img= (NetworkImageView) convertView.findViewById(R.id.img);
			mViewHolder.name= (TextView) convertView.findViewById(R.id.name);
			mViewHolder.status= (TextView) convertView.findViewById(R.id.status);
			mViewHolder.time= (TextView) convertView.findViewById(R.id.time);
			
			convertView.setTag(mViewHolder);
		}
		else 
		{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		try
		{
			// getString throws JSONException when a key is missing, so binding stops at that field
			// and the rest of the row keeps what the recycled view already showed.
			JSONObject model = jsonArray.optJSONObject(position);
			
			Common.println("model:"+model);

			mViewHolder.name.setText(model.getString("n"));
			mViewHolder.status.setText(model.getString("sn"));
			// With "s" of 1 the status is green and the time reads the validity label plus "et";
			// any other value, including a missing "s" (optInt gives 0), turns it red and uses the
			// use-date label plus "ut".
			if (model.optInt("s")==1)
			{
				mViewHolder.status.setTextColor(mContext.getResources().getColor(R.color.green_text));
				mViewHolder.time.setText(mContext.getResources().getString(R.string.my_groupon_details_adapter_validity_period)+model.getString("et"));
			}else 
			{
				mViewHolder.status.setTextColor(mContext.getResources().getColor(R.color.red_text));
				mViewHolder.time.setText(mContext.getResources().getString(R.string.my_groupon_details_adapter_use_date)+model.getString("ut"));
			}
			
			final String imgURL = model.getString("p");
			// The click listener reads the URL back from the clicked view, so a recycled row
			// always opens the image it currently shows.
			mViewHolder.img.setTag(imgURL);
			DownImage.getInstance(mContext).batchDownloadImg(this.mImageLoader, mViewHolder.img, imgURL, 60, 60);
			
			mViewHolder.img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// The cast requires the adapter to be built with an Activity context; any
					// other Context throws ClassCastException on tap.
					Common.uploadBehavior(mContext, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity)mContext).getLocalClassName());
					DownImage.getInstance(mContext).viewPhotos(v.getTag().toString());
				}
			});
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Caches the four child views looked up once per inflated row, so getView skips findViewById
	 * on reuse.
	 */
	public class ViewHolder 
	{
		public NetworkImageView img;
		public TextView name;
		public TextView status;
		public TextView time;
	}
}
