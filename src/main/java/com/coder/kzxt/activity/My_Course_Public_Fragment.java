/*
 * Shows the signed-in user's courses as an expandable list with a paid group and a free group,
 * loaded from the server once the fragment is visible. onCreateView inflates and caches the root
 * view, then lazyLoad starts My_Course_AsyncTask, which fetches, decodes and parses the response
 * off the UI thread into group titles and per-group lists of course maps. onPostExecute swaps
 * those lists into group_all and arrayList_all, which MyCourseAdapter reads by index, and then
 * shows the list, the empty state or the failure layout. Tapping a course opens
 * VideoViewPlayingActivity with that course's data, and the retry button reruns the same task.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class My_Course_Public_Fragment extends BaseFragment {
    private LinearLayout jiazai_layout;                        //加载布局
    private LinearLayout load_fail_layout;                     //加载失败布局
    private LinearLayout no_info_layout;                       //无信息布局
    private TextView no_info_text;                             //无信息提示
    private RelativeLayout network_set_layout;                 //网络设置布局
    private Button load_fail_button;                           //加载失败重新加载按钮

    private ExpandableListView my_listview;                    //数据展示
    private MyCourseAdapter adapter;                           //课程适配器

    private PublicUtils pu;                                    //公共工具
    /**
     * Parallel to arrayList_all: the title at index i heads the course list at index i. Both
     * fields are replaced as whole lists in onPostExecute and are never changed in place.
     */
    private ArrayList<String> group_all;                       //课程分组标题
    private ArrayList<List<HashMap<String, String>>> arrayList_all;    //具体课程信息
    private ImageLoader imageLoader;

    /**
     * Read from the "publicCourse" argument in onCreate. It is sent as a query parameter and
     * passed on to the player activity.
     */
    private String isCenter="0";             //公开课标记，随请求和跳转传递

    /**
     * Cached so that when the fragment's view is recreated, the same inflated view and its loaded
     * data are reused instead of being inflated and fetched again.
     */
    private View v;    // 总的Fragment布局
    /**
     * Set as soon as lazyLoad starts a request, so later lazyLoad calls do nothing, even while
     * that request is still running or after it failed.
     */
    private boolean isPrepared;
    /**
     * Set only after a successful result. A failed load leaves it false.
     */
    private boolean mHasLoadedOnce;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pu = new PublicUtils(getActivity());
        group_all = new ArrayList<String>();
        arrayList_all = new ArrayList<List<HashMap<String, String>>>();
        UILApplication.getInstance().addActivity(this.getActivity());
        imageLoader = ImageLoader.getInstance();

        Bundle bundle=getArguments();
        if(bundle!=null){
            // The two-argument getString returns "0" when the arguments lack the key, so isCenter
            // keeps its default.
            isCenter=bundle.getString("publicCourse","0");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates, finds the views and may start the load. Later calls reuse
        // the cached view.
        if (v == null) {
            v = inflater.inflate(R.layout.my_course_list, container, false);
            initView();
            lazyLoad();
        }
        // Runs on every call. Because the views are the same cached objects, this only replaces
        // the listeners set before.
        initListener();

        // A cached view may still be attached to the container it was first returned into. Android
        // rejects adding a child that already has a parent, so the view is detached before it is
        // returned.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    private void initView() {
        /**
         * 获取组件
         */
        jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
        load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
        no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
        no_info_text = (TextView) v.findViewById(R.id.no_info_text);
        network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);
        load_fail_button = (Button) v.findViewById(R.id.load_fail_button);

        my_listview = (ExpandableListView) v.findViewById(R.id.my_listview);
        // Created before any data arrives. With the empty lists from onCreate it reports zero
        // groups, so the list starts out empty.
        adapter = new MyCourseAdapter();
        my_listview.setAdapter(adapter);
    }

    /**
     * 将课程的组全部打开
     */
    private void openGroup() {
        // Expands every group, from 0 up to the current number of titles, and then notifies the
        // adapter so it redraws from the newly swapped lists.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            my_listview.expandGroup(i);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 组件监听
     */
    private void initListener() {
        //设置网络
        network_set_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API level 11 and above this opens the general settings screen, otherwise the
                // wireless settings screen.
                if (Constants.API_LEVEL_11) {
                    startActivity(new Intent(
                            Settings.ACTION_SETTINGS));
                } else {
                    startActivity(new Intent(
                            Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });

        //加载失败后再次获取数据
        load_fail_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure views are hidden before the retry starts. The task's first progress
                // update then shows the loading layout.
                load_fail_layout.setVisibility(View.GONE);
                network_set_layout.setVisibility(View.GONE);
                if (Constants.API_LEVEL_11) {
                    // On API level 11 and above the task runs on Constants.exec instead of
                    // AsyncTask's default executor.
                    new My_Course_AsyncTask().executeOnExecutor(
                            Constants.exec, String.valueOf(1));
                } else {
                    new My_Course_AsyncTask().execute(String.valueOf(1));
                }
            }
        });

        // Returning true consumes every group click, so the groups that openGroup expands can
        // never be collapsed by the user.
        my_listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // 仅在可见且尚未开始加载时请求一次
        if (isPrepared || !isVisible || mHasLoadedOnce) {
            // Returns early in three cases: a request was already started, the fragment is not
            // visible (isVisible is inherited from BaseFragment), or a load has already succeeded.
            return;
        }
        if (Constants.API_LEVEL_11) {
            new My_Course_AsyncTask().executeOnExecutor(Constants.exec,
                    String.valueOf(1));
        } else {
            new My_Course_AsyncTask().execute(String.valueOf(1));
        }
        // Set after the task starts, so the guard above blocks any further automatic requests.
        isPrepared = true;
    }

    /**
     * 异步任务获取课程信息
     *
     */
    private class My_Course_AsyncTask extends
            AsyncTask<String, Integer, Boolean> {
        /**
         * Per-task results. They are filled on the background thread and reach the shared fields
         * only in onPostExecute, on the UI thread, so the adapter never reads a list while it is
         * still being built.
         */
        private ArrayList<String> groupList = new ArrayList<String>();
        private ArrayList<List<HashMap<String, String>>> arrayList = new ArrayList<List<HashMap<String, String>>>();

        @SuppressLint("NewApi")
        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            // Progress value 1 makes onProgressUpdate show the loading layout on the UI thread.
            publishProgress(1);
            try {
                // read_Json_NoThread is called directly on this background thread. The request
                // carries the user id, the OAuth token and secret, the device id and the isCenter
                // flag.
                String jsonStrDes=new CCM_File_down_up()
                        .read_Json_NoThread("https://courses.example/Mobile/Index/myCourseListAction?&mid="
                                + pu.getUid() + "&oauth_token="
                                + pu.getOauth_token() + "&oauth_token_secret="
                                + pu.getOauth_token_secret() + "&deviceId="
                                + pu.getImeiNum() + "&"
                                +"publicCourse="+
                                isCenter);
                // A null or empty response skips parsing and leaves flag false, so onPostExecute
                // shows the failure layout.
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // The body is decoded with Decrypt_Utils before it is parsed as a JSON object.
                    String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    // Only code "1000" fills the lists. Codes "2004" and "2001" report through
                    // publishProgress, and any other code parses nothing.
                    if (code.equals("1000")) {//请求成功时根据data的数据进一步解析
                        if (jsonO.has("data")) {
                            // The "data" value is itself JSON text, so it is parsed a second time
                            // into dataObject.
                            String jsonDec = jsonO.getString("data");
                            JSONObject dataObject=new JSONObject(jsonDec);
                            //将课程分为收费课程和免费课程
                            String chargeString=dataObject.getString("charge");
                            // getString throws if "charge" or "free" is missing. The exception is
                            // caught below and the task ends with false.
                            String freeString=dataObject.getString("free");
                            //将收费课程数据转为JSONArray
                            JSONArray chargeArray=TextUtils.isEmpty(chargeString)?new JSONArray():new JSONArray(chargeString);
                            //将免费课程数据转为JSONArray
                            JSONArray freeArray=TextUtils.isEmpty(freeString)?new JSONArray():new JSONArray(freeString);
                            //当收费课程数据为空时,跳过
                            if(!TextUtils.isEmpty(chargeString)){
                                // Built per group and added to arrayList only when the group has
                                // at least one course.
                                List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
                                //当收费课程json长度为0的时候,跳过
                                if(chargeArray.length()!=0){
                                    // The title is added only inside the non-empty branch,
                                    // together with the arrayList.add below, which keeps the
                                    // titles and course lists aligned. For example, empty charge
                                    // data and three free courses give group_all ["免费课程"] and one
                                    // list of three maps.
                                    groupList.add("付费课程");
                                    for (int i = 0; i < chargeArray.length(); i++) {
                                        HashMap<String, String> hashMap = new HashMap<String, String>();
                                        // Every field below is read with getString, which throws
                                        // on a missing key. One incomplete course therefore aborts
                                        // the whole parse and the load is treated as failed.
                                        JSONObject jsonObject = chargeArray
                                                .getJSONObject(i);
                                        //课程id
                                        String treeid = jsonObject.getString("courseId");
                                        //课时数
                                        String lessonNum=jsonObject.getString("lessonNum");
                                        //课程列表图 pic
                                        String middlePicture = jsonObject.getString("pic");
                                        //status 课程状态
                                        String status=jsonObject.getString("status");
                                        //studentNum 累计学员数
                                        String studentNum=jsonObject.getString("studentNum");
                                        //subtitle 副标题
                                        String subtitle=jsonObject.getString("subtitle");
                                        //title 课程名字
                                        String name = jsonObject.getString("title");
                                        //开课类型 type
                                        String type=jsonObject.getString("type");
                                        //课程评价分数 score
                                        String score=jsonObject.getString("score");
                                        //此课程已签到学员数 signInNumber
                                        String signInNumber=jsonObject.getString("signInNumber");
                                        //当前学员签到状态 userSignInStatus
                                        String userSignInStatus=jsonObject.getString("userSignInStatus");
                                        //班级ID courseClassId
                                        String courseClassId=jsonObject.getString("courseClassId");
                                        //memberLearnedNum当前学员已经学习课程数
                                        String memberLearnedNum=jsonObject.getString("memberLearnedNum");
                                        //price 课程价格
                                        String price=jsonObject.getString("price");
                                        //schoolName 课程所属学校名称
                                        String schoolName=jsonObject.getString("schoolName");
                                        // "teachers" holds JSON array text. Only the first
                                        // teacher's nickname is kept, and an empty array stores an
                                        // empty string, so "teacherName" is always present in the
                                        // map.
                                        JSONArray teacherArray = new JSONArray(jsonObject.getString("teachers"));
                                        //当老师数目大于0时，取第一个老师的姓名
                                        if(teacherArray.length()>0){
                                            JSONObject teacherObject=teacherArray.getJSONObject(0);
                                            hashMap.put("teacherName",teacherObject.getString("nickname"));
                                        }else{
                                            hashMap.put("teacherName","");
                                        }
                                        // Stored under "treeid", the key getChildView reads, not
                                        // under the JSON name "courseId". The picture URL is
                                        // likewise stored as "middlePicture".
                                        hashMap.put("treeid", treeid);
                                        hashMap.put("name", name);
                                        hashMap.put("lessonNum",lessonNum);
                                        hashMap.put("middlePicture", middlePicture);
                                        hashMap.put("status", status);
                                        hashMap.put("studentNum", studentNum);
                                        hashMap.put("subtitle", subtitle);
                                        hashMap.put("type", type);
                                        hashMap.put("score", score);
                                        hashMap.put("signInNumber", signInNumber);
                                        hashMap.put("userSignInStatus", userSignInStatus);
                                        hashMap.put("courseClassId", courseClassId);
                                        hashMap.put("memberLearnedNum", memberLearnedNum);
                                        hashMap.put("price", price);
                                        hashMap.put("schoolName", schoolName);
                                        dataList.add(hashMap);
                                    }
                                    // Index of this list equals the index of the "付费课程" title
                                    // added above.
                                    arrayList.add(dataList);
                                }
                            }
                            //当免费课程数据非空
                            if(!TextUtils.isEmpty(freeString)){
                                // Same parsing as the paid group. When both groups exist, free
                                // courses come second, at index 1.
                                List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
                                //将该类课程JSONArray长度为0时<=>没有该类课程,跳过
                                if(freeArray.length()!=0){
                                    // Added only when free courses exist, paired with the
                                    // arrayList.add at the end of this branch.
                                    groupList.add("免费课程");
                                    for (int i = 0; i < freeArray.length(); i++) {
                                        HashMap<String, String> hashMap = new HashMap<String, String>();
                                        JSONObject jsonObject = freeArray.getJSONObject(i);
                                        //课程id
                                        String treeid = jsonObject.getString("courseId");
                                        //课时数
                                        String lessonNum=jsonObject.getString("lessonNum");
                                        //课程列表图 pic
                                        String middlePicture = jsonObject.getString("pic");
                                        //status 课程状态
                                        String status=jsonObject.getString("status");
                                        //studentNum 累计学员数
                                        String studentNum=jsonObject.getString("studentNum");
                                        //subtitle 副标题
                                        String subtitle=jsonObject.getString("subtitle");
                                        //title 课程名字
                                        String name = jsonObject.getString("title");
                                        //开课类型 type
                                        String type=jsonObject.getString("type");
                                        //课程评价分数 score
                                        String score=jsonObject.getString("score");
                                        //此课程已签到学员数 signInNumber
                                        String signInNumber=jsonObject.getString("signInNumber");
                                        //当前学员签到状态 userSignInStatus
                                        String userSignInStatus=jsonObject.getString("userSignInStatus");
                                        //班级ID courseClassId
                                        String courseClassId=jsonObject.getString("courseClassId");
                                        //memberLearnedNum当前学员已经学习课程数
                                        String memberLearnedNum=jsonObject.getString("memberLearnedNum");
                                        //price 课程价格
                                        String price=jsonObject.getString("price");
                                        //schoolName 课程所属学校名称
                                        String schoolName=jsonObject.getString("schoolName");
                                        // Same first-teacher rule as the paid group: an empty
                                        // array gives an empty teacherName.
                                        JSONArray teacherArray = new JSONArray(jsonObject.getString("teachers"));
                                        if(teacherArray.length()>0){
                                            JSONObject teacherObject=teacherArray.getJSONObject(0);
                                            hashMap.put("teacherName",teacherObject.getString("nickname"));
                                        }else{
                                            hashMap.put("teacherName","");
                                        }
                                        hashMap.put("treeid", treeid);
                                        hashMap.put("name", name);
                                        hashMap.put("lessonNum",lessonNum);
                                        hashMap.put("middlePicture", middlePicture);
                                        hashMap.put("status", status);
                                        hashMap.put("studentNum", studentNum);
                                        hashMap.put("subtitle", subtitle);
                                        hashMap.put("type", type);
                                        hashMap.put("score", score);
                                        hashMap.put("signInNumber", signInNumber);
                                        hashMap.put("userSignInStatus", userSignInStatus);
                                        hashMap.put("courseClassId", courseClassId);
                                        hashMap.put("memberLearnedNum", memberLearnedNum);
                                        hashMap.put("price", price);
                                        hashMap.put("schoolName", schoolName);
                                        dataList.add(hashMap);
                                    }
                                    arrayList.add(dataList);
                                }
                            }
                        }
                    } else if (code.equals("2004")) { //设备不唯一
                        // Value 2 makes onProgressUpdate clear the stored user info and show a
                        // toast on the UI thread.
                        publishProgress(2);
                    } else if (code.equals("2001")) { //登录错误
                        publishProgress(3);
                    }
                    // Reached for every parsed response, including "2004", "2001" and unknown
                    // codes. In those cases the lists stay empty, so onPostExecute shows the "no
                    // course" state rather than the failure layout.
                    flag = true;
                }
            } catch (Exception e) {
                // Covers network, decoding and JSON errors alike. All of them lead to the failure
                // layout with the retry button.
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // 1 shows the loading layout. 2 (code "2004") and 3 (code "2001") both clear the saved
            // user info and differ only in the message shown.
            if (values[0] == 1) {
                jiazai_layout.setVisibility(View.VISIBLE);
            } else if (values[0] == 2) {
                pu.clearUserInfo();
                Toast.makeText(getActivity(), "检测您的账号已经在其他设备登录，请重新登录。", Toast.LENGTH_LONG).show();
            } else if (values[0] == 3) {
                pu.clearUserInfo();

                Toast.makeText(getActivity(), "请登录您的账号。", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A null activity means the fragment is detached, so no views are touched.
            if (getActivity() != null) {
                jiazai_layout.setVisibility(View.GONE);
                // The lists are swapped in before the result is checked, so on failure the adapter
                // also reads the task's lists.
                group_all = groupList;
                arrayList_all = arrayList;
                if (result) {
                    network_set_layout.setVisibility(View.GONE);
                    load_fail_layout.setVisibility(View.GONE);
                    // A successful response with no non-empty group shows the "暂无课程信息" message in
                    // place of the list.
                    if (group_all.size() == 0) {
                        no_info_layout.setVisibility(View.VISIBLE);
                        no_info_text.setText("暂无课程信息");
                        my_listview.setVisibility(View.GONE);
                    } else {
                        no_info_layout.setVisibility(View.GONE);
                        my_listview.setVisibility(View.VISIBLE);
                        // Expanding the groups also triggers notifyDataSetChanged, which makes the
                        // adapter pick up the new lists.
                        openGroup();
                    }
                    // Marked only on success, so a failed load can still be retried with the
                    // button.
                    mHasLoadedOnce = true;
                } else {
                    my_listview.setVisibility(View.GONE);
                    // A failure shows both the network-settings entry and the retry button while
                    // the list stays hidden.
                    network_set_layout.setVisibility(View.VISIBLE);
                    load_fail_layout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 课程适配器
     *
     */
    private class MyCourseAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Counts titles only. getChildrenCount relies on arrayList_all having a list at the
            // same index.
            return group_all.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return group_all.get(groupPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return arrayList_all.get(groupPosition).size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return arrayList_all.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, and hasStableIds below returns false, so the list does not
            // treat ids as stable when the data changes.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view. Recycled rows keep
                // their inflated layout and only get a new title.
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.course_catalogue_group_item, null);
            }

            TextView catalogue_title_text = (TextView) convertView
                    .findViewById(R.id.catalogue_title_text);

            catalogue_title_text.setText(group_all.get(groupPosition));

            return convertView;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_mycommonlesson_oneline, null);
            }

            ImageView commonlesson_img_one = (ImageView) convertView.findViewById(R.id.commonlesson_img_one);
            TextView commonlesson_name_one = (TextView) convertView.findViewById(R.id.commonlesson_name_one);

            TextView commonlesson_schoolname_one=(TextView)convertView.findViewById(R.id.commonlesson_schoolname_one);
            TextView common_lesson_price = (TextView) convertView.findViewById(R.id.common_lesson_price);

            // Rows come from the maps built in doInBackground. Their values were read with
            // getString, so the trim calls below get non-null strings.
            HashMap<String, String> hashMap = arrayList_all.get(groupPosition).get(childPosition);

            final String middlePicture = hashMap.get("middlePicture").trim();
            String schoolName=hashMap.get("schoolName");
            final String name = hashMap.get("name").trim();

            final String treeid = hashMap.get("treeid").trim();
            String price = hashMap.get("price").trim();

            imageLoader.displayImage(middlePicture, commonlesson_img_one, ImageLoaderOptions.courseOptions);
            commonlesson_name_one.setText(name);

            commonlesson_schoolname_one.setText(schoolName);

            // An empty price, as judged by PublicUtils.IsEmpty, is shown as "免费" in green.
            // Otherwise it is prefixed and shown in red, so "99" becomes "¥ 99".
            if (PublicUtils.IsEmpty(price)) {
                common_lesson_price.setText("免费");
                common_lesson_price
                        .setTextColor(getResources().getColor(R.color.font_green));
            } else {
                common_lesson_price.setText("¥ " + price);
                common_lesson_price.setTextColor(getResources().getColor(R.color.font_red));
            }
            // A new listener is set on every bind, so a recycled row always opens the course it
            // currently shows, not the one it showed before.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getActivity(),
                            VideoViewPlayingActivity.class);
                    // The player receives the course id as "treeid" along with its name, picture,
                    // the "online" flag and the isCenter value. Request code 1 identifies the
                    // result.
                    i.putExtra("flag", "online");
                    i.putExtra("treeid", treeid);
                    i.putExtra("tree_name", name);
                    i.putExtra("pic", middlePicture);
                    i.putExtra("publicCourse",isCenter);
                    startActivityForResult(i, 1);
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable through the list itself. Taps are handled by the row
            // listener set in getChildView.
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Reports the page pause to Baidu's statistics service before the fragment's own pause
        // handling.
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reports the page resume to the statistics service, paired with the call in onPause.
        StatService.onResume(this);
        super.onResume();
    }
}
