/*
 * List adapter for the options of a saved question. Each row shows the option key and its content,
 * built from text and image parts. Row colors mark whether the option is selected. Selection is a
 * set of row positions: a tap updates the set by question type and redraws the list, so
 * getViewHolder recolors every row from the set.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.QuestionChoicesContent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 收藏题目的选项：选项序号与图文内容；可点选作答（单选题只留一个，多选、不定项可多个）
 */
public class CollectionChoiceListAdapter extends HolderBaseAdapter<QuestionChoicesContent> {

	private final Context mContext;
	private final String questionType;
	/**
	 * Holds positions, not options, so a selection stays correct only while the order of the data
	 * list is unchanged.
	 */
	private final Set<Integer> selected = new HashSet<Integer>();

	public CollectionChoiceListAdapter(Context context, List<QuestionChoicesContent> choices,
			String questionType) {
		this.mContext = context;
		this.data = choices;
		this.questionType = questionType;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, final int position) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.choice_item);
		TextView key = holder.findViewById(R.id.option_tx);
		LinearLayout content = holder.findViewById(R.id.option_content_ly);
		QuestionChoicesContent choice = data.get(position);
		// Key and text parts share the color; image parts are not tinted.
		int color = selected.contains(position) ? Color.parseColor("#FF9900")
				: Color.parseColor("#333333");
		key.setText(choice.getKey() + ".");
		key.setTextColor(color);
		// Recycled rows still hold the previous option's parts, so they are cleared before
		// rebuilding.
		content.removeAllViews();
		if (choice.getArrayList() != null) {
			for (HashMap<String, String> part : choice.getArrayList()) {
				// Any part whose type_msg is not text, including a missing one, is loaded as an
				// image URL.
				if ("text".equals(part.get("type_msg"))) {
					TextView text = new TextView(mContext);
					text.setText(part.get("content"));
					text.setTextColor(color);
					content.addView(text);
				} else {
					ImageView img = new ImageView(mContext);
					img.setAdjustViewBounds(true);
					content.addView(img);
					ImageLoader.getInstance().displayImage(part.get("content"), img);
				}
			}
		}
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// single_choice replaces the set with the tapped row; every other type toggles it,
				// so tapping rows 0, 2, 0 leaves only 2.
				if ("single_choice".equals(questionType)) {
					selected.clear();
					selected.add(position);
				} else if (!selected.remove(position)) {
					selected.add(position);
				}
				notifyDataSetChanged();
			}
		});
		return holder;
	}
}
