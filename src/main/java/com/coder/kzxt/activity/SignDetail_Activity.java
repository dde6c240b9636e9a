/*
 * Shows a course's sign-in results: a header with signed, unsigned and total counts and a pie
 * chart, above a pull-to-refresh list that switches between signed and unsigned members. onCreate
 * reads the course parameters from the Intent, sets up views and listeners, then starts
 * SignDetails_AsyncTask. That task fetches and decrypts both member lists off the UI thread and
 * swaps them into the activity's fields in onPostExecute. The adapter reads those shared fields
 * directly, so refreshAdapter must run after a swap. Tapping a row's status icon runs
 * ChangeSignState_AsyncTask, which on success reloads the page while the loading dialog stays up.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.kzxt.views.PieChartView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p><b>课程签到，签到列表</b></p>
 * <p><b>包含功能</b></p>
 * <ul>
 *     <li>显示已签到、未签到列表</li>
 *
 * </ul>
 *
 * <p><b>逻辑实现</b></p>
 * <ol>
 *     <li>实现数据加载，显示列表</li>
 * </ol>
 *
 * <p><b>加载资源</b></p>
 * <ul>
 *     <li>Layout:activity_signdetail_list.xml</li>
 *     <li>Activity:SignDetail_Activity.java</li>
 *     <li>其他Layout:include_signpiechart.xml</li>
 *     <li>其他Adapter:SignDetailsIsSign_Adapter</li>
 *     <li>其他自定义视图:PieChartView</li>
 * </ul>
 */


public class SignDetail_Activity extends Activity{

    /** 列表的ListView */
    private ListView listView;

    /** ListView的headerView */
    private View headerView;

    /** activity顶部的返回按钮 */
    private ImageView leftImage;

    /** activity顶部的“操作详情”按钮 */
    private TextView rightText;

    /** headerView中未签到的textView */
    private TextView noSign;

    /** headerView中已签到的textView */
    private TextView sign;

    /** headerView中总人数的textView */
    private TextView totalNum;

    /** headerView中扇形图控件 */
    private PieChartView signPieChat;

    // 签到用户列表信息、未签到用户列表信息
    private ArrayList<HashMap<String, String>> signDataList;
    private ArrayList<HashMap<String, String>> signNoDataList;

    /**
     * Toggle row inside the header; its two tabs pick which list the adapter shows.
     */
    private RelativeLayout signDetail_selectButton;
    /**
     * Tab for the signed list; it is highlighted with huang3_new while active and set to hei_new
     * otherwise.
     */
    private TextView signDetail_sign;
    private TextView signDetail_noSign;

    /**
     * Course parameters from the Intent, never null after onCreate. They go into both server
     * requests and are forwarded unchanged to SignRelateOperation_Activity.
     */
    private String courseId;
    private String classId;
    private String publicCourse;
    private String number;

    /**
     * Supplies the uid, the oauth token pair and the device id that each request sends.
     */
    private PublicUtils pu;

    // 是否是签到列表
    private boolean isSignType = true;

    /** 网络请求提示框 */
    private Dialog temptDialog;

    /** 拉动刷新的ListView */
    private PullToRefreshListView pullListView;

    /** 加载中的LinearLayout */
    private LinearLayout jiazai_layout;

    /** 提示网络加载失败的LinearLayout */
    private LinearLayout load_fail_layout;

    /** 提示网络加载失败的Button */
    private Button load_fail_button;

    /** 展示没有签到信息的LinearLayout */
    private LinearLayout no_info_layout;

    /** 展示没有签到信息的ImageView */
    private ImageView no_info_img;

    /** 展示没有签到信息的TextView */
    private TextView no_info_text;

    /** 提示网络加载失败的LinearLayout */
    private LinearLayout view_load_netfail;

    /** 展示数据的adapter */
    private SignDetailsIsSign_Adapter signAdapter;

    /**
     * Lists are created before the first load so the adapter methods never see null. The first
     * fetch starts only after the views and listeners exist, because its onPostExecute writes to
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signdetail_list);
        UILApplication.getInstance().addActivity(this);

        pu = new PublicUtils(SignDetail_Activity.this);
        signDataList = new ArrayList<>();
        signNoDataList = new ArrayList<>();

        // 获取Intent中传递的参数
        courseId = getIntent().getStringExtra("courseId") != null ? getIntent().getStringExtra("courseId") : "";
        // Each extra falls back to an empty string, here and on the lines around it. Otherwise
        // Java string concatenation would put the literal text "null" into the request query.
        classId = getIntent().getStringExtra("classId") != null ? getIntent().getStringExtra("classId") : "";
        publicCourse = getIntent().getStringExtra("publicCourse") != null ? getIntent().getStringExtra("publicCourse") : "";
        number = getIntent().getStringExtra("number") != null ? getIntent().getStringExtra("number") : "";

        initView();
        initListener();

        // The first load uses plain execute(), while the retry button may pick Constants.exec
        // instead.
        SignDetails_AsyncTask signDetails_asyncTask = new SignDetails_AsyncTask();
        signDetails_asyncTask.execute();
    }

    /**
     * 初始化页面View
     */
    @SuppressLint("InflateParams")
    private void initView(){
        // A single dialog, shown when a status icon is tapped and dismissed in either task's
        // onPostExecute.
        temptDialog = MyPublicDialog.createLoadingDialog(SignDetail_Activity.this);
        // The header is inflated without a parent, so its child views are found through headerView
        // and not through the activity's findViewById.
        headerView = LayoutInflater.from(SignDetail_Activity.this).inflate(R.layout.include_signpiechart, null);

        leftImage = (ImageView) findViewById(R.id.leftImage);
        TextView title = (TextView) findViewById(R.id.title);
        rightText = (TextView) findViewById(R.id.rightText);

        rightText.setText("操作详情");
        title.setText("签到详情");

        jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
        load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
        load_fail_button = (Button) findViewById(R.id.load_fail_button);
        no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
        no_info_img = (ImageView) findViewById(R.id.no_info_img);
        no_info_img.setImageResource(R.drawable.no_info_record);
        no_info_text = (TextView) findViewById(R.id.no_info_text);

        pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
        // Only pull-down refresh is used; no page loads on scroll.
        pullListView.setScrollLoadEnabled(false);
        view_load_netfail = (LinearLayout) findViewById(R.id.view_load_netfail_lay);
        listView = pullListView.getRefreshableView();

        noSign = (TextView) headerView.findViewById(R.id.noSign);
        sign = (TextView) headerView.findViewById(R.id.sign);
        totalNum = (TextView) headerView.findViewById(R.id.totalNum);
        signPieChat = (PieChartView) headerView.findViewById(R.id.signPieChat);

        signDetail_selectButton = (RelativeLayout) headerView.findViewById(R.id.signDetail_selectButton);
        signDetail_selectButton.setVisibility(View.VISIBLE);
        signDetail_sign = (TextView) headerView.findViewById(R.id.signDetail_sign);
        signDetail_noSign = (TextView) headerView.findViewById(R.id.signDetail_noSign);

        // These starting colours mark the signed tab as active, matching isSignType's initial
        // true.
        signDetail_sign.setTextColor(getResources().getColor(R.color.huang3_new));
        signDetail_noSign.setTextColor(getResources().getColor(R.color.hei_new));

        // The header is added while no adapter is set. Older ListView versions reject
        // addHeaderView after setAdapter; the adapter is attached later by refreshAdapter.
        listView.addHeaderView(headerView);
        listView.setDivider(null);

    }

    private void initListener(){
        leftImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignDetail_Activity.this,SignRelateOperation_Activity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("classId", classId);
                intent.putExtra("publicCourse", publicCourse);
                intent.putExtra("number", number);
                startActivity(intent);
            }
        });

        load_fail_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure panel is hidden before the retry starts. The task's onProgressUpdate
                // then shows the loading layout.
                load_fail_layout.setVisibility(View.GONE);
                // When Constants.API_LEVEL_11 is set, the retry runs on Constants.exec rather than
                // the default execute().
                if (Constants.API_LEVEL_11) {
                    //Android版本大于3.0的处理
                    new SignDetails_AsyncTask().executeOnExecutor(Constants.exec);
                } else {
                    new SignDetails_AsyncTask().execute();
                }
            }
        });

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads both lists. onPostExecute calls onPullDownRefreshComplete to
                // end the gesture, whether the load worked or failed.
                SignDetails_AsyncTask signDetails_asyncTask = new SignDetails_AsyncTask();
                signDetails_asyncTask.execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        signDetail_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the highlight to this tab, sets the mode flag, then rebuilds the adapter
                // so the list shows the signed members.
                signDetail_sign.setTextColor(getResources().getColor(R.color.huang3_new));
                signDetail_noSign.setTextColor(getResources().getColor(R.color.hei_new));
                isSignType = true;
                refreshAdapter();
            }
        });

        signDetail_noSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the signed tab: it highlights this tab and shows the unsigned list.
                signDetail_sign.setTextColor(getResources().getColor(R.color.hei_new));
                signDetail_noSign.setTextColor(getResources().getColor(R.color.huang3_new));
                isSignType = false;
                refreshAdapter();
            }
        });
    }

    /**
     * 刷新列表用户
     */
    private void refreshAdapter(){
        // A new adapter is built on each call because the adapter's mode is fixed when it is
        // constructed. The ListView wraps it together with the header added in initView.
        signAdapter = new SignDetailsIsSign_Adapter(isSignType);
        listView.setAdapter(signAdapter);
        signAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化扇型图，已签到人数，未签到人数，总人数
     * @param signInNum 已签到人数
     * @param unSignInNum 未签到人数
     * @param memberNum 总人数
     */
    public void initPieChat(String signInNum, String unSignInNum, String memberNum) {
        // Example: for counts "30", "10" and "40" the labels read " 未签到  10", " 已签到  30" and " 总人数
        // 40".
        noSign.setText(" 未签到  " + unSignInNum);
        sign.setText(" 已签到  " + signInNum);
        totalNum.setText(" 总人数  " + memberNum);

        // Only two slices are drawn, signed then unsigned, so memberNum appears only as text. Both
        // counts must be decimal integer strings, because Integer.valueOf throws
        // NumberFormatException for anything else.
        PieChartView.PieItemBean[] items = new PieChartView.PieItemBean[]{
                new PieChartView.PieItemBean(Integer.valueOf(signInNum), ""),
                new PieChartView.PieItemBean(Integer.valueOf(unSignInNum), "")
        };
        signPieChat.setPieItems(items);
    }

    /**
     * 根据Intent中传递过来的 courseId， classId，uid 加载已签到、未签到成员列表
     */
    private class SignDetails_AsyncTask extends AsyncTask<String, Integer, Boolean>{

        /**
         * The counts stay as strings from the response and are only used when onPostExecute finds
         * at least one member.
         */
        private String signInNum;
        private String unSignInNum;
        private String memberNum;

        /**
         * Parsing goes into lists owned by this task, so the worker thread never changes the lists
         * the adapter is reading. onPostExecute swaps them in on the UI thread.
         */
        private ArrayList<HashMap<String, String>> tempSignData = new ArrayList<>();
        private ArrayList<HashMap<String, String>> tempSignNoData = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag;
            // The loading layout is shown through publishProgress because views can only be
            // changed on the UI thread.
            publishProgress(1);
            try {
                // read_Json_NoThread blocks this worker thread. All request parameters are
                // appended to the query string.
                String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("http://server.example/Mobile/Index/getSignInMemberListAction" +
                        "&mid=" + String.valueOf(pu.getUid()) + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret() +
                        "&courseId=" + courseId + "&classId=" + classId + "&publicCourse=" + publicCourse + "&number=" + number +
                        "&deviceId=" + pu.getImeiNum());

                // An empty response counts as a failure.
                if(!TextUtils.isEmpty(jsonStrDes)){
                    // The body is decrypted before it is parsed as JSON.
                    String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    // Success needs code "1000" and a data key. The flag becomes true even when
                    // data is empty; the counts then stay null and both lists stay empty, so
                    // onPostExecute shows the no-info panel and never passes the nulls to
                    // initPieChat.
                    if(code.equals("1000") && jsonO.has("data")){
                        String jsonDec = jsonO.getString("data");
                        if (!TextUtils.isEmpty(jsonDec)) {
                            JSONObject jsonDecData = new JSONObject(jsonDec);
                            // getString throws JSONException when a key is missing. The catch
                            // below turns that into a failed load.
                            signInNum = jsonDecData.getString("signInNum");
                            unSignInNum = jsonDecData.getString("unSignInNum");
                            memberNum = jsonDecData.getString("memberNum");
                            String signData = jsonDecData.getString("signInList");
                            String unSignData = jsonDecData.getString("unSignInList");
                            // Each list is parsed only if its text is non-empty. Each entry
                            // becomes a map with the keys userId, classId, courseId, userName and
                            // userFace.
                            if(!TextUtils.isEmpty(signData)){
                                JSONArray array = new JSONArray(signData);
                                for(int i=0;i<array.length();i++){
                                    JSONObject object = array.getJSONObject(i);
                                    HashMap<String, String> dataMap = new HashMap<>();
                                    String userId = object.getString("userId");
                                    // These locals hide the activity fields of the same names
                                    // inside the loop, so the fields keep the values from the
                                    // Intent.
                                    String classId = object.getString("classId");
                                    String courseId = object.getString("courseId");
                                    String userName = object.getString("userName");
                                    String userFace = object.getString("userFace");

                                    dataMap.put("userId",userId);
                                    dataMap.put("classId",classId);
                                    dataMap.put("courseId",courseId);
                                    dataMap.put("userName",userName);
                                    dataMap.put("userFace",userFace);
                                    tempSignData.add(dataMap);
                                }
                            }
                            // Same parsing as the signed list, filling the unsigned list.
                            if(!TextUtils.isEmpty(unSignData)){
                                JSONArray array = new JSONArray(unSignData);

                                for(int i=0;i<array.length();i++){
                                    JSONObject object = array.getJSONObject(i);
                                    HashMap<String, String> dataMap = new HashMap<>();
                                    String userId = object.getString("userId");
                                    String classId = object.getString("classId");
                                    String courseId = object.getString("courseId");
                                    String userName = object.getString("userName");
                                    String userFace = object.getString("userFace");

                                    dataMap.put("userId",userId);
                                    dataMap.put("classId",classId);
                                    dataMap.put("courseId",courseId);
                                    dataMap.put("userName",userName);
                                    dataMap.put("userFace",userFace);
                                    tempSignNoData.add(dataMap);
                                }
                            }
                        }
                        flag = true;
                    }
                    else{
                        flag = false;
                    }
                }
                else{
                    flag = false;
                }
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // 1 is the only progress value this task sends.
            if(values[0]==1){
                jiazai_layout.setVisibility(View.VISIBLE);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // When the activity is finishing, no views are touched and the old lists are kept.
            if (!isFinishing()) {
                // 给成员变量赋值
                SignDetail_Activity.this.signDataList = tempSignData;
                SignDetail_Activity.this.signNoDataList = tempSignNoData;

                // 更新View
                if (temptDialog.isShowing()) {
                    // The dialog can be open here when this load was started by a successful
                    // ChangeSignState_AsyncTask.
                    temptDialog.dismiss();
                }
                jiazai_layout.setVisibility(View.GONE);
                // Both completion calls are made, so any refresh gesture in progress ends.
                pullListView.onPullDownRefreshComplete();
                pullListView.onPullUpRefreshComplete();
                if (result) {
                    load_fail_layout.setVisibility(View.GONE);
                    // Example: 0 signed and 0 unsigned members show the no-info panel, while 0
                    // signed and 5 unsigned members show the chart and the list. A partial list is
                    // enough to show the content.
                    if (SignDetail_Activity.this.signDataList.size() == 0 && SignDetail_Activity.this.signNoDataList.size() == 0) {
                        no_info_layout.setVisibility(View.VISIBLE);
                        pullListView.setVisibility(View.GONE);
                        no_info_text.setText("没有已签到信息");
                    } else {
                        // The chart is filled before the adapter is rebuilt. The tab that is
                        // currently selected decides which list appears.
                        initPieChat(signInNum,unSignInNum,memberNum);
                        refreshAdapter();
                        view_load_netfail.setVisibility(View.GONE);
                        no_info_layout.setVisibility(View.GONE);
                        headerView.setVisibility(View.VISIBLE);
                        pullListView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A failure shows the retry panel and hides the list, the header along with
                    // it.
                    no_info_layout.setVisibility(View.GONE);
                    load_fail_layout.setVisibility(View.VISIBLE);
                    pullListView.setVisibility(View.GONE);
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * 展示列表的Adapter,
     * 每个Item 显示头像、姓名及已签到/未签到状态图标，点击图标可更改签到状态
     */
    public class SignDetailsIsSign_Adapter extends BaseAdapter{

        /**
         * Shared ImageLoader instance used to load the avatars.
         */
        private ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * The mode is fixed for the life of this adapter; switching tabs builds a new adapter.
         */
        private boolean isSign = true;

        public SignDetailsIsSign_Adapter(boolean isSign){
            this.isSign = isSign;
        }

        @Override
        public int getCount() {
            // Reads the activity's current list field on every call, so the lists swapped in by a
            // reload are seen without copying.
            if(isSign){
                return signDataList.size();
            }
            else{
                return signNoDataList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if(isSign){
                return signDataList.get(position);
            }
            else{
                return signNoDataList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; rows have no other stable key.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated rows are reused, but their child views are still looked up on every call.
            if(convertView == null){
                convertView = LayoutInflater.from(SignDetail_Activity.this).inflate(R.layout.item_signdetails, null);
            }

            HashMap<String, String> tempHash;
            ImageView signDetails_img = (ImageView) convertView.findViewById(R.id.signDetails_img);
            TextView signDetails_time = (TextView) convertView.findViewById(R.id.signDetails_time);
            ImageView signDetails_type = (ImageView) convertView.findViewById(R.id.signDetails_type);

            if(isSign){
                tempHash = signDataList.get(position);
            }
            else{
                tempHash = signNoDataList.get(position);
            }

            // Loads the avatar from the userFace value using the header image options.
            imageLoader.displayImage(tempHash.get("userFace"),signDetails_img, ImageLoaderOptions.headerOptions);
            // The view named signDetails_time shows the member's name.
            signDetails_time.setText(tempHash.get("userName"));

            if(isSign){
                signDetails_type.setImageResource(R.drawable.sign_yes);
            }
            else{
                signDetails_type.setImageResource(R.drawable.sign_no);
            }

            // A final copy so the click listener captures this row's map and not a later value of
            // tempHash.
            final HashMap<String, String> map = tempHash;
            signDetails_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: an icon in the signed list sends "cancelSignIn" for that userId,
                    // and an icon in the unsigned list sends "signIn".
                    if (isSign) {
                        new SignDetail_Activity.ChangeSignState_AsyncTask(map.get("userId"), "cancelSignIn").execute();
                    } else {
                        new SignDetail_Activity.ChangeSignState_AsyncTask(map.get("userId"), "signIn").execute();
                    }
                    // The dialog is shown after the task starts. It is dismissed by this task on
                    // failure, or by the reload it starts on success.
                    temptDialog.show();
                }
            });

            return convertView;
        }
    }

    /**
     * 更改学员的签到状态
     */
    public class ChangeSignState_AsyncTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * The action string sent to the server: "signIn" or "cancelSignIn".
         */
        private String isCancelSign;
        private String userId;
        private String msg;

        public ChangeSignState_AsyncTask(String userId,String isCancelSign){
            this.userId = userId;
            this.isCancelSign = isCancelSign;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            try {
                // Blocking call on the worker thread. It sends the course parameters, the current
                // uid, the target userId, the action, two empty strings, the token pair, the
                // literal "teacher" and publicCourse.
                String jsonStrDes = new CCM_File_down_up().Shake_SignIn(
                        "http://server.example/Mobile/Index/courseSignInAction?&deviceId=" + pu.getImeiNum(),
                        courseId, classId, number, String.valueOf(pu.getUid()), userId, isCancelSign,
                        "", "", pu.getOauth_token(), pu.getOauth_token_secret(), "teacher", publicCourse);

                // The response is decrypted first; the emptiness check applies to the decrypted
                // text.
                String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
                if(!TextUtils.isEmpty(jsonStr)){
                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    // Success uses the same rule as the list load: code "1000" plus a data key.
                    if (code.equals("1000") && jsonO.has("data")) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
                else{
                    flag = false;
                }
            } catch (Exception e) {
                // Any exception, including a JSON parse error, counts as a failure.
                flag = false;
                e.printStackTrace();
            }

            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the dialog is left open and the whole page reloads. The reload's
            // onPostExecute closes the dialog and rebuilds the chart and the list.
            if (result) {
                Toast.makeText(SignDetail_Activity.this, "您变更了学员的签到状态", Toast.LENGTH_SHORT).show();
                SignDetails_AsyncTask signDetails_asyncTask = new SignDetails_AsyncTask();
                // This reload always runs on Constants.exec.
                signDetails_asyncTask.executeOnExecutor(Constants.exec);
            } else {
                // On failure nothing reloads, so this task has to close the dialog itself.
                if (temptDialog.isShowing()) {
                    temptDialog.dismiss();
                }
                Toast.makeText(SignDetail_Activity.this, "更改失败", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /* 捕捉返回事件按钮 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity. The method returns true for every key code, so each key press
        // is reported as handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    @Override
    public void onResume() {
        // Reports the resume to StatService, paired with the call in onPause.
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the StatService.onResume call in onResume.
        StatService.onPause(this);
    }

}
