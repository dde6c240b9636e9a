/*
 * Lists one numbered blank for each entry in the answers list, so the number of answers sets the
 * number of rows.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;

import java.util.List;

/**
 * 收藏的填空题：每个空一行输入框，可先自己填再查看答案
 */
public class CollectionFillListAdapter extends HolderBaseAdapter<String> {

	private final Context mContext;

	public CollectionFillListAdapter(Context context, List<String> answers, String questionType) {
		this.mContext = context;
		this.data = answers;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.fill_list_item);
		TextView number = holder.findViewById(R.id.fill_number);
		// Position 0 is labelled as blank 1; for example three answers give blanks 1 to 3.
		number.setText("第" + (position + 1) + "空：");
		return holder;
	}
}
