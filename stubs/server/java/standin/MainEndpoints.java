package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The main screen: the home tab (getHome, RoleFragment) and the discovery tab (getDiscover,
 * DiscoveryFragment). Tables: "banners" (the discovery carousel: title, img, url) and "discover"
 * (one record: newsUrl, the school news page). The courses and live lessons are the courses
 * area's tables (CourseEndpoints), the course classes and sign-ins the teaching area's
 * (TeachingEndpoints).
 */
public class MainEndpoints {

	static void register() {
		// RoleFragment.analysisData: the lives not yet ended that the user may watch, the course
		// lists (boutique; the school's, paid and free ones as getMyCourseList, getMyPayCourse,
		// getMyFreeCourse list them) and, for a teacher, the courses he teaches with their classes;
		// noticeNum, the user's unread notifications. Logged out: mid 0.
		StandInServer.register("getHome", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null && !"0".equals(req.param("mid"))) {
					return CourseEndpoints.notLoggedIn(req);
				}
				JsonObject data = new JsonObject();
				JsonArray lives = new JsonArray();
				for (JsonObject live : Store.table("lives")) {
					JsonObject c = Store.find("courses", "id", Store.str(live, "courseId"));
					if (live.get("liveStatus").getAsInt() > 1
							|| !"1".equals(Store.str(live, "viewRange")) && !CourseEndpoints.joined(user, c)) {
						continue;
					}
					JsonObject item = new JsonObject();
					for (String key : new String[] { "id", "liveTitle", "courseId", "createUid", "liveUrl", "liveStatus",
							"chatRoomStatus" }) {
						item.add(key, live.get(key));
					}
					item.add("publicCourse", c.get("publicCourse"));
					long wait = live.get("readyStartTime").getAsLong() - System.currentTimeMillis() / 1000;
					item.addProperty("aboutBegin", live.get("liveStatus").getAsInt() == 0 && wait >= 0 && wait <= 1800 ? "1" : "0");
					lives.add(item);
				}
				data.add("courseLive", lives);
				JsonArray quality = new JsonArray(), offLine = new JsonArray(), pay = new JsonArray(),
						free = new JsonArray(), teaching = new JsonArray();
				for (JsonObject c : Store.table("courses")) {
					if (!"1".equals(Store.str(c, "status"))) {
						continue;
					}
					JsonObject summary = CourseEndpoints.summary(c);
					if ("1".equals(Store.str(c, "weekFine"))) {
						quality.add(summary);
					}
					(c.get("publicCourse").getAsInt() == 0 ? offLine : c.get("price").getAsDouble() > 0 ? pay : free).add(summary);
					if (user != null && CourseEndpoints.teaches(user, c)) {
						// the course's classes as the teaching area keeps them: its default class (id 0) and the stored ones
						JsonArray classes = new JsonArray();
						classes.add(teacherClass(c, "0", "默认班"));
						for (JsonObject cc : Store.table("courseClasses")) {
							if (Store.str(cc, "courseId").equals(Store.str(c, "id"))) {
								classes.add(teacherClass(c, Store.str(cc, "id"), Store.str(cc, "className")));
							}
						}
						summary = summary.deepCopy();
						summary.addProperty("classNum", String.valueOf(classes.size()));
						summary.add("classDetail", classes);
						teaching.add(summary);
					}
				}
				data.add("qualityCourse", quality);
				data.add("offLineCourse", offLine);
				data.add("payCourse", pay);
				data.add("freeCourse", free);
				data.add("myCourse", teaching);
				int notices = 0;
				for (JsonObject push : Store.table("pushLogs")) {
					if (user != null && Store.str(push, "uid").equals(Store.str(user, "uid"))
							&& !"1".equals(Store.str(push, "isRead"))) {
						notices++;
					}
				}
				data.addProperty("noticeNum", String.valueOf(notices));
				return Endpoint.ok(data);
			}
		});

		// DiscoveryFragment.initData: the carousel and the news page
		StandInServer.register("getDiscover", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject data = new JsonObject();
				JsonArray banners = new JsonArray();
				for (JsonObject banner : Store.table("banners")) {
					banners.add(banner);
				}
				data.add("banner", banners);
				data.add("newsUrl", Store.table("discover").get(0).get("newsUrl"));
				return Endpoint.ok(data);
			}
		});
	}

	/** A class of the teacher's course, with the number of its latest sign-in ("" if none). */
	private static JsonObject teacherClass(JsonObject c, String id, String name) {
		JsonObject item = new JsonObject();
		item.addProperty("id", id);
		item.addProperty("className", name);
		JsonObject last = TeachingEndpoints.latestSignIn(Store.str(c, "id"), id);
		item.addProperty("signInNumber", last == null ? "" : Store.str(last, "number"));
		return item;
	}
}
