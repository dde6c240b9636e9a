package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The main screen: the home tab (getHome, RoleFragment) and the discovery tab (getDiscover,
 * DiscoveryFragment). Tables: "banners" (the discovery carousel) and "discover" (one record: the
 * school news page); the courses, lessons, enrolments and live lessons are the courses area's
 * tables, the course classes the teaching area's.
 */
public class MainEndpoints {

	/** A live lesson that has not started yet is "about to begin" this many seconds before its start. */
	private static final long ABOUT_BEGIN = 30 * 60;

	static void register() {
		// RoleFragment.analysisData: live lessons, the boutique courses and, for a logged-in user,
		// his own courses (school, paid, free) or, for a teacher, the courses he teaches with
		// their classes. Logged out: mid 0. A stale login: 2001 (RoleFragment asks to log in again).
		StandInServer.register("getHome", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null && !"0".equals(req.param("mid"))) {
					return Endpoint.fail(2001, "请重新登录");
				}
				JsonObject data = new JsonObject();
				JsonArray lives = new JsonArray();
				long now = System.currentTimeMillis() / 1000;
				for (JsonObject live : Store.table("lives")) {
					int status = live.get("liveStatus").getAsInt();
					String courseId = live.get("courseId").getAsString();
					if (status > 1 || (live.get("viewRange").getAsInt() != 1 && !attends(user, courseId))) {
						continue;
					}
					long start = live.get("readyStartTime").getAsLong();
					JsonObject item = new JsonObject();
					item.add("id", live.get("id"));
					item.add("liveTitle", live.get("liveTitle"));
					item.add("courseId", live.get("courseId"));
					item.add("publicCourse", Store.find("courses", "id", courseId).get("publicCourse"));
					item.add("createUid", live.get("createUid"));
					item.add("liveUrl", live.get("liveUrl"));
					item.add("liveStatus", live.get("liveStatus"));
					item.addProperty("aboutBegin", status == 0 && start > now && start - now <= ABOUT_BEGIN ? "1" : "0");
					item.add("chatRoomStatus", live.get("chatRoomStatus"));
					lives.add(item);
				}
				data.add("courseLive", lives);
				JsonArray quality = new JsonArray(), offLine = new JsonArray(), pay = new JsonArray(),
						free = new JsonArray(), teaching = new JsonArray();
				for (JsonObject course : Store.table("courses")) {
					String id = course.get("id").getAsString();
					if (course.get("weekFine").getAsInt() == 1) {
						quality.add(homeCourse(course));
					}
					if (user != null && user.get("type").getAsInt() == 2) {
						if (teaches(user, course)) {
							teaching.add(teacherCourse(course));
						}
					} else if (user != null && enrolled(user, id)) {
						if (course.get("publicCourse").getAsInt() == 0) {
							offLine.add(homeCourse(course));
						} else if (course.get("price").getAsInt() > 0) {
							pay.add(homeCourse(course));
						} else {
							free.add(homeCourse(course));
						}
					}
				}
				data.add("qualityCourse", quality);
				data.add("offLineCourse", offLine);
				data.add("payCourse", pay);
				data.add("freeCourse", free);
				data.add("myCourse", teaching);
				int notices = 0;
				if (user != null) {
					for (JsonObject push : Store.table("pushLogs")) {
						if (push.get("uid").getAsString().equals(user.get("uid").getAsString())
								&& push.get("isRead").getAsInt() == 0) {
							notices++;
						}
					}
				}
				data.addProperty("noticeNum", String.valueOf(notices));
				return Endpoint.ok(data);
			}
		});

		// DiscoveryFragment.initData: the carousel (title, img, url) and the news page.
		StandInServer.register("getDiscover", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject data = new JsonObject();
				JsonArray banners = new JsonArray();
				for (JsonObject banner : Store.table("banners")) {
					JsonObject item = new JsonObject();
					item.add("title", banner.get("title"));
					item.add("img", banner.get("img"));
					item.add("url", banner.get("url"));
					banners.add(item);
				}
				data.add("banner", banners);
				data.add("newsUrl", Store.table("discover").get(0).get("newsUrl"));
				return Endpoint.ok(data);
			}
		});
	}

	private static boolean enrolled(JsonObject user, String courseId) {
		for (JsonObject e : Store.table("enrolments")) {
			if (e.get("uid").getAsString().equals(user.get("uid").getAsString())
					&& e.get("courseId").getAsString().equals(courseId)) {
				return true;
			}
		}
		return false;
	}

	private static boolean teaches(JsonObject user, JsonObject course) {
		for (JsonElement uid : course.getAsJsonArray("teacherUids")) {
			if (uid.getAsString().equals(user.get("uid").getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** The user is logged in and learns or teaches the course. */
	private static boolean attends(JsonObject user, String courseId) {
		return user != null && (enrolled(user, courseId) || teaches(user, Store.find("courses", "id", courseId)));
	}

	private static int count(String table, String field, String value) {
		int n = 0;
		for (JsonObject record : Store.table(table)) {
			if (record.get(field).getAsString().equals(value)) {
				n++;
			}
		}
		return n;
	}

	/** A course as analysisComData reads it. */
	private static JsonObject homeCourse(JsonObject course) {
		String id = course.get("id").getAsString();
		JsonObject item = new JsonObject();
		item.addProperty("courseId", id);
		item.add("title", course.get("title"));
		item.add("subtitle", course.get("subtitle"));
		item.add("pic", course.get("pic"));
		item.addProperty("studyNum", String.valueOf(count("enrolments", "courseId", id)));
		item.addProperty("lessonNum", String.valueOf(count("lessons", "courseId", id)));
		item.add("price", course.get("price"));
		item.add("publicCourse", course.get("publicCourse"));
		return item;
	}

	/** A course of the teacher with its classes (classDetail), as analysisData reads it. */
	private static JsonObject teacherCourse(JsonObject course) {
		String id = course.get("id").getAsString();
		JsonArray classes = new JsonArray();
		for (JsonObject c : Store.table("courseClasses")) {
			if (c.get("courseId").getAsString().equals(id)) {
				JsonObject item = new JsonObject();
				item.add("id", c.get("id"));
				item.add("className", c.get("className"));
				item.add("signInNumber", c.get("signInNumber"));
				classes.add(item);
			}
		}
		JsonObject item = new JsonObject();
		item.addProperty("courseId", id);
		item.add("title", course.get("title"));
		item.add("pic", course.get("pic"));
		item.add("publicCourse", course.get("publicCourse"));
		item.addProperty("classNum", String.valueOf(classes.size()));
		item.add("classDetail", classes);
		return item;
	}
}
