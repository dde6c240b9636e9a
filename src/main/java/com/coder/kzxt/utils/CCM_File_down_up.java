/*
 * Sends HTTP requests to the app's server and hands back the response body as a string. Every
 * public method except read_Json_NoThread packs its arguments into name/value pairs in argument
 * order and passes them to post, which URL-encodes them into a form body and calls request.
 * read_Json_NoThread calls request with no body, which makes a GET. The only state is the timeout
 * constant, so one instance can be reused. Each call blocks until the body is read or a timeout
 * fires, so it belongs on a worker thread, and every failure comes back as the same empty string.
 */
package com.coder.kzxt.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络请求：GET 读取接口数据，或以表单 POST 提交参数。
 * 返回接口的响应内容（加密串），请求失败时返回 ""，由调用处判断空串。
 * 参数名：mid 用户id、deviceId 设备号、oauth_token / oauth_token_secret 登录凭证、
 * publicCourse 是否公开课，其余见各方法。
 */
public class CCM_File_down_up {

	/**
	 * Applied separately to connecting and to each read, in milliseconds, so a slow server can
	 * hold one call for well over 15 seconds in total.
	 */
	private static final int TIMEOUT = 15000;

	/** GET 请求，参数已拼在 url 里 */
	public String read_Json_NoThread(String url) {
		// The url is used as given, with no encoding added here, so the caller must already have
		// escaped any query values.
		return request(url, null);
	}

	/** 登录：identity 1 学生 2 老师；isDynamic 0 密码登录 1 动态密码登录 */
	public String read_Json_Post_login(String url, String account, String password,
			String identity, String isDynamic, String clientType) {
		// Fields go out in argument order, as account=...&password=...&identity=1..., and a null
		// password is sent as an empty value rather than left out.
		return post(url, "account", account, "password", password, "identity", identity,
				"isDynamic", isDynamic, "clientType", clientType);
	}

	/** 获取动态密码 */
	public String read_Json_Post_GetDynamicText(String url, String account) {
		// Only the account goes in the body, and no token pair is sent.
		return post(url, "account", account);
	}

	/** 获取手机验证码：type 0 注册/更换手机号 1 找回密码 */
	public String read_Json_Post_PhoneText(String url, String mobile, String type) {
		return post(url, "mobile", mobile, "type", type);
	}

	/** 获取邮箱验证码：type 0 注册/更换邮箱 1 找回密码 */
	public String read_Json_Post_EmailText(String url, String email, String type) {
		return post(url, "email", email, "type", type);
	}

	/** 注册：regType 1 邮箱 2 手机号 */
	public String read_Json_Post_register(String url, String account, String nickname,
			String password, String regType, String code, String clientType) {
		// Six fields are sent, and a nickname with spaces gets a '+' for each space, as URLEncoder
		// does for form data.
		return post(url, "account", account, "nickname", nickname, "password", password,
				"regType", regType, "code", code, "clientType", clientType);
	}

	/** 找回密码：findType 1 邮箱 2 手机号 */
	public String read_Json_Post_FindPasswordNumber(String url, String account, String code,
			String password, String rePassword, String findType, String clientType) {
		// Both password and rePassword are sent as given, and nothing here compares them.
		return post(url, "account", account, "code", code, "password", password,
				"rePassword", rePassword, "findType", findType, "clientType", clientType);
	}

	/** 更换绑定的手机号或邮箱：type 1 邮箱 2 手机号 */
	public String read_Json_Post_registerChangeNumber(String url, String mid, String account,
			String type, String code, String oauth_token, String oauth_token_secret) {
		// Unlike the login calls, this one carries mid and the oauth_token pair but no deviceId.
		return post(url, "mid", mid, "account", account, "type", type, "code", code,
				"oauth_token", oauth_token, "oauth_token_secret", oauth_token_secret);
	}

	/** 意见反馈 */
	public String read_Json_Post_suggest(String url, String mid, String type, String title,
			String content, String contact, String pic, String clientType) {
		// pic is an ordinary text field, and this form body carries no file bytes.
		return post(url, "mid", mid, "type", type, "title", title, "content", content,
				"contact", contact, "pic", pic, "clientType", clientType);
	}

	/** 进入直播、直播心跳 */
	public String AboutHeartBeat(String url, String publicCourse, String liveId, String mid,
			String deviceId, String oauth_token, String oauth_token_secret) {
		return post(url, "publicCourse", publicCourse, "liveId", liveId, "mid", mid,
				"deviceId", deviceId, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret);
	}

	/** 授课班添加学员：account 学员账号，groupIds 同时加入的班级id（逗号分隔） */
	public String AddStudentClass(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String courseId, String classId, String account,
			String groupIds, String publicCourse) {
		// groupIds such as "12,15" is encoded to 12%2C15, which standard form decoding turns back
		// into the comma list.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "courseId", courseId,
				"classId", classId, "account", account, "groupIds", groupIds,
				"publicCourse", publicCourse);
	}

	/** 布置作业/考试 */
	public String AddWorkTest(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String classId, String courseId, String testId,
			String type, String title, String remark, String correct, String show,
			String startTime, String endTime, String publicCourse) {
		// Fifteen fields go in one body. A common Chinese character in title becomes three %XX
		// groups because it is encoded as UTF-8 first.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "classId", classId,
				"courseId", courseId, "testId", testId, "type", type, "title", title,
				"remark", remark, "correct", correct, "show", show, "startTime", startTime,
				"endTime", endTime, "publicCourse", publicCourse);
	}

	/** 审核入班申请：status 通过或拒绝 */
	public String Apply_Audit_AgreeAndRefuse(String url, String oauth_token,
			String oauth_token_secret, String id, String status) {
		// Sends only the token pair, id and status, with no mid or deviceId.
		return post(url, "oauth_token", oauth_token, "oauth_token_secret", oauth_token_secret,
				"id", id, "status", status);
	}

	/** 校验支付密码 */
	public String CheckPassword(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String password) {
		// The password travels as a form field in the request body, so it is not part of the url.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "password", password);
	}

	/** 余额支付订单 */
	public String CoinPayOrder(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String sn, String publicCourse) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "sn", sn, "publicCourse", publicCourse);
	}

	/** 生成充值订单 */
	public String CreateCoinOrderAction(String url, String deviceId, String mid,
			String oauth_token, String oauth_token_secret, String amount) {
		// amount is sent as the caller's exact string, so "50.00" stays 50.00 because digits and
		// dots are not escaped.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "amount", amount);
	}

	/** 创建授课班 */
	public String CreateCourseClass(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String className, String status, String courseId,
			String publicCourse) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "className", className,
				"status", status, "courseId", courseId, "publicCourse", publicCourse);
	}

	/** 账户余额 */
	public String GetCoin(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret) {
		// The smallest credential body: just deviceId, mid and the oauth_token pair.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret);
	}

	/** 课程订单信息 */
	public String GetCourseOrderInfo(String url, String deviceId, String mid,
			String oauth_token, String oauth_token_secret, String courseId, String publicCourse) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "courseId", courseId,
				"publicCourse", publicCourse);
	}

	/** 充值记录，page 页码 */
	public String GetMyRechargeOrders(String url, String deviceId, String mid,
			String oauth_token, String oauth_token_secret, String page) {
		// page is a string, so the caller converts the page number before calling.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "page", page);
	}

	/** 微信支付下单 */
	public String GetWxPayAction(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String orderId) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "orderId", orderId);
	}

	/** 把学员移到另一个授课班 */
	public String MoveStudentClass(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String courseId, String toClassId, String userId,
			String publicCourse) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "courseId", courseId,
				"toClassId", toClassId, "userId", userId, "publicCourse", publicCourse);
	}

	/** 课程订单列表 */
	public String PostMyCourse(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String publicCourse) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "publicCourse", publicCourse);
	}

	/** 取消课程订单 */
	public String PostMyCourseCancel(String url, String deviceId, String mid,
			String oauth_token, String oauth_token_secret, String id, String publicCourse) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "id", id, "publicCourse", publicCourse);
	}

	/** 支付宝购买课程下单 */
	public String PostZfbCoursePayAction(String url, String deviceId, String mid,
			String oauth_token, String oauth_token_secret, String courseId, String publicCourse) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "courseId", courseId,
				"publicCourse", publicCourse);
	}

	/** 充值订单：支付宝支付或取消订单 */
	public String PostZfbPayAction(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String orderId) {
		// GetWxPayAction and this method build identical bodies, so only the url chooses the
		// payment route.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "orderId", orderId);
	}

	/** 把学员移出授课班 */
	public String RemoveUserClass(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String courseId, String userId, String publicCourse) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "courseId", courseId,
				"userId", userId, "publicCourse", publicCourse);
	}

	/** 签到及签到相关操作：number 第几次签到，type 操作类型，userType teacher/student */
	public String Shake_SignIn(String url, String courseId, String classId, String number,
			String mid, String userId, String type, String latitude, String longitude,
			String oauth_token, String oauth_token_secret, String userType, String publicCourse) {
		// No deviceId is sent here. Latitude and longitude pass through as strings such as
		// "31.23", which need no escaping.
		return post(url, "courseId", courseId, "classId", classId, "number", number, "mid", mid,
				"userId", userId, "type", type, "latitude", latitude, "longitude", longitude,
				"oauth_token", oauth_token, "oauth_token_secret", oauth_token_secret,
				"userType", userType, "publicCourse", publicCourse);
	}

	/** 删除一次签到记录 */
	public String cancelSignRecord(String url, String courseId, String classId,
			String publicCourse, String number, String mid, String deviceId, String oauth_token,
			String oauth_token_secret) {
		return post(url, "courseId", courseId, "classId", classId, "publicCourse", publicCourse,
				"number", number, "mid", mid, "deviceId", deviceId, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret);
	}

	/** 删除海报 */
	public String delPosters(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String id) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "id", id);
	}

	/** 发布课程 */
	public String issueCourseAction(String url, String courseId, String publicCourse,
			String mid, String deviceId, String oauth_token, String oauth_token_secret) {
		return post(url, "courseId", courseId, "publicCourse", publicCourse, "mid", mid,
				"deviceId", deviceId, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret);
	}

	/** 海报喜欢/取消喜欢 */
	public String likePosters(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String id, String isLike) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "id", id, "isLike", isLike);
	}

	/** 点赞：type 点赞对象的类型（如 comment），id 对象id */
	public String praise(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String type, String id) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "type", type, "id", id);
	}

	/** 举报：type 举报对象的类型（如 poster），id 对象id */
	public String report(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String type, String id) {
		// The body is field-for-field the same as in praise, so only the url separates the two.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "type", type, "id", id);
	}

	/** 发表评论：cmtIdStr 被评论对象的id，cmtType 对象类型（Poster） */
	public String submitPostersComment(String url, String deviceId, String mid,
			String oauth_token, String oauth_token_secret, String cmtIdStr, String cmtType,
			String content) {
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "cmtIdStr", cmtIdStr,
				"cmtType", cmtType, "content", content);
	}

	/** 回复评论：cmtId 评论id，replyId 被回复的回复id（直接回复评论时为空） */
	public String submitPostersCommentReply(String url, String deviceId, String mid,
			String oauth_token, String oauth_token_secret, String cmtIdStr, String cmtType,
			String content, String cmtStatId, String cmtId, String replyId) {
		// A null replyId, as for a direct reply to a comment, is still sent as an empty replyId=
		// field.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "cmtIdStr", cmtIdStr,
				"cmtType", cmtType, "content", content, "cmtStatId", cmtStatId,
				"cmtId", cmtId, "replyId", replyId);
	}

	/** 修改授课班：status 0 未开始 1 进行中 2 已结束 */
	public String updateCourseInfo(String url, String courseId, String classId,
			String className, String status, String mid, String oauth_token,
			String oauth_token_secret, String publicCourse) {
		// Carries no deviceId, unlike CreateCourseClass.
		return post(url, "courseId", courseId, "classId", classId, "className", className,
				"status", status, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "publicCourse", publicCourse);
	}

	/** 表单 POST，参数按 名,值,名,值… 传入 */
	private String post(String url, String... nameValues) {
		// Pairs are read two at a time. With an odd count the trailing name has no value and is
		// dropped, so ("a","1","b") gives a=1.
		StringBuilder body = new StringBuilder();
		try {
			for (int i = 0; i + 1 < nameValues.length; i += 2) {
				// The separator goes before every pair except the first, so there is no leading or
				// trailing &.
				if (body.length() > 0) {
					body.append('&');
				}
				// Names and values are both encoded as UTF-8 form data. A null value becomes an
				// empty string, while a null name makes encode throw.
				body.append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(nameValues[i + 1] == null ? "" : nameValues[i + 1],
								"UTF-8"));
			}
		} catch (Exception e) {
			// Any encoding failure returns the same "" as a network failure, and no request is
			// sent.
			return "";
		}
		return request(url, body.toString());
	}

	/** body 为 null 时 GET，否则以 application/x-www-form-urlencoded POST */
	private String request(String url, String body) {
		// Declared outside the try so that finally can disconnect it on every path, including the
		// early returns.
		HttpURLConnection conn = null;
		try {
			// openConnection does not contact the server yet; the connection is made once the
			// output stream or the response code is requested.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// With no body the method stays at the default GET and no output stream is opened.
			if (body != null) {
				// Encoding to bytes first gives the exact length needed for the fixed-length mode
				// below.
				byte[] data = body.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// Sends a Content-Length of data.length and streams the body without buffering it.
				// It has to be set before getOutputStream, and the written bytes must total
				// exactly that length.
				conn.setFixedLengthStreamingMode(data.length);
				// The method and all properties must be set before this call, because opening the
				// output stream connects.
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			// Only 2xx counts as success: 201 passes, while 304 or 404 return "" without reading
			// any body.
			if (conn.getResponseCode() / 100 != 2) {
				L.i("请求失败 " + conn.getResponseCode() + " " + url);
				return "";
			}
			InputStream in = conn.getInputStream();
			// The whole body is collected in memory in 4 KB chunks before decoding, so a
			// multi-byte UTF-8 character split across two chunks still decodes correctly.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the response header names. An empty 2xx body also
			// yields "", which looks the same as a failure.
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			L.i("请求失败 " + url + " " + e);
			return "";
		} finally {
			if (conn != null) {
				// Releases the connection after the body is read or the request fails.
				conn.disconnect();
			}
		}
	}
}
