/*
 * Base list adapter that keeps its items in data and leaves row binding to subclasses. getView
 * asks getViewHolder for a filled holder and returns its row view. The nested ViewHolder inflates
 * a row once, stores itself as the row's tag so a recycled row finds it again, and caches child
 * views by id.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类：子类给出 data 和 getViewHolder，行视图经 ViewHolder 复用
 */
public abstract class HolderBaseAdapter<T> extends BaseAdapter {

	protected List<T> data = new ArrayList<T>();

	/** 取（或复用）一行的 ViewHolder 并填好数据 */
	public abstract ViewHolder getViewHolder(View convertView, ViewGroup parent, int position);

	/** 追加一条数据并刷新 */
	public void addData(T item) {
		data.add(item);
		notifyDataSetChanged();
	}

	/** 追加一页数据并刷新 */
	public void addData(List<T> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A subclass may set data to null; the list then reports no rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items before it are added.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewHolder(convertView, parent, position).getConvertView();
	}

	/** 一行的视图与其中按 id 缓存的子控件 */
	public static class ViewHolder {

		private final SparseArray<View> views = new SparseArray<View>();
		private final View convertView;

		private ViewHolder(Context context, ViewGroup parent, int layoutId) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			convertView.setTag(this);
		}

		/** convertView 为空时按 layoutId 新建一行，否则复用它的 ViewHolder */
		public static ViewHolder get(Context context, View convertView, ViewGroup parent,
				int layoutId) {
			// A recycled row with a tag of another kind is inflated anew; reuse does not compare
			// layout ids.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				return new ViewHolder(context, parent, layoutId);
			}
			return (ViewHolder) convertView.getTag();
		}

		@SuppressWarnings("unchecked")
		public <V extends View> V findViewById(int id) {
			View view = views.get(id);
			// A missing id caches null and is searched again on each call.
			if (view == null) {
				view = convertView.findViewById(id);
				views.put(id, view);
			}
			return (V) view;
		}

		public View getConvertView() {
			return convertView;
		}
	}
}
