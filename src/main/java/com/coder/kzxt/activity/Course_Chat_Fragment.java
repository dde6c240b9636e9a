/*
 * Shows a list of chat messages and, only when the chat room is open, an input bar. Sending builds
 * a text message on the device and appends it to the list as the current user's sent message. The
 * view is inflated once and reused across onCreateView calls, and the messages live in the
 * fragment, so they outlast view recreation.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.CourseChatListAdapter;
import com.coder.kzxt.entity.ChatEntity;
import com.coder.kzxt.utils.PublicUtils;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;

import java.util.ArrayList;

/**
 * 直播课的聊天页：列出聊天室的消息，可以发送文字
 * 参数：treeid、liveId、publicCourse、chatRoomStatus（1为聊天室开启）
 */
public class Course_Chat_Fragment extends BaseFragment {
	private View v;
	private PublicUtils pu;
	private ArrayList<ChatEntity> messages = new ArrayList<ChatEntity>();
	private CourseChatListAdapter adapter;
	private ListView lv_msg_items;
	private EditText chat_input;
	private int chatRoomStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		Bundle args = getArguments();
		// Missing arguments count as status 0, which shows the closed notice and hides the input
		// bar.
		chatRoomStatus = args != null ? args.getInt("chatRoomStatus") : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept in a field, so widgets, the adapter and listeners are set up only on
		// the first call.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_course_im, container, false);
			lv_msg_items = (ListView) v.findViewById(R.id.lv_msg_items);
			adapter = new CourseChatListAdapter(getActivity(), messages);
			lv_msg_items.setAdapter(adapter);
			chat_input = (EditText) v.findViewById(R.id.chat_input);
			Button chat_send = (Button) v.findViewById(R.id.chat_send);
			TextView chat_closed = (TextView) v.findViewById(R.id.chat_closed);
			if (chatRoomStatus == 1) {
				chat_closed.setVisibility(View.GONE);
			} else {
				chat_closed.setVisibility(View.VISIBLE);
				v.findViewById(R.id.inputBar).setVisibility(View.GONE);
			}
			chat_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendText();
				}
			});
		}
		// A reused view can still be attached to its old container; detaching it avoids the error
		// Android raises when a view that already has a parent is added again.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	private void sendText() {
		// An empty login flag means nobody is signed in, so nothing is sent.
		if (TextUtils.isEmpty(pu.getIsLogin())) {
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		String text = chat_input.getText().toString().trim();
		// Whitespace-only input is ignored silently, and the box is not cleared.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		TIMTextElem elem = new TIMTextElem();
		elem.setText(text);
		ChatEntity entity = new ChatEntity();
		entity.setElem(elem);
		// The entity is filled entirely on the device: marked as own, named after the current
		// user, and given status Sent.
		entity.setIsSelf(true);
		entity.setSenderName(pu.getUname());
		entity.setStatus(TIMMessageStatus.Sent);
		messages.add(entity);
		adapter.notifyDataSetChanged();
		// Scrolls to the newest entry, at index size minus one.
		lv_msg_items.setSelection(messages.size() - 1);
		chat_input.setText("");
	}

	/**
	 * Nothing is loaded on becoming visible; in this class messages are added only by sendText.
	 */
	@Override
	protected void lazyLoad() {
	}
}
