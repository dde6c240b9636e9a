/*
 * Shows each string of its list as one text row, followed by the unit stored in typeString.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;

import java.util.List;

public class SignDialogAdapter extends HolderBaseAdapter<String> {
    private Context mContext;
    /**
     * Unit suffix read on every row render, so setType affects only rows drawn after it is called.
     */
    private String typeString;

    /**
     * @param typeString The typeString to set.
     */
    public void setType(String typeString) {
        this.typeString = typeString;
    }

    public SignDialogAdapter(Context context,List<String> string) {
        this.mContext=context;
        this.data=string;
    }

    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent,
            int position) {
        ViewHolder mViewHolder = ViewHolder.get(mContext, convertView,
                parent, R.layout.item_text);
        TextView text=mViewHolder.findViewById(R.id.text);
        text.setText(data.get(position)+" "+typeString);
        // When the unit equals this specific string, the fifth row (position 4) shows a fixed
        // label in place of its value and unit.
        if (typeString!=null && typeString .equals("米")&& position==4) {
            text.setText("不限");
        }

        return mViewHolder;
    }

}
