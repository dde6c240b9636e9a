package standin;

import static standin.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Posters and messages. Tables: posters (id, uid, type image/text, desc, picture, picWidth,
 * picHeight, bgColor, bgColorId, ctm, pv), posterLikes (posterId, uid), posterComments (id,
 * posterId, uid, comment, ctm), posterReplies (id, cmtId, uid, reply, beReplyUid, ctm), praises
 * (type comment/reply, targetId, uid), reports (type, targetId, uid), siteMessages (id, userId,
 * type, content, createdTime, isRead), pushMsgs (id, uid, title, content, ctime, classIds) and
 * pushLogs (id, uid, pushMsgId, isRead: a notification a user received, read once listed). Notification receivers are the
 * members of classes (classes, classMembers, categories).
 */
public class PostersEndpoints {

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	static String nickname(String uid) {
		JsonObject user = Store.user(uid);
		return user == null ? "" : user.get("nickname").getAsString();
	}

	static String face(String uid) {
		JsonObject user = Store.user(uid);
		return user == null ? "" : user.get("userface").getAsString();
	}

	/** Records of the table whose field equals value, newest (largest id field) first if idField given. */
	static List<JsonObject> where(String table, String field, String value, final String idField) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject record : Store.table(table)) {
			if (value == null || str(record, field).equals(value)) {
				list.add(record);
			}
		}
		if (idField != null) {
			Collections.sort(list, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return b.get(idField).getAsInt() - a.get(idField).getAsInt();
				}
			});
		}
		return list;
	}

	static int count(String table, String field, String value) {
		return where(table, field, value, null).size();
	}

	static boolean has(String table, String field1, String value1, String field2, String value2, String field3, String value3) {
		for (JsonObject record : Store.table(table)) {
			if (str(record, field1).equals(value1) && str(record, field2).equals(value2)
					&& (field3 == null || str(record, field3).equals(value3))) {
				return true;
			}
		}
		return false;
	}

	/** Page (1-based) of the list; pageSize from the request, default 20. */
	static <T> List<T> page(List<T> list, Req req, String sizeParam) {
		int size = parse(req.param(sizeParam), 20);
		int page = parse(req.param("page"), 1);
		int from = Math.min(list.size(), (page - 1) * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	static int totalPages(int count, Req req, String sizeParam) {
		int size = parse(req.param(sizeParam), 20);
		return Math.max(1, (count + size - 1) / size);
	}

	static int parse(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return dflt;
		}
	}

	/** The logged-in user's uid, or "0". */
	static String uidOf(Req req) {
		JsonObject user = req.user();
		return user == null ? "0" : str(user, "uid");
	}

	static JsonObject notLoggedIn() {
		return Endpoint.fail(2001, "请先登录");
	}

	/** A poster as the wall (PostersBean) and the detail page read it, for the viewer uid. */
	static JsonObject posterJson(JsonObject poster, String viewer) {
		String id = str(poster, "id");
		JsonObject p = new JsonObject();
		for (String key : new String[] { "id", "type", "desc", "picture", "picWidth", "picHeight", "bgColor",
				"bgColorId", "ctm", "pv" }) {
			p.addProperty(key, str(poster, key));
		}
		p.addProperty("userName", nickname(str(poster, "uid")));
		p.addProperty("userFace", face(str(poster, "uid")));
		p.addProperty("comment", String.valueOf(count("posterComments", "posterId", id)));
		p.addProperty("like", String.valueOf(count("posterLikes", "posterId", id)));
		p.addProperty("likePoster", has("posterLikes", "posterId", id, "uid", viewer, null, null) ? "1" : "0");
		return p;
	}

	static JsonArray users(List<JsonObject> records) {
		JsonArray users = new JsonArray();
		for (JsonObject record : records) {
			JsonObject u = new JsonObject();
			u.addProperty("id", str(record, "uid"));
			u.addProperty("userName", nickname(str(record, "uid")));
			u.addProperty("userFace", face(str(record, "uid")));
			users.add(u);
		}
		return users;
	}

	static JsonArray goodList(String type, String targetId) {
		JsonArray list = new JsonArray();
		for (JsonObject praise : where("praises", "targetId", targetId, null)) {
			if (str(praise, "type").equals(type)) {
				JsonObject u = new JsonObject();
				u.addProperty("userFace", face(str(praise, "uid")));
				list.add(u);
			}
		}
		return list;
	}

	/** Members of a class (classMembers) with users of this type (1 student, 2 teacher). */
	static List<String> members(String classId, String type) {
		List<String> uids = new ArrayList<String>();
		for (JsonObject member : where("classMembers", "classId", classId, null)) {
			JsonObject user = Store.user(str(member, "uid"));
			if (user != null && (type == null || str(user, "type").equals(type))) {
				uids.add(str(member, "uid"));
			}
		}
		return uids;
	}

	static void register() {
		registerPosters();
		registerComments();
		registerMessages();
	}

	static void registerPosters() {
		// PostersMainAct / My_Posters_Activity (uid: only that user's posters): data {totalPage, posters}
		StandInServer.register("getPosterList", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				List<JsonObject> list = where("posters", "uid", req.param("uid"), "id");
				JsonArray posters = new JsonArray();
				for (JsonObject poster : page(list, req, "pageNum")) {
					posters.add(posterJson(poster, uidOf(req)));
				}
				JsonObject data = new JsonObject();
				data.addProperty("totalPage", totalPages(list.size(), req, "pageNum"));
				data.add("posters", posters);
				return Endpoint.ok(data);
			}
		});
		// Posters_Particulars_Activity: one poster (counts a view), who liked it, whether the viewer may delete it
		StandInServer.register("getPoster", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject poster = Store.find("posters", "id", String.valueOf(req.param("id")));
				if (poster == null) {
					return Endpoint.fail(1001, "海报不存在");
				}
				poster.addProperty("pv", String.valueOf(parse(str(poster, "pv"), 0) + 1));
				String viewer = uidOf(req);
				JsonObject data = posterJson(poster, viewer);
				data.addProperty("canDelete", str(poster, "uid").equals(viewer) ? "1" : "0");
				data.addProperty("shareUrl", "http://posters.example/share/" + str(poster, "id"));
				data.add("likePosterUsers", users(where("posterLikes", "posterId", str(poster, "id"), null)));
				return Endpoint.ok(data);
			}
		});
		// Posters_All_like_User_Activity: type like (who liked poster id) or praise (who praised comment id)
		StandInServer.register("getLikeUser", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String id = String.valueOf(req.param("id"));
				if ("praise".equals(req.param("type"))) {
					List<JsonObject> praises = new ArrayList<JsonObject>();
					for (JsonObject praise : where("praises", "targetId", id, null)) {
						if (str(praise, "type").equals("comment")) {
							praises.add(praise);
						}
					}
					return Endpoint.ok(users(praises));
				}
				return Endpoint.ok(users(where("posterLikes", "posterId", id, null)));
			}
		});
		// isLike is the state before the tap: 0 likes the poster, 1 takes the like back
		StandInServer.register("LikePoster", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String uid = uidOf(req);
				JsonObject poster = Store.find("posters", "id", String.valueOf(req.param("id")));
				if (uid.equals("0")) {
					return notLoggedIn();
				}
				if (poster == null) {
					return Endpoint.fail(1001, "海报不存在");
				}
				String id = str(poster, "id");
				List<JsonObject> likes = Store.table("posterLikes");
				for (int i = likes.size() - 1; i >= 0; i--) {
					if (str(likes.get(i), "posterId").equals(id) && str(likes.get(i), "uid").equals(uid)) {
						likes.remove(i);
					}
				}
				if ("0".equals(req.param("isLike"))) {
					JsonObject like = new JsonObject();
					like.addProperty("posterId", id);
					like.addProperty("uid", uid);
					likes.add(like);
				}
				return Endpoint.ok(null);
			}
		});
		// only the poster's author
		StandInServer.register("deletePoster", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String uid = uidOf(req);
				JsonObject poster = Store.find("posters", "id", String.valueOf(req.param("id")));
				if (uid.equals("0")) {
					return notLoggedIn();
				}
				if (poster == null) {
					return Endpoint.fail(1001, "海报不存在");
				}
				if (!str(poster, "uid").equals(uid)) {
					return Endpoint.fail(1002, "没有权限");
				}
				Store.table("posters").remove(poster);
				return Endpoint.ok(null, "删除成功");
			}
		});
		// ReportAsynTask: type (poster), id
		StandInServer.register("report", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String uid = uidOf(req);
				if (uid.equals("0")) {
					return notLoggedIn();
				}
				JsonObject report = new JsonObject();
				report.addProperty("type", req.param("type"));
				report.addProperty("targetId", req.param("id"));
				report.addProperty("uid", uid);
				Store.table("reports").add(report);
				return Endpoint.ok(null, "举报成功");
			}
		});
	}

	static void registerComments() {
		// comments of a poster (cmtIdStr), newest first: data {totalPage, comment}
		StandInServer.register("getComment", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String viewer = uidOf(req);
				List<JsonObject> list = where("posterComments", "posterId", String.valueOf(req.param("cmtIdStr")), "id");
				JsonArray comments = new JsonArray();
				for (JsonObject c : page(list, req, "pageNum")) {
					String id = str(c, "id");
					JsonObject o = new JsonObject();
					o.addProperty("id", id);
					o.addProperty("comment", str(c, "comment"));
					o.addProperty("sendUid", str(c, "uid"));
					o.addProperty("sendName", nickname(str(c, "uid")));
					o.addProperty("userFace", face(str(c, "uid")));
					o.addProperty("replyCnt", String.valueOf(count("posterReplies", "cmtId", id)));
					o.addProperty("good", String.valueOf(goodList("comment", id).size()));
					o.addProperty("isGood", has("praises", "type", "comment", "targetId", id, "uid", viewer) ? "1" : "0");
					o.addProperty("cmtStatId", str(c, "posterId"));
					o.addProperty("ctm", str(c, "ctm"));
					o.add("goodList", goodList("comment", id));
					comments.add(o);
				}
				JsonObject data = new JsonObject();
				data.addProperty("totalPage", totalPages(list.size(), req, "pageNum"));
				data.add("comment", comments);
				return Endpoint.ok(data);
			}
		});
		// comment on a poster: cmtIdStr, content; data {comment: {id, cmtStatId}}
		StandInServer.register("addComment", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String uid = uidOf(req);
				if (uid.equals("0")) {
					return notLoggedIn();
				}
				JsonObject poster = Store.find("posters", "id", String.valueOf(req.param("cmtIdStr")));
				if (poster == null) {
					return Endpoint.fail(1001, "海报不存在");
				}
				if (req.param("content") == null || req.param("content").trim().isEmpty()) {
					return Endpoint.fail(1004, "评论内容不能为空");
				}
				JsonObject c = new JsonObject();
				c.addProperty("id", Store.nextId("posterComments", "id"));
				c.addProperty("posterId", str(poster, "id"));
				c.addProperty("uid", uid);
				c.addProperty("comment", req.param("content").trim());
				c.addProperty("ctm", now());
				Store.table("posterComments").add(c);
				JsonObject comment = new JsonObject();
				comment.addProperty("id", str(c, "id"));
				comment.addProperty("cmtStatId", str(poster, "id"));
				JsonObject data = new JsonObject();
				data.add("comment", comment);
				return Endpoint.ok(data, "评论成功");
			}
		});
		// replies to a comment (cmtId), newest first: data {totalPage, total, reply}
		StandInServer.register("getReplyByCmtId", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String viewer = uidOf(req);
				JsonObject comment = Store.find("posterComments", "id", String.valueOf(req.param("cmtId")));
				if (comment == null) {
					return Endpoint.fail(1001, "评论不存在");
				}
				List<JsonObject> list = where("posterReplies", "cmtId", str(comment, "id"), "id");
				JsonArray replies = new JsonArray();
				for (JsonObject r : page(list, req, "pageNum")) {
					String id = str(r, "id");
					JsonObject o = new JsonObject();
					o.addProperty("id", id);
					o.addProperty("cmtId", str(r, "cmtId"));
					o.addProperty("cmtStatId", str(comment, "posterId"));
					o.addProperty("ctm", str(r, "ctm"));
					o.addProperty("reply", str(r, "reply"));
					o.addProperty("replyUid", str(r, "uid"));
					o.addProperty("replyName", nickname(str(r, "uid")));
					o.addProperty("userFace", face(str(r, "uid")));
					o.addProperty("beReplyName", str(r, "beReplyUid").isEmpty() ? "" : nickname(str(r, "beReplyUid")));
					o.addProperty("good", String.valueOf(goodList("reply", id).size()));
					o.addProperty("isGood", has("praises", "type", "reply", "targetId", id, "uid", viewer) ? "1" : "0");
					replies.add(o);
				}
				JsonObject data = new JsonObject();
				data.addProperty("totalPage", totalPages(list.size(), req, "pageNum"));
				data.addProperty("total", String.valueOf(list.size()));
				data.add("reply", replies);
				return Endpoint.ok(data);
			}
		});
		// reply to a comment (cmtId), or to one of its replies (replyId); data {comment: {id}}
		StandInServer.register("replyComment", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String uid = uidOf(req);
				if (uid.equals("0")) {
					return notLoggedIn();
				}
				JsonObject comment = Store.find("posterComments", "id", String.valueOf(req.param("cmtId")));
				if (comment == null) {
					return Endpoint.fail(1001, "评论不存在");
				}
				if (req.param("content") == null || req.param("content").trim().isEmpty()) {
					return Endpoint.fail(1004, "回复内容不能为空");
				}
				JsonObject replyTo = req.param("replyId") == null || req.param("replyId").isEmpty() ? null
						: Store.find("posterReplies", "id", req.param("replyId"));
				JsonObject r = new JsonObject();
				r.addProperty("id", Store.nextId("posterReplies", "id"));
				r.addProperty("cmtId", str(comment, "id"));
				r.addProperty("uid", uid);
				r.addProperty("reply", req.param("content").trim());
				r.addProperty("beReplyUid", replyTo == null ? "" : str(replyTo, "uid"));
				r.addProperty("ctm", now());
				Store.table("posterReplies").add(r);
				JsonObject reply = new JsonObject();
				reply.addProperty("id", str(r, "id"));
				JsonObject data = new JsonObject();
				data.add("comment", reply);
				return Endpoint.ok(data, "回复成功");
			}
		});
		// PraiseAsynTask: type comment or reply, id; once per user; data {good}
		StandInServer.register("appraise", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String uid = uidOf(req);
				if (uid.equals("0")) {
					return notLoggedIn();
				}
				String type = String.valueOf(req.param("type"));
				String id = String.valueOf(req.param("id"));
				if (!(type.equals("comment") ? Store.find("posterComments", "id", id) != null
						: type.equals("reply") && Store.find("posterReplies", "id", id) != null)) {
					return Endpoint.fail(1001, "对象不存在");
				}
				if (has("praises", "type", type, "targetId", id, "uid", uid)) {
					return Endpoint.fail(1003, "已经赞过了");
				}
				JsonObject praise = new JsonObject();
				praise.addProperty("type", type);
				praise.addProperty("targetId", id);
				praise.addProperty("uid", uid);
				Store.table("praises").add(praise);
				JsonObject data = new JsonObject();
				data.addProperty("good", String.valueOf(goodList(type, id).size()));
				return Endpoint.ok(data, "点赞成功");
			}
		});
	}

	/** 2001: not logged in (no mid); 2004: the token is not the user's current one (logged in elsewhere). */
	static JsonObject checkLogin(Req req) {
		if (req.user() != null) {
			return null;
		}
		return parse(req.param("mid"), 0) == 0 ? Endpoint.fail(2001, "请登录") : Endpoint.fail(2004, "账号已在其他设备登录");
	}

	static String isAllowPush(JsonObject user) {
		return str(user, "type").equals("2") ? "1" : "0";
	}

	static void registerMessages() {
		// MessChildFragment: the user's site messages, newest first; totalPages beside data
		StandInServer.register("getSiteMessage", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject fail = checkLogin(req);
				if (fail != null) {
					return fail;
				}
				List<JsonObject> list = where("siteMessages", "userId", str(req.user(), "uid"), "id");
				JsonArray data = new JsonArray();
				for (JsonObject message : page(list, req, "preNum")) {
					data.add(message);
				}
				JsonObject result = Endpoint.ok(data);
				result.addProperty("totalPages", totalPages(list.size(), req, "preNum"));
				return result;
			}
		});
		// NotificatChildFragment: notifications the user received, newest first; totalPage, isAllowPush beside data
		StandInServer.register("getPushLog", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject fail = checkLogin(req);
				if (fail != null) {
					return fail;
				}
				List<JsonObject> list = where("pushLogs", "uid", str(req.user(), "uid"), "id");
				JsonArray data = new JsonArray();
				for (JsonObject log : page(list, req, "preNum")) {
					JsonObject msg = Store.find("pushMsgs", "id", str(log, "pushMsgId"));
					JsonObject o = new JsonObject();
					o.addProperty("id", str(log, "id"));
					o.addProperty("title", str(msg, "title"));
					o.addProperty("description", str(msg, "content"));
					o.addProperty("send_time", str(msg, "ctime"));
					o.addProperty("platform", "android");
					o.addProperty("sendName", nickname(str(msg, "uid")));
					o.addProperty("userFaceUrl", face(str(msg, "uid")));
					data.add(o);
					log.addProperty("isRead", "1");
				}
				JsonObject result = Endpoint.ok(data);
				result.addProperty("totalPage", totalPages(list.size(), req, "preNum"));
				result.addProperty("isAllowPush", isAllowPush(req.user()));
				return result;
			}
		});
		// SelectReceiveActivity: the teacher's classes by category; 1001 no such user, 1002 not a teacher
		StandInServer.register("getPushCategoryTree", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return Endpoint.fail(1001, "用户不存在");
				}
				if (isAllowPush(user).equals("0")) {
					return Endpoint.fail(1002, "没有权限");
				}
				JsonArray tree = new JsonArray();
				for (JsonObject category : Store.table("categories")) {
					JsonArray group = new JsonArray();
					for (JsonObject c : where("classes", "categoryId", str(category, "id"), null)) {
						if (str(c, "createUid").equals(str(user, "uid"))) {
							JsonObject o = new JsonObject();
							o.addProperty("classId", str(c, "id"));
							o.addProperty("className", str(c, "name"));
							group.add(o);
						}
					}
					if (group.size() > 0) {
						JsonObject o = new JsonObject();
						o.addProperty("categoryId", str(category, "id"));
						o.addProperty("name", str(category, "name"));
						o.add("group", group);
						tree.add(o);
					}
				}
				return Endpoint.ok(tree);
			}
		});
		// Publish_Notification_Activity: title, content, class_id[i]; every member of those classes gets it
		StandInServer.register("sendPushMsg", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return Endpoint.fail(2001, "请登录");
				}
				if (isAllowPush(user).equals("0")) {
					return Endpoint.fail(1002, "没有权限");
				}
				JsonArray classIds = new JsonArray();
				for (int i = 0; req.param("class_id[" + i + "]") != null; i++) {
					if (Store.find("classes", "id", req.param("class_id[" + i + "]")) == null) {
						return Endpoint.fail(1001, "班级不存在");
					}
					classIds.add(req.param("class_id[" + i + "]"));
				}
				if (classIds.size() == 0 || req.param("title") == null || req.param("title").trim().isEmpty()
						|| req.param("content") == null || req.param("content").trim().isEmpty()) {
					return Endpoint.fail(1004, "标题、内容和接收班级不能为空");
				}
				JsonObject msg = new JsonObject();
				msg.addProperty("id", Store.nextId("pushMsgs", "id"));
				msg.addProperty("uid", str(user, "uid"));
				msg.addProperty("title", req.param("title").trim());
				msg.addProperty("content", req.param("content").trim());
				msg.addProperty("ctime", now());
				msg.add("classIds", classIds);
				Store.table("pushMsgs").add(msg);
				List<String> receivers = new ArrayList<String>();
				for (JsonElement classId : classIds) {
					for (String uid : members(classId.getAsString(), null)) {
						if (!receivers.contains(uid) && !uid.equals(str(user, "uid"))) {
							receivers.add(uid);
							JsonObject log = new JsonObject();
							log.addProperty("id", Store.nextId("pushLogs", "id"));
							log.addProperty("uid", uid);
							log.addProperty("pushMsgId", str(msg, "id"));
							Store.table("pushLogs").add(log);
						}
					}
				}
				JsonObject data = new JsonObject();
				data.addProperty("id", str(msg, "id"));
				data.addProperty("receivers", receivers.size());
				return Endpoint.ok(data, "发送成功");
			}
		});
		// AlreadySendNotificationActivity: what the user sent, newest first; totalPage, isAllowPush beside data
		StandInServer.register("getPushMsgList", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject fail = checkLogin(req);
				if (fail != null) {
					return fail;
				}
				List<JsonObject> list = where("pushMsgs", "uid", str(req.user(), "uid"), "id");
				JsonArray data = new JsonArray();
				for (JsonObject msg : page(list, req, "preNum")) {
					JsonObject o = new JsonObject();
					o.addProperty("title", str(msg, "title"));
					o.addProperty("content", str(msg, "content"));
					o.addProperty("ctime", str(msg, "ctime"));
					o.addProperty("status", "已发送");
					o.addProperty("type", "class");
					o.addProperty("rangeType", "0");
					int students = 0, teachers = 0;
					JsonArray range = new JsonArray();
					for (JsonElement classId : msg.getAsJsonArray("classIds")) {
						JsonObject c = Store.find("classes", "id", classId.getAsString());
						JsonObject category = Store.find("categories", "id", str(c, "categoryId"));
						students += members(str(c, "id"), "1").size();
						teachers += members(str(c, "id"), "2").size();
						JsonObject r = new JsonObject();
						r.addProperty("categoryName", category == null ? "" : str(category, "name"));
						r.addProperty("className", str(c, "name"));
						range.add(r);
					}
					o.addProperty("classNum", String.valueOf(range.size()));
					o.addProperty("studentNum", String.valueOf(students));
					o.addProperty("teacherNum", String.valueOf(teachers));
					o.add("receiveRange", range);
					data.add(o);
				}
				JsonObject result = Endpoint.ok(data);
				result.addProperty("totalPage", totalPages(list.size(), req, "preNum"));
				result.addProperty("isAllowPush", isAllowPush(req.user()));
				return result;
			}
		});
	}
}
