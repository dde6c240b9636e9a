package standin;

import static standin.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Courses and learning. Tables (stubs/server/data.json):
 * - categories: id, parentId (0 for the top), level (1..3), name, iconUrl, publicCourse (0: the
 *   school's directions, getDirection; 1: public-course categories, getCategorySelect).
 * - courses: id, title, subtitle, pic, price (yuan, 0 free), publicCourse (0 the school's own, 1
 *   public), categoryId (a categories id), teacherUids [uid...], createUid, schoolName, status (1
 *   published, 0 not), type, score, weekFine (1: in the week's boutique list), chatRoomStatus (1
 *   open), info, shareUrl.
 * - chapters: id, courseId, title, sort. lessons: id, courseId, chapterId, number, title, type
 *   (video, document, text, practice), free (1: watchable without joining), mediaId, mediaUri (a
 *   video's file, http://media.example/video/<name>.mp4, served below), friendTm, status.
 * - enrolments (who learns which course; a course's students): uid, courseId, courseClassId (the
 *   course class, 0 for none), learnedNum, time. The course's teachers count as joined.
 * - lives: id, courseId, liveTitle, createUid, liveUrl, viewRange (1: open to all, else to its
 *   course's members), liveStatus (0 not started, 1 live, 2 ended, 3 closed, 4 closed for now),
 *   chatRoomStatus, maxViewers,
 *   readyStartTime, readyEndTime, realStartTime, realEndTime (unix seconds). liveViewers (made
 *   here): liveId, uid, deviceId, time (last report, ms).
 * - questions (course page's question list): id, courseId, uid, title, img [html], audioUrl,
 *   audioDuration, score, hitNum, ctime; answers: questionId (counted as postNum).
 * Counts (studentNum, lessonNum) are counted from enrolments and lessons; sign-in fields come from
 * the teaching area's signIns / signInRecords.
 */
public class CourseEndpoints {

	/** How often (ms) a live's viewer reports; a viewer silent for three periods no longer counts. */
	static final int REPORT_MS = 5000;

	static void register() {
		// AllCourseFragment, AllClassActivity: the school's directions as a tree
		StandInServer.register("getDirection", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				return Endpoint.ok(tree(0, "0"));
			}
		});
		// CommonLesson_Activity: the public courses' categories
		StandInServer.register("getCategorySelect", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				return Endpoint.ok(tree(0, or(req.param("publicCourse"), "1")));
			}
		});
		// Course_List_First_Fragment: published courses of a direction (major_id) and below it
		StandInServer.register("getCourseList", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonArray data = new JsonArray();
				for (JsonObject c : published()) {
					if (under(str(c, "categoryId"), req.param("major_id"))) {
						data.add(summary(c));
					}
				}
				return Endpoint.ok(data);
			}
		});
		// GoodCourseAct, Course_List_First_Fragment: the week's boutique courses
		StandInServer.register("getWeekFineCourse", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonArray data = new JsonArray();
				for (JsonObject c : published()) {
					if ("1".equals(str(c, "weekFine"))) {
						data.add(summary(c));
					}
				}
				return Endpoint.ok(data);
			}
		});
		// CommonLesson_Activity: public courses of a category (all when none), page by page
		StandInServer.register("getPublicCourser", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject c : published()) {
					String category = req.param("category");
					if ("1".equals(str(c, "publicCourse")) && (isEmpty(category) || under(str(c, "categoryId"), category))) {
						found.add(c);
					}
				}
				return page(found, req.param("page"), req.param("preNum"), "totalPage");
			}
		});
		// AllCourseSearch_Activity (publicCourse 0), CommonLessonSearch_Activity (1): by title
		StandInServer.register("searchCourser", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String keywords = or(req.param("keywords"), "").trim();
				String publicCourse = req.param("publicCourse");
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject c : published()) {
					if ((isEmpty(publicCourse) || publicCourse.equals(str(c, "publicCourse")))
							&& (str(c, "title").contains(keywords) || str(c, "subtitle").contains(keywords))) {
						found.add(c);
					}
				}
				return page(found, req.param("page"), req.param("preNum"), "totalPage");
			}
		});
		// AllCourseSearch_Activity: classes (the classes area's "classes", "classMembers") by name
		StandInServer.register("searchClass", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String keywords = or(req.param("keywords"), "").trim();
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject c : Store.table("classes")) {
					if (str(c, "name").contains(keywords)) {
						found.add(c);
					}
				}
				int p = toInt(req.param("page"), 1), n = toInt(req.param("preNum"), 20);
				JsonArray data = new JsonArray();
				for (int i = (p - 1) * n; i < Math.min(found.size(), p * n); i++) {
					JsonObject c = found.get(i), item = new JsonObject();
					int members = 0;
					for (JsonObject m : Store.table("classMembers")) {
						members += str(m, "classId").equals(str(c, "id")) ? 1 : 0;
					}
					item.addProperty("classId", str(c, "id"));
					item.addProperty("className", str(c, "name"));
					item.addProperty("logo", str(c, "logo"));
					item.addProperty("ownerId", str(c, "createUid"));
					item.addProperty("createName", str(Store.user(str(c, "createUid")), "nickname"));
					item.addProperty("memberNum", String.valueOf(members));
					data.add(item);
				}
				JsonObject result = Endpoint.ok(data);
				result.addProperty("totalPage", Math.max(1, (found.size() + n - 1) / n));
				return result;
			}
		});
		// AllClassifyCourseActivity and the home page's sections: 1 the school's courses, 2 paid
		// public courses, 3 free public courses
		StandInServer.register("getMyCourseList", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				return kind(1);
			}
		});
		StandInServer.register("getMyPayCourse", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				return kind(2);
			}
		});
		StandInServer.register("getMyFreeCourse", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				return kind(3);
			}
		});
		// Course_Catalogue_Fragment: chapters with their lessons of the asked types, whether the
		// user joined, the user's course class
		StandInServer.register("getTreeVideo", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject c = Store.find("courses", "id", or(req.param("treeid"), ""));
				if (isStale(req)) {
					return Endpoint.fail(2004, "登录已失效，请重新登录");
				}
				if (c == null) {
					return Endpoint.fail(1002, "课程不存在");
				}
				JsonObject user = req.user();
				JsonObject enrolment = user == null ? null : enrolment(str(user, "uid"), str(c, "id"));
				List<String> types = new ArrayList<String>();
				Collections.addAll(types, or(req.param("type"), "video_document_text_practice").split("_"));
				JsonArray chapters = new JsonArray();
				for (JsonObject ch : sorted(Store.table("chapters"), "courseId", str(c, "id"), "sort")) {
					JsonArray video = new JsonArray();
					for (JsonObject l : sorted(Store.table("lessons"), "chapterId", str(ch, "id"), "number")) {
						if (types.contains(str(l, "type"))) {
							video.add(l.deepCopy());
						}
					}
					JsonObject chapter = ch.deepCopy();
					chapter.add("video", video);
					chapters.add(chapter);
				}
				JsonObject data = new JsonObject();
				data.addProperty("isJoinStudy", joined(user, c) ? "1" : "0");
				data.addProperty("courseClassId", enrolment == null ? "0" : str(enrolment, "courseClassId"));
				JsonObject signIn = openSignIn(enrolment);
				data.addProperty("signInNumber", signIn == null ? "" : str(signIn, "number"));
				data.addProperty("signInStatus", signedIn(signIn, user) ? "1" : "0");
				data.add("data", chapters);
				return Endpoint.ok(data);
			}
		});
		// Course_Catalogue_Fragment's header: the course's introduction and teachers
		StandInServer.register("getCourserIntro", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject c = Store.find("courses", "id", or(req.param("treeid"), ""));
				if (isStale(req)) {
					return Endpoint.fail(2004, "登录已失效，请重新登录");
				}
				if (c == null) {
					return Endpoint.fail(1002, "课程不存在");
				}
				JsonObject user = req.user();
				JsonObject data = new JsonObject();
				for (String key : new String[] { "title", "info", "pic", "price", "chatRoomStatus", "shareUrl" }) {
					data.add(key, c.get(key));
				}
				data.addProperty("studNum", String.valueOf(students(c)));
				data.addProperty("isJoinStudy", joined(user, c) ? "1" : "0");
				data.addProperty("buyStatus", user != null && enrolment(str(user, "uid"), str(c, "id")) != null ? "1" : "0");
				JsonArray teachers = new JsonArray();
				for (JsonElement uid : c.getAsJsonArray("teacherUids")) {
					JsonObject t = Store.user(uid.getAsString());
					JsonObject teacher = new JsonObject();
					teacher.addProperty("id", uid.getAsString());
					teacher.addProperty("teacherName", str(t, "nickname"));
					teacher.addProperty("teacherImage", str(t, "userface"));
					teachers.add(teacher);
				}
				data.add("teacher", teachers);
				return Endpoint.ok(data);
			}
		});
		// Course_Questions_Frament: a course's questions, newest first (p: page, preNum a page)
		StandInServer.register("getQuestion", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject c = Store.find("courses", "id", or(req.param("treeid"), ""));
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject q : Store.table("questions")) {
					if (c != null && str(q, "courseId").equals(str(c, "id"))) {
						found.add(q);
					}
				}
				Collections.sort(found, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return Long.compare(b.get("ctime").getAsLong(), a.get("ctime").getAsLong());
					}
				});
				int per = toInt(req.param("preNum"), 10), page = toInt(req.param("p"), 1);
				JsonArray data = new JsonArray();
				for (int i = (page - 1) * per; i < Math.min(found.size(), page * per); i++) {
					JsonObject q = found.get(i).deepCopy();
					JsonObject asker = Store.user(str(q, "uid"));
					int answers = 0;
					for (JsonObject a : Store.table("answers")) {
						answers += str(a, "questionId").equals(str(q, "id")) ? 1 : 0;
					}
					q.addProperty("postNum", String.valueOf(answers));
					q.addProperty("treename", str(c, "title"));
					q.addProperty("treetitle", str(c, "title"));
					q.addProperty("username", str(asker, "nickname"));
					q.addProperty("userface", str(asker, "userface"));
					q.addProperty("gender", str(asker, "sex"));
					data.add(q);
				}
				JsonObject result = Endpoint.ok(data);
				result.addProperty("totalPages", Math.max(1, (found.size() + per - 1) / per));
				return result;
			}
		});
		// Course_LiveLesson_Fragment: a course's live lessons
		StandInServer.register("getCourseLiveList", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonArray data = new JsonArray();
				for (JsonObject live : livesInOrder()) {
					if (str(live, "courseId").equals(req.param("courseId"))) {
						data.add(live(live, null));
					}
				}
				return Endpoint.ok(data);
			}
		});
		// LiveLesson_SeeMore_Activity: every live lesson of the published courses
		StandInServer.register("getAllLiveList", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonArray data = new JsonArray();
				for (JsonObject live : livesInOrder()) {
					JsonObject c = Store.find("courses", "id", str(live, "courseId"));
					if (c != null && "1".equals(str(c, "status"))) {
						data.add(live(live, null));
					}
				}
				return Endpoint.ok(data);
			}
		});
		// LiveLessonDetails_Fragment: the live's teacher, the teacher's lives and (paged) courses
		StandInServer.register("getLiveDetailt", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject live = Store.find("lives", "id", or(req.param("liveId"), ""));
				JsonObject teacher = Store.user(or(req.param("teacherUid"), ""));
				if (live == null || teacher == null) {
					return Endpoint.fail(1002, "直播不存在");
				}
				JsonObject user = req.user();
				JsonObject data = new JsonObject();
				data.addProperty("teacherUid", str(teacher, "uid"));
				data.addProperty("userName", str(teacher, "nickname"));
				data.addProperty("about", str(teacher, "signature"));
				data.addProperty("userFace", str(teacher, "userface"));
				data.addProperty("liveTitle", str(live, "liveTitle"));
				data.addProperty("shareUrl", "http://app.example/live/" + str(live, "id"));
				JsonArray lives = new JsonArray();
				for (JsonObject l : livesInOrder()) {
					if (str(l, "createUid").equals(str(teacher, "uid"))) {
						lives.add(live(l, user));
					}
				}
				data.add("liveList", lives);
				List<JsonObject> courses = new ArrayList<JsonObject>();
				for (JsonObject c : published()) {
					if (teaches(teacher, c)) {
						courses.add(c);
					}
				}
				data.add("courseList", page(courses, req.param("page"), req.param("pageNum"), "totalPage").get("data"));
				return Endpoint.ok(data);
			}
		});
		// VideoLiveLessonPlayingActivity: entering a live (one device per account, a viewer limit)
		StandInServer.register("intoLive", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				JsonObject live = Store.find("lives", "id", or(req.param("liveId"), ""));
				JsonObject failed = liveFailure(req, user, live);
				if (failed != null) {
					return failed;
				}
				long now = System.currentTimeMillis();
				JsonObject mine = null;
				int watching = 0;
				for (JsonObject v : Store.table("liveViewers")) {
					if (str(v, "liveId").equals(str(live, "id"))) {
						if (str(v, "uid").equals(str(user, "uid"))) {
							mine = v;
						} else if (now - v.get("time").getAsLong() < 3 * REPORT_MS) {
							watching++;
						}
					}
				}
				if (live.has("maxViewers") && watching >= live.get("maxViewers").getAsInt()) {
					return Endpoint.fail(1005, "观看人数已满");
				}
				if (mine == null) {
					mine = new JsonObject();
					mine.addProperty("liveId", live.get("id").getAsInt());
					mine.addProperty("uid", user.get("uid").getAsInt());
					Store.table("liveViewers").add(mine);
				}
				// the device that enters last watches; the one before gets 1003 on its next report
				mine.addProperty("deviceId", or(req.param("deviceId"), ""));
				mine.addProperty("time", now);
				JsonObject data = new JsonObject();
				data.addProperty("reportTime", String.valueOf(REPORT_MS));
				return Endpoint.ok(data);
			}
		});
		StandInServer.register("liveReport", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				JsonObject live = Store.find("lives", "id", or(req.param("liveId"), ""));
				JsonObject failed = liveFailure(req, user, live);
				if (failed != null) {
					return failed;
				}
				for (JsonObject v : Store.table("liveViewers")) {
					if (str(v, "liveId").equals(str(live, "id")) && str(v, "uid").equals(str(user, "uid"))) {
						if (!str(v, "deviceId").equals(or(req.param("deviceId"), ""))) {
							return Endpoint.fail(1003, "您的账号已在其他设备上观看直播");
						}
						v.addProperty("time", System.currentTimeMillis());
						JsonObject data = new JsonObject();
						data.addProperty("reportTime", String.valueOf(REPORT_MS));
						return Endpoint.ok(data);
					}
				}
				return Endpoint.fail(1002, "请重新进入直播");
			}
		});
		// My_Course_Fragment (publicCourse 0), My_Course_Public_Fragment (1): the user's courses,
		// paid and free apart
		StandInServer.register("myCourseList", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return notLoggedIn(req);
				}
				JsonArray charge = new JsonArray(), free = new JsonArray();
				for (JsonObject e : Store.table("enrolments")) {
					JsonObject c = Store.find("courses", "id", str(e, "courseId"));
					if (str(e, "uid").equals(str(user, "uid")) && c != null
							&& str(c, "publicCourse").equals(or(req.param("publicCourse"), "0"))) {
						JsonObject item = summary(c);
						item.addProperty("courseClassId", str(e, "courseClassId"));
						item.addProperty("memberLearnedNum", str(e, "learnedNum"));
						JsonObject signIn = openSignIn(e);
						item.addProperty("signInNumber", signIn == null ? "" : str(signIn, "number"));
						item.addProperty("userSignInStatus", signedIn(signIn, user) ? "1" : "0");
						(c.get("price").getAsDouble() > 0 ? charge : free).add(item);
					}
				}
				JsonObject data = new JsonObject();
				data.add("charge", charge);
				data.add("free", free);
				return Endpoint.ok(data);
			}
		});
		// My_Learn_Group_Fragment, TeachingCenterFragment: every course the user learns
		StandInServer.register("myCourse", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return notLoggedIn(req);
				}
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject e : Store.table("enrolments")) {
					JsonObject c = Store.find("courses", "id", str(e, "courseId"));
					if (str(e, "uid").equals(str(user, "uid")) && c != null) {
						found.add(c);
					}
				}
				return page(found, req.param("page"), req.param("pageNum"), "totalPages");
			}
		});
	}

	/** GET /video/<name> on every host: the bytes of the lesson whose mediaUri ends so (Range honoured). */
	static void serveVideo(HttpExchange ex, String path) throws Exception {
		boolean known;
		synchronized (Store.class) {
			known = false;
			for (JsonObject l : Store.table("lessons")) {
				known |= str(l, "mediaUri").endsWith(path);
			}
		}
		if (!known) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		// The body is 64 KiB built from the path's hash rather than a stored file, so every known
		// lesson video is 65536 bytes long whatever its name, where a real server sends the file
		// itself.
		byte[] file = new byte[64 * 1024];
		for (int i = 0; i < file.length; i++) {
			file[i] = (byte) (path.hashCode() + i);
		}
		int from = 0;
		// Only the start of a "bytes=N-" range is read. An end given after the dash is ignored, so
		// a 206 reply always runs to byte 65535. A start past the end is cut to 65536, which
		// leaves no bytes to send.
		Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
		boolean partial = range.find();
		if (partial) {
			from = Math.min(file.length, Integer.parseInt(range.group(1)));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
		}
		ex.getResponseHeaders().set("Content-Type", "video/mp4");
		ex.sendResponseHeaders(partial ? 206 : 200, file.length - from);
		OutputStream out = ex.getResponseBody();
		out.write(file, from, file.length - from);
		out.close();
	}

	/** The categories under parentId of one kind, each with its children, as getDirection answers. */
	private static JsonArray tree(int parentId, String publicCourse) {
		JsonArray nodes = new JsonArray();
		for (JsonObject cat : Store.table("categories")) {
			if (cat.get("parentId").getAsInt() == parentId && str(cat, "publicCourse").equals(publicCourse)) {
				JsonObject node = new JsonObject();
				for (String key : new String[] { "id", "name", "iconUrl", "level" }) {
					node.add(key, cat.get(key));
				}
				JsonArray children = tree(cat.get("id").getAsInt(), publicCourse);
				node.add("children", children);
				// AllClassActivity: a direction without children is one that classes belong to
				node.addProperty("isLeafNode", children.size() == 0 ? "1" : "0");
				nodes.add(node);
			}
		}
		return nodes;
	}

	/** Whether category id is ancestor or the same as the category categoryId. */
	private static boolean under(String categoryId, String id) {
		for (JsonObject cat = Store.find("categories", "id", categoryId); cat != null;
				cat = Store.find("categories", "id", str(cat, "parentId"))) {
			if (str(cat, "id").equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static List<JsonObject> published() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : Store.table("courses")) {
			if ("1".equals(str(c, "status"))) {
				list.add(c);
			}
		}
		return list;
	}

	private static JsonObject kind(int kind) {
		JsonArray data = new JsonArray();
		for (JsonObject c : published()) {
			boolean pub = "1".equals(str(c, "publicCourse")), paid = c.get("price").getAsDouble() > 0;
			if (kind == 1 ? !pub : pub && (kind == 2) == paid) {
				data.add(summary(c));
			}
		}
		return Endpoint.ok(data);
	}

	/** A course as the lists read it, under each of the names they use. */
	static JsonObject summary(JsonObject c) {
		JsonObject s = new JsonObject();
		for (String key : new String[] { "id", "title", "subtitle", "pic", "price", "publicCourse", "schoolName",
				"status", "type", "score", "shareUrl" }) {
			s.add(key, c.get(key));
		}
		s.add("treeid", c.get("id"));
		s.add("courseId", c.get("id"));
		s.add("shareurl", c.get("shareUrl"));
		String students = String.valueOf(students(c));
		s.addProperty("studyNum", students);
		s.addProperty("studentNum", students);
		int lessons = 0;
		for (JsonObject l : Store.table("lessons")) {
			lessons += str(l, "courseId").equals(str(c, "id")) ? 1 : 0;
		}
		s.addProperty("lessonNum", String.valueOf(lessons));
		s.addProperty("timeLength", String.valueOf(lessons));
		int classes = 0;
		for (JsonObject cc : Store.table("courseClasses")) {
			classes += str(cc, "courseId").equals(str(c, "id")) ? 1 : 0;
		}
		s.addProperty("classNum", String.valueOf(classes));
		JsonArray teachers = new JsonArray();
		for (JsonElement uid : c.getAsJsonArray("teacherUids")) {
			JsonObject teacher = new JsonObject();
			teacher.addProperty("uid", uid.getAsString());
			teacher.addProperty("nickname", str(Store.user(uid.getAsString()), "nickname"));
			teachers.add(teacher);
		}
		s.add("teachers", teachers);
		return s;
	}

	private static int students(JsonObject c) {
		int n = 0;
		for (JsonObject e : Store.table("enrolments")) {
			n += str(e, "courseId").equals(str(c, "id")) ? 1 : 0;
		}
		return n;
	}

	static JsonObject enrolment(String uid, String courseId) {
		for (JsonObject e : Store.table("enrolments")) {
			if (str(e, "uid").equals(uid) && str(e, "courseId").equals(courseId)) {
				return e;
			}
		}
		return null;
	}

	/** The sign-in open now in the enrolment's course class (the teaching area's signIns), or null. */
	private static JsonObject openSignIn(JsonObject enrolment) {
		long now = System.currentTimeMillis() / 1000;
		for (JsonObject s : Store.table("signIns")) {
			if (enrolment != null && str(s, "courseId").equals(str(enrolment, "courseId"))
					&& str(s, "classId").equals(str(enrolment, "courseClassId"))
					&& s.get("stm").getAsLong() <= now && now <= s.get("etm").getAsLong()) {
				return s;
			}
		}
		return null;
	}

	/** Whether the user signed in to that sign-in (the teaching area's signInRecords). */
	private static boolean signedIn(JsonObject signIn, JsonObject user) {
		for (JsonObject r : Store.table("signInRecords")) {
			if (signIn != null && str(r, "signInId").equals(str(signIn, "id")) && str(r, "uid").equals(str(user, "uid"))) {
				return true;
			}
		}
		return false;
	}

	/** Whether the user learns or teaches the course. */
	static boolean joined(JsonObject user, JsonObject c) {
		if (user == null || c == null) {
			return false;
		}
		return enrolment(str(user, "uid"), str(c, "id")) != null || teaches(user, c);
	}

	static boolean teaches(JsonObject user, JsonObject c) {
		for (JsonElement uid : c.getAsJsonArray("teacherUids")) {
			if (uid.getAsString().equals(str(user, "uid"))) {
				return true;
			}
		}
		return false;
	}

	/** A live lesson as the lists read it; with a user, also whether that user joined its course. */
	private static JsonObject live(JsonObject live, JsonObject user) {
		JsonObject l = live.deepCopy();
		JsonObject c = Store.find("courses", "id", str(live, "courseId"));
		l.addProperty("publicCourse", str(c, "publicCourse"));
		l.add("editUid", live.get("createUid"));
		long wait = live.get("readyStartTime").getAsLong() - System.currentTimeMillis() / 1000;
		l.addProperty("aboutBegin", "0".equals(str(live, "liveStatus")) && wait >= 0 && wait <= 1800 ? "1" : "0");
		l.addProperty("isJoinCourse", joined(user, c) ? "1" : "0");
		return l;
	}

	/** Lives now on first, then those to come, then the ended ones; each group by start time. */
	private static List<JsonObject> livesInOrder() {
		List<JsonObject> lives = new ArrayList<JsonObject>(Store.table("lives"));
		Collections.sort(lives, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int ra = rank(a), rb = rank(b);
				return ra != rb ? ra - rb : Long.compare(a.get("readyStartTime").getAsLong(), b.get("readyStartTime").getAsLong());
			}
		});
		return lives;
	}

	private static int rank(JsonObject live) {
		String status = str(live, "liveStatus");
		return "1".equals(status) ? 0 : "0".equals(status) ? 1 : 2;
	}

	/** What intoLive and liveReport answer before looking at the viewer: login, no such live, ended. */
	private static JsonObject liveFailure(Req req, JsonObject user, JsonObject live) {
		if (user == null) {
			return notLoggedIn(req);
		}
		if (live == null) {
			return Endpoint.fail(1002, "直播不存在");
		}
		if (live.get("liveStatus").getAsInt() >= 2) { // ended, closed (3) or closed for now (4)
			return Endpoint.fail(1004, "直播已结束");
		}
		return null;
	}

	/** A logged-in user (mid given) whose token is no longer the current one: logged in elsewhere. */
	private static boolean isStale(Req req) {
		return !isEmpty(req.param("mid")) && !"0".equals(req.param("mid")) && req.user() == null;
	}

	/** 2004: logged in on another device (the token changed); 2001: not logged in. */
	static JsonObject notLoggedIn(Req req) {
		return isStale(req) ? Endpoint.fail(2004, "您的账号已在其他设备登录") : Endpoint.fail(2001, "请先登录");
	}

	/** One page of courses (page from 1, per a page) as summaries, with the page count under countKey. */
	private static JsonObject page(List<JsonObject> courses, String page, String per, String countKey) {
		int p = toInt(page, 1), n = toInt(per, 20);
		JsonArray data = new JsonArray();
		for (int i = (p - 1) * n; i < Math.min(courses.size(), p * n); i++) {
			data.add(summary(courses.get(i)));
		}
		JsonObject result = Endpoint.ok(data);
		result.addProperty(countKey, Math.max(1, (courses.size() + n - 1) / n));
		return result;
	}

	private static List<JsonObject> sorted(List<JsonObject> table, final String field, String value, final String by) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject r : table) {
			if (str(r, field).equals(value)) {
				list.add(r);
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return a.get(by).getAsInt() - b.get(by).getAsInt();
			}
		});
		return list;
	}

	private static String or(String value, String otherwise) {
		return value == null ? otherwise : value;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static int toInt(String s, int otherwise) {
		try {
			return Math.max(1, Integer.parseInt(s));
		} catch (Exception e) {
			return otherwise;
		}
	}
}
