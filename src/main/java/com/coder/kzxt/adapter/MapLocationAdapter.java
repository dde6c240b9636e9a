/*
 * Feeds a list of map POI results into a list view with one extra first row. That row shows a
 * caller-set current-position text, and every later row shows one POI's title and snippet, offset
 * by one.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.coder.ccsdy.activity.R;

import java.util.List;

public class MapLocationAdapter extends HolderBaseAdapter<PoiItem> {
	private Context mContext;
	private String currentPosition;

	public String getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(String currentPosition) {
		// Null or empty text is ignored, so the previously set position stays on screen.
		if (!TextUtils.isEmpty(currentPosition))
			this.currentPosition = currentPosition;
	}

	// One extra row at the top for the current position
	@Override
	public int getCount() {
		// Row 0 is the extra row, so every other list index i maps to data item i-1.
		return super.getCount() + 1;
	}

	
	public MapLocationAdapter(Context pContext, List<PoiItem> data) {
		this.mContext = pContext;
		this.data = data;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			final int position) {
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.item_map_location);

		TextView adName = (TextView) mViewHolder.findViewById(R.id.adName);
		TextView snippet = (TextView) mViewHolder.findViewById(R.id.snippet);
		ImageView selectImg = (ImageView) mViewHolder.findViewById(R.id.selectImg);

		// For example, position 3 shows data.get(2). Row 0 hides the snippet and leaves
		// selectImg's visibility as it already was.
		if (position == 0) {
			adName.setText(currentPosition);
			snippet.setVisibility(View.GONE);
		} else {
			PoiItem bean = this.data.get(position-1);
			adName.setText(bean.getTitle());
			snippet.setText(bean.getSnippet());
			snippet.setVisibility(View.VISIBLE);
			selectImg.setVisibility(View.GONE);
		}
		
		return mViewHolder;
	}

}
