package standin;

import static standin.Store.now;
import static standin.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Tests and homework. Tables: "testpapers" (id, courseId, type 0 exam / 1 homework, name,
 * description, limitedTime in seconds, 0 none; createdTime), "testQuestions" (id, testId, type
 * single_choice/choice/uncertain_choice/determine/fill/essay, score, stem, choices, answer, analysis;
 * answers as the app sends them: choice indexes "0", "1", ..., determine "1"/"0", fill one text per
 * blank), "courseTests" (a paper added to a course class: id, testId, courseId, classId, type, title,
 * remark, correct, show, startTime, endTime, release, publicCourse) and "testResults" (a student's
 * answers: id, courseTestId, testId, uid, status new/doing/reviewing/finished, beginTime, answers
 * {questionId: [...]}, score). Courses are "courses" (teacherUids), students of a course class are
 * "enrolments" (uid, courseId, courseClassId; a course test of class 0 is for the whole course).
 */
public class ExamEndpoints {

	private static final String[] TYPES = { "single_choice", "choice", "uncertain_choice", "determine", "fill",
			"essay" };

	static JsonObject relogin() {
		return Endpoint.fail(2001, "登录已失效，请重新登录");
	}

	static boolean teaches(JsonObject user, String courseId) {
		JsonObject course = Store.find("courses", "id", courseId);
		if (course == null || !course.has("teacherUids")) {
			return false;
		}
		for (JsonElement uid : course.getAsJsonArray("teacherUids")) {
			if (uid.getAsString().equals(str(user, "uid"))) {
				return true;
			}
		}
		return false;
	}

	static List<JsonObject> questions(String testId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject q : Store.table("testQuestions")) {
			if (str(q, "testId").equals(testId)) {
				list.add(q);
			}
		}
		return list;
	}

	static double totalScore(List<JsonObject> questions) {
		double score = 0;
		for (JsonObject q : questions) {
			score += q.get("score").getAsDouble();
		}
		return score;
	}

	static String number(double value) {
		return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	/** A published course test the user is a student of. */
	static boolean visible(JsonObject courseTest, JsonObject user) {
		if (!str(courseTest, "release").equals("1")) {
			return false;
		}
		for (JsonObject e : Store.table("enrolments")) {
			if (str(e, "uid").equals(str(user, "uid")) && str(e, "courseId").equals(str(courseTest, "courseId"))
					&& (str(courseTest, "classId").equals("0")
							|| str(e, "courseClassId").equals(str(courseTest, "classId")))) {
				return true;
			}
		}
		return false;
	}

	static JsonObject resultOf(JsonObject courseTest, JsonObject user) {
		for (JsonObject r : Store.table("testResults")) {
			if (str(r, "courseTestId").equals(str(courseTest, "id")) && str(r, "uid").equals(str(user, "uid"))) {
				return r;
			}
		}
		return null;
	}

	static boolean handedIn(JsonObject result) {
		return result != null && (str(result, "status").equals("finished") || str(result, "status").equals("reviewing"));
	}

	/** As the lists read it: 1 answers shown, 2 to do, 3 going on, 4 answers not shown yet, 5 over, 6 not begun. */
	static String testStatus(JsonObject courseTest, JsonObject result) {
		if (handedIn(result)) {
			return str(courseTest, "show").equals("1") ? "1" : "4";
		} else if (now() < courseTest.get("startTime").getAsLong()) {
			return "6";
		} else if (now() > courseTest.get("endTime").getAsLong()) {
			return "5";
		}
		return str(result, "status").equals("doing") ? "3" : "2";
	}

	static JsonArray contents(String text) {
		JsonArray array = new JsonArray();
		if (!text.isEmpty()) {
			JsonObject item = new JsonObject();
			item.addProperty("type", "text");
			item.addProperty("content", text);
			array.add(item);
		}
		return array;
	}

	static boolean right(JsonObject question, JsonArray answer) {
		JsonArray correct = question.getAsJsonArray("answer");
		if (answer == null || str(question, "type").equals("essay") || answer.size() != correct.size()) {
			return false;
		}
		HashSet<String> given = new HashSet<String>();
		HashSet<String> expected = new HashSet<String>();
		for (int i = 0; i < correct.size(); i++) {
			if (str(question, "type").equals("fill") && !answer.get(i).getAsString().trim().equals(correct.get(i).getAsString())) {
				return false;
			}
			given.add(answer.get(i).getAsString().trim());
			expected.add(correct.get(i).getAsString());
		}
		return given.equals(expected);
	}

	/**
	 * The paper's question types with their questions, as TestResultActivity and TestPageActivity
	 * read them; answers and analysis only when withAnswers (else a fill question gets one empty
	 * text per blank), the result's saved answers as testResult.
	 */
	static JsonArray total(String testId, JsonObject result, boolean withAnswers) {
		JsonArray total = new JsonArray();
		JsonObject answers = result == null ? new JsonObject() : result.getAsJsonObject("answers");
		for (String type : TYPES) {
			List<JsonObject> ofType = new ArrayList<JsonObject>();
			for (JsonObject q : questions(testId)) {
				if (str(q, "type").equals(type)) {
					ofType.add(q);
				}
			}
			if (ofType.isEmpty()) {
				continue;
			}
			JsonArray testValue = new JsonArray();
			for (JsonObject q : ofType) {
				JsonObject question = new JsonObject();
				question.addProperty("score", str(q, "score"));
				question.add("stem", contents(str(q, "stem")));
				if (q.has("choices")) {
					JsonArray choices = new JsonArray();
					JsonArray texts = q.getAsJsonArray("choices");
					for (int i = 0; i < texts.size(); i++) {
						JsonObject choice = new JsonObject();
						choice.addProperty("key", String.valueOf((char) ('A' + i)));
						choice.add("content", contents(texts.get(i).getAsString()));
						choices.add(choice);
					}
					JsonObject metas = new JsonObject();
					metas.add("choices", choices);
					question.add("metas", metas);
				} else {
					question.addProperty("metas", "");
				}
				JsonArray answer = new JsonArray();
				for (JsonElement a : q.getAsJsonArray("answer")) {
					if (withAnswers) {
						answer.add(a);
					} else if (type.equals("fill")) {
						answer.add("");
					}
				}
				question.add("answer", answer);
				question.add("analysis", withAnswers ? contents(str(q, "analysis")) : new JsonArray());
				if (answers.has(str(q, "id"))) {
					JsonObject testResult = new JsonObject();
					testResult.add("answer", answers.get(str(q, "id")));
					question.add("testResult", testResult);
				}
				JsonObject item = new JsonObject();
				item.addProperty("questionType", type);
				item.addProperty("questionId", str(q, "id"));
				item.addProperty("testId", testId);
				item.addProperty("favorites", "0");
				item.add("question", question);
				testValue.add(item);
			}
			JsonObject typeObject = new JsonObject();
			typeObject.addProperty("questionType", type);
			typeObject.addProperty("score", number(totalScore(ofType)));
			typeObject.addProperty("number", String.valueOf(ofType.size()));
			typeObject.add("testValue", testValue);
			total.add(typeObject);
		}
		return total;
	}

	/** The student's own result, for testSuspend / finishTest / showTestpaper / testResult. */
	static JsonObject ownResult(Req req, JsonObject user) {
		JsonObject result = Store.find("testResults", "id", String.valueOf(req.param("resultId")));
		return result != null && str(result, "uid").equals(str(user, "uid")) ? result : null;
	}

	/** Saves the answers the app sends as data: {"<type>": [{"answer": [...], "questionId": "..."}]}. */
	static void save(JsonObject result, String data) {
		JsonObject answers = result.getAsJsonObject("answers");
		for (Map.Entry<String, JsonElement> type : JsonParser.parseString(data).getAsJsonObject().entrySet()) {
			for (JsonElement item : type.getValue().getAsJsonArray()) {
				answers.add(str(item.getAsJsonObject(), "questionId"), item.getAsJsonObject().get("answer"));
			}
		}
		result.addProperty("status", "doing");
	}

	static long time(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text.trim()).getTime() / 1000;
	}

	static String hours(JsonObject paper) {
		return number(Math.round(paper.get("limitedTime").getAsLong() / 360.0) / 10.0);
	}

	static void register() {
		// AddTestActivity (type 0) and AddWorkActivity (type 1): the course's papers of that type
		// that this course class has not added yet (TestPageBean).
		StandInServer.register("selectTestPaper", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return relogin();
				} else if (!teaches(user, req.param("courseId"))) {
					return Endpoint.fail(1003, "您不是这门课程的老师");
				}
				JsonArray data = new JsonArray();
				for (JsonObject paper : Store.table("testpapers")) {
					if (!str(paper, "courseId").equals(req.param("courseId")) || !str(paper, "type").equals(req.param("type"))) {
						continue;
					}
					boolean added = false;
					for (JsonObject ct : Store.table("courseTests")) {
						added |= str(ct, "testId").equals(str(paper, "id")) && str(ct, "classId").equals(req.param("classId"));
					}
					if (!added) {
						JsonObject item = new JsonObject();
						item.addProperty("testId", str(paper, "id"));
						item.addProperty("name", str(paper, "name"));
						item.addProperty("createdTime", str(paper, "createdTime"));
						item.addProperty("limitedTime", hours(paper));
						data.add(item);
					}
				}
				return Endpoint.ok(data);
			}
		});
		// AddWorkAdapter: adds a paper to a course class, not yet published (release 0).
		StandInServer.register("addCourseTest", new Endpoint() {
			@Override
			public JsonObject handle(Req req) throws Exception {
				JsonObject user = req.user();
				JsonObject paper = Store.find("testpapers", "id", String.valueOf(req.param("testId")));
				if (user == null) {
					return relogin();
				} else if (!teaches(user, req.param("courseId"))) {
					return Endpoint.fail(1003, "您不是这门课程的老师");
				} else if (paper == null || !str(paper, "courseId").equals(req.param("courseId"))) {
					return Endpoint.fail(1002, "试卷不存在");
				}
				for (JsonObject ct : Store.table("courseTests")) {
					if (str(ct, "testId").equals(req.param("testId")) && str(ct, "classId").equals(req.param("classId"))) {
						return Endpoint.fail(1004, "该试卷已添加到这个班");
					}
				}
				long start = time(req.param("startTime"));
				long end = time(req.param("endTime"));
				if (end <= start) {
					return Endpoint.fail(1005, "结束时间必须大于开始时间");
				}
				JsonObject ct = new JsonObject();
				ct.addProperty("id", Store.nextId("courseTests", "id"));
				ct.addProperty("testId", Integer.parseInt(req.param("testId")));
				ct.addProperty("courseId", Integer.parseInt(req.param("courseId")));
				ct.addProperty("classId", Integer.parseInt(req.param("classId")));
				ct.addProperty("type", Integer.parseInt(req.param("type")));
				ct.addProperty("title", req.param("title"));
				ct.addProperty("remark", req.param("remark"));
				ct.addProperty("correct", req.param("correct"));
				ct.addProperty("show", req.param("show"));
				ct.addProperty("startTime", start);
				ct.addProperty("endTime", end);
				ct.addProperty("release", 0);
				ct.addProperty("publicCourse", String.valueOf(req.param("publicCourse")));
				Store.table("courseTests").add(ct);
				return Endpoint.ok(null, "添加成功");
			}
		});
		// WorkManageActivity (type 1) and TestManageActivity (type 0): the class's tests (WorkBean).
		StandInServer.register("getCourseTestList", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return relogin();
				} else if (!teaches(user, req.param("courseId"))) {
					return Endpoint.fail(1003, "您不是这门课程的老师");
				}
				JsonArray data = new JsonArray();
				for (JsonObject ct : Store.table("courseTests")) {
					if (!str(ct, "courseId").equals(req.param("courseId")) || !str(ct, "classId").equals(req.param("classId"))
							|| !str(ct, "type").equals(req.param("type"))) {
						continue;
					}
					JsonObject paper = Store.find("testpapers", "id", str(ct, "testId"));
					List<JsonObject> questions = questions(str(ct, "testId"));
					JsonObject item = new JsonObject();
					for (String field : new String[] { "id", "testId", "title", "startTime", "endTime", "release", "show",
							"publicCourse" }) {
						item.addProperty(field, str(ct, field));
					}
					item.addProperty("itemCount", String.valueOf(questions.size()));
					item.addProperty("score", String.valueOf(totalScore(questions)));
					item.addProperty("limitedTime", hours(paper));
					item.addProperty("perfect", questions.isEmpty() ? "1" : "0");
					data.add(item);
				}
				return Endpoint.ok(data);
			}
		});
		// WorkManageAdapter: publishes a class's test to its students.
		StandInServer.register("publishClassTest", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				JsonObject ct = Store.find("courseTests", "id", String.valueOf(req.param("id")));
				if (user == null) {
					return relogin();
				} else if (ct == null || !teaches(user, str(ct, "courseId"))) {
					return Endpoint.fail(1002, "没有这份作业或考试");
				} else if (questions(str(ct, "testId")).isEmpty()) {
					return Endpoint.fail(1005, "试卷还未完善，不能发布");
				}
				ct.addProperty("release", 1);
				return Endpoint.ok(null, "发布成功");
			}
		});
		// WorkManageAdapter: lets the students see the answers.
		StandInServer.register("courseTestShow", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				JsonObject ct = Store.find("courseTests", "id", String.valueOf(req.param("id")));
				if (user == null) {
					return relogin();
				} else if (ct == null || !teaches(user, str(ct, "courseId"))) {
					return Endpoint.fail(1002, "没有这份作业或考试");
				}
				ct.addProperty("show", "1");
				return Endpoint.ok(null, "公布答案成功");
			}
		});
		// My_Exam_Activity / My_HomeWork_Activity (and their public-course twins, publicCourse 1):
		// the student's published tests of a type, by course.
		StandInServer.register("getMyTestpater", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return relogin();
				}
				String publicCourse = req.param("publicCourse") == null ? "0" : req.param("publicCourse");
				JsonArray data = new JsonArray();
				for (JsonObject course : Store.table("courses")) {
					if (!str(course, "publicCourse").equals(publicCourse)) {
						continue;
					}
					JsonArray tests = new JsonArray();
					for (JsonObject ct : Store.table("courseTests")) {
						if (str(ct, "courseId").equals(str(course, "id")) && str(ct, "type").equals(req.param("type"))
								&& visible(ct, user)) {
							JsonObject result = resultOf(ct, user);
							JsonObject paper = Store.find("testpapers", "id", str(ct, "testId"));
							JsonObject item = new JsonObject();
							item.addProperty("id", result == null ? "0" : str(result, "id"));
							item.addProperty("testStatus", testStatus(ct, result));
							item.addProperty("title", str(ct, "title"));
							item.addProperty("paperName", str(paper, "name"));
							item.addProperty("startTime", str(ct, "startTime"));
							item.addProperty("testId", str(ct, "testId"));
							item.addProperty("limit", paper.get("limitedTime").getAsLong() > 0 ? "1" : "0");
							tests.add(item);
						}
					}
					if (tests.size() > 0) {
						JsonObject group = new JsonObject();
						group.addProperty("title", str(course, "title"));
						// the lists put it after their own host
						group.addProperty("middlePicture", str(course, "pic").replaceFirst("^https?://[^/]+", ""));
						JsonArray teachers = course.getAsJsonArray("teacherUids");
						group.addProperty("teacherName", teachers.size() == 0 ? ""
								: str(Store.user(teachers.get(0).getAsString()), "nickname"));
						group.add("testpaper", tests);
						data.add(group);
					}
				}
				return Endpoint.ok(data);
			}
		});
		// Course_Examination_Activity: a course's exams (testpaper) and homework the student has.
		StandInServer.register("getCourseTestpaper", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return relogin();
				}
				JsonArray exams = new JsonArray();
				JsonArray homework = new JsonArray();
				for (JsonObject ct : Store.table("courseTests")) {
					if (str(ct, "courseId").equals(req.param("courseId")) && visible(ct, user)) {
						JsonObject paper = Store.find("testpapers", "id", str(ct, "testId"));
						JsonObject item = new JsonObject();
						for (String field : new String[] { "title", "startTime", "endTime", "testId" }) {
							item.addProperty(field, str(ct, field));
						}
						item.addProperty("status", testStatus(ct, resultOf(ct, user)));
						item.addProperty("limit", paper.get("limitedTime").getAsLong() > 0 ? "1" : "0");
						(str(ct, "type").equals("0") ? exams : homework).add(item);
					}
				}
				JsonObject data = new JsonObject();
				data.add("testpaper", exams);
				data.add("homework", homework);
				return Endpoint.ok(data);
			}
		});
		// TestpaperFirstActivity: a paper the student has, with its answer sheet (made at the first look).
		StandInServer.register("getTestpaperInfo", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return relogin();
				}
				JsonObject courseTest = null;
				for (JsonObject ct : Store.table("courseTests")) {
					if (str(ct, "testId").equals(req.param("testId")) && visible(ct, user)) {
						courseTest = ct;
					}
				}
				if (courseTest == null) {
					return Endpoint.fail(1002, "没有这份试卷");
				}
				JsonObject paper = Store.find("testpapers", "id", str(courseTest, "testId"));
				JsonObject result = resultOf(courseTest, user);
				if (result == null) {
					result = new JsonObject();
					result.addProperty("id", Store.nextId("testResults", "id"));
					result.add("courseTestId", courseTest.get("id"));
					result.add("testId", courseTest.get("testId"));
					result.add("uid", user.get("uid"));
					result.addProperty("status", "new");
					result.addProperty("beginTime", 0);
					result.add("answers", new JsonObject());
					result.addProperty("score", "0");
					Store.table("testResults").add(result);
				}
				JsonObject data = new JsonObject();
				data.add("description", contents(str(paper, "description")));
				data.add("limitedTime", paper.get("limitedTime"));
				data.addProperty("limit", paper.get("limitedTime").getAsLong() > 0 ? "1" : "0");
				data.addProperty("name", str(paper, "name"));
				data.addProperty("testStatus", handedIn(result) ? "1" : str(result, "status").equals("doing") ? "2" : "0");
				data.addProperty("testpaperType", str(paper, "type"));
				data.addProperty("testpaperResultId", str(result, "id"));
				JsonArray total = total(str(paper, "id"), null, false);
				for (JsonElement type : total) {
					type.getAsJsonObject().remove("testValue");
				}
				data.add("total", total);
				return Endpoint.ok(data);
			}
		});
		// TestPageActivity: the questions to answer (resultId: the student's answer sheet, within the
		// test's time; limitedTime is what is left of it, in seconds) or to preview (testId: the
		// course's teacher, with answers and analysis).
		StandInServer.register("showTestpaper", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return relogin();
				}
				JsonObject data = new JsonObject();
				if (req.param("testId") != null) {
					JsonObject paper = Store.find("testpapers", "id", req.param("testId"));
					if (paper == null || !teaches(user, str(paper, "courseId"))) {
						return Endpoint.fail(1002, "没有这份试卷");
					}
					data.addProperty("limitedTime", 0);
					data.add("total", total(str(paper, "id"), null, true));
					return Endpoint.ok(data);
				}
				JsonObject result = ownResult(req, user);
				JsonObject ct = result == null ? null : Store.find("courseTests", "id", str(result, "courseTestId"));
				if (ct == null) {
					return Endpoint.fail(1002, "没有这份试卷");
				} else if (handedIn(result)) {
					return Endpoint.fail(1003, "已经交卷了");
				} else if (testStatus(ct, result).equals("6")) {
					return Endpoint.fail(1004, "还没有开始");
				} else if (testStatus(ct, result).equals("5")) {
					return Endpoint.fail(1004, "答题时间已过");
				}
				if (str(result, "status").equals("new")) {
					result.addProperty("status", "doing");
					result.addProperty("beginTime", now());
				}
				long limit = Store.find("testpapers", "id", str(ct, "testId")).get("limitedTime").getAsLong();
				data.addProperty("limitedTime", limit == 0 ? 0 : Math.max(1, limit - (now() - result.get("beginTime").getAsLong())));
				data.add("total", total(str(result, "testId"), result, false));
				return Endpoint.ok(data);
			}
		});
		// CommitTestAnswer.commit_Answer: saves the answer of one question while the test goes on.
		StandInServer.register("testSuspend", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				JsonObject result = user == null ? null : ownResult(req, user);
				if (user == null) {
					return relogin();
				} else if (result == null) {
					return Endpoint.fail(1002, "没有这份答卷");
				} else if (handedIn(result)) {
					return Endpoint.fail(1003, "已经交卷了");
				}
				save(result, req.param("data"));
				return Endpoint.ok(null, "保存成功");
			}
		});
		// CommitTestAnswer.commit_All_Answer: hands the paper in and marks the objective questions;
		// a paper with questions to answer in words waits for the teacher (reviewing).
		StandInServer.register("finishTest", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				JsonObject result = user == null ? null : ownResult(req, user);
				if (user == null) {
					return relogin();
				} else if (result == null) {
					return Endpoint.fail(1002, "没有这份答卷");
				} else if (handedIn(result)) {
					return Endpoint.fail(1003, "已经交卷了");
				}
				save(result, req.param("data"));
				double score = 0;
				boolean essay = false;
				for (JsonObject q : questions(str(result, "testId"))) {
					essay |= str(q, "type").equals("essay");
					if (right(q, result.getAsJsonObject("answers").getAsJsonArray(str(q, "id")))) {
						score += q.get("score").getAsDouble();
					}
				}
				result.addProperty("score", number(score));
				result.addProperty("status", essay ? "reviewing" : "finished");
				return Endpoint.ok(null, "交卷成功");
			}
		});
		// TestResultActivity: the handed-in paper's marks by question type, the questions with
		// answers, analysis and the student's answers.
		StandInServer.register("testResult", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				JsonObject result = user == null ? null : ownResult(req, user);
				if (user == null) {
					return relogin();
				} else if (!handedIn(result)) {
					return Endpoint.fail(1002, "还没有交卷");
				}
				JsonObject ct = Store.find("courseTests", "id", str(result, "courseTestId"));
				JsonArray accuracy = new JsonArray();
				for (String type : TYPES) {
					double score = 0;
					double all = 0;
					int right = 0;
					int count = 0;
					for (JsonObject q : questions(str(result, "testId"))) {
						if (str(q, "type").equals(type)) {
							count++;
							all += q.get("score").getAsDouble();
							if (right(q, result.getAsJsonObject("answers").getAsJsonArray(str(q, "id")))) {
								right++;
								score += q.get("score").getAsDouble();
							}
						}
					}
					JsonObject item = new JsonObject();
					item.addProperty("questionType", type);
					item.addProperty("score", number(score));
					item.addProperty("totalScore", number(all));
					item.addProperty("right", String.valueOf(right));
					item.addProperty("all", String.valueOf(count));
					accuracy.add(item);
				}
				JsonObject paperResult = new JsonObject();
				paperResult.addProperty("status", str(result, "status"));
				paperResult.addProperty("score", str(result, "score"));
				JsonObject data = new JsonObject();
				data.addProperty("show", str(ct, "show"));
				data.add("total", total(str(result, "testId"), result, true));
				data.add("accuracy", accuracy);
				data.add("paperResult", paperResult);
				return Endpoint.ok(data);
			}
		});
	}
}
