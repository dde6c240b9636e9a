/*
 * Binds each live-lesson map in the list to a row showing its title, a colored dot and a status
 * label, and sets a click that opens the live player or the login screen. getView reads string
 * fields by fixed keys from the row's HashMap. An aboutBegin value of "1" takes precedence over
 * liveStatus, and only the upcoming and live states get a click handler. The PublicUtils instance
 * built in the constructor is asked at click time, so the login check uses the state when the row
 * is tapped, not when it was drawn.
 */
package com.coder.kzxt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.VideoLiveLessonPlayingActivity;
import com.coder.kzxt.utils.PublicUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 班级直播
 */
public class ComLiveLessonAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read colors and start activities; starting an activity from a
     * non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which these intents do not set.
     */
    private Context context;
    private PublicUtils pu;

    /**
     * Each map is one lesson keyed by strings such as liveLessonId, liveTitle, liveStatus and
     * aboutBegin; the adapter holds the caller's list itself, so changes to it appear after
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> arrayList;

    public ComLiveLessonAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        pu = new PublicUtils(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent is what the InflateParams lint warning above is about;
            // the inflater then does not apply the root's layout_* attributes.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_livelesson_maintype, null);
        }
        // 复用的item可能还带着上一条直播的点击事件
        convertView.setOnClickListener(null);
        TextView livelesson_title = (TextView) convertView.findViewById(R.id.livelesson_title);
        final ImageView livelesson_img = (ImageView) convertView.findViewById(R.id.livelesson_img);
        final TextView livelesson_type = (TextView) convertView.findViewById(R.id.livelesson_type);
        // Every field is read as a string, and a missing key yields null.
        final HashMap<String, String> liveLessonMap = arrayList.get(position);
        final String liveLessonId = liveLessonMap.get("liveLessonId");
        final String liveTitle = liveLessonMap.get("liveTitle");
        final String courseId = liveLessonMap.get("courseId");
        final String liveUrl = liveLessonMap.get("liveUrl");
        final String publicCourse = liveLessonMap.get("publicCourse");
        final String createUid = liveLessonMap.get("createUid");
        final String liveStatus = liveLessonMap.get("liveStatus");
        final String aboutBegin = liveLessonMap.get("aboutBegin");
        final String chatRoomStatus = liveLessonMap.get("chatRoomStatus");

        // liveTitle must be present, since it is trimmed before display.
        livelesson_title.setText(liveTitle.toString().trim());
        // The dot is hidden first so a recycled row does not keep the previous lesson's dot; only
        // the upcoming and live branches show it again.
        livelesson_img.setVisibility(View.GONE);
        // Both status strings must be non-empty for any label to show; otherwise the final else
        // hides both dot and label.
        if (!TextUtils.isEmpty(liveStatus)&&!TextUtils.isEmpty(aboutBegin)) {
            /**
             * 0:未开始
             * 1:正在直播
             * 2:结束直播
             * 3:直播关闭
             * 4:暂时关闭
             * aboutBegin 1:即将开始
             */
            if (TextUtils.equals(aboutBegin, "1")) {
                // An upcoming lesson overrides liveStatus: liveStatus "0" with aboutBegin "1"
                // shows 即将开始 in lan_new, not 未开始.
                livelesson_img.setVisibility(View.VISIBLE);
                //话题类型背景色
                livelesson_type.setVisibility(View.VISIBLE);
                // The dot's background must be a GradientDrawable for this cast; its fill is
                // recolored per state, lan_new here and hong_new for a live lesson.
                GradientDrawable myGrad = (GradientDrawable) livelesson_img.getBackground();
                myGrad.setColor(context.getResources().getColor(R.color.lan_new));
                //设置话题的字体颜色
                livelesson_type.setTextColor(context.getResources().getColor(R.color.lan_new));
                //话题类型
                livelesson_type.setText("即将开始");

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-empty login value from PublicUtils counts as logged in; isLive
                        // false goes to the player and no liveUrl is passed.
                        if (!TextUtils.isEmpty(pu.getIsLogin())) {
                            Intent intent = new Intent(context, VideoLiveLessonPlayingActivity.class);
                            intent.putExtra("liveLessonId", liveLessonId);
                            intent.putExtra("createUid", createUid);
                            intent.putExtra("publicCourse", publicCourse);
                            intent.putExtra("courseId", courseId);
                            intent.putExtra("isLive", false);
                            intent.putExtra("chatRoomStatus", chatRoomStatus);
                            context.startActivity(intent);
                        } else {
                            // Without a login, the same lesson extras go to LoginActivity together
                            // with from set to mainLiveLessonActivity.
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("from", "mainLiveLessonActivity");
                            intent.putExtra("liveLessonId", liveLessonId);
                            intent.putExtra("createUid", createUid);
                            intent.putExtra("publicCourse", publicCourse);
                            intent.putExtra("courseId", courseId);
                            intent.putExtra("isLive", false);
                            intent.putExtra("chatRoomStatus", chatRoomStatus);
                            context.startActivity(intent);
                        }

                    }

                });
            } else {
                //话题类型背景色
                livelesson_type.setVisibility(View.VISIBLE);
                // The drawable is fetched here but recolored only in the live case.
                GradientDrawable myGrad = (GradientDrawable) livelesson_img.getBackground();
                //设置话题的字体颜色
                livelesson_type.setTextColor(context.getResources().getColor(R.color.textcolor));
                //话题类型
                switch (Integer.valueOf(liveStatus.trim())) {
                    // Not started, ended, closed and temporarily closed all use hei_a1 text, keep
                    // the dot hidden and set no click handler.
                    case 0:
                        livelesson_type.setTextColor(context.getResources().getColor(R.color.hei_a1));
                        livelesson_type.setText("未开始");
                        break;
                    case 1:
                        // Only the live state shows the red dot and passes isLive true, along with
                        // liveUrl and liveTitle, to the player.
                        livelesson_img.setVisibility(View.VISIBLE);
                        myGrad.setColor(context.getResources().getColor(R.color.hong_new));
                        livelesson_type.setTextColor(context.getResources().getColor(R.color.hong_new));
                        livelesson_type.setText("正在直播");

                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(pu.getIsLogin())) {
                                    Intent intent = new Intent(context, VideoLiveLessonPlayingActivity.class);
                                    intent.putExtra("liveLessonId", liveLessonId);
                                    intent.putExtra("createUid", createUid);
                                    intent.putExtra("publicCourse", publicCourse);
                                    intent.putExtra("courseId", courseId);
                                    intent.putExtra("isLive", true);
                                    intent.putExtra("liveUrl", liveUrl);
                                    intent.putExtra("liveTitle", liveTitle);
                                    intent.putExtra("chatRoomStatus", chatRoomStatus);
                                    context.startActivity(intent);
                                } else {
                                    // The login intent repeats the live extras except liveTitle.
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("from", "mainLiveLessonActivity");
                                    intent.putExtra("liveLessonId", liveLessonId);
                                    intent.putExtra("createUid", createUid);
                                    intent.putExtra("publicCourse", publicCourse);
                                    intent.putExtra("courseId", courseId);
                                    intent.putExtra("isLive", true);
                                    intent.putExtra("liveUrl", liveUrl);
                                    intent.putExtra("chatRoomStatus", chatRoomStatus);
                                    context.startActivity(intent);
                                }

                            }
                        });
                        break;
                    case 2:
                        livelesson_type.setTextColor(context.getResources().getColor(R.color.hei_a1));
                        livelesson_type.setText("已结束");
                        break;
                    case 3:
                        livelesson_type.setTextColor(context.getResources().getColor(R.color.hei_a1));
                        livelesson_type.setText("已关闭");
                        break;
                    case 4:
                        livelesson_type.setTextColor(context.getResources().getColor(R.color.hei_a1));
                        livelesson_type.setText("临时关闭");
                        break;
                }
            }

        }else {
            // Missing status data hides both the dot and the label.
            livelesson_img.setVisibility(View.GONE);
            //话题类型背景色
            livelesson_type.setVisibility(View.GONE);
        }

        return convertView;
    }


}
