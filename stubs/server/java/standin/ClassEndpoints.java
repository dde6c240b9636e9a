package standin;

import static standin.Store.now;
import static standin.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Classes (班级): joining, settings, applications, topics. Tables (stubs/server/data.json):
 * - classes: id, name, logo, about, categoryId (a "categories" direction), year, joinStatus (0 join
 *   after the creator's audit, 1 anyone joins, 2 no one may join), createUid (the 班主任), ctime.
 * - classMembers: classId, uid, ctime (the creator is a member too).
 * - classApplies: id, classId, uid, status (3 waiting, 1 agreed, 2 refused, as getClassApplyList's
 *   status parameter), applyTime, opUid, opTime.
 * - classThreads (topics): id, classId, uid, title, content [{type text|img, content}], img [html
 *   img tags], audioUrl, audioDuration, hitNum, ctime. classPosts (replies): id, threadId, uid,
 *   content [...], audioUrl, audioDuration, ctime. classComments (answers to a reply): id, postId,
 *   uid, replyUid (0: to the reply itself), content, ctime.
 * A user's state in a class as getClassList/getClassInfo give it: 1 member, 2 waiting for audit, 3
 * not joined, 4 not allowed to join; myClass gives 1 member, 0 waiting. Times are unix seconds.
 */
public class ClassEndpoints {

	/** Uploaded pictures so far (their URLs are numbered). */
	private static int uploads;

	static void register() {
		// My_Class_Activity, TeachingCenterFragment: the classes I am in, and those I wait to join
		StandInServer.register("myClass", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return Endpoint.fail(2001, "请先登录");
				}
				JsonArray data = new JsonArray();
				for (JsonObject c : Store.table("classes")) {
					int state = state(c, str(user, "uid"));
					if (state == 1 || state == 2) {
						JsonObject item = summary(c);
						item.addProperty("status", state == 1 ? "1" : "0");
						data.add(item);
					}
				}
				return Endpoint.ok(data);
			}
		});
		// SelectClassActivity, Course_List_Second_Fragment: the classes of a direction (and below it)
		StandInServer.register("getClassList", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				JsonArray data = new JsonArray();
				for (JsonObject c : Store.table("classes")) {
					if (under(str(c, "categoryId"), req.param("categoryId"))) {
						JsonObject item = summary(c);
						item.addProperty("categoryId", str(c, "categoryId"));
						item.addProperty("status", String.valueOf(state(c, user == null ? "" : str(user, "uid"))));
						data.add(item);
					}
				}
				return Endpoint.ok(data);
			}
		});
		// SelectClassActivity, Class_Particulars_Activity: join (or ask the creator to let me join)
		StandInServer.register("addClass", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return Endpoint.fail(2001, "请先登录");
				}
				JsonObject c = Store.find("classes", "id", req.param("classId"));
				if (c == null) {
					return Endpoint.fail(1001, "班级不存在");
				}
				String uid = str(user, "uid");
				switch (state(c, uid)) {
				case 1:
					return Endpoint.fail(1002, "您已加入该班级");
				case 2:
					return Endpoint.fail(1003, "已申请加入，请等待审核");
				case 4:
					return Endpoint.fail(1004, "该班级禁止加入");
				}
				JsonObject data = new JsonObject();
				if (str(c, "joinStatus").equals("1")) {
					addMember(str(c, "id"), uid);
					data.addProperty("status", "1");
					return Endpoint.ok(data, "加入成功");
				}
				JsonObject apply = new JsonObject();
				apply.addProperty("id", Store.nextId("classApplies", "id"));
				apply.addProperty("classId", c.get("id").getAsInt());
				apply.addProperty("uid", user.get("uid").getAsInt());
				apply.addProperty("status", 3);
				apply.addProperty("applyTime", now());
				apply.addProperty("opUid", 0);
				apply.addProperty("opTime", 0);
				Store.table("classApplies").add(apply);
				data.addProperty("status", "2");
				return Endpoint.ok(data, "申请已提交，请等待班主任审核");
			}
		});
		// Class_Particulars_Activity, Class_Setting_Activity: a class, my state in it, its members, its latest topics
		StandInServer.register("getClassInfo", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject c = Store.find("classes", "id", req.param("classId"));
				if (c == null) {
					return Endpoint.fail(1001, "班级不存在");
				}
				JsonObject user = req.user();
				JsonObject data = summary(c);
				data.addProperty("about", str(c, "about"));
				data.addProperty("categoryId", str(c, "categoryId"));
				JsonObject category = Store.find("categories", "id", str(c, "categoryId"));
				data.addProperty("categoryName", category == null ? "" : str(category, "name"));
				data.addProperty("joinStatus", str(c, "joinStatus"));
				data.addProperty("year", str(c, "year"));
				data.addProperty("status", String.valueOf(state(c, user == null ? "" : str(user, "uid"))));
				JsonArray members = new JsonArray();
				for (JsonObject m : Store.table("classMembers")) {
					if (str(m, "classId").equals(str(c, "id"))) {
						JsonObject member = new JsonObject();
						member.addProperty("userId", str(m, "uid"));
						member.addProperty("userName", userField(str(m, "uid"), "nickname"));
						member.addProperty("userFace", userField(str(m, "uid"), "userface"));
						members.add(member);
					}
				}
				data.add("members", members);
				List<JsonObject> threads = threadsWhere("classId", str(c, "id"));
				JsonArray latest = new JsonArray();
				for (int i = 0; i < threads.size() && i < 5; i++) {
					latest.add(thread(threads.get(i)));
				}
				data.add("thread", latest);
				return Endpoint.ok(data);
			}
		});
		// Class_Setting_Activity: the creator changes name, about, direction, year, who may join, logo
		StandInServer.register("setClassInfo", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return Endpoint.fail(2001, "请先登录");
				}
				JsonObject c = Store.find("classes", "id", req.param("classId"));
				if (c == null) {
					return Endpoint.fail(1001, "班级不存在");
				}
				if (!str(c, "createUid").equals(str(user, "uid"))) {
					return Endpoint.fail(1005, "只有班主任可以修改班级设置");
				}
				String name = req.param("className");
				if (name == null || name.trim().isEmpty()) {
					return Endpoint.fail(1006, "班级名称不能为空");
				}
				c.addProperty("name", name.trim());
				c.addProperty("about", or(req.param("about"), ""));
				c.addProperty("joinStatus", Integer.parseInt(or(req.param("joinStatus"), str(c, "joinStatus"))));
				if (req.param("categoryId") != null && !req.param("categoryId").equals("null")) {
					c.addProperty("categoryId", Integer.parseInt(req.param("categoryId")));
				}
				c.addProperty("year", or(req.param("year"), str(c, "year")));
				if (req.file("img") != null) {
					c.addProperty("logo", "http://media.example/img/class-" + str(c, "id") + "-" + now() + ".png");
				}
				return Endpoint.ok(summary(c), "保存成功");
			}
		});
		// Apply_ToAudit_Fragment (status 3), Apply_AuditThrough_Fragment (1), Apply_NotAuditThrough_Fragment (2):
		// page p, 10 a page, with "totalPages"
		StandInServer.register("getClassApplyList", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject c = ownClass(req, req.param("classId"));
				if (c == null) {
					return Endpoint.fail(1005, "只有班主任可以审核申请");
				}
				JsonArray all = new JsonArray();
				for (JsonObject a : Store.table("classApplies")) {
					if (str(a, "classId").equals(str(c, "id")) && str(a, "status").equals(req.param("status"))) {
						JsonObject applicant = Store.user(str(a, "uid"));
						JsonObject item = new JsonObject();
						item.addProperty("id", str(a, "id"));
						item.addProperty("applyTime", str(a, "applyTime"));
						item.addProperty("userFace", str(applicant, "userface"));
						item.addProperty("userName", str(applicant, "nickname"));
						item.addProperty("userGender", str(applicant, "sex"));
						item.addProperty("email", str(applicant, "email"));
						item.addProperty("mobile", str(applicant, "mobile"));
						item.addProperty("opName", userField(str(a, "opUid"), "nickname"));
						item.addProperty("opTime", str(a, "opTime"));
						item.addProperty("status", str(a, "status"));
						all.add(item);
					}
				}
				int from = (Integer.parseInt(or(req.param("p"), "1")) - 1) * 10;
				JsonArray data = new JsonArray();
				for (int i = from; i < all.size() && i < from + 10; i++) {
					data.add(all.get(i));
				}
				JsonObject result = Endpoint.ok(data);
				result.addProperty("totalPages", Math.max(1, (all.size() + 9) / 10));
				return result;
			}
		});
		// Apply_ToAudit_Fragment: the creator agrees (status 1) or refuses (2) a waiting application
		StandInServer.register("checkClassApply", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject a = Store.find("classApplies", "id", req.param("id"));
				if (a == null) {
					return Endpoint.fail(1001, "申请不存在");
				}
				if (ownClass(req, str(a, "classId")) == null) {
					return Endpoint.fail(1005, "只有班主任可以审核申请");
				}
				String status = req.param("status");
				if (!str(a, "status").equals("3") || !("1".equals(status) || "2".equals(status))) {
					return Endpoint.fail(1003, "该申请已处理");
				}
				a.addProperty("status", Integer.parseInt(status));
				a.addProperty("opUid", req.user().get("uid").getAsInt());
				a.addProperty("opTime", now());
				if (status.equals("1")) {
					addMember(str(a, "classId"), str(a, "uid"));
				}
				JsonObject data = new JsonObject();
				data.addProperty("id", str(a, "id"));
				return Endpoint.ok(data, "操作成功");
			}
		});
		// Class_Gambit_Activity: a class's topics, newest first; myClass: the classes I may post in
		StandInServer.register("getClassThread", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject result = page(threadsWhere("classId", req.param("classId")), req);
				result.add("myClass", myClasses(req.user()));
				return result;
			}
		});
		// My_SendGambit_Activity: a user's topics (userId empty: mine)
		StandInServer.register("getMyClassThread", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				String userId = req.param("userId");
				if (userId == null || userId.isEmpty()) {
					if (user == null) {
						return Endpoint.fail(2001, "请先登录");
					}
					userId = str(user, "uid");
				}
				JsonObject result = page(threadsWhere("uid", userId), req);
				result.add("myClass", myClasses(user));
				return result;
			}
		});
		// Class_Gambit_Particulars_Activity: a topic (seen once more) with a page of its replies, each with its first answers
		StandInServer.register("getClassThreadDetail", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject t = Store.find("classThreads", "id", req.param("threadId"));
				if (t == null) {
					return Endpoint.fail(1001, "话题不存在");
				}
				if ("1".equals(or(req.param("p"), "1"))) {
					t.addProperty("hitNum", t.get("hitNum").getAsInt() + 1);
				}
				JsonObject data = thread(t);
				data.addProperty("classId", str(t, "classId"));
				data.add("content", t.get("content"));
				List<JsonObject> posts = new ArrayList<JsonObject>();
				for (JsonObject p : Store.table("classPosts")) {
					if (str(p, "threadId").equals(str(t, "id"))) {
						posts.add(p);
					}
				}
				int per = Integer.parseInt(or(req.param("preNum"), "10"));
				int commentNum = Integer.parseInt(or(req.param("commentNum"), "3"));
				int from = (Integer.parseInt(or(req.param("p"), "1")) - 1) * per;
				JsonArray list = new JsonArray();
				for (int i = from; i < posts.size() && i < from + per; i++) {
					JsonObject p = posts.get(i);
					JsonObject item = new JsonObject();
					item.addProperty("id", str(p, "id"));
					item.addProperty("threadId", str(p, "threadId"));
					item.addProperty("userId", str(p, "uid"));
					item.addProperty("userName", userField(str(p, "uid"), "nickname"));
					item.addProperty("userFace", userField(str(p, "uid"), "userface"));
					item.addProperty("userGender", userField(str(p, "uid"), "sex"));
					item.addProperty("audioUrl", str(p, "audioUrl"));
					item.addProperty("audioDuration", str(p, "audioDuration"));
					item.addProperty("createdTime", time(p));
					item.add("content", p.get("content"));
					JsonArray comments = comments(str(p, "id"));
					item.addProperty("commentNum", String.valueOf(comments.size()));
					JsonArray first = new JsonArray();
					for (int k = 0; k < comments.size() && k < commentNum; k++) {
						first.add(comments.get(k));
					}
					item.add("comment", first);
					list.add(item);
				}
				JsonObject post = new JsonObject();
				post.addProperty("totalPages", Math.max(1, (posts.size() + per - 1) / per));
				post.add("data", list);
				data.add("post", post);
				return Endpoint.ok(data);
			}
		});
		// Gambit_Reply_Particulars_Activity: every answer to one reply
		StandInServer.register("getClassPostComment", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				if (Store.find("classPosts", "id", req.param("postId")) == null) {
					return Endpoint.fail(1001, "回复不存在");
				}
				return Endpoint.ok(comments(req.param("postId")));
			}
		});
		// PublishGambitActivity (classId: a new topic), Class_Gambit_Particulars_Activity (threadId: a
		// reply, text with img[i] pictures or audioFile), Gambit_Reply_Particulars_Activity (threadId and
		// postId: an answer to a reply, commentId: to that answer's author). Members only.
		StandInServer.register("postClassThread", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return Endpoint.fail(2001, "请先登录");
				}
				String uid = str(user, "uid");
				String text = or(req.param("content"), "").trim();
				JsonObject t = req.param("threadId") == null ? null : Store.find("classThreads", "id", req.param("threadId"));
				String classId = t == null ? req.param("classId") : str(t, "classId");
				JsonObject c = Store.find("classes", "id", classId);
				if (c == null || (req.param("threadId") != null && t == null)) {
					return Endpoint.fail(1001, "班级或话题不存在");
				}
				if (state(c, uid) != 1) {
					return Endpoint.fail(1007, "加入班级后才能发言");
				}
				JsonArray content = new JsonArray();
				JsonArray img = new JsonArray();
				for (int i = 0; i < 9; i++) {
					if (req.file("img[" + i + "]") != null) {
						String tag = "<img src=\"http://media.example/img/upload-" + (++uploads) + ".png\" />";
						img.add(tag);
						content.add(item("img", tag));
					}
				}
				boolean audio = req.file("audioFile") != null;
				if (text.isEmpty() && img.size() == 0 && !audio) {
					return Endpoint.fail(1006, "内容不能为空");
				}
				JsonObject record = new JsonObject();
				record.addProperty("uid", user.get("uid").getAsInt());
				record.addProperty("ctime", now());
				String table;
				if (req.param("postId") != null) {
					JsonObject p = Store.find("classPosts", "id", req.param("postId"));
					if (p == null || text.isEmpty()) {
						return Endpoint.fail(1006, "内容不能为空");
					}
					JsonObject to = req.param("commentId") == null ? null : Store.find("classComments", "id", req.param("commentId"));
					table = "classComments";
					record.addProperty("postId", p.get("id").getAsInt());
					record.addProperty("replyUid", to == null ? 0 : to.get("uid").getAsInt());
					record.addProperty("content", text);
				} else {
					record.addProperty("audioUrl", audio ? "http://media.example/audio/" + req.file("audioFile").fileName : "");
					record.addProperty("audioDuration", or(req.param("audioDuration"), "0"));
					if (t != null) {
						table = "classPosts";
						record.addProperty("threadId", t.get("id").getAsInt());
						JsonArray post = new JsonArray();
						if (!text.isEmpty()) {
							post.add(item("text", text));
						}
						post.addAll(content);
						record.add("content", post);
					} else {
						// a new topic: its text is the title, its pictures the content
						table = "classThreads";
						record.addProperty("classId", c.get("id").getAsInt());
						record.addProperty("title", text);
						record.add("content", content);
						record.add("img", img);
						record.addProperty("hitNum", 0);
					}
				}
				record.addProperty("id", Store.nextId(table, "id"));
				Store.table(table).add(record);
				JsonObject data = new JsonObject();
				data.addProperty("id", str(record, "id"));
				return Endpoint.ok(data, "发表成功");
			}
		});
		// Members_Of_ClassInfo_Activity: a member's profile, classes and latest topic
		StandInServer.register("getUserProfile", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = Store.user(or(req.param("userId"), ""));
				if (user == null) {
					return Endpoint.fail(1001, "用户不存在");
				}
				JsonObject data = new JsonObject();
				data.addProperty("nickname", str(user, "nickname"));
				data.addProperty("sex", str(user, "sex"));
				data.addProperty("signature", str(user, "signature"));
				data.addProperty("largeUserface", str(user, "userface"));
				JsonArray classes = new JsonArray();
				for (JsonObject c : Store.table("classes")) {
					if (state(c, str(user, "uid")) == 1) {
						classes.add(summary(c));
					}
				}
				data.add("classes", classes);
				List<JsonObject> threads = threadsWhere("uid", str(user, "uid"));
				if (threads.isEmpty()) {
					data.addProperty("thread", "");
				} else {
					data.add("thread", thread(threads.get(0)));
				}
				return Endpoint.ok(data);
			}
		});
	}

	/** 1 member, 2 waiting for audit, 3 not joined, 4 not allowed to join. */
	static int state(JsonObject c, String uid) {
		for (JsonObject m : Store.table("classMembers")) {
			if (str(m, "classId").equals(str(c, "id")) && str(m, "uid").equals(uid)) {
				return 1;
			}
		}
		for (JsonObject a : Store.table("classApplies")) {
			if (str(a, "classId").equals(str(c, "id")) && str(a, "uid").equals(uid) && str(a, "status").equals("3")) {
				return 2;
			}
		}
		return str(c, "joinStatus").equals("2") ? 4 : 3;
	}

	private static void addMember(String classId, String uid) {
		JsonObject m = new JsonObject();
		m.addProperty("classId", Integer.parseInt(classId));
		m.addProperty("uid", Integer.parseInt(uid));
		m.addProperty("ctime", now());
		Store.table("classMembers").add(m);
	}

	/** The class (by id) if the request's user created it, else null. */
	private static JsonObject ownClass(Req req, String classId) {
		JsonObject user = req.user();
		JsonObject c = Store.find("classes", "id", classId);
		return user == null || c == null || !str(c, "createUid").equals(str(user, "uid")) ? null : c;
	}

	/** Whether the direction categoryId is rootId or lies below it (categories: id, parentId). */
	private static boolean under(String categoryId, String rootId) {
		String id = categoryId;
		while (id != null && !id.equals("0")) {
			if (id.equals(rootId)) {
				return true;
			}
			JsonObject category = Store.find("categories", "id", id);
			id = category == null ? null : str(category, "parentId");
		}
		return false;
	}

	/** A class as the class lists show it. */
	private static JsonObject summary(JsonObject c) {
		JsonObject item = new JsonObject();
		item.addProperty("classId", str(c, "id"));
		item.addProperty("className", str(c, "name"));
		item.addProperty("logo", str(c, "logo"));
		item.addProperty("createUid", str(c, "createUid"));
		item.addProperty("createName", userField(str(c, "createUid"), "nickname"));
		int members = 0;
		for (JsonObject m : Store.table("classMembers")) {
			members += str(m, "classId").equals(str(c, "id")) ? 1 : 0;
		}
		item.addProperty("memberNum", String.valueOf(members));
		return item;
	}

	/** The user's classes he may post in ([] without a user). */
	private static JsonArray myClasses(JsonObject user) {
		JsonArray list = new JsonArray();
		for (JsonObject c : Store.table("classes")) {
			if (user != null && state(c, str(user, "uid")) == 1) {
				JsonObject item = new JsonObject();
				item.addProperty("classId", str(c, "id"));
				item.addProperty("className", str(c, "name"));
				item.addProperty("status", "1");
				list.add(item);
			}
		}
		return list;
	}

	/** Topics whose field has this value, newest first. */
	private static List<JsonObject> threadsWhere(String field, String value) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : Store.table("classThreads")) {
			if (str(t, field).equals(value)) {
				list.add(0, t);
			}
		}
		return list;
	}

	/** A page (p, preNum) of topics with "totalPages". */
	private static JsonObject page(List<JsonObject> threads, Req req) {
		int per = Integer.parseInt(or(req.param("preNum"), "10"));
		int from = (Integer.parseInt(or(req.param("p"), "1")) - 1) * per;
		JsonArray data = new JsonArray();
		for (int i = from; i < threads.size() && i < from + per; i++) {
			data.add(thread(threads.get(i)));
		}
		JsonObject result = Endpoint.ok(data);
		result.addProperty("totalPages", Math.max(1, (threads.size() + per - 1) / per));
		return result;
	}

	/** A topic as the topic lists show it. */
	private static JsonObject thread(JsonObject t) {
		JsonObject item = new JsonObject();
		item.addProperty("id", str(t, "id"));
		item.addProperty("title", str(t, "title"));
		item.addProperty("hitNum", str(t, "hitNum"));
		int posts = 0;
		for (JsonObject p : Store.table("classPosts")) {
			posts += str(p, "threadId").equals(str(t, "id")) ? 1 : 0;
		}
		item.addProperty("postNum", String.valueOf(posts));
		item.addProperty("createdTime", time(t));
		item.addProperty("userId", str(t, "uid"));
		item.addProperty("userName", userField(str(t, "uid"), "nickname"));
		item.addProperty("userFace", userField(str(t, "uid"), "userface"));
		item.addProperty("userGender", userField(str(t, "uid"), "sex"));
		item.addProperty("audioId", "0");
		item.addProperty("audioUrl", str(t, "audioUrl"));
		item.addProperty("audioDuration", str(t, "audioDuration"));
		item.addProperty("className", str(Store.find("classes", "id", str(t, "classId")), "name"));
		item.add("img", t.get("img"));
		return item;
	}

	/** The answers to a reply, oldest first. */
	private static JsonArray comments(String postId) {
		JsonArray list = new JsonArray();
		for (JsonObject cm : Store.table("classComments")) {
			if (str(cm, "postId").equals(postId)) {
				JsonObject item = new JsonObject();
				item.addProperty("id", str(cm, "id"));
				item.addProperty("userId", str(cm, "uid"));
				item.addProperty("userName", userField(str(cm, "uid"), "nickname"));
				item.addProperty("replyName", userField(str(cm, "replyUid"), "nickname"));
				item.addProperty("content", str(cm, "content"));
				item.addProperty("createdTime", time(cm));
				list.add(item);
			}
		}
		return list;
	}

	private static JsonObject item(String type, String content) {
		JsonObject item = new JsonObject();
		item.addProperty("type", type);
		item.addProperty("content", content);
		return item;
	}

	private static String userField(String uid, String field) {
		return str(Store.user(uid), field);
	}

	private static String time(JsonObject record) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(record.get("ctime").getAsLong() * 1000));
	}

	private static String or(String value, String otherwise) {
		return value == null || value.isEmpty() ? otherwise : value;
	}
}
