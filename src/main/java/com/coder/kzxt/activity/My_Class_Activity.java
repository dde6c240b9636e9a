/*
 * Shows the user's classes in a list that is loaded from a web service by MyClassAsyncTask and
 * drawn by MyClassAdapter from the classList field. onCreate builds the image options and views,
 * wires the listeners, then starts the first load. The retry button starts another load, as does a
 * result with request and result code 1, or the class-state flag held by PublicUtils. Each load
 * parses the decrypted JSON reply into its own list off the main thread. On the main thread it
 * swaps that list into classList, then shows the list, an empty-state prompt, or a failure layout
 * with a network-settings link.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class My_Class_Activity extends Activity {

    private ImageView leftImage, rightImage;
    private ListView class_listview;
    private ArrayList<HashMap<String, String>> classList;
    private MyClassAdapter adapter;
    private PublicUtils pu;
    private LinearLayout add_class_layouts, jiazai_layout, load_fail_layout;
    private RelativeLayout network_set_ly;
    private Button load_fail_button;
    private Dialog ExitDialog;
    private DisplayImageOptions options;// 图片加载器的设置选项
    private ImageLoader imageLoader;// 图片加载器

    /**
     * Order matters here: doInBackground reads pu and getView reads imageLoader and options, so
     * initConfiguration must run before any load can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_class);
        /**
         * 图片缓存实例化
         */
        initConfiguration();

        // initView must create classList and the adapter before the listeners and the first task
        // use them.
        initView();
        initListener();
        new MyClassAsyncTask().executeOnExecutor(Constants.exec);
    }

    private void initConfiguration() {
        pu = new PublicUtils(this);
        // The default_class drawable covers loading, an empty URI and a failed load.
        // RoundedBitmapDisplayer(100) rounds the corners with a 100 px radius, and RGB_565 uses 2
        // bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_class)
                .showImageForEmptyUri(R.drawable.default_class)
                .showImageOnFail(R.drawable.default_class)
                .displayer(new RoundedBitmapDisplayer(100))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        imageLoader = ImageLoader.getInstance();
    }

    private void initView() {
        TextView title;
        // classList starts empty, so getCount returns 0 and the list draws nothing until the first
        // load finishes.
        classList = new ArrayList<HashMap<String, String>>();
        leftImage = (ImageView) findViewById(R.id.leftImage);
        title = (TextView) findViewById(R.id.title);
        title.setText("我的班级");
        rightImage = (ImageView) findViewById(R.id.rightImage);
        rightImage.setBackgroundResource(R.drawable.add_button);
        class_listview = (ListView) findViewById(R.id.class_listview);

        adapter = new MyClassAdapter();
        class_listview.setAdapter(adapter);
        network_set_ly = (RelativeLayout) findViewById(R.id.network_set_layout);
        jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
        load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
        add_class_layouts = (LinearLayout) findViewById(R.id.add_class_layouts);
        load_fail_button = (Button) findViewById(R.id.load_fail_button);
    }

    private void initListener() {

        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The request code is 1; onActivityResult reloads the list when this screen returns result
        // code 1.
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(My_Class_Activity.this,AllClassActivity.class);
                intent.putExtra("form","myClassActivity");
                startActivityForResult(intent, 1);
            }
        });

        network_set_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag picks the general settings screen when true and the wireless settings
                // screen otherwise.
                if (Constants.API_LEVEL_11) {
                    startActivity(new Intent(
                            Settings.ACTION_SETTINGS));
                } else {
                    startActivity(new Intent(
                            Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });

        load_fail_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure views are hidden before the new task starts; the task then shows the
                // loading layout through publishProgress.
                load_fail_layout.setVisibility(View.GONE);
                network_set_ly.setVisibility(View.GONE);
                new MyClassAsyncTask().executeOnExecutor(Constants.exec);
            }
        });

        add_class_layouts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(My_Class_Activity.this,AllClassActivity.class);
                intent.putExtra("form","myClassActivity");
                startActivityForResult(intent, 1);
            }
        });

        // position indexes classList directly, which matches the rows because getCount and getItem
        // read the same field.
        class_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                intent.setClass(My_Class_Activity.this, Class_Particulars_Activity.class);
                intent.putExtra("classId", classList.get(position).get("classId"));
                intent.putExtra("myClassState", "1");
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume and onPause are called as a pair so that page statistics cover the
        // time this screen is in front.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list reloads when request 1 returns result 1. Otherwise it reloads only if
        // pu.getClassState() is true, and it clears that flag first so one change causes one
        // reload. The list and the prompt are hidden so old rows don't show while loading.
        if (requestCode == 1 && resultCode == 1) {
            class_listview.setVisibility(View.GONE);
            add_class_layouts.setVisibility(View.GONE);
            new MyClassAsyncTask().executeOnExecutor(Constants.exec);
        } else {
            if (pu.getClassState()) {
                class_listview.setVisibility(View.GONE);
                add_class_layouts.setVisibility(View.GONE);
                pu.setClassState(false);
                new MyClassAsyncTask().executeOnExecutor(Constants.exec);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The String params are not read. The task returns true only when the reply is non-empty,
     * decodes and parses, and carries code "1000".
     */
    private class MyClassAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Each task instance fills its own list, and onPostExecute then installs it as classList.
         * The background thread never writes to classList itself.
         */
        private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
        /**
         * msg stays null if the request fails before the reply is parsed, and onPostExecute then
         * shows its fallback toast.
         */
        private String msg;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean bl;
            // Publishing 1 makes onProgressUpdate show the loading layout on the UI thread before
            // the network call blocks.
            publishProgress(1);
            try {
                CCM_File_down_up cp = new CCM_File_down_up();
                // The query string carries the user id, both OAuth values and the device id from
                // PublicUtils.
                final String jsonStrDes = cp
                        .read_Json_NoThread("http://service.example/Mobile/Index/myClassAction?&mid="
                                + pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum());
                // A null or empty reply counts as a failure, and nothing is parsed.
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // The reply body arrives encoded and must be decoded with Decrypt_Utils before
                    // it is JSON text.
                    String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);

                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    // Only code "1000" reads "data". If "data" is missing, the result is still
                    // success with an empty list, which shows the add-class prompt.
                    if (code.equals("1000")) {
                        if (jsonO.has("data")) {
                            String jsonDec = jsonO.getString("data");
                            JSONArray jsonArray = new JSONArray(
                                    jsonDec);
                            // Each element must have all seven keys, because getString throws if
                            // one is missing. For example, if the second of three items lacks
                            // "logo", the catch below returns false. arrayList keeps one entry,
                            // which onPostExecute still installs while it shows the failure
                            // layout.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                JSONObject jsonObject = jsonArray
                                        .getJSONObject(i);

                                String className = jsonObject
                                        .getString("className");
                                String createName = jsonObject
                                        .getString("createName");
                                String createUid = jsonObject
                                        .getString("createUid");
                                String classId = jsonObject
                                        .getString("classId");
                                String logo = jsonObject
                                        .getString("logo");
                                String memberNum = jsonObject
                                        .getString("memberNum");
                                String status = jsonObject
                                        .getString("status");

                                hashMap.put("className", className);
                                hashMap.put("createName", createName);
                                hashMap.put("createUid", createUid);
                                hashMap.put("classId", classId);
                                hashMap.put("logo", logo);
                                hashMap.put("memberNum", memberNum);
                                hashMap.put("status", status);

                                arrayList.add(hashMap);
                            }
                        }
                    }
                    // Any code other than "1000" yields false, and msg carries the server's text
                    // for the toast.
                    bl = code.equals("1000");
                } else {
                    bl = false;
                }

            } catch (Exception e) {
                bl = false;
                e.printStackTrace();
            }

            return bl;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only the value 1 is ever published, and it means a load has started.
            if (values[0] == 1) {
                jiazai_layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Skips every view update while the activity is finishing, so a late result touches
            // nothing.
            if (!isFinishing()) {
                jiazai_layout.setVisibility(View.GONE);
                // The adapter reads the classList field on every call, so it sees the new list
                // once notifyDataSetChanged runs.
                classList = arrayList;
                adapter.notifyDataSetChanged();
                if (result) {
                    network_set_ly.setVisibility(View.GONE);
                    load_fail_layout.setVisibility(View.GONE);
                    // A successful load with zero classes shows the add-class prompt; the list is
                    // still made visible but has no rows.
                    if (classList.size() == 0) {
                        add_class_layouts.setVisibility(View.VISIBLE);
                    } else {
                        add_class_layouts.setVisibility(View.GONE);
                    }
                    class_listview.setVisibility(View.VISIBLE);
                } else {
                    // On failure the retry and network-settings views appear. The toast shows the
                    // server message if there is one, and otherwise the fixed network-error text.
                    load_fail_layout.setVisibility(View.VISIBLE);
                    network_set_ly.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(My_Class_Activity.this, msg,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(My_Class_Activity.this, "网络请求错误",
                                Toast.LENGTH_SHORT).show();
                    }

                }

            }
        }
    }

    /**
     * Reads the outer classList on every call rather than holding its own copy, so swapping the
     * field changes what it shows.
     */
    class MyClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; the click handler uses position, not id.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and a new row is inflated without a parent. The
            // child views are looked up again on every call because no holder is cached.
            if (convertView == null) {
                convertView = LayoutInflater.from(My_Class_Activity.this)
                        .inflate(R.layout.class_item_layout, null);
            }
            ImageView class_img = (ImageView) convertView
                    .findViewById(R.id.class_img);
            TextView class_name_text = (TextView) convertView
                    .findViewById(R.id.class_name_text);
            TextView class_create_tx = (TextView) convertView
                    .findViewById(R.id.class_create_tx);
            TextView class_numm_tx = (TextView) convertView
                    .findViewById(R.id.class_numm_tx);
            TextView now_class_state = (TextView) convertView
                    .findViewById(R.id.now_class_state);
            HashMap<String, String> hashMap = classList.get(position);
            String className = hashMap.get("className");
            String createName = hashMap.get("createName");
            String logo = hashMap.get("logo");
            String memberNum = hashMap.get("memberNum");
            String status = hashMap.get("status");

            // The logo URL loads with the rounded options; a null or empty URI shows default_class
            // instead.
            imageLoader.displayImage(logo, class_img, options);
            class_name_text.setText(className);
            class_create_tx.setText("创建者：" + createName);
            class_numm_tx.setText(memberNum + "人");
            // Status "1" shows the joined label on the style_lv color. Any other value shows the
            // pending-review label on style_huang.
            if (status.equals("1")) {
                now_class_state.setText("已加入");
                now_class_state
                        .setBackgroundColor(getResources().getColor(R.color.style_lv));
            } else {
                now_class_state.setText("待审核");
                now_class_state
                        .setBackgroundColor(getResources().getColor(R.color.style_huang));
            }

            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog if it is still showing, so it isn't left attached to a destroyed
        // window.
        if (ExitDialog != null && ExitDialog.isShowing()) {
            ExitDialog.dismiss();
        }
        super.onDestroy();
    }

}
