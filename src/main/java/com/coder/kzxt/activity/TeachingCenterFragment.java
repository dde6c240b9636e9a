/*
 * Shows a learning center screen that switches between a student layout and a teacher layout
 * according to the stored user type, filling each layout from network requests run as AsyncTasks
 * on Constants.exec. onCreateView builds and caches the root view once, InintEvent wires the click
 * and pull-to-refresh handlers, and lazyLoad and checkView decide whether to show a login prompt
 * or start loading. Each task parses JSON in doInBackground into fields of the fragment and
 * updates views in onPostExecute only while getActivity() is non-null. The teacher's course pager
 * is fed by two chained tasks: the teaching-course task clears and refills courseTeachListTeacher,
 * then starts the public-course task, which appends to the same list. The shared flags isRefresh
 * and isPrepared control whether the loading layout appears and whether a first load has already
 * happened.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.ccsdy.activity.R;
import com.coder.kzxt.adapter.ClassListAdapter;
import com.coder.kzxt.adapter.ClassPageAdapter;
import com.coder.kzxt.adapter.CourseListListeningAdapter;
import com.coder.kzxt.adapter.TeachingCenterTeacherAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.MyClassBean;
import com.coder.kzxt.entity.MyClassResult;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.entity.MyCourseResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.AutoScrollViewPager;
import com.coder.kzxt.views.PullToRefreshLayout;
import com.coder.kzxt.views.PullToRefreshLayout.OnRefreshListener;
import com.coder.kzxt.views.PullableScrollView;

import java.util.ArrayList;
import java.util.List;

public class TeachingCenterFragment extends BaseFragment {
	/**
	 * Root view kept across onCreateView calls, so the hierarchy and the teacher adapter are built
	 * only once and later calls return the same view.
	 */
	private View v;// 需要设置的布局
	private LinearLayout teacher_my_listening_morely;
	private TextView student_my_course_more;
	private PullToRefreshLayout pullList;
	private LinearLayout load_fail_layout, jiazai_layout;
	private RelativeLayout network_set_layout;
	private PullableScrollView scrollView;
	private Button login_bt, load_fail_button;
	private RelativeLayout viewPageRyStudent;
	private LinearLayout student_my_course_moreLy, student_my_course_list,
			login_ly, no_class_ly;
	private LinearLayout viewPageRyTeacher;
	private TextView join_class, student_noclass;
	private AnimationDrawable animationDrawable;
	/**
	 * Filled on background threads by the tasks below and read in their onPostExecute;
	 * classBeanStudents stays null until the first successful student class load.
	 */
	private List<MyClassBean> classBeanStudents, classListTeacher;
	/**
	 * courseTeachListTeacher is the one list instance held by viewPageAdapterTeacher, so it is
	 * changed in place with clear and addAll; the other two lists are replaced whole by their
	 * tasks.
	 */
	private List<MyCourseBean> courseListeningListTeacher, courseTeachListTeacher, courseListStudent;
	private ImageView left_next_student, right_next_student,left_next_teacher, right_next_teacher,rightImage;
	private AutoScrollViewPager viewPagerStudent, viewPagerTeacher;
	private ClassPageAdapter viewPageAdapterStudent;
	private TeachingCenterTeacherAdapter  viewPageAdapterTeacher;
	private View student_view, teacher_view;
	private LinearLayout teacher_my_listening_image, teacher_my_listening_list, teacher_my_class_image,teacher_my_class_morely;
	private LinearLayout teacher_my_class_list;
	private PublicUtils pu;
	private View teacher_noclass;
	private TextView teacher_nolistening, teacher_creat_course, creat_course_text;
	/**
	 * These request codes are matched in onActivityResult together with the literal codes 1 and 2;
	 * code 1 comes from join_class and LoginCode from login_bt.
	 */
	public static final int RequestCodeTeaching = 3;
	/**
	 * Read again from PublicUtils in choiceTeacherStudentView; 1 selects the student layout and 2
	 * the teacher layout, while any other value changes neither layout and loads nothing.
	 */
	private int UserType = 1; // 教师 or 学生
	private final static int RequestCodeTeacherListening = 4;// 旁听课程的请求码
	private final static int LoginCode = 5;// 登录
	private TextView title;
	/**
	 * Set after the first load in checkView, so later lazyLoad calls skip reloading unless the
	 * teaching-refresh flag in PublicUtils is set.
	 */
	private boolean isPrepared;
	/**
	 * True once the user pulls down; the tasks then skip publishProgress, so the full-screen
	 * loading layout stays hidden during a pull refresh. onPause resets it.
	 */
	private Boolean isRefresh = false;// 是否从顶部刷新
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pu supplies the login marker, user id, tokens, device id and user type that every
		// request and branch below reads.
		pu = new PublicUtils(getActivity());
		UILApplication.getInstance().addActivity(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and looks up views; later calls reuse v and the adapter
		// already set on the teacher pager.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_teaching_center, container,
					false);
			title = (TextView) v.findViewById(R.id.title);
			title.setText("学习中心");

			// The left header image is hidden on this screen.
			ImageView rightText = (ImageView) v.findViewById(R.id.leftImage);

			rightText.setVisibility(View.GONE);
			rightImage = (ImageView) v.findViewById(R.id.rightImage);
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			pullList = (PullToRefreshLayout) v.findViewById(R.id.pullList);
			jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
			load_fail_layout = (LinearLayout) v
					.findViewById(R.id.load_fail_layout);
			network_set_layout = (RelativeLayout) v
					.findViewById(R.id.network_set_layout);
			login_ly = (LinearLayout) v.findViewById(R.id.login_ly);
			login_bt = (Button) v.findViewById(R.id.login_bt);
			load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
			scrollView = (PullableScrollView) v.findViewById(R.id.scrollView);

			student_view = (View) v.findViewById(R.id.student_view);
			viewPageRyStudent = (RelativeLayout) v
					.findViewById(R.id.viewPageRyStudent);
			no_class_ly = (LinearLayout) v.findViewById(R.id.no_class_ly);
			viewPagerStudent = (AutoScrollViewPager) v
					.findViewById(R.id.viewPagerStudent);
			left_next_student = (ImageView) v
					.findViewById(R.id.left_next_student);
			right_next_student = (ImageView) v
					.findViewById(R.id.right_next_student);
			teacher_my_listening_morely = (LinearLayout)  v
					.findViewById(R.id.teacher_my_listening_morely);
			student_my_course_moreLy = (LinearLayout) v
					.findViewById(R.id.student_my_course_moreLy);
			student_my_course_more = (TextView) v
					.findViewById(R.id.student_my_course_more);
			student_my_course_list = (LinearLayout) v
					.findViewById(R.id.student_my_course_list);
			join_class = (TextView) v.findViewById(R.id.join_class);
			student_noclass = (TextView) v.findViewById(R.id.student_noclass);
			// 教师界面
			teacher_view = (View) v.findViewById(R.id.teacher_view);
			viewPagerTeacher = (AutoScrollViewPager) v
					.findViewById(R.id.viewPagerTeacher);
			left_next_teacher = (ImageView) v
					.findViewById(R.id.left_next_teacher);
			right_next_teacher = (ImageView) v
					.findViewById(R.id.right_next_teacher);
			viewPageRyTeacher = (LinearLayout) v
					.findViewById(R.id.viewPageRyTeacher);
			creat_course_text = (TextView) v
					.findViewById(R.id.creat_course_text);// 没有开课的时候显示的文字
			teacher_creat_course = (TextView) v
					.findViewById(R.id.teacher_creat_course);// 立即开课
			teacher_my_listening_morely = (LinearLayout)  v
					.findViewById(R.id.teacher_my_listening_morely);
			teacher_my_listening_list = (LinearLayout) v
					.findViewById(R.id.teacher_my_listening_list);
			teacher_my_listening_image = (LinearLayout) v
					.findViewById(R.id.teacher_my_listening_image);

			teacher_my_class_morely = (LinearLayout)  v
					.findViewById(R.id.teacher_my_class_morely);
			teacher_my_class_image = (LinearLayout) v
					.findViewById(R.id.teacher_my_class_image);
			teacher_my_class_list = (LinearLayout) v
					.findViewById(R.id.teacher_my_class_list);
			teacher_noclass = (View) v.findViewById(R.id.teacher_noclass);
			teacher_nolistening = (TextView) v
					.findViewById(R.id.teacher_nolistening);
			
			// The teacher pager gets its adapter here over an empty list, so later tasks only
			// change the list and call notifyDataSetChanged. Auto scrolling is stopped, so pages
			// change only through swipes or the arrow buttons.
			courseTeachListTeacher = new ArrayList<MyCourseBean>();
			viewPageAdapterTeacher = new TeachingCenterTeacherAdapter(
					getActivity(), courseTeachListTeacher);
			viewPagerTeacher.setAdapter(viewPageAdapterTeacher);
			viewPagerTeacher.stopAutoScroll();
			
		}
		// Listeners are attached again on every onCreateView call, replacing the ones set before.
		InintEvent();
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}

		return v;
	}


	/**
	 * 对点击事件进行处理
	 */
	private void InintEvent() {
		rightImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), TextView_Link_Activity.class);
				// Opens the task center page in the in-app web activity; rightImage is only made
				// visible in the teacher layout.
				i.putExtra("web_url", PublicUtils.getTaskActivityPageUrl());
				i.putExtra("title", "任务中心");
				startActivity(i);
			}
		});
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the general settings screen when Constants.API_LEVEL_11 is true, otherwise
				// the wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		load_fail_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the failure layouts first, then reloads whichever layout the current user
				// type selects.
				setNetFailGone();
				choiceTeacherStudentView();

			}
		});

		/**
		 * 学员课程界面和教师在教的课程的加入课程
		 */
		join_class.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AllClassActivity.class);
				i.putExtra("form", "myClassActivity");
				// Request code 1 is matched in onActivityResult, where a result code of 1 reloads
				// only the student classes.
				startActivityForResult(i, 1);
			}
		});
		/** 对学生的课程图片的转换 */
		left_next_student.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrows stop at the ends instead of wrapping: on page 0 only a toast is
				// shown.
				if (viewPagerStudent.getCurrentItem() == 0) {
					Toast.makeText(getActivity(), "这是第一个课程", Toast.LENGTH_SHORT)
							.show();
				} else {
					viewPagerStudent.setCurrentItem(viewPagerStudent
							.getCurrentItem() - 1);
				}
			}
		});
		right_next_student.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// viewPageAdapterStudent is created only by a student class load that returned at
				// least one class, so this check needs such a load to have finished first.
				if (viewPagerStudent.getCurrentItem() == viewPageAdapterStudent
						.getCount() - 1) {
					Toast.makeText(getActivity(), "没有下一个了",
							Toast.LENGTH_SHORT).show();
				} else {
					viewPagerStudent.setCurrentItem(viewPagerStudent
							.getCurrentItem() + 1);
				}
			}
		});

		/**对教师的发布的课程转换处理*/
		left_next_teacher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewPagerTeacher.getCurrentItem() == 0) {
					Toast.makeText(getActivity(), "这是第一个班级", Toast.LENGTH_SHORT)
							.show();
				} else {
					viewPagerTeacher.setCurrentItem(viewPagerTeacher
							.getCurrentItem() - 1);
				}
			}
		});
		right_next_teacher.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compares against the adapter count, which grows when public courses are appended
				// to courseTeachListTeacher.
				if (viewPagerTeacher.getCurrentItem() == viewPageAdapterTeacher
						.getCount() - 1) {
					Toast.makeText(getActivity(), "没有下一个了",
							Toast.LENGTH_SHORT).show();
				} else {
					viewPagerTeacher.setCurrentItem(viewPagerTeacher
							.getCurrentItem() + 1);
				}

			}
		});

		/** 学生课程"更多"的点击事件 */
		student_my_course_moreLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), My_Course_Activity.class));
			}
		});
		/** 教师课程模块的"更多"的点击事件 */
		teacher_my_listening_morely.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), My_Course_Activity.class));
			}

		});

		/** 教师发布班级"更多"的点击事件 */

		teacher_my_class_morely.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), My_Class_Activity.class));
			}
		});
		/** 教师界面的立即开课的点击事件 */
		teacher_creat_course.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						LookingForwardActivity.class);
				i.putExtra("Looking_forward_string",
						pu.getCreateCourseExoectTip());
				startActivity(i);
			}
		});

		login_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				i.putExtra("from", "close_login");
				// LoginCode with result code 2 makes onActivityResult run checkView again, which
				// hides the login layout and starts loading.
				startActivityForResult(i, LoginCode);
			}
		});

		pullList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Marks the load as a pull refresh so the tasks keep the loading layout hidden;
				// the refresh header is closed by refreshFinish(0) in the student course task or
				// the teacher class task.
				isRefresh = true;
				choiceTeacherStudentView();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

			}
		});

	}

	@Override
	protected void lazyLoad() {
		// isVisible is inherited from BaseFragment. While the network settings layout is showing,
		// no load starts here, so a retry after a failure goes through load_fail_button.
		if (network_set_layout.getVisibility() != View.VISIBLE && isVisible) {// 网络设置界面未显示且当前可见时执行
			checkView();
		}
	}

	private void checkView() {
		// An empty login marker counts as logged out: the title is reset and the login layout
		// replaces the list.
		if (TextUtils.isEmpty(pu.getIsLogin())) {
			rightImage.setVisibility(View.GONE);
			title.setText("学习中心");
			setLoginVisible();
		} else {
			setLoginGone();
			// A pending teaching-refresh flag forces a reload and is then cleared. Otherwise data
			// loads only once, guarded by isPrepared. Example: the first visible call with the
			// flag false loads and sets isPrepared, and the next call does nothing.
			if (pu.getTeachingRefresh()) {
				choiceTeacherStudentView();
				pu.setTeachingRefresh(false);
			} else {
				if (!isPrepared) {
					choiceTeacherStudentView();
					isPrepared = true;
				}
			}
		}

	}

	private void choiceTeacherStudentView() {
		// Each branch hides the other role's root view; the selected role's own view is made
		// visible later, in onPostExecute of the student course task or the teacher class task.
		UserType = pu.getUserType();
		if (UserType == 1) {
			teacher_view.setVisibility(View.GONE);
			title.setText("学习中心");
			rightImage.setVisibility(View.GONE);
			ExecuteAsyncTaskStudent();
		} else if (UserType == 2) {
			student_view.setVisibility(View.GONE);
			title.setText("教学中心");
			// The reward animation is set as the background and started on each call; onPause
			// stops it.
			rightImage.setBackgroundResource(R.anim.reward);
			animationDrawable = (AnimationDrawable) rightImage.getBackground();
			animationDrawable.start();
			rightImage.setVisibility(View.VISIBLE);
			ExecuteAsyncTaskTeacher();
		}
	}

	private void setNetFailGone() {
		pullList.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
		network_set_layout.setVisibility(View.GONE);
	}

	/**
	 * Shows both the network settings layout and the load failure layout in place of the list;
	 * while network_set_layout is visible, lazyLoad starts nothing.
	 */
	private void setNetFailVisible() {
		network_set_layout.setVisibility(View.VISIBLE);
		pullList.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Login visibility is toggled separately from the failure layouts, so callers that show the
	 * login layout call setNetFailGone first.
	 */
	private void setLoginVisible() {
		pullList.setVisibility(View.GONE);
		login_ly.setVisibility(View.VISIBLE);
	}

	private void setLoginGone() {
		pullList.setVisibility(View.VISIBLE);
		login_ly.setVisibility(View.GONE);
	}

	/** 执行异步任务加载学生的班级和课程 */
	private void ExecuteAsyncTaskStudent() {
		// Both student tasks are submitted to Constants.exec without waiting on each other; only
		// the course task shows and hides the loading layout, reports failures and ends the pull
		// refresh.
		new GetStudentClassAsyncTask().executeOnExecutor(Constants.exec);
		new GetStudentCourseAsyncTask().executeOnExecutor(Constants.exec);
	}

	/** 执行异步任务加载教师的教学课程、旁听课程和班级 */
	private void ExecuteAsyncTaskTeacher() {
		// Three teacher tasks are started here, and the teaching-course task starts a fourth, the
		// public-course task, from its onPostExecute. The class task is the one that shows failure
		// toasts, makes teacher_view visible and ends the pull refresh.
		new GetTeachingCourseActionAsyncTask().executeOnExecutor(Constants.exec);
		new GetListenCourseAsyncTask().executeOnExecutor(Constants.exec);
		new GetTeacherClassAsyncTask().executeOnExecutor(Constants.exec);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 更新学员课程界面 */
		if (requestCode == 1
				&& resultCode == 1) {// 返回到"我加入的课程"界面,更新学生的课程
			new GetStudentClassAsyncTask().executeOnExecutor(Constants.exec);
		} else if (requestCode == 2
				&& resultCode == 1) {// 返回到"我教的课程"界面。更新教师的发布课程
			new GetTeacherClassAsyncTask().executeOnExecutor(Constants.exec);
		} else if (requestCode == RequestCodeTeaching
				&& resultCode == 1) {// 返回到"教学中的课程"界面。更新教学中的课程
			new GetTeachingCourseActionAsyncTask().executeOnExecutor(Constants.exec);
		} else if (requestCode == RequestCodeTeacherListening
				&& resultCode == 1) {// 返回到"正在旁听"界面。
			// 更新正在旁听
			// 的课程
			new GetListenCourseAsyncTask().executeOnExecutor(Constants.exec);
		} else if (requestCode == LoginCode && resultCode == 2) {// 登录界面
			checkView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		//此方法用于日志统计 
		StatService.onPause(this);
		// Clearing isRefresh means the next load after returning shows the loading layout again.
		isRefresh = false;// 是否刷新
		if (animationDrawable != null && animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		//此方法用于日志统计 
		StatService.onResume(this);
	}



	@Override
	public void onStart() {
		super.onStart();
	}

	// ---------------分割线----------------------------------------------------------
	
	/** 获取学生的课程 */
	private class GetStudentCourseAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;

		public GetStudentCourseAsyncTask() {
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// publishProgress makes onProgressUpdate run on the main thread, where it shows the
			// loading layout; this step is skipped during a pull refresh.
			if (!isRefresh) {
				publishProgress(1);
			}
			CCM_File_down_up fdu = new CCM_File_down_up();

			// The query carries the user id, the OAuth token and secret, the device id and
			// pageNum=100; the read happens on this background thread.
			String jsonStrDes = fdu
					.read_Json_NoThread("https://edu-server.example/Mobile/Index/myCourseAction?"
							+ "&mid=" + pu.getUid() + "&oauth_token="
							+ pu.getOauth_token() + "&oauth_token_secret="
							+ pu.getOauth_token_secret()
							+ "&deviceId="
							+ pu.getImeiNum() + "&pageNum=100"); 
			// Only a result code of 1000 is parsed into courses; any other code leaves
			// courseListStudent as it was and returns false.
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			Boolean b;
			if (beanResult.getCode() == 1000) {
				MyCourseResult resultBean = (MyCourseResult) PublicUtils
						.JsonToBean(beanResult.getAllMsg(),
								MyCourseResult.class);
				courseListStudent = resultBean.getData();
				b = true;
			} else {
				b = false;
			}
			return b;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(getActivity()!=null){
				jiazai_layout.setVisibility(View.GONE);
				if (result) {

					if (courseListStudent == null
							|| courseListStudent.size() == 0) {
						student_noclass.setVisibility(View.VISIBLE);
					} else {
						student_noclass.setVisibility(View.GONE);
						CourseListListeningAdapter adapter = new CourseListListeningAdapter(
								getActivity(), courseListStudent);
						// At most three courses are added inline. Example: 3 or more courses give
						// a count of 3 and the more line shows; 2 courses give a count of 2 and
						// the line hides.
						int count = Math.min(3, adapter.getCount());
						View view = null;
						// Old rows are removed first, so repeated loads do not stack rows.
						student_my_course_list.removeAllViews();
						for (int i = 0; i < count; i++) {
							view = adapter.getView(i);
							student_my_course_list.addView(view);
						}
						if (count > 2) {// 设置更多线的显示于隐藏
							student_my_course_more
									.setVisibility(View.VISIBLE);
						} else {
							student_my_course_more.setVisibility(View.GONE);							
						}
					}
					setNetFailGone();

				} else {
					// The server message is shown when a network is available, otherwise the
					// generic network-unavailable string.
					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						Toast.makeText(getActivity(), beanResult.getMsg(),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					}
					// Code 2001 clears the stored login marker, so later checkView calls also show
					// the login layout; any other failure shows the failure layouts.
					if (beanResult.getCode() == 2001) {
						pu.setIsLogin("");
						setNetFailGone();
						setLoginVisible();
					} else {
						setNetFailVisible();
					}
				}
				// Runs on success and failure alike, making the student layout visible and closing
				// the pull refresh header.
				student_view.setVisibility(View.VISIBLE);
				pullList.refreshFinish(0);
			}
		}
	}

	/** 获取学生的班级 */
	private class GetStudentClassAsyncTask extends
			AsyncTask<String, Integer, Boolean> {

		BaseResult beanResult;

		public GetStudentClassAsyncTask() {
		}

		@Override
		@SuppressLint("NewApi")
		protected Boolean doInBackground(String... params) {
			CCM_File_down_up fdu = new CCM_File_down_up();
			String jsonStrDes = fdu
					.read_Json_NoThread("http://edu-server.example/Mobile/Index/myClassAction?"
							+ "&mid=" + pu.getUid() + "&oauth_token="
							+ pu.getOauth_token() + "&oauth_token_secret="
							+ pu.getOauth_token_secret()
							+ "&deviceId=" + pu.getImeiNum());
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			Boolean b;
			if (beanResult.getCode() == 1000) {
				MyClassResult classResult = (MyClassResult) PublicUtils
						.JsonToBean(beanResult.getAllMsg(), MyClassResult.class);
				classBeanStudents = classResult.getData();
				b = true;
			} else {
				b = false;
			}
			return b;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(getActivity()!=null){
				// The arrow animations start as soon as the task returns, whatever its result; the
				// arrow backgrounds must be AnimationDrawables or these casts throw.
				AnimationDrawable drawableleft = (AnimationDrawable) left_next_student
						.getBackground();
				drawableleft.start();
				AnimationDrawable drawableRight = (AnimationDrawable) right_next_student
						.getBackground();
				drawableRight.start();
				if (result) {
					// A successful but empty list swaps the pager for the no-class layout; on
					// failure neither view is changed.
					if (classBeanStudents.size() == 0) {
						viewPageRyStudent.setVisibility(View.GONE);
						no_class_ly.setVisibility(View.VISIBLE);
					} else {
						viewPageRyStudent.setVisibility(View.VISIBLE);
						no_class_ly.setVisibility(View.GONE);
						// Each load builds a new adapter with infinite looping and sets it on the
						// pager; the right arrow then compares against this adapter's getCount().
						viewPageAdapterStudent = new ClassPageAdapter(
								getActivity(), classBeanStudents);
						viewPageAdapterStudent.setInfiniteLoop(true);
						viewPagerStudent.setAdapter(viewPageAdapterStudent);
						viewPagerStudent.stopAutoScroll();
					}
				}
			}


		}
	}
	
	/**
	 * 获取可以旁听的课程
	 */
	
	private class GetListenCourseAsyncTask extends AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;
		public GetListenCourseAsyncTask() {
		}
		@Override
		protected Boolean doInBackground(String... params) {
			CCM_File_down_up fdu = new CCM_File_down_up();;
			// The same course request as the student course task, but without pageNum.
			String	jsonStrDes = fdu.read_Json_NoThread("https://edu-server.example/Mobile/Index/myCourseAction?"
					+ "&mid=" + pu.getUid() + "&oauth_token="
					+ pu.getOauth_token() + "&oauth_token_secret="
					+ pu.getOauth_token_secret()
					+ "&deviceId="
					+ pu.getImeiNum());
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			Boolean b;
			if (beanResult.getCode() == 1000) {
				MyCourseResult resultBean = (MyCourseResult) PublicUtils.JsonToBean(
						beanResult.getAllMsg(), MyCourseResult.class);
				// Replaces courseListeningListTeacher; on failure the previous list stays.
				courseListeningListTeacher = resultBean.getData();
				b = true;
			} else {
				b = false;
			}
			return b;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(getActivity()!=null){
				if (result) {
					if (courseListeningListTeacher != null
							&& courseListeningListTeacher.size() != 0) {
						teacher_nolistening.setVisibility(View.GONE);
						teacher_my_listening_morely.setVisibility(View.VISIBLE);
						CourseListListeningAdapter adapter = new CourseListListeningAdapter(
								getActivity(), courseListeningListTeacher);
						// Up to three listening courses are shown inline, replacing rows from
						// earlier loads.
						int count = Math.min(adapter.getCount(), 3);
						View view = null;
						teacher_my_listening_list.removeAllViews();
						for (int i = 0; i < count; i++) {
							view = adapter.getView(i);
							teacher_my_listening_list.addView(view);
						}
					} else {
						// An empty result shows the no-listening text, and the more link keeps its
						// previous visibility.
						teacher_nolistening.setVisibility(View.VISIBLE);
					}
				} else {
					// A failure here only shows the failure layouts, without a toast.
					setNetFailVisible();
				}
			}
		}
	}
	
	/**
	 * 获取教师上课班级的异步任务
	 * 
	 */
	private class GetTeacherClassAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;

		public GetTeacherClassAsyncTask() {
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... params) {
			CCM_File_down_up fdu = new CCM_File_down_up();
			// The same class request as the student class task, stored in classListTeacher.
			String	jsonStrDes = fdu.read_Json_NoThread("http://edu-server.example/Mobile/Index/myClassAction?"
					+ "&mid=" + pu.getUid() + "&oauth_token="
					+ pu.getOauth_token() + "&oauth_token_secret="
					+ pu.getOauth_token_secret()
					+ "&deviceId=" + pu.getImeiNum());
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			Boolean b;
			if (beanResult.getCode() == 1000) {
				MyClassResult classResult = (MyClassResult) PublicUtils
						.JsonToBean(beanResult.getAllMsg(), MyClassResult.class);
				classListTeacher = classResult.getData();
				b = true;
			} else {
				b = false;
			}
			return b;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(getActivity()!=null){
				if (result) {
					if (classListTeacher == null || classListTeacher.size() == 0) {
						teacher_noclass.setVisibility(View.VISIBLE);
					} else {
						teacher_noclass.setVisibility(View.GONE);
						teacher_my_class_morely.setVisibility(View.VISIBLE);
						ClassListAdapter adapter = new ClassListAdapter(
								getActivity(), classListTeacher);
						// The same three-row limit as the listening section; earlier rows are
						// removed before the new ones are added.
						int count = Math.min(adapter.getCount(), 3);
						View view = null;
						teacher_my_class_list.removeAllViews();
						for (int i = 0; i < count; i++) {
							view = adapter.getView(i);
							teacher_my_class_list.addView(view);
						}
					}
					setNetFailGone();
				} else {
					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						Toast.makeText(getActivity(), beanResult.getMsg(),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					}
					if (beanResult.getCode() == 2001) {
						pu.setIsLogin("");
						setNetFailGone();
						setLoginVisible();
					} else {
						setNetFailVisible();
					}
				}
				// teacher_view is shown here on success and failure alike, and the pull refresh
				// for the teacher layout ends here.
				teacher_view.setVisibility(View.VISIBLE);
				pullList.refreshFinish(0);
			}
		}
	}
	
	
	/**
	 * 获取教师教学中的课程
	 */
	private class GetTeachingCourseActionAsyncTask extends AsyncTask<String, Integer, Boolean> {

		BaseResult beanResult;
		/**
		 * Kept as a field so onPostExecute can copy its data; it is only set when the result code
		 * is 1000.
		 */
		MyCourseResult  resultBean;
		public GetTeachingCourseActionAsyncTask() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
					if (!isRefresh) {
						publishProgress(1);
					}
					CCM_File_down_up fdu= new CCM_File_down_up();
					String	jsonStrDes = fdu.read_Json_NoThread("https://edu-server.example/Mobile/Index/getMyTeachingCourseAction?"
							+ "&mid=" + pu.getUid() + "&oauth_token="
							+ pu.getOauth_token() + "&oauth_token_secret="
							+ pu.getOauth_token_secret()
							+ "&deviceId=" + pu.getImeiNum()
							+ "&pageNum=100");
					beanResult = PublicUtils.getJsonString(jsonStrDes);
					if (beanResult.getCode() == 1000) {
						resultBean = (MyCourseResult) PublicUtils.JsonToBean(
								beanResult.getAllMsg(), MyCourseResult.class);
						
					} 
				
			// Returns true whatever the response; onPostExecute checks the code in beanResult
			// itself.
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(getActivity()!=null){

				// On success the shared list is cleared and refilled in place, so the adapter
				// bound in onCreateView sees the new data. On failure the old courses stay, and
				// the public task appends to them.
				if (beanResult.getCode() == 1000) {
					/**
					 * 清空之前的数据
					 */
					courseTeachListTeacher.clear();
					courseTeachListTeacher.addAll(resultBean.getData());
					viewPageAdapterTeacher.notifyDataSetChanged();
					
				}
				/**对界面左右的箭头的控制*/
				AnimationDrawable left = (AnimationDrawable)left_next_teacher.getBackground();
				left.start();
				AnimationDrawable right = (AnimationDrawable)right_next_teacher.getBackground();
				right.start();
				/**继续获取公开课*/
				new GetTeachingPublicCourseActionAsyncTask().executeOnExecutor(Constants.exec);
				
			}
		}
	}
	

	/** 获取教师的公开课并追加到教学中的课程 */
	private class GetTeachingPublicCourseActionAsyncTask extends AsyncTask<String, Integer, Boolean> {

		BaseResult beanResult;
		List<MyCourseBean> publicList;
		public GetTeachingPublicCourseActionAsyncTask() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
					if (!isRefresh) {
						publishProgress(1);
					}
					CCM_File_down_up fdu= new CCM_File_down_up();
					// The same request as the teaching-course task, with publicCourse=1 in place
					// of pageNum=100.
					String		jsonStrDes = fdu.read_Json_NoThread("https://edu-server.example/Mobile/Index/getMyTeachingCourseAction?"
							+ "&mid=" + pu.getUid() + "&oauth_token="
							+ pu.getOauth_token() + "&oauth_token_secret="
							+ pu.getOauth_token_secret()
							+ "&deviceId=" + pu.getImeiNum()
							+ "&publicCourse=1");
					beanResult = PublicUtils.getJsonString(jsonStrDes);
					if (beanResult.getCode() == 1000) {
						MyCourseResult	resultBean = (MyCourseResult) PublicUtils.JsonToBean(
								beanResult.getAllMsg(), MyCourseResult.class);						
						// publicList stays null on failure, so nothing is appended.
						publicList = resultBean.getData();
					} 
				
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(getActivity()!=null){
				/**对界面左右的箭头的控制*/
				AnimationDrawable left = (AnimationDrawable)left_next_teacher.getBackground();
				left.start();
				AnimationDrawable right = (AnimationDrawable)right_next_teacher.getBackground();
				right.start();
				// Hides the loading layout that either teaching-course task may have shown.
				jiazai_layout.setVisibility(View.GONE);
				if (publicList != null) {
					// Example: 4 teaching courses plus 2 public ones leave 6 items, so the right
					// arrow stops at page index 5.
					courseTeachListTeacher.addAll(publicList);
				}
				// doInBackground always returns true, so the empty check always runs: with no
				// courses the pager is swapped for the create-course text.
				if(result){
					if (courseTeachListTeacher == null
							|| courseTeachListTeacher.size() == 0) {
						viewPageRyTeacher.setVisibility(View.GONE);
						creat_course_text.setVisibility(View.VISIBLE);
					} else {
						creat_course_text.setVisibility(View.GONE);
						viewPageRyTeacher.setVisibility(View.VISIBLE);
						viewPageAdapterTeacher.notifyDataSetChanged();
					}
				}
				
			}
		}
	}
	
	
}
