/*
 * Renders a teacher's list of students for one sign-in session and lets the teacher mark or cancel
 * each student's sign-in. Each row shows the avatar, name, student number, gender icon and a
 * button whose label depends on the student's current sign-in flag. Tapping the avatar opens that
 * member's info screen. Tapping the button asks for confirmation, then runs a background task that
 * sends the action to the server and, on success, updates the matching student and redraws the
 * list. The shared type field is set at tap time and later read by that task, so it must be set
 * before the task starts.
 */
package com.coder.kzxt.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.activity.Members_Of_ClassInfo_Activity;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.StudentBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

@SuppressLint("ViewHolder")
public class SignManagerAdapter extends HolderBaseAdapter<StudentBean> {

    /**
     * Built once in the constructor and reused for every row's avatar.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private Activity mContext;
    /**
     * type holds "signIn" or "cancelSignIn", set by the latest button tap and read by the task
     * both when building the request and when updating the local flag.
     */
    private String classId, courseId, signInNumber, xLongitude,
            yLatitude, type, publicCourse, From;
    public static final String FromManageActivity = "SignManageActivity",
            FromDetailActivity = "SignDetailTeacherActivity";

    /**
     * Passes empty strings for latitude and longitude, so requests from this adapter send empty
     * coordinates.
     */
    public SignManagerAdapter(Activity context, String from, List<StudentBean> students, String classId,
                              String courseId, String signInNumber, String publicCourse) {
        this(context, from, students, classId, courseId, signInNumber, "", "", publicCourse);
    }

    /**
     * Latitude comes before longitude in this parameter list, the reverse of the order used in the
     * server request.
     */
    public SignManagerAdapter(Activity context, String from, List<StudentBean> students, String classId,
                              String courseId, String signInNumber, String yLatitude, String xLongitude, String publicCourse) {
        this.mContext = context;
        this.From = from;
        this.data = students;
        this.classId = classId;
        this.courseId = courseId;
        this.signInNumber = signInNumber;
        this.yLatitude = yLatitude;
        this.xLongitude = xLongitude;
        this.publicCourse = publicCourse;
        // The same placeholder is used while loading, for an empty URI and on failure. RGB_565
        // uses half the memory of ARGB_8888 per pixel. Of the two displayer calls, the later
        // RoundedBitmapDisplayer(100) is the one in effect.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_me_myimg)
                .showImageForEmptyUri(R.drawable.default_me_myimg)
                .showImageOnFail(R.drawable.default_me_myimg)
                .displayer(new RoundedBitmapDisplayer(10)).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(100)).build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        // convertView is passed in so an existing row view can be reused instead of inflating the
        // layout again.
        ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_sign_manage);
        ImageView student_image = mViewHolder.findViewById(R.id.student_image);
        TextView student_name = mViewHolder.findViewById(R.id.student_name);
        TextView student_school_id = mViewHolder.findViewById(R.id.student_school_id);
        TextView isSign = mViewHolder.findViewById(R.id.isSign);
        // Final so the click listeners below act on this row's student, not on whatever position
        // the view shows later.
        final StudentBean bean = data.get(position);
        student_name.setText(bean.getUserName() + "  ");
        student_school_id.setText(bean.getStudNum());
        imageLoader.displayImage(bean.getUserFace(), student_image, options);
        // A flag of 0 means not signed in, so the button offers marking; any other value offers
        // cancelling.
        if (bean.getIsSignIn() == 0) {
            isSign.setText("标记已签到");
        } else {
            isSign.setText("取消签到");
        }
        isSign.setTextColor(mContext.getResources().getColor(R.color.fen));
        isSign.setBackgroundResource(R.drawable.round_fen_main);
        // getGender() must not be null here. Values other than "male" and "female" set no icon.
        if (bean.getGender().equals("male")) {
            student_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_male, 0);
        } else if (bean.getGender().equals("female")) {
            student_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_female, 0);
        }
        student_image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Members_Of_ClassInfo_Activity.class);
                intent.putExtra("userid", bean.getUserId());
                mContext.startActivity(intent);
            }
        });
        // A tap only shows a confirmation dialog; no request is sent until the right button is
        // pressed.
        isSign.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final CustomDialog dialog = new CustomDialog(mContext);
                TextView message = dialog.findViewById(R.id.message);
                TextView leftBtn = dialog.findViewById(R.id.leftBtn);
                TextView rightBtn = dialog.findViewById(R.id.rightBtn);
                String dlgMessage;
                // The action is taken from the flag at tap time, for example a flag of 0 gives
                // "signIn" and the prompt for marking.
                if (bean.getIsSignIn() == 0) {
                    type = "signIn";
                    dlgMessage = "标记签到?";
                } else {
                    type = "cancelSignIn";
                    dlgMessage = "取消签到?";
                }
                message.setText(dlgMessage);
                dialog.show();
                leftBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                rightBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // The task runs on the shared Constants.exec executor rather than
                        // AsyncTask's default serial one.
                        new ShakeSignAsynTask(bean.getUserId()).executeOnExecutor(Constants.exec);
                    }
                });
            }
        });
        return mViewHolder;
    }

    private class ShakeSignAsynTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Supplies the device id, user id and OAuth tokens for the request.
         */
        PublicUtils pu = new PublicUtils(mContext);
        String userId;
        BaseResult beanResult;
        Dialog dialog;

        public ShakeSignAsynTask(String userId) {
            this.userId = userId;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The loading dialog must be created on the UI thread, so this progress value triggers
            // it in onProgressUpdate.
            publishProgress(1);
            // Sends the chosen action for this student with the session's course, class and
            // sign-in number, the coordinates and the fixed role "teacher".
            String jsonStrDes = new CCM_File_down_up().Shake_SignIn("http://api.example/Mobile/Index/courseSignInAction?&deviceId="
                            + pu.getImeiNum(), courseId, classId, signInNumber,
                    pu.getUid() + "", userId, type, yLatitude, xLongitude,
                    pu.getOauth_token(), pu.getOauth_token_secret(), "teacher", publicCourse);
            beanResult = PublicUtils.getJsonString(jsonStrDes);
            // Only result code 1000 counts as success; any other code returns false and its
            // message is shown afterwards.
            if (beanResult.getCode() == 1000) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 1) {
                dialog = MyPublicDialog.createLoadingDialog(mContext);
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Closes the loading dialog that onProgressUpdate created.
            dialog.cancel();
            if (result) {
                // The student's row shows the new state, so the next tap offers the other action.
                for (StudentBean one : data) {
                    // Each student with a matching id gets the new flag: "signIn" sets 1,
                    // "cancelSignIn" sets 0.
                    if (one.getUserId().equals(userId)) {
                        one.setIsSignIn(type.equals("signIn") ? 1 : 0);
                    }
                }
                // Rebinds the visible rows so the button labels reflect the updated flags.
                notifyDataSetChanged();
                Toast.makeText(mContext, "操作成功！", Toast.LENGTH_SHORT).show();
            } else {
                // On failure the local flag is left unchanged, and the server's message is shown
                // instead.
                Toast.makeText(mContext, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
