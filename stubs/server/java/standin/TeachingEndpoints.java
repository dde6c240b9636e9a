package standin;

import static standin.Store.now;
import static standin.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Teaching, students and sign-in. Tables (stubs/server/data.json):
 * - courseClasses (授课班): id, courseId, className, status ("0" not started, "1" started, "2"
 *   finished), createUid. Every course also has its default class, id 0 ("默认班"), which is not
 *   stored: the course's students who are in no class.
 * - class members: the courses area's enrolments (uid, courseId, courseClassId, learnedNum, time);
 *   the course's teachers (courses.teacherUids) are not members.
 * - courseBackgrounds: imgKey, imageUrl (the built-in covers of a new course).
 * - signIns: id, courseId, classId, number (1, 2, ... per class), stm, etm (unix seconds), scope
 *   (metres, 0 any distance), latitude, longitude (the teacher's, 0 unknown), createUid.
 * - signInRecords: signInId, uid, time. signInLogs: signInId, uid (whom it concerns), log, signDate.
 * New courses go into the courses area's courses table with its field names.
 */
public class TeachingEndpoints {

	static void register() {
		// CreateCourseTwoAct: the built-in covers
		StandInServer.register("getCourseBgImage", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				if (req.user() == null) {
					return notLoggedIn();
				}
				JsonArray data = new JsonArray();
				for (JsonObject bg : Store.table("courseBackgrounds")) {
					data.add(bg.deepCopy());
				}
				return Endpoint.ok(data);
			}
		});
		// CreateCourseTwoAct (multipart): a new, unpublished course of the teacher
		StandInServer.register("createCourse", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return notLoggedIn();
				}
				if (!"2".equals(str(user, "type"))) {
					return Endpoint.fail(1001, "只有教师可以创建课程");
				}
				String title = or(req.param("courseName"), "").trim();
				if (title.isEmpty()) {
					return Endpoint.fail(1001, "课程名不能为空");
				}
				int id = Store.nextId("courses", "id");
				String pic;
				if ("1".equals(req.param("imageType")) && req.file("courseTitlePage") != null) {
					pic = "http://media.example/img/course-upload-" + id + ".png";
				} else {
					JsonObject bg = Store.find("courseBackgrounds", "imgKey", or(req.param("imageId"), ""));
					pic = bg == null ? "" : str(bg, "imageUrl");
				}
				String free = or(req.param("courseFree"), "0");
				JsonObject c = new JsonObject();
				c.addProperty("id", id);
				c.addProperty("title", title);
				c.addProperty("subtitle", "");
				c.addProperty("pic", pic);
				c.addProperty("price", free.equals("0") || or(req.param("coursePrice"), "").isEmpty() ? 0
						: Double.parseDouble(req.param("coursePrice")));
				c.addProperty("publicCourse", 0);
				String classify = or(req.param("courseClassify"), "");
				c.addProperty("categoryId", classify.isEmpty() ? 0 : Integer.parseInt(classify.split(",")[0]));
				c.addProperty("categoryIds", classify);
				JsonArray teachers = new JsonArray();
				teachers.add(user.get("uid"));
				c.add("teacherUids", teachers);
				c.add("createUid", user.get("uid"));
				c.addProperty("schoolName", "示范大学");
				c.addProperty("status", 0);
				c.addProperty("type", 1);
				c.addProperty("score", "0");
				c.addProperty("weekFine", 0);
				c.addProperty("chatRoomStatus", 0);
				c.addProperty("info", or(req.param("courseSignatrue"), ""));
				c.addProperty("shareUrl", "http://app.example/course/" + id);
				c.addProperty("courseRange", or(req.param("courseRange"), "0"));
				c.addProperty("courseFree", free);
				c.addProperty("studyDay", or(req.param("courseSyudyDay"), ""));
				Store.table("courses").add(c);
				return Endpoint.ok(teachingCourse(c), "创建成功");
			}
		});
		// My_Teaching_Activity's and My_ResourcesTeaching_Activity's pages, TeachingCenterFragment:
		// the teacher's courses (publicCourse 0 or 1; status published, unpublished or any), a page of them
		StandInServer.register("getMyTeachingCourse", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return notLoggedIn();
				}
				String status = or(req.param("status"), "");
				List<JsonObject> mine = new ArrayList<JsonObject>();
				for (JsonObject c : Store.table("courses")) {
					if (teaches(c, user) && str(c, "publicCourse").equals(or(req.param("publicCourse"), "0"))
							&& (status.isEmpty() || status.equals("published") == str(c, "status").equals("1"))) {
						mine.add(c);
					}
				}
				int per = toInt(req.param("pageNum"), 20), page = toInt(req.param("page"), 1);
				JsonArray data = new JsonArray();
				for (int i = (page - 1) * per; i >= 0 && i < Math.min(mine.size(), page * per); i++) {
					data.add(teachingCourse(mine.get(i)));
				}
				JsonObject result = Endpoint.ok(data);
				result.addProperty("totalPage", Math.max(1, (mine.size() + per - 1) / per));
				return result;
			}
		});
		// CourseDetailTeacherActivity: publishing a course
		StandInServer.register("issueCourse", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject course = taught(req);
				if (course == null) {
					return noCourse(req);
				}
				course.addProperty("status", 1);
				return Endpoint.ok(null, "发布成功");
			}
		});
		// CourseDetailTeacherActivity, SignManageActivity: a course's classes, the default class first
		StandInServer.register("getCourseClass", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject course = taught(req);
				if (course == null) {
					return noCourse(req);
				}
				JsonArray data = new JsonArray();
				for (JsonObject cc : classes(course)) {
					JsonObject item = new JsonObject();
					item.add("id", cc.get("id"));
					item.add("courseId", course.get("id"));
					item.add("className", cc.get("className"));
					item.addProperty("teachersName", str(Store.user(str(cc, "createUid")), "nickname"));
					item.addProperty("classNum", String.valueOf(members(course, str(cc, "id")).size()));
					item.add("status", cc.get("status"));
					item.addProperty("publicCourse", str(course, "publicCourse"));
					JsonObject last = latestSignIn(str(course, "id"), str(cc, "id"));
					item.addProperty("signInNumber", last == null ? "" : str(last, "number"));
					data.add(item);
				}
				return Endpoint.ok(data);
			}
		});
		// CourseDetailTeacherActivity: a new class of the course
		StandInServer.register("createCourseClass", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject course = taught(req);
				if (course == null) {
					return noCourse(req);
				}
				String name = or(req.param("className"), "").trim();
				if (name.isEmpty()) {
					return Endpoint.fail(1001, "班级名称不能为空");
				}
				for (JsonObject cc : classes(course)) {
					if (str(cc, "className").equals(name)) {
						return Endpoint.fail(1002, "该授课班已存在");
					}
				}
				JsonObject cc = new JsonObject();
				cc.addProperty("id", Store.nextId("courseClasses", "id"));
				cc.add("courseId", course.get("id"));
				cc.addProperty("className", name);
				cc.addProperty("status", or(req.param("status"), "1"));
				cc.add("createUid", req.user().get("uid"));
				Store.table("courseClasses").add(cc);
				return Endpoint.ok(cc.deepCopy(), "创建成功");
			}
		});
		// OtherManageActivity: a class's name and status
		StandInServer.register("updateCourseClass", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject course = taught(req);
				if (course == null) {
					return noCourse(req);
				}
				JsonObject cc = stored(course, req.param("classId"));
				if (cc == null) {
					return Endpoint.fail(1002, "授课班不存在");
				}
				String name = or(req.param("className"), "").trim();
				if (!name.isEmpty()) {
					cc.addProperty("className", name);
				}
				if (req.param("status") != null && req.param("status").matches("[012]")) {
					cc.addProperty("status", req.param("status"));
				}
				return Endpoint.ok(cc.deepCopy(), "修改成功");
			}
		});
		// StudentManageActivity, GiveClassMemberActivity: a page of a class's members
		StandInServer.register("getCourseClassMember", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return notLoggedIn();
				}
				JsonObject course = Store.find("courses", "id", or(req.param("courseId"), ""));
				if (course == null) {
					return Endpoint.fail(1002, "课程不存在");
				}
				String classId = or(req.param("classId"), "0");
				JsonObject cc = classOf(course, classId);
				List<JsonObject> members = members(course, classId);
				int per = toInt(req.param("preNum"), 20), page = toInt(req.param("page"), 1);
				JsonArray data = new JsonArray();
				for (int i = (page - 1) * per; i >= 0 && i < Math.min(members.size(), page * per); i++) {
					data.add(student(members.get(i), course, cc, null));
				}
				JsonObject result = Endpoint.ok(data);
				result.addProperty("totalPage", Math.max(1, (members.size() + per - 1) / per));
				return result;
			}
		});
		// AddStudentActivity: students by phone or e-mail (several: separated by commas or spaces) and
		// the students of the chosen classes (groupIds) into a course class
		StandInServer.register("addClassMember", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject course = taught(req);
				if (course == null) {
					return noCourse(req);
				}
				String classId = or(req.param("classId"), "0");
				if (classOf(course, classId) == null) {
					return Endpoint.fail(1002, "授课班不存在");
				}
				List<JsonObject> students = new ArrayList<JsonObject>();
				for (String account : or(req.param("account"), "").split("[,，;；\\s]+")) {
					if (account.isEmpty()) {
						continue;
					}
					JsonObject student = AccountEndpoints.byAccount(account);
					if (student == null) {
						return Endpoint.fail(1003, "账号" + account + "不存在");
					}
					if (!"1".equals(str(student, "type"))) {
						return Endpoint.fail(1004, account + "不是学员账号");
					}
					students.add(student);
				}
				// groupIds: the students of these classes (班级, the classes area's classMembers)
				for (String group : or(req.param("groupIds"), "").split(",")) {
					for (JsonObject m : Store.table("classMembers")) {
						JsonObject student = Store.user(str(m, "uid"));
						if (str(m, "classId").equals(group) && "1".equals(str(student, "type")) && !students.contains(student)) {
							students.add(student);
						}
					}
				}
				if (students.isEmpty()) {
					return Endpoint.fail(1001, "您没有添加任何成员");
				}
				for (JsonObject student : students) {
					JsonObject enrolment = enrolment(course, str(student, "uid"));
					if (enrolment == null) {
						enrolment = new JsonObject();
						enrolment.add("uid", student.get("uid"));
						enrolment.add("courseId", course.get("id"));
						enrolment.addProperty("learnedNum", 0);
						enrolment.addProperty("time", now());
						Store.table("enrolments").add(enrolment);
					}
					enrolment.addProperty("courseClassId", Integer.parseInt(classId));
				}
				return Endpoint.ok(null, "添加成功");
			}
		});
		// StudentManageAdapter: a student into another class of the course
		StandInServer.register("moveUserCourseClass", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject course = taught(req);
				if (course == null) {
					return noCourse(req);
				}
				String to = or(req.param("toClassId"), "");
				JsonObject enrolment = enrolment(course, or(req.param("userId"), ""));
				if (classOf(course, to) == null) {
					return Endpoint.fail(1002, "请选择要转入的授课班");
				}
				if (enrolment == null) {
					return Endpoint.fail(1003, "该学员不在本课程中");
				}
				enrolment.addProperty("courseClassId", Integer.parseInt(to));
				return Endpoint.ok(null, "移动成功");
			}
		});
		// StudentManageAdapter: a student out of the class (back to the course's default class)
		StandInServer.register("removeUserCourseClass", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject course = taught(req);
				if (course == null) {
					return noCourse(req);
				}
				JsonObject enrolment = enrolment(course, or(req.param("userId"), ""));
				if (enrolment == null) {
					return Endpoint.fail(1003, "该学员不在本课程中");
				}
				enrolment.addProperty("courseClassId", 0);
				return Endpoint.ok(null, "踢出成功");
			}
		});

		// SignManageActivity: the teacher opens a sign-in of a class for time minutes within scope metres
		StandInServer.register("startSignIn", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject course = taught(req);
				if (course == null) {
					return noCourse(req);
				}
				String classId = or(req.param("classId"), "0");
				if (classOf(course, classId) == null) {
					return Endpoint.fail(1002, "授课班不存在");
				}
				JsonObject last = latestSignIn(str(course, "id"), classId);
				if (last != null && last.get("etm").getAsLong() > now()) {
					return Endpoint.fail(1003, "签到正在进行中");
				}
				int scope = toInt(req.param("scope"), 0), minutes = toInt(req.param("time"), 5);
				double lat = toDouble(req.param("latitude")), lng = toDouble(req.param("longitude"));
				if (scope > 0 && lat == 0 && lng == 0) {
					return Endpoint.fail(1004, "定位失败，请把签到范围设为不限");
				}
				JsonObject s = new JsonObject();
				s.addProperty("id", Store.nextId("signIns", "id"));
				s.add("courseId", course.get("id"));
				s.addProperty("classId", Integer.parseInt(classId));
				s.addProperty("number", last == null ? 1 : last.get("number").getAsInt() + 1);
				s.addProperty("stm", now());
				s.addProperty("etm", now() + minutes * 60L);
				s.addProperty("scope", scope);
				s.addProperty("latitude", lat);
				s.addProperty("longitude", lng);
				s.add("createUid", req.user().get("uid"));
				Store.table("signIns").add(s);
				log(s, req.user(), str(req.user(), "nickname") + " 开启了签到");
				JsonObject data = new JsonObject();
				data.addProperty("number", str(s, "number"));
				data.addProperty("timeRemaining", String.valueOf(minutes * 60L));
				return Endpoint.ok(data, "签到已开启");
			}
		});
		// Sign_Student_Activity: the number of the class's latest sign-in
		StandInServer.register("getSignNumber", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				if (req.user() == null) {
					return notLoggedIn();
				}
				JsonObject last = latestSignIn(or(req.param("courseId"), ""), or(req.param("classId"), "0"));
				if (last == null) {
					return Endpoint.fail(1004, "老师未开启签到");
				}
				JsonObject data = new JsonObject();
				data.addProperty("signNumber", str(last, "number"));
				return Endpoint.ok(data);
			}
		});
		// Sign_Student_Activity, SignManageActivity: the seconds left of a sign-in; for a student
		// 1004 none opened, 1006 already signed in, 1005 over
		StandInServer.register("getSignInTime", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return notLoggedIn();
				}
				JsonObject s = signIn(req);
				if (s == null) {
					return Endpoint.fail(1004, "老师未开启签到");
				}
				long left = Math.max(0, s.get("etm").getAsLong() - now());
				JsonObject course = Store.find("courses", "id", str(s, "courseId"));
				if (!teaches(course, user)) {
					if (record(s, str(user, "uid")) != null) {
						return Endpoint.fail(1006, "您已签到");
					}
					if (left == 0) {
						return Endpoint.fail(1005, "签到已结束");
					}
				}
				JsonObject data = new JsonObject();
				data.addProperty("timeRemaining", String.valueOf(left));
				return Endpoint.ok(data);
			}
		});
		// Sign_Student_Activity (userType student: the user signs in, in time and in range);
		// SignManagerAdapter, SignDetailAdapter, SignDetail_Activity (userType teacher: type signIn or
		// cancelSignIn for the student userId)
		StandInServer.register("courseSignIn", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return notLoggedIn();
				}
				JsonObject s = signIn(req);
				if (s == null) {
					return Endpoint.fail(1004, "老师未开启签到");
				}
				JsonObject course = Store.find("courses", "id", str(s, "courseId"));
				JsonObject student = Store.user(or(req.param("userId"), ""));
				boolean isMember = false;
				for (JsonObject m : members(course, str(s, "classId"))) {
					isMember |= student != null && str(m, "uid").equals(str(student, "uid"));
				}
				if (!isMember) {
					return Endpoint.fail(1002, "不是该授课班的学员");
				}
				JsonObject record = record(s, str(student, "uid"));
				JsonObject data = new JsonObject();
				data.addProperty("number", str(s, "number"));
				if ("teacher".equals(req.param("userType"))) {
					if (!teaches(course, user)) {
						return Endpoint.fail(1001, "只有本课程的教师可以修改签到");
					}
					boolean cancel = "cancelSignIn".equals(req.param("type"));
					if (cancel && record != null) {
						Store.table("signInRecords").remove(record);
					} else if (!cancel && record == null) {
						addRecord(s, student);
					}
					log(s, student, str(user, "nickname") + (cancel ? " 取消了 " + str(student, "nickname") + " 的签到"
							: " 将 " + str(student, "nickname") + " 标记为已签到"));
					return Endpoint.ok(data, "操作成功");
				}
				if (!str(student, "uid").equals(str(user, "uid"))) {
					return Endpoint.fail(1001, "只能为自己签到");
				}
				if (record != null) {
					return Endpoint.fail(1006, "您已签到");
				}
				if (s.get("etm").getAsLong() <= now()) {
					return Endpoint.fail(1005, "签到已结束");
				}
				int scope = s.get("scope").getAsInt();
				if (scope > 0) {
					double lat = toDouble(req.param("latitude")), lng = toDouble(req.param("longitude"));
					if (lat == 0 && lng == 0) {
						return Endpoint.fail(1003, "定位失败，无法确认您在签到范围内");
					}
					if (metres(lat, lng, s.get("latitude").getAsDouble(), s.get("longitude").getAsDouble()) > scope) {
						return Endpoint.fail(1003, "您不在签到范围内");
					}
				}
				addRecord(s, student);
				log(s, student, str(student, "nickname") + " 签到成功");
				return Endpoint.ok(data, "签到成功");
			}
		});
		// SignManageActivity, SignDetailTeacherActivity, SignDetail_Activity: a sign-in's members,
		// not signed in and signed in
		StandInServer.register("getSignInMemberList", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return notLoggedIn();
				}
				JsonObject s = signIn(req);
				if (s == null) {
					return Endpoint.fail(1004, "没有这次签到");
				}
				JsonObject course = Store.find("courses", "id", str(s, "courseId"));
				JsonObject cc = classOf(course, str(s, "classId"));
				JsonArray signed = new JsonArray(), unsigned = new JsonArray();
				for (JsonObject m : members(course, str(s, "classId"))) {
					boolean in = record(s, str(m, "uid")) != null;
					(in ? signed : unsigned).add(student(m, course, cc, in));
				}
				JsonObject data = new JsonObject();
				data.addProperty("signInNum", String.valueOf(signed.size()));
				data.addProperty("unSignInNum", String.valueOf(unsigned.size()));
				data.addProperty("memberNum", String.valueOf(signed.size() + unsigned.size()));
				data.add("signInList", signed);
				data.add("unSignInList", unsigned);
				return Endpoint.ok(data);
			}
		});
		// SignHistoryTeacherActivity: a class's sign-ins, the latest first
		StandInServer.register("getSignInList", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				if (taught(req) == null) {
					return noCourse(req);
				}
				JsonArray data = new JsonArray();
				for (JsonObject s : signIns(req.param("courseId"), or(req.param("classId"), "0"), 0, Long.MAX_VALUE)) {
					data.add(summary(s));
				}
				return Endpoint.ok(data);
			}
		});
		// SignRecord_Activity: a class's sign-ins by day (preNum days a page) in a range (month 1, 6,
		// all, or startTime..endTime as yyyy-M-d; none: all), with the averages
		StandInServer.register("getSignRecordListInTeacher", new Endpoint() {
			@Override
			public JsonObject handle(Req req) throws Exception {
				JsonObject course = taught(req);
				if (course == null) {
					return noCourse(req);
				}
				String classId = or(req.param("classId"), "0");
				String month = or(req.param("month"), "");
				long to = now(), from = 0;
				if (month.equals("1") || month.equals("6")) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.MONTH, -Integer.parseInt(month));
					from = c.getTimeInMillis() / 1000;
				} else if (!month.equals("all") && !or(req.param("startTime"), "").isEmpty()) {
					from = day(req.param("startTime"));
					to = day(req.param("endTime")) + 86399;
				}
				List<JsonObject> list = signIns(str(course, "id"), classId, from, to);
				int members = members(course, classId).size(), signedSum = 0;
				Map<String, JsonArray> days = new LinkedHashMap<String, JsonArray>();
				Map<String, Long> dayStart = new LinkedHashMap<String, Long>();
				SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				for (JsonObject s : list) {
					JsonObject item = summary(s);
					signedSum += Integer.parseInt(str(item, "signInNum"));
					String key = ymd.format(s.get("stm").getAsLong() * 1000);
					if (!days.containsKey(key)) {
						days.put(key, new JsonArray());
						dayStart.put(key, ymd.parse(key).getTime() / 1000);
					}
					days.get(key).add(item);
				}
				int per = toInt(req.param("preNum"), 7), page = toInt(req.param("page"), 1), i = 0;
				JsonArray classSign = new JsonArray();
				for (Map.Entry<String, JsonArray> day : days.entrySet()) {
					if (i >= (page - 1) * per && i < page * per) {
						JsonObject d = new JsonObject();
						d.addProperty("signDate", String.valueOf(dayStart.get(day.getKey())));
						d.add("signList", day.getValue());
						classSign.add(d);
					}
					i++;
				}
				int avgSigned = list.isEmpty() ? 0 : Math.round((float) signedSum / list.size());
				JsonObject data = new JsonObject();
				data.addProperty("startTime", String.valueOf(from > 0 ? from
						: list.isEmpty() ? to : list.get(list.size() - 1).get("stm").getAsLong()));
				data.addProperty("endTime", String.valueOf(to));
				data.addProperty("averageSigned", String.valueOf(avgSigned));
				data.addProperty("averageUnsigned", String.valueOf(list.isEmpty() ? 0 : Math.max(0, members - avgSigned)));
				data.addProperty("NowMemberNum", String.valueOf(members));
				data.addProperty("callTimes", String.valueOf(list.size()));
				data.addProperty("totalPage", String.valueOf(Math.max(1, (days.size() + per - 1) / per)));
				data.add("classSign", classSign);
				return Endpoint.ok(data);
			}
		});
		// SignRecord_Activity: deleting a sign-in with its records and logs
		StandInServer.register("deleteSignRecode", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				if (taught(req) == null) {
					return noCourse(req);
				}
				JsonObject s = signIn(req);
				if (s == null) {
					return Endpoint.fail(1004, "没有这次签到");
				}
				Store.table("signIns").remove(s);
				for (String table : new String[] { "signInRecords", "signInLogs" }) {
					for (JsonObject r : new ArrayList<JsonObject>(Store.table(table))) {
						if (str(r, "signInId").equals(str(s, "id"))) {
							Store.table(table).remove(r);
						}
					}
				}
				return Endpoint.ok(new JsonObject(), "删除成功");
			}
		});
		// SignRelateOperation_Activity: what happened in a sign-in (a student: only about him), a page of it
		StandInServer.register("getOperationDetaiListInTeacher", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return notLoggedIn();
				}
				JsonObject s = signIn(req);
				List<JsonObject> logs = new ArrayList<JsonObject>();
				boolean teacher = s != null && teaches(Store.find("courses", "id", str(s, "courseId")), user);
				for (JsonObject l : Store.table("signInLogs")) {
					if (s != null && str(l, "signInId").equals(str(s, "id"))
							&& (teacher || str(l, "uid").equals(str(user, "uid")))) {
						logs.add(l);
					}
				}
				int per = 20, page = toInt(req.param("page"), 1);
				JsonArray data = new JsonArray();
				for (int i = (page - 1) * per; i >= 0 && i < Math.min(logs.size(), page * per); i++) {
					JsonObject item = new JsonObject();
					item.add("log", logs.get(i).get("log"));
					item.addProperty("signDate", str(logs.get(i), "signDate"));
					data.add(item);
				}
				JsonObject result = s == null ? Endpoint.fail(1004, "没有这次签到") : Endpoint.ok(data);
				result.addProperty("totalPage", String.valueOf(Math.max(1, (logs.size() + per - 1) / per)));
				return result;
			}
		});
		// My_ShakeSignRecord_Activity: the student's sign-ins in the class, the latest first
		StandInServer.register("getUserSignInList", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return notLoggedIn();
				}
				JsonArray data = new JsonArray();
				for (JsonObject s : signIns(req.param("courseId"), or(req.param("classId"), "0"), 0, Long.MAX_VALUE)) {
					JsonObject item = new JsonObject();
					item.addProperty("stm", str(s, "stm"));
					item.addProperty("isSignIn", record(s, str(user, "uid")) == null ? "0" : "1");
					data.add(item);
				}
				return Endpoint.ok(data);
			}
		});
	}

	// ---- courses and classes

	/** A course as the teaching lists and MyCourseBean read it. */
	private static JsonObject teachingCourse(JsonObject c) {
		JsonObject item = new JsonObject();
		item.addProperty("courseId", str(c, "id"));
		for (String key : new String[] { "title", "subtitle", "pic", "price", "publicCourse" }) {
			item.addProperty(key, str(c, key));
		}
		item.addProperty("status", str(c, "status").equals("1") ? "published" : "unPublished");
		int lessons = 0, students = 0;
		for (JsonObject l : Store.table("lessons")) {
			lessons += str(l, "courseId").equals(str(c, "id")) ? 1 : 0;
		}
		for (JsonObject e : Store.table("enrolments")) {
			students += str(e, "courseId").equals(str(c, "id")) && !teaches(c, Store.user(str(e, "uid"))) ? 1 : 0;
		}
		item.addProperty("lessonNum", String.valueOf(lessons));
		item.addProperty("studentNum", String.valueOf(students));
		item.addProperty("classNum", String.valueOf(classes(c).size()));
		return item;
	}

	static boolean teaches(JsonObject course, JsonObject user) {
		if (course == null || user == null) {
			return false;
		}
		for (JsonElement uid : course.getAsJsonArray("teacherUids")) {
			if (uid.getAsString().equals(str(user, "uid"))) {
				return true;
			}
		}
		return false;
	}

	/** The request's course (courseId) if the logged-in user teaches it, else null. */
	private static JsonObject taught(Req req) {
		JsonObject course = Store.find("courses", "id", or(req.param("courseId"), ""));
		return teaches(course, req.user()) ? course : null;
	}

	private static JsonObject noCourse(Req req) {
		return req.user() == null ? notLoggedIn() : Endpoint.fail(1001, "您不是该课程的教师");
	}

	private static JsonObject notLoggedIn() {
		return Endpoint.fail(2001, "请先登录");
	}

	/** The course's classes: its default class (id 0) and the stored ones. */
	private static List<JsonObject> classes(JsonObject course) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonObject def = new JsonObject();
		def.addProperty("id", 0);
		def.add("courseId", course.get("id"));
		def.addProperty("className", "默认班");
		def.addProperty("status", "1");
		def.addProperty("createUid", course.getAsJsonArray("teacherUids").get(0).getAsString());
		list.add(def);
		for (JsonObject cc : Store.table("courseClasses")) {
			if (str(cc, "courseId").equals(str(course, "id"))) {
				list.add(cc);
			}
		}
		return list;
	}

	private static JsonObject classOf(JsonObject course, String classId) {
		for (JsonObject cc : classes(course)) {
			if (str(cc, "id").equals(classId)) {
				return cc;
			}
		}
		return null;
	}

	/** A stored class of the course (not the default one), or null. */
	private static JsonObject stored(JsonObject course, String classId) {
		JsonObject cc = classOf(course, or(classId, ""));
		return cc == null || str(cc, "id").equals("0") ? null : cc;
	}

	/** The users who are members of the course's class: its students whose enrolment names the class. */
	private static List<JsonObject> members(JsonObject course, String classId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject e : Store.table("enrolments")) {
			JsonObject user = Store.user(str(e, "uid"));
			if (course != null && str(e, "courseId").equals(str(course, "id")) && str(e, "courseClassId").equals(classId)
					&& user != null && !teaches(course, user)) {
				list.add(user);
			}
		}
		return list;
	}

	private static JsonObject enrolment(JsonObject course, String uid) {
		for (JsonObject e : Store.table("enrolments")) {
			if (str(e, "courseId").equals(str(course, "id")) && str(e, "uid").equals(uid)) {
				return e;
			}
		}
		return null;
	}

	/** A member as StudentBean and the sign-in lists read it. */
	private static JsonObject student(JsonObject user, JsonObject course, JsonObject cc, Boolean signedIn) {
		JsonObject s = new JsonObject();
		s.addProperty("userId", str(user, "uid"));
		s.addProperty("userName", str(user, "nickname"));
		s.addProperty("userFace", str(user, "userface"));
		s.addProperty("gender", str(user, "sex"));
		s.addProperty("studNum", str(user, "studNum"));
		s.addProperty("className", str(cc, "className"));
		s.addProperty("classId", str(cc, "id"));
		s.addProperty("courseId", str(course, "id"));
		if (signedIn != null) {
			s.addProperty("isSignIn", signedIn ? 1 : 0);
		}
		return s;
	}

	// ---- sign-ins

	/** The class's latest sign-in, or null (the main area's getHome reads it too). */
	static JsonObject latestSignIn(String courseId, String classId) {
		List<JsonObject> list = signIns(courseId, classId, 0, Long.MAX_VALUE);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The class's sign-ins started between from and to (seconds), the latest first. */
	private static List<JsonObject> signIns(String courseId, String classId, long from, long to) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject s : Store.table("signIns")) {
			long stm = s.get("stm").getAsLong();
			if (str(s, "courseId").equals(courseId) && str(s, "classId").equals(classId) && stm >= from && stm <= to) {
				list.add(0, s);
			}
		}
		return list;
	}

	/** The sign-in the request names (courseId, classId, number), or null. */
	private static JsonObject signIn(Req req) {
		for (JsonObject s : Store.table("signIns")) {
			if (str(s, "courseId").equals(req.param("courseId")) && str(s, "classId").equals(or(req.param("classId"), "0"))
					&& str(s, "number").equals(req.param("number"))) {
				return s;
			}
		}
		return null;
	}

	private static JsonObject record(JsonObject signIn, String uid) {
		for (JsonObject r : Store.table("signInRecords")) {
			if (str(r, "signInId").equals(str(signIn, "id")) && str(r, "uid").equals(uid)) {
				return r;
			}
		}
		return null;
	}

	private static void addRecord(JsonObject signIn, JsonObject student) {
		JsonObject r = new JsonObject();
		r.add("signInId", signIn.get("id"));
		r.add("uid", student.get("uid"));
		r.addProperty("time", now());
		Store.table("signInRecords").add(r);
	}

	private static void log(JsonObject signIn, JsonObject about, String text) {
		JsonObject l = new JsonObject();
		l.add("signInId", signIn.get("id"));
		l.add("uid", about.get("uid"));
		l.addProperty("log", text);
		l.addProperty("signDate", now());
		Store.table("signInLogs").add(l);
	}

	/** A sign-in as SignManageData and the record lists read it. */
	private static JsonObject summary(JsonObject s) {
		JsonObject course = Store.find("courses", "id", str(s, "courseId"));
		int members = members(course, str(s, "classId")).size(), signed = 0;
		for (JsonObject m : members(course, str(s, "classId"))) {
			signed += record(s, str(m, "uid")) != null ? 1 : 0;
		}
		JsonObject item = new JsonObject();
		for (String key : new String[] { "courseId", "classId", "number", "stm", "etm" }) {
			item.addProperty(key, str(s, key));
		}
		item.addProperty("friendStm", new SimpleDateFormat("HH:mm", Locale.CHINA).format(s.get("stm").getAsLong() * 1000));
		item.addProperty("friendEtm", new SimpleDateFormat("HH:mm", Locale.CHINA).format(s.get("etm").getAsLong() * 1000));
		item.addProperty("publicCourse", str(course, "publicCourse"));
		item.addProperty("signInNum", String.valueOf(signed));
		item.addProperty("unSignInNum", String.valueOf(members - signed));
		item.addProperty("totalNum", String.valueOf(members));
		return item;
	}

	/** A day's start in seconds from yyyy-M-d; or seconds, as the screen sends back the range it was given. */
	private static long day(String text) throws Exception {
		if (text.matches("\\d+")) {
			return Long.parseLong(text);
		}
		return new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(text).getTime() / 1000;
	}

	/** Distance in metres between two points (latitude, longitude in degrees). */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- small helpers

	private static String or(String value, String otherwise) {
		return value == null ? otherwise : value;
	}

	private static int toInt(String value, int otherwise) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	private static double toDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
