/*
 * Provides the app's shared helpers built around SharedPreferences-backed settings. Building an
 * instance opens six named preference files and caches an editor for each. Most getter and setter
 * pairs then read one key or commit one key. The currentPosition and user_info files are held in
 * static fields, so getTaskActivityPageUrl works only after some instance has been constructed.
 * Static tools sit alongside these: device info, unit conversion, decrypting and parsing server
 * JSON, colored text, class-status labels, a reused toast, and one-key sharing that writes an
 * image to external storage before the share panel opens.
 */
package com.coder.kzxt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

import com.coder.ccsdy.activity.R;
import com.coder.kzxt.entity.BaseResult;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods use the editors cached at construction. Static methods need no instance, except
 * getTaskActivityPageUrl, which reads the static preference fields.
 */
public class PublicUtils {

	/**
	 * The one toast shared by both makeToast overloads. It keeps the Context and duration given
	 * when it was first created, and later calls only change its text.
	 */
	public static Toast toast = null;

	/**
	 * Static, so each new instance repoints it at the currentPosition file of its own context.
	 * Static readers see whichever instance was built last.
	 */
	private static SharedPreferences sp;
	/**
	 * Editor for sp. Every setter on it calls commit, which writes synchronously, so the value is
	 * stored before the setter returns.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Static for the same reason as sp: getTaskActivityPageUrl reads the stored uid from it
	 * without needing an instance.
	 */
	private static SharedPreferences userSp;
	private SharedPreferences.Editor userEditor;
	/** IMEI 配置文件 */
	private SharedPreferences imeiNumSp;
	private SharedPreferences.Editor imeiNumEditor;
	/** 注册及找回密码账号配置文件 */
	private SharedPreferences accountSP;
	private SharedPreferences.Editor accountSPEditor;
	/** 下载地址配置文件 */
	private SharedPreferences downloadAddressSP;
	private SharedPreferences.Editor downloadAddressEditor;
	/** 推送及下载设置配置文件 */
	private SharedPreferences pushSP;
	private SharedPreferences.Editor pushsEditor;
	/**
	 * Kept so getTextSize and getPageMargin can read the display metrics.
	 */
	private Context context;

	/**
	 * Opens all six preference files in private mode and takes one editor per file. The getters
	 * and setters below rely on these being set, so an instance must be built before any of them
	 * is called.
	 */
	public PublicUtils(Context context) {
		this.context = context;
		sp = this.context.getSharedPreferences("currentPosition",
				Context.MODE_PRIVATE);
		editor = sp.edit();
		userSp = this.context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		userEditor = userSp.edit();
		imeiNumSp = this.context.getSharedPreferences("imei_num",
				Context.MODE_PRIVATE);
		imeiNumEditor = imeiNumSp.edit();

		downloadAddressSP = this.context.getSharedPreferences("download_address",
				Context.MODE_PRIVATE);
		downloadAddressEditor = downloadAddressSP.edit();

		pushSP = this.context.getSharedPreferences("push_set",
				Context.MODE_PRIVATE);
		pushsEditor = pushSP.edit();

		accountSP = this.context.getSharedPreferences("account",
				Context.MODE_PRIVATE);
		accountSPEditor = accountSP.edit();

	}

	/**
	 * 当前账号是否是注册账号
	 * @return
	 */
	public String getRegister() {
		// Returns "2" when nothing was ever stored, which is the same code the setter's doc lists
		// for a second login.
		return accountSP.getString("rigister", "2");
	}
	/**
	 * 设置当前账号是否是注册账号 <br />
	 * 0:否<br/>
	 * 1:是<br/>
	 * 2:第二次登录<br/>
	 * @param account
	 */
	public void setRegister(String account) {
		// The key is spelled as it is stored here and in getRegister, so both must change together
		// or saved values become unreadable.
		accountSPEditor.putString("rigister", account);
		accountSPEditor.commit();
	}

	/**
	 * 当前账号是否是找回密码账号
	 * @return
	 */
	public String getFindPassword() {
		return accountSP.getString("findpassword", "2");
	}
	/**
	 * 设置当前账号是找回密码的账号  <br />
	 * 0:否<br/>
	 * 1:是<br/>
	 * 2:第二次登录<br/>
	 * @param account
	 */
	public void setFindPassword(String account) {
		accountSPEditor.putString("findpassword", account);
		accountSPEditor.commit();
	}

    /**
     * 注册及找回密码账号
     * @return
     */
	public String getAccount() {
		return accountSP.getString("account", "");
	}
	/**
	 *  注册及找回密码账号
	 * @param account
	 */
	public void setAccount(String account) {
		accountSPEditor.putString("account", account);
		accountSPEditor.commit();
	}


	/**********************收件箱中放入已接收的通知***************************/

	/**
	 * 接收到的消息列表
	 *
	 * @return
	 */
	public ArrayList<HashMap<String, String>> getReceiveList() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Items are kept under indexed keys title0, classId0, title1 and so on, up to Status_size
		// minus one. A size of 0 gives an empty list, and a missing key puts null into the map.
		int size = sp.getInt("Status_size", 0);
		for (int i = 0; i < size; i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("title", sp.getString("title" + i, null));
			hashMap.put("classId", sp.getString("classId" + i, null));
			list.add(hashMap);
		}
		return list;
	}

	/**
	 * 设置接收的消息列表，只追加尚未保存过的classId
	 *
	 * @param list
	 */
	public void setReceiveList(ArrayList<HashMap<String, String>> list) {
		// 原有消息列表
		ArrayList<HashMap<String, String>> alreadyList = getReceiveList();
		// 已保存的classId列表
		int alreadyCount = alreadyList.size();
		// A snapshot of the stored classIds. It is not extended inside the loop below, so two new
		// entries that share a classId within one call are both appended.
		List<String> Ids = new ArrayList<String>(alreadyCount);
		for (int i = 0; i < alreadyCount; i++) {
			Ids.add(alreadyList.get(i).get("classId"));
		}
		int nowCount = 0;
		for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> hashMap = list.get(i);
			String title = hashMap.get("title");
			String classId = hashMap.get("classId");
			if (!Ids.contains(classId)) {
				// New items are placed after the stored ones. With 3 stored and 2 fresh items,
				// they land at indexes 3 and 4 and Status_size becomes 5. Skipped duplicates do
				// not advance nowCount, so the indexes stay contiguous.
				editor.putString("title" + (alreadyCount + nowCount), title);
				editor.putString("classId" + (alreadyCount + nowCount), classId);
				nowCount++;
			}
		}
		// The new count is committed together with the new item keys in a single commit.
		editor.putInt("Status_size", alreadyCount + nowCount);
		editor.commit();
	}

	/**
	 * 清空接收的消息列表
	 */
	public void clearReceiveList() {
		// Only the count is reset. The old title and classId keys stay in the file, getReceiveList
		// ignores them, and the next setReceiveList overwrites them starting from index 0.
		editor.putInt("Status_size", 0);
		editor.commit();
	}

	/**********************设置中的下载地址配置文件***************************/
    /**
     * 设置选用地址<br />
     * 0:手机存储<br/>
     * 1:SD卡<br/>
     *
     * @param selectFlag
     */
	public void setSelectAddress(int selectFlag) {
		downloadAddressEditor.putInt("selectflag", selectFlag);
		downloadAddressEditor.commit();
	}
    /**
     * 获得选用地址<br />
     * 0:手机存储<br/>
     * 1:SD卡<br/>
     * @return
     */
	public int getSelectFlag() {
		// Returns 0, phone storage, when no choice has been saved.
		return downloadAddressSP.getInt("selectflag", 0);
	}
    /**
     * 设置SD卡路径
     *
     * @param secondSd
     */
	public void setSecondSdcard(String secondSd) {
		downloadAddressEditor.putString("secondSdcard", secondSd);
		downloadAddressEditor.commit();
	}
    /**
     * 获取SD卡路径
     *
     * @return
     */
	public String getSecondSdcard() {
		return downloadAddressSP.getString("secondSdcard", "");
	}

    /**
     * 清理用户数据
     */
	public void clearUserInfo() {
		// Clears every key in user_info in one commit: uid, tokens, login flag, profile fields and
		// the refresh flags. Afterwards each getter returns its default, for example true for
		// is_remind and 0 for uid. The account, push, download, IMEI and currentPosition files are
		// not touched.
		userEditor.clear().commit();
	}
    /**
     * 获取是否提醒使用流量
     *
     */
	public boolean getIsRemind() {
		// Defaults to true, so the mobile-data reminder is on until it is switched off.
		return userSp.getBoolean("is_remind", true);
	}

    /**
     * 设置是否提醒使用流量
     *
     */
	public void setIsRemind(boolean b) {
		userEditor.putBoolean("is_remind", b);
		userEditor.commit();
	}
    /**
     * 获取用户手机号
     *
     */
	public String getPhone() {
		return userSp.getString("phone", "");
	}
    /**
     * 设置用户手机号
     *
     */
	public void setPhone(String phone) {
		userEditor.putString("phone", phone);
		userEditor.commit();
	}
    /**
     * 获得用户邮件
     *
     * @return
     */
	public String getEmail() {
		return userSp.getString("email", "");
	}
    /**
     * 设置用户邮件
     *
     * @param email
     */
	public void setEmail(String email) {
		userEditor.putString("email", email);
		userEditor.commit();
	}
    /**
     * 获得是否允许移动网络下载视频 <br />
     * 空：不允许<br/>
     * 非空：允许<br/>
     *
     * @return
     */
	public String getDownloadFlag() {
		return pushSP.getString("open_move_net", "");
	}
    /**
     * 设置是否允许移动网络下载视频 <br />
     * 空：不允许<br/>
     * 非空：允许<br/>
     *
     * @param b
     */
	public void setDownloadFlag(String b) {
		pushsEditor.putString("open_move_net", b);
		pushsEditor.commit();
	}
    /**
     * 获得是否允许通知
     *
     * @return
     */
	public boolean getNotificationFlag() {
		// The key string is spelled as it is stored and must match setNotificationFlag.
		// Notifications count as allowed until set otherwise.
		return pushSP.getBoolean("open_notificatio", true);
	}

    /**
     * 设置是否允许通知
     *
     * @param b
     */
	public void setNotificationFlag(Boolean b) {
		pushsEditor.putBoolean("open_notificatio", b);
		pushsEditor.commit();
	}

    /**
     * 获取接收的消息上一次查看时间
     *
     * @return
     */
	public String getLastTime() {
		return userSp.getString("recvMsgList", "");
	}
    /**
     * 设置接收的消息上一次查看时间
     *
     * @param notification
     */
	public void setLastTime(String notification) {
		userEditor.putString("recvMsgList", notification);
		userEditor.commit();
	}
    /**
     * 获取用户昵称
     *
     * @return
     */
	public String getUname() {
		return userSp.getString("uname", "");
	}
    /**
     * 设置用户昵称
     *
     * @param uname
     */
	public void setUname(String uname) {
		userEditor.putString("uname", uname);
		userEditor.commit();
	}
    /**
     * 获得用户钱包
     *
     * @return
     */
	public String getBalance() {
		// The key contains a trailing space. Getter and setter use the identical string, so
		// changing only one would lose the stored balance.
		return userSp.getString("balance ", "");
	}
    /**
     * 设置用户钱包
     *
     * @param balance
     */
	public void setBalance(String balance) {
		userEditor.putString("balance ", balance);
		userEditor.commit();
	}
    /**
     * 获得用户头像
     *
     * @return
     */
	public String getUface() {
		return userSp.getString("uface", "");
	}
    /**
     * 设置用户头像
     *
     * @param uface
     */
	public void setUface(String uface) {
		userEditor.putString("uface", uface);
		userEditor.commit();
	}
    /**
     * 获得用户uid
     *
     * @return
     */
	public int getUid() {
		// Returns 0 when no uid is stored. getTaskActivityPageUrl then signs and sends uid 0.
		return userSp.getInt("uid", 0);
	}
    /**
     * 设置用户uid
     *
     * @param uid
     */
	public void setUid(int uid) {
		userEditor.putInt("uid", uid);
		userEditor.commit();
	}
    /**
     * 获得用户oauth_token
     *
     * @return
     */
	public String getOauth_token() {
		return userSp.getString("oauth_token", "");
	}

    /**
     * 设置用户oauth_token
     *
     * @param oauth_token
     */
	public void setOauth_token(String oauth_token) {
		userEditor.putString("oauth_token", oauth_token);
		userEditor.commit();
	}
    /**
     * 获得用户oauth_token_secret
     *
     * @return
     */
	public String getOauth_token_secret() {
		return userSp.getString("oauth_token_secret", "");
	}

    /**
     * 设置用户oauth_token_secret
     *
     * @param oauth_token_secret
     */
	public void setOauth_token_secret(String oauth_token_secret) {
		userEditor.putString("oauth_token_secret", oauth_token_secret);
		userEditor.commit();
	}
    /**
     * 获得用户是否登陆 <br />
     * 0:未登陆<br/>
     * 1:登陆<br/>
     *
     * @return
     */
	public String getIsLogin() {
		// Returns an empty string, not "0", when login was never recorded, so callers comparing
		// against "1" treat both cases as logged out.
		return userSp.getString("is_login", "");
	}
    /**
     * 设置用户是否登陆 <br />
     * 0:未登陆<br/>
     * 1:登陆<br/>
     *
     * @param flag
     */
	public void setIsLogin(String flag) {
		userEditor.putString("is_login", flag);
		userEditor.commit();
	}
    /**
     * 获取刷新课程的标识<br />
     * true:需刷新<br/>
     * false:不刷新<br/>
     *
     * @return
     */
	public Boolean getTeachingRefresh() {
		return userSp.getBoolean("Teaching_refresh", false);
	}
    /**
     * 设置刷新课程的标识<br />
     * true:需刷新<br/>
     * false:不刷新<br/>
     *
     * @param flag
     */
	public void setTeachingRefresh(Boolean flag) {
		userEditor.putBoolean("Teaching_refresh", flag);
		userEditor.commit();
	}
    /**
     * 获取刷新海报的标识<br />
     * 1:1刷新<br/>
     * 2<br/>3<br/>
     * 4:1刷新<br/>
     * 0:不刷新<br/>
     *
     * @return
     */
	public int getPostersType() {
		// Defaults to 1 when never set, and is stored in the account file, so clearUserInfo does
		// not reset it.
		return accountSP.getInt("Posters_Type", 1);
	}
    /**
     * 设置刷新海报的标识<br />
     * 1:1刷新<br/>
     * 2<br/>3<br/>
     * 4:1刷新<br/>
     * 0:不刷新<br/>
     *
     * @param flag
     */
	public void setPostersType(int flag) {
		accountSPEditor.putInt("Posters_Type", flag);
		accountSPEditor.commit();
	}
    /**
     * 获取User_Type 的标识
     *
     * @return
     */
	public int getUserType() {
		// Kept in the account file rather than user_info, so it survives clearUserInfo.
		return accountSP.getInt("User_Type", 0);
	}
    /**
     * 设置User_Type 的标识
     *
     * @param flag
     */
	public void setUserType(int flag) {
		accountSPEditor.putInt("User_Type", flag);
		accountSPEditor.commit();
	}

	/**
	 * 获取是否修改手机背景
	 *
	 * @return
	 */
	public Boolean getIsUserBg() {
		return userSp.getBoolean("is_user_bg", false);
	}
    /**
     * 设置修改手机背景
     *
     * @param flag
     */
	public void setIsUserBg(Boolean flag) {
		userEditor.putBoolean("is_user_bg", flag);
		userEditor.commit();
	}
    /**
     * 获取用户性别
     *
     * @return
     */
	public String getSex() {
		return userSp.getString("sex", "");
	}
    /**
     * 设置用户性别<br/>
     * 1男2女<br/>
     * @param sex
     */
	public void setSex(String sex) {
		userEditor.putString("sex", sex);
		userEditor.commit();
	}
    /**
     * 获取用户签名
     *
     * @return
     */
	public String getMotto() {
		return userSp.getString("motto", "");
	}

    /**
     * 设置用户签名
     *
     * @param motto
     */
	public void setMotto(String motto) {
		userEditor.putString("motto", motto);
		userEditor.commit();
	}
    /**
     * 获取启动页广告
     *
     * @return
     */
	public boolean getShowLauncher() {
		return sp.getBoolean("show_launcher", false);
	}
    /**
     * 设置启动页广告
     *
     * @param show
     */
	public void setShowLauncher(Boolean show) {
		editor.putBoolean("show_launcher", show);
		editor.commit();
	}
    /**
     * 获得管理员电话
     *
     * @return
     */
	public String getAdminMobile() {
		return sp.getString("admin_mobile", "");
	}
    /**
     * 设置管理员电话
     *
     * @param mobile
     */
	public void setAdminMobile(String mobile) {
		editor.putString("admin_mobile", mobile);
		editor.commit();
	}

    /**
     * 获取学员账号不存在时提示内容
     *
     * @return
     */
	public String getNoAccountHint() {
		return sp.getString("tip_login_no_account", "");
	}
    /**
     * 设置学员账号不存在时提示内容
     *
     * @param hint
     */
	public void setNoAccountHint(String hint) {
		editor.putString("tip_login_no_account", hint);
		editor.commit();
	}
    /**
     * 获取密码错误时提示内容
     *
     * @return
     */
	public String getErrPwdHint() {
		return sp.getString("tip_login_err_pwd", "");
	}
    /**
     * 设置密码错误时提示内容
     *
     * @param hint
     */
	public void setErrPwdHint(String hint) {
		editor.putString("tip_login_err_pwd", hint);
		editor.commit();
	}

	// 获取创建考试期望成绩提示
	public String getCreateCourseExoectTip() {
		return sp.getString("create_course_expect_tip", "");
	}
    /**
     * 创建考试期望成绩提示
     *
     * @param tip
     */
	public void setCreateCourseExoectTip(String tip) {
		editor.putString("create_course_expect_tip", tip);
		editor.commit();
	}

	// 获得关于考试工作坊期望成绩提示
	public String getProcessWorkExoectTip() {
		return sp.getString("process_work_expect_tip", "");
	}
    /**
     * 保存关于考试工作坊期望成绩提示
     *
     * @param tip
     */
	public void setProcessWorkExoectTip(String tip) {
		editor.putString("process_work_expect_tip", tip);
		editor.commit();
	}

	// 获得查看成绩期望成绩提示
	public String getLookScoreExoectTip() {
		return sp.getString("look_score_expect_tip", "");
	}
    /**
     * 保存查看成绩期望成绩提示
     *
     * @param tip
     */
	public void setLookScoreExoectTip(String tip) {
		editor.putString("look_score_expect_tip", tip);
		editor.commit();
	}

	// 获取添加试题提示
	public String getAddWorkTip() {
		return sp.getString("add_work_tip", "");
	}
    /**
     * 设置添加试题
     *
     * @param tip
     */
	public void setAddWorkTip(String tip) {
		editor.putString("add_work_tip", tip);
		editor.commit();
	}

	// 获取添加考试提示
	public String getAddExamTip() {
		return sp.getString("add_exam_tip", "");
	}
    /**
     * 设置添加考试提示
     *
     * @param tip
     */
	public void setAddExamTip(String tip) {
		editor.putString("add_exam_tip", tip);
		editor.commit();
	}

	// 获取登录提示
	public String getLoginTip() {
		return sp.getString("login_tip", "");
	}
    /**
     * 设置登录提示
     *
     * @param tip
     */
	public void setLoginTip(String tip) {
		editor.putString("login_tip", tip);
		editor.commit();
	}

	// 获取添加导入成员提示
	public String getCourseClassImportMemberTip() {
		return sp.getString("course_class_import_member_tip", "");
	}
    /**
     * 设置添加导入成员提示
     *
     * @param tip
     */
	public void setCourseClassImportMemberTip(String tip) {
		editor.putString("course_class_import_member_tip", tip);
		editor.commit();
	}

	// 获取添加学生端参加创客大赛活动用的H5链接
	public String getTaskActivityPage() {
		return sp.getString("TASK_ACTIVITY_PAGE", "");
	}
    /**
     * 设置添加学生端参加创客大赛活动用的H5链接
     *
     * @param tip
     */
	public void setTaskActivityPage(String tip) {
		editor.putString("TASK_ACTIVITY_PAGE", tip);
		editor.commit();
	}

	// 记录添加班级加入图片
	public String getClassImg() {
		return sp.getString("classsettingimg", "");
	}
    /**
     * 记录添加班级加入图片
     *
     * @param motto
     */
	public void setClassImg(String motto) {
		editor.putString("classsettingimg", motto);
		editor.commit();
	}

	// 记录添加班级项
	public String getStatusLimit() {
		// Defaults to the string "0" when nothing is stored.
		return sp.getString("classsettingstatuslimitgai", "0");
	}
    /**
     * 记录添加班级项
     *
     * @param motto
     */
	public void setStatusLimit(String motto) {
		editor.putString("classsettingstatuslimitgai", motto);
		editor.commit();
	}

	// 记录添加班级加入的年份
	public String getJoinClassYear() {
		return sp.getString("classsettingjoinyear", "");
	}
    /**
     * 记录添加班级加入的年份
     *
     * @param motto
     */
	public void setJoinClassYear(String motto) {
		editor.putString("classsettingjoinyear", motto);
		editor.commit();
	}

	// 记录年份的位置
	public int getSelectYearPosition() {
		return sp.getInt("classsettingselectposition", 0);
	}
    /**
     * 记录年份的位置
     *
     * @param position
     */
	public void setSelectYearPosition(int position) {
		editor.putInt("classsettingselectposition", position);
		editor.commit();
	}

	// 记录添加班级加入的班级名称
	public String getClassName() {
		return sp.getString("classsettingclassname", "");
	}
    /**
     * 记录添加班级加入的班级名称
     *
     * @param motto
     */
	public void setClassName(String motto) {
		editor.putString("classsettingclassname", motto);
		editor.commit();
	}

	// 记录添加班级加入的专业名称
	public String getProfessionalName() {
		return sp.getString("classsettingprofessionalname", "");
	}
    /**
     * 记录添加班级加入的专业名称
     *
     * @param motto
     */
	public void setProfessionalName(String motto) {
		editor.putString("classsettingprofessionalname", motto);
		editor.commit();
	}

	// 记录添加班级加入的班级概述
	public String getAboutText() {
		return sp.getString("classsettingabouttext", "");
	}
    /**
     * 记录添加班级加入的班级概述
     *
     * @param motto
     */
	public void setAboutText(String motto) {
		editor.putString("classsettingabouttext", motto);
		editor.commit();
	}

	// 记录wifi
	public boolean getWifiClose() {
		return sp.getBoolean("wificlose", false);
	}
    /**
     * 记录wifi
     *
     * @param isclose
     */
	public void setWifiClose(boolean isclose) {
		editor.putBoolean("wificlose", isclose);
		editor.commit();
	}


	// 记录当前班级的状态 true:已结束 false:未结束
	public boolean getClassState() {
		return userSp.getBoolean("classState", false);
	}
    /**
     * 记录当前班级的状态 true:已结束 false:未结束
     *
     * @param motto
     */
	public void setClassState(Boolean motto) {
		userEditor.putBoolean("classState", motto);
		userEditor.commit();
	}
    /**
     * 记录公告的数量
     *
     *noticeNum 0或者空:不显示公告数字
     *noticeNum 非空且非0:显示公告数字
     * @return
     */
	public String getNoticeNum() {
		// Defaults to "0", which the doc above treats as hiding the notice number.
		return userSp.getString("noticeNum", "0");
	}
    /**
     * 记录公告的数量
     *
     * noticeNum 0或者空:不显示公告数字
     * noticeNum 非空且非0:显示公告数字
     * @param motto
     */
	public void setNoticeNum(String motto) {
		userEditor.putString("noticeNum", motto);
		userEditor.commit();
	}
    /**
     * 获取我的信箱是否需要刷新标识
     *
     * false:不刷新
     * true:刷新
     * @return
     */
	public boolean getMailNum() {
		return userSp.getBoolean("mailNum", false);
	}
    /**
     * 设置我的信箱是否需要刷新标识
     *
     * false:不刷新
     * true:刷新
     * @param motto
     */
	public void setMailNum(Boolean motto) {
		userEditor.putBoolean("mailNum", motto);
		userEditor.commit();
	}
    /**
     * 获取手机串号
     *
     * @return
     */
	public String getImeiNum() {
		// Kept in its own file, so clearUserInfo leaves the stored IMEI in place.
		return imeiNumSp.getString("imei_num", "");
	}
    /**
     * 保存手机串号
     *
     * @param imeinum
     */
	public void setImeiNum(String imeinum) {
		imeiNumEditor.putString("imei_num", imeinum);
		imeiNumEditor.commit();
	}
    /**
     * 获取课程动态课程 1:已参与 0:未参与
     *
     * @return
     */
	public String getIsJoinCourse() {
		return userSp.getString("is_join_course", "");
	}
    /**
     * 设置课程动态课程 1:已参与 0:未参与
     *
     * @param flag
     */
	public void setIsJoinCourse(String flag) {
		userEditor.putString("is_join_course", flag);
		userEditor.commit();
	}
    /**
     * 获取最近搜索的关键字
     *
     * @return
     */
	public String getSearchHistoryPosters() {
		return sp.getString("Search_History_Posters", "");
	}
    /**
     * 设置最近搜索的关键字
     *
     * @param mobile
     */
	public void setSearchHistoryPosters(String mobile) {
		editor.putString("Search_History_Posters", mobile);
		editor.commit();
	}
    /**
     * 获取关于我们的分享链接
     *
     * @return
     */
	public String getAboutUsShareUrl() {
		return sp.getString("about_us_share_url", "");
	}
    /**
     * 设置关于我们的分享链接
     *
     * @param url
     */
	public void setAboutUsShareUrl(String url) {
		editor.putString("about_us_share_url", url);
		editor.commit();
	}
    /**
     * 获取关于我们的地址链接
     *
     * @return
     */
	public String getAboutUsAddressUrl() {
		return sp.getString("about_us_address_url", "");
	}
    /**
     * 设置关于我们的地址链接
     *
     * @param url
     */
	public void setAboutUsAddressUrl(String url) {
		editor.putString("about_us_address_url", url);
		editor.commit();
	}
    /**
     * 显示Toast
     *
     */
	public static void showToast(Context context, String msg, int time) {
		// Makes a fresh toast on every call, unlike makeToast, which reuses one instance.
		Toast.makeText(context, msg, time).show();
	}
    /**
     * 获取手机IMEI
     *
     */
	public static String getIMEI(Context context) {
		// Reads the device ID from the telephony service. The platform requires the phone-state
		// permission for this call.
		TelephonyManager telephone = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephone.getDeviceId();
		return imei;
	}
    /**
     * 获取移动卡的编号
     *
     */
	public static String getSimSerialNumber(Context context) {
		TelephonyManager telephone = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String sn = telephone.getSimSerialNumber();
		return sn;
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
    /**
     * 视频路径
     *
     */
	public static String createM3u8Url(String path) {
		String m3u8;

		// Keeps everything after ".com" in path, including the slash. If ".com/" starts at index
		// 8, the cut begins at 12, so ".../a/b" contributes "/a/b". The result is the fixed base,
		// that tail, and ".m3u8". If ".com/" is absent, indexOf gives -1 and the cut starts at
		// index 3.
		m3u8 = "http://media.example/video_aes/m3u8"
				+ path.substring(path.indexOf(".com/") + 4) + ".m3u8";
		return m3u8;
	}
    /**
     * 视频解密路径
     *
     */
	public static String createEncryptM3u8Url(String path) {
		String m3u8;
		// Builds exactly the same address as createM3u8Url for the same path.
		m3u8 = "http://media.example/video_aes/m3u8"
				+ path.substring(path.indexOf(".com/") + 4) + ".m3u8";
		return m3u8;
	}
    /**
     * 获取当前版本名称
     *
     */
	public static String getVersion(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// versionName comes from the package's own manifest entry.
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the package lookup fails. Callers then get this fixed message text in
		// place of a version name.
		return "获取版本名异常";
	}

	/**
	 * 获取app的Code
	 *
	 * @return
	 */
	public static int getVersionCodetwo(Context context) {
		int code = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Left at 0 if the lookup throws.
			code = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 获取application中指定的meta-data
	 *
	 * @return 如果没有获取成功(没有对应值 ， 或者异常)，返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		// Null context or key returns null at once, before any package lookup.
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		// Null when the application info, the meta-data bundle or the key is missing, or when the
		// lookup fails. Bundle.getString also gives null when the stored value is not a String,
		// such as a numeric meta-data value.
		return apiKey;
	}
    /**
     * 验证邮箱
     *
     */
	public boolean isEmail(String email) {

		// The part before @ allows letters, digits, underscore, hyphen and dot. The domain is
		// either a bracketed prefix of three dotted 1-3 digit groups or one or more dotted labels.
		// It ends with 2-4 letters or 1-3 digits and an optional closing bracket. The whole string
		// must match.
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

		Pattern p = Pattern.compile(str);

		Matcher m = p.matcher(email);

		return m.matches();

	}
    /**
     * 验证intent是否可用
     *
     */
	public boolean isIntentAvailable(Context context, Intent intent) {

		final PackageManager packageManager = context.getPackageManager();

		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,

		PackageManager.GET_ACTIVITIES);

		// True when at least one activity can handle the intent, so starting it will not fail for
		// lack of a handler.
		return list.size() > 0;

	}

	/**
	 * Converts scaled pixels to whole pixels using the current display metrics. For example, 14 sp
	 * at a scaled density of 2 gives 28.
	 */
	public int getTextSize(int size) {
		if (context == null) {
			// Without a context there are no display metrics, so 0 is returned.
			return 0;
		} else {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, size, dm);
		}
	}

	public int getPageMargin(int size) {
		if (context == null) {
			return 0;
		} else {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Converts dp to pixels, and the cast truncates. For example, 7 dp at density 1.5
			// gives 10.5, which becomes 10.
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					size, dm);
		}
	}

	public static BaseResult getJsonString(String jsonStrDes) {
		// A fresh bean is returned unchanged when the input is empty or when decryption or parsing
		// fails before any field is set.
		BaseResult bean = new BaseResult();
		if (!TextUtils.isEmpty(jsonStrDes)) {
			try {
				// The response arrives encrypted and is decrypted with Decrypt_Utils and the fixed
				// key before JSON parsing. Any failure here or below is caught and only logged.
				String jsonStr = Decrypt_Utils.decode("YOUR_KEY",
						jsonStrDes);
				L.i("json == ", jsonStr);
				JSONObject jsonO = new JSONObject(jsonStr);
				// Each field is copied only if present. An exception part way through leaves the
				// fields set before it and skips the rest.
				if (jsonO.has("code")) {
					bean.setCode(jsonO.getInt("code"));
				}

				if (jsonO.has("data") && jsonO.getString("data") != null) {
					bean.setData(jsonO.getString("data"));
				}

				if (jsonO.has("msg") && jsonO.getString("msg") != null) {
					bean.setMsg(jsonO.getString("msg"));
				}

				if (jsonO.has("serverTime")
						&& jsonO.getString("serverTime") != null) {
					bean.setServerTime(jsonO.getString("serverTime"));
				}
                // Holds the whole decrypted text. It is reached only if every earlier step
                // succeeded.
                bean.setAllMsg(jsonStr);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean;
	}

	public static Object JsonToBean(String jsonStrDes, Class<?> classOfT) {
		if (TextUtils.isEmpty(jsonStrDes)) {
			// A plain Object stands for "no result", so callers must check the type before casting
			// to classOfT.
			return new Object();
		}

		JSONObject json = null;
		try {
			// If parsing fails, a plain Object is returned, as for empty input.
			json = new JSONObject(jsonStrDes);
		} catch (JSONException e) {
			e.printStackTrace();
			return new Object();
		}
		// Parsing into JSONObject first rejects text that is not a JSON object, such as a
		// top-level array. Gson then maps the text onto classOfT.
		return new Gson().fromJson(json.toString(), classOfT);
	}

	public static CharSequence getHuiHeiString(String i, String j) {
		// Renders i in #8c8c8c and j in #000000, separated by two non-breaking spaces. Both
		// strings are inserted into the markup as they are.
		return Html.fromHtml("<font   color='#8c8c8c'>" + i
				+ "</font>&nbsp;&nbsp;<font   color='#000000'>" + j + "</font>");
	}

	public static CharSequence getHeiHuiString(String i, String j) {
		// The same layout as getHuiHeiString with the two colors swapped.
		return Html.fromHtml("<font   color='#000000'>" + i
				+ "</font>&nbsp;&nbsp;<font   color='#8c8c8c'>" + j + "</font>");
	}

	public static CharSequence getBlueHeiString(String i, String j) {
		// First text in #5BAEF5, then the second in #a1a1a1.
		return Html.fromHtml("<font   color='#5BAEF5'>" + i
				+ "</font>&nbsp;&nbsp;<font   color='#a1a1a1'>" + j + "</font>");
	}

	public static CharSequence getClassStatus(String status) {
		// "0" maps to the pending-review label and "1" to the joined label. Null and any other
		// value give an empty string.
		String s = "";
		if (status == null) {
			s = "";
		} else if (status.equals("0")) {
			s = "待审核";
		} else if (status.equals("1")) {
			s = "已加入";
		}
		return s;
	}

	public static boolean EndTimeGreaterStartTime(String startTimeString,
			String endTimeString) {
		boolean flag = false;
		try {
			// Both strings must match this exact pattern. For "2020-01-01 08:00:00" and
			// "2020-01-01 09:00:00", the difference is negative and the result is true.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d1 = df.parse(startTimeString);
			Date d2 = df.parse(endTimeString);
			// Strictly before: equal times give false. A parse failure on either string is
			// swallowed and also gives false.
			if (d1.getTime() - d2.getTime() < 0) {
				flag = true;
			}

		} catch (Exception exception) {

		}
		return flag;
	}

	public static void setTeachingClassStatus(TextView textView, String status) {
		if (TextUtils.isEmpty(status)) {
			textView.setText("");
		} else {
			// A non-numeric, non-empty status throws NumberFormatException here, since it is not
			// caught. Numbers other than 0, 1 and 2 leave both the text and the background as they
			// were.
			switch (Integer.valueOf(status).intValue()) {
			case 0:
				textView.setText("未授课");
				textView.setBackgroundResource(R.color.style_hong);
				break;
			case 1:
				textView.setText("授课中");
				textView.setBackgroundResource(R.color.style_lv);
				break;
			case 2:
				textView.setText("已结课");
				textView.setBackgroundResource(R.color.hui5_new);
				break;

			}
		}
	}

	public static void setMyClassStatus(TextView textView, String status) {
		if (TextUtils.isEmpty(status)) {
			textView.setText("");
		} else {
			// Only 0 and 1 are mapped. Any other number leaves the view's previous text and
			// background, and a non-numeric string throws.
			switch (Integer.valueOf(status).intValue()) {
			case 0:
				textView.setText("待审核");
				textView.setBackgroundResource(R.color.style_huang);
				break;
			case 1:
				textView.setText("已加入");
				textView.setBackgroundResource(R.color.style_lv);
				break;

			}
		}
	}

	public static void SetClassImage(ImageView image, int id) {
		if (image != null) {
			// The last decimal digit of id picks one of ten default images: id 23 gives
			// class_default_3. Java's remainder keeps the sign, so id -3 gives -3 and falls to the
			// default, class_default_9.
			switch (id % 10) {
			case 0:
				image.setImageResource(R.drawable.class_default_0);
				break;
			case 1:
				image.setImageResource(R.drawable.class_default_1);
				break;
			case 2:
				image.setImageResource(R.drawable.class_default_2);
				break;
			case 3:
				image.setImageResource(R.drawable.class_default_3);
				break;
			case 4:
				image.setImageResource(R.drawable.class_default_4);
				break;
			case 5:
				image.setImageResource(R.drawable.class_default_5);
				break;
			case 6:
				image.setImageResource(R.drawable.class_default_6);
				break;
			case 7:
				image.setImageResource(R.drawable.class_default_7);
				break;
			case 8:
				image.setImageResource(R.drawable.class_default_8);
				break;
			default:
				image.setImageResource(R.drawable.class_default_9);
				break;
			}
		}
	}

	// 学生端显示参与比赛的链接，附带uid、时间戳及其签名
    public static CharSequence getTaskActivityPageUrl() {
        // The base link is the one saved by setTaskActivityPage. If it was never saved, the result
        // starts with "?uid=". This reads the static fields, so a PublicUtils must have been
        // constructed first.
        String url = sp.getString("TASK_ACTIVITY_PAGE", "");
        String uid = String.valueOf(userSp.getInt("uid", 0));
        // The timestamp is in whole seconds, not milliseconds.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The signature is the MD5 of uid, then time, then the fixed salt, concatenated in that
        // order. This lets the page check that the uid and time were not altered.
        String enStr = Decrypt_Utils.md5(uid + time
                + "YOUR_SALT");
        url = url + "?uid=" + uid + "&time=" + time + "&enStr=" + enStr;
        return url;
    }

    public static void shareSDK(final Activity context, String shareUrl, String content) {
        // Configures the share kit with the link and text, then opens its platform picker on the
        // given activity.
        final OnekeyShare oks = shareSDKInit(context, shareUrl, content);
        oks.show(context);
    }

    private static OnekeyShare shareSDKInit(final Activity context, String shareUrl, final String content) {
        // The launcher icon is used as the share image.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);
        // 外部存储根目录，用于保存分享图标
        String str = Environment.getExternalStorageDirectory().getPath();
        // 初始化分享
        ShareSDK.initSDK(context);
        final OnekeyShare oks = new OnekeyShare();
        // Runs when the user picks a platform. Only platforms other than "ShortMessage" get a
        // title and title link, so text-message shares carry just the content text.
        oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
            public void onClick(View v, List<Object> checkPlatforms) {
                Platform platform = (Platform) checkPlatforms.get(0);
                if (!(platform.getDb().getPlatformNname().toString()
                        .equals("ShortMessage"))) {
                    oks.setTitle("" + content);
                    oks.setTitleUrl(shareUrl);
                }

            }
        });

        oks.disableSSOWhenAuthorize();
        // text是分享文本，所有平台都需要这个字段
        oks.setText(content);
        // 将分享的图片保存本地
        try {
            // The image is written before the path is set. If writing fails, the error is only
            // logged and the path below still points at whatever file exists there.
            PublicUtils.saveBitmapToFile(bitmap, str + "/shareIcon.png", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        oks.setImagePath(str + "/shareIcon.png");
        oks.setUrl(shareUrl);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(shareUrl);
        return oks;
    }

	public static void againShareSDK(final Activity context, String shareUrl,
			String title, String content, Bitmap picUrl) {
		OnekeyShare oks = againShareSDKInit(context, shareUrl, title, content,
				picUrl);
		oks.show(context);
	}

	private static OnekeyShare againShareSDKInit(final Activity context,
			String shareUrl, final String title, String content,
			Bitmap picBitmap) {
		// Falls back to the launcher icon when no picture is given.
		if (picBitmap == null) {
			picBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
		}
		// 外部存储根目录，用于保存分享图片
		String str = Environment.getExternalStorageDirectory().getPath();
		// 初始化分享
		ShareSDK.initSDK(context);
		final OnekeyShare oks = new OnekeyShare();
		oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
			public void onClick(View v, List<Object> checkPlatforms) {
				Platform platform = (Platform) checkPlatforms.get(0);
				if (!(platform.getDb().getPlatformNname().toString()
						.equals("ShortMessage"))) {
					oks.setTitle(title);
					oks.setTitleUrl(shareUrl);
				}

			}
		});

		oks.disableSSOWhenAuthorize();
		// text是分享文本，所有平台都需要这个字段
		oks.setText(content);
		// 将分享的图片保存本地
		try {
			// The file is named after the title. saveBitmapToFile creates parent folders up to the
			// last separator, so a title containing a separator produces subfolders. The same
			// title overwrites the earlier file.
			PublicUtils.saveBitmapToFile(picBitmap, str + "/" + title + ".png",
					true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		oks.setImagePath(str + "/" + title + ".png");
		oks.setUrl(shareUrl);
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		return oks;
	}



	public static void saveBitmapToFile(Bitmap bitmap, String _file, boolean png)
			throws IOException {
		BufferedOutputStream os = null;
		try {
			File file = new File(_file);
			// The path must contain a separator. With none, end is -1 and substring throws before
			// anything is written.
			int end = _file.lastIndexOf(File.separator);
			String _filePath = _file.substring(0, end);
			File filePath = new File(_filePath);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}

			// If the file already exists, createNewFile just returns false, and the
			// FileOutputStream below truncates it, so old content is replaced.
			file.createNewFile();
			os = new BufferedOutputStream(new FileOutputStream(file));
			if (png) {
				// PNG is lossless, so the 80 quality value has no effect. JPEG is written at
				// quality 60.
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, os);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
			}
		} finally {
			// The stream is closed even when compress throws. Errors from close itself are
			// dropped.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void makeToast(Context context, String text) {
		// Empty or null text shows nothing and does not create the toast.
		if (!TextUtils.isEmpty(text)) {
			if (toast == null) {
				// The first call creates the shared toast with this context and a short duration.
				toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				// Later calls change only the text and show the same toast again, so rapid
				// messages replace each other instead of queueing.
				toast.setText(text);
				toast.show();
			}
		}
	}

    public static void makeToast(Context context, String text, int time) {
        if (!TextUtils.isEmpty(text)) {
            if (toast == null) {
                // time is applied only when the toast is first created. If another overload
                // already created it, the earlier duration stays.
                toast = Toast.makeText(context, text, time);
                toast.show();
            } else {
                toast.setText(text);
                toast.show();
            }
        }
    }

    public static boolean IsEmpty(String string) {
        // Treats null, "", "0", "0.0" and "0.00" as empty. Other spellings, such as "0.000" or "
        // 0", count as non-empty.
        return TextUtils.isEmpty(string) || string.equals("0") || string.equals("0.0") || string.equals("0.00");
    }
}
