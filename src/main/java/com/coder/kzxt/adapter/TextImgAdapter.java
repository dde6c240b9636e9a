/*
 * Binds one row of mixed question content. A map whose "type_msg" equals "text" shows its
 * "content" in the TextView; any other value, including null, treats "content" as an image address
 * for ImageLoader. Both widgets get their visibility set on every bind, so a row view bound
 * earlier for the other kind shows only one widget.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 图文内容（题干、答案、解析）：每项 type_msg 为 text 时显示文字 content，否则显示图片 content
 */
public class TextImgAdapter extends HolderBaseAdapter<HashMap<String, String>> {

	private final Context mContext;
	/** "result" 为解析，文字用灰色 */
	private final String flag;

	public TextImgAdapter(Context context, List<HashMap<String, String>> list, String flag) {
		this.mContext = context;
		// The list is stored in the inherited data field, which getViewHolder indexes by position.
		this.data = list;
		this.flag = flag;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
				R.layout.question_content_item);
		TextView text = holder.findViewById(R.id.content_text);
		ImageView img = holder.findViewById(R.id.content_img);
		HashMap<String, String> item = data.get(position);
		if ("text".equals(item.get("type_msg"))) {
			text.setVisibility(View.VISIBLE);
			img.setVisibility(View.GONE);
			text.setText(item.get("content"));
			// Only the flag "result" selects #666666. Any other flag, null included, gets #333333,
			// because the call is made on the literal and never on flag.
			text.setTextColor("result".equals(flag) ? Color.parseColor("#666666")
					: Color.parseColor("#333333"));
		} else {
			text.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.get("content"), img);
		}
		return holder;
	}
}
