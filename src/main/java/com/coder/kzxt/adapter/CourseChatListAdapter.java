/*
 * Feeds a list of chat entities into a list view as text rows of the form "sender: message", with
 * emoji rendered and the sender prefix styled. getItemViewType sorts each message by element type
 * and by whether the current user sent it into one of eleven view types, so rows are recycled only
 * among messages of the same kind. getView still inflates the same layout for all of them. Only
 * Text elements get content drawn, read from the caller's list at bind time.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.ChatEntity;
import com.coder.kzxt.im.EmojiUtil;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;

import java.util.List;

public class CourseChatListAdapter extends BaseAdapter {

    private static String TAG = CourseChatListAdapter.class.getSimpleName();
    /**
     * Ids 0 to 10 pair a send and a receive id for each element kind; they must stay below
     * ITEMCOUNT because ListView requires types from 0 to getViewTypeCount() - 1.
     */
    public static final int TYPE_TEXT_SEND = 0;

    public static final int TYPE_TEXT_RECV = 1;

    public static final int TYPE_IMAGE_SEND = 2;

    public static final int TYPE_IMAGE_RECV = 3;

    public static final int TYPE_FILE_SEND = 4;

    public static final int TYPE_FILE_RECV = 5;

    public static final int TYPE_SOUND_SEND = 6;

    public static final int TYPE_SOUND_RECV = 7;

    public static final int TYPE_GROUP_TIPS = 8;

    public static final int TYPE_VIDEO_SEND = 9;

    public static final int TYPE_VIDEO_RECV = 10;

    /**
     * Equals the number of type ids above and is returned by getViewTypeCount.
     */
    private static final int ITEMCOUNT = 11;
    public static MediaPlayer mPlayer = null;
    private List<ChatEntity> listMessage = null;
    private LayoutInflater inflater;
    private Context context;



    public CourseChatListAdapter(Context context, List<ChatEntity> list) {
        super();
        listMessage = list;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }


    @Override
    public int getCount() {
        // A null list counts as empty; each call also logs the size under the IM tag.
        int count = 0;
        if (listMessage != null) {
           Log.d("IM",listMessage.size()+"ssss");
            count = listMessage.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {

        // Returns null instead of throwing when no list was given.
        Object obj = null;
        if (listMessage != null) {
            obj = listMessage.get(position);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // SNSTips shares the text types with Text, and GroupTips has one type whoever sent it.
        ChatEntity item = listMessage.get(position);
        if (item.getElem().getType() == TIMElemType.Text || item.getElem().getType() == TIMElemType.SNSTips) {
            if (item.getIsSelf()) return TYPE_TEXT_SEND;
            else
                return TYPE_TEXT_RECV;
        } else if (item.getElem().getType() == TIMElemType.Image) {
            if (item.getIsSelf()) return TYPE_IMAGE_SEND;
            else
                return TYPE_IMAGE_RECV;
        } else if (item.getElem().getType() == TIMElemType.File) {
            if (item.getIsSelf()) return TYPE_FILE_SEND;
            else
                return TYPE_FILE_RECV;
        } else if (item.getElem().getType() == TIMElemType.Sound) {
            if (item.getIsSelf()) return TYPE_SOUND_SEND;
            else
                return TYPE_SOUND_RECV;
        } else if (item.getElem().getType() == TIMElemType.GroupTips) {
            return TYPE_GROUP_TIPS;
        } else if (item.getElem().getType() == TIMElemType.Video) {
            if (item.getIsSelf()) return TYPE_VIDEO_SEND;
            else
                return TYPE_VIDEO_RECV;
        }
        // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so rows of any other element type are never
        // recycled.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return ITEMCOUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // The holder caches the name and content views in the tag, so findViewById runs once
            // per inflated row.
            convertView = inflater.inflate(R.layout.item_course_chat, null);
            holder = new ViewHolder();
            holder.userName = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChatEntity item = listMessage.get(position);
        TIMElem elem = item.getElem();
        // SNSTips elements get a text view type; only Text elements are drawn, and SNSTips rows are cleared.
        if (elem.getType() == TIMElemType.Text) {
            DisplayTextMsg(item.getSenderName() + ": ", elem, holder, position, item.getStatus());
        } else if (elem.getType() == TIMElemType.SNSTips) {
            holder.content.setText("");
        }
        return convertView;
    }

    /**
     * Joins prefix and text, lets EmojiUtil turn the result into a SpannableString, then applies
     * style_text0 to the prefix only. For sender Tom the prefix "Tom: " is 5 chars, so chars 0 to
     * 4 are styled and the message starts at index 5. The span lines up only if the emoji step
     * keeps the prefix's length; position and status are not used.
     */
    private void DisplayTextMsg(String fromName, TIMElem elem, ViewHolder holder, int position, TIMMessageStatus status) {
        // The caller checks that the element is Text before this cast.
        TIMTextElem e = (TIMTextElem) elem;
        SpannableString spannableString = EmojiUtil.getInstace().getSpannableString(context, fromName + e.getText());
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.style_text0), 0, fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.content.setText(spannableString);
    }


    /**
     * Only userName and content are looked up in getView, and the sender's name is shown inside
     * content rather than in userName.
     */
    class ViewHolder {
        public ImageView ivContent;
        public ImageView avatar;
        public TextView tvSendTime;
        public TextView userName;
        public TextView content;
        public TextView tvFileSize;
        public TextView tvSaveState;
        public ProgressBar pbSending;
        public ImageView ivMsgStatus;
        public RelativeLayout rlPttContent;
        public RelativeLayout rl_file_content;

    }

}
