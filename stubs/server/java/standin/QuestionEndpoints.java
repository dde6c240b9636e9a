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
 * Course questions and answers, and favourite test questions. Tables (stubs/server/data.json):
 * - questions (a course's questions, shared with CourseEndpoints' getQuestion): id, courseId, uid,
 *   title, img [html "<img src=...>"], audioUrl, audioDuration, score, hitNum, ctime (unix seconds).
 * - answers: id, questionId, uid, content, img [html], audioUrl, audioDuration, ctime.
 * - favorites (a user's favourite test questions): id, uid, testId, questionId, createdTime; the
 *   questions and their papers are the exams area's testQuestions (id, testId, type, score, stem,
 *   choices, answer, analysis) and testpapers (id, courseId, name); a paper's course decides whether
 *   the favourite is a public course's (publicCourse 1) or the school's (0).
 */
public class QuestionEndpoints {

	static void register() {
		// My_Question_Fragment: the user's own questions on courses of that publicCourse, newest first
		StandInServer.register("myAsk", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return CourseEndpoints.notLoggedIn(req);
				}
				List<JsonObject> asked = new ArrayList<JsonObject>();
				for (JsonObject q : Store.table("questions")) {
					if (str(q, "uid").equals(str(user, "uid"))) {
						asked.add(q);
					}
				}
				return page(asked, req);
			}
		});
		// My_Question_Reply_Fragment: the questions the user answered, newest first
		StandInServer.register("myAnswer", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return CourseEndpoints.notLoggedIn(req);
				}
				List<JsonObject> answered = new ArrayList<JsonObject>();
				for (JsonObject q : Store.table("questions")) {
					for (JsonObject a : answers(str(q, "id"))) {
						if (str(a, "uid").equals(str(user, "uid"))) {
							answered.add(q);
							break;
						}
					}
				}
				return page(answered, req);
			}
		});
		// Question_Detai_Activity: a question (one more view) in data, its answers, oldest first, in
		// "answer"; 1001: no such question
		StandInServer.register("getAskDatail", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject q = Store.find("questions", "id", String.valueOf(req.param("id")));
				if (q == null) {
					return Endpoint.fail(1001, "问题不存在");
				}
				q.addProperty("hitNum", q.get("hitNum").getAsInt() + 1);
				JsonObject data = withAuthor(q);
				data.addProperty("treename", str(Store.find("courses", "id", str(q, "courseId")), "title"));
				data.add("count_sup", contents("", q.getAsJsonArray("img")));
				JsonArray answer = new JsonArray();
				for (JsonObject a : answers(str(q, "id"))) {
					JsonObject item = withAuthor(a);
					item.add("count", contents(str(a, "content"), a.getAsJsonArray("img")));
					answer.add(item);
				}
				JsonObject result = Endpoint.ok(data);
				result.add("answer", answer);
				return result;
			}
		});
		// Question_Detai_Activity: an answer in text and pictures (img[0], img[1], ...)
		StandInServer.register("ansQues", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return CourseEndpoints.notLoggedIn(req);
				}
				if (Store.find("questions", "id", String.valueOf(req.param("threadId"))) == null) {
					return Endpoint.fail(1001, "问题不存在");
				}
				int id = Store.nextId("answers", "id");
				JsonArray img = new JsonArray();
				for (int i = 0; i < 9; i++) {
					if (req.file("img[" + i + "]") != null) {
						img.add("<img src=\"http://media.example/img/answer-" + id + "-" + i + ".png\">");
					}
				}
				String content = req.param("content") == null ? "" : req.param("content").trim();
				if (content.isEmpty() && img.size() == 0) {
					return Endpoint.fail(1002, "回答内容不能为空");
				}
				return answer(id, req.param("threadId"), user, content, img, "", "0");
			}
		});
		// Question_Detai_Activity: an answer by voice (audioFile, audioDuration in seconds)
		StandInServer.register("ansQuesByAudio", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return CourseEndpoints.notLoggedIn(req);
				}
				if (Store.find("questions", "id", String.valueOf(req.param("threadId"))) == null) {
					return Endpoint.fail(1001, "问题不存在");
				}
				if (req.file("audioFile") == null || req.param("audioDuration") == null) {
					return Endpoint.fail(1002, "没有收到录音");
				}
				int id = Store.nextId("answers", "id");
				return answer(id, req.param("threadId"), user, "", new JsonArray(),
						"http://media.example/audio/answer-" + id + ".amr", req.param("audioDuration"));
			}
		});
		// My_Collection_Activity (publicCourse 0), My_Collection_Public_Activity (1): the user's
		// favourite test questions, newest first, 10 a page, with "totalPage"
		StandInServer.register("showFavoriteQuestion", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return CourseEndpoints.notLoggedIn(req);
				}
				String publicCourse = req.param("publicCourse") == null ? "0" : req.param("publicCourse");
				List<JsonObject> favorites = new ArrayList<JsonObject>();
				for (JsonObject f : Store.table("favorites")) {
					JsonObject paper = Store.find("testpapers", "id", str(f, "testId"));
					JsonObject course = Store.find("courses", "id", str(paper, "courseId"));
					if (str(f, "uid").equals(str(user, "uid")) && str(course, "publicCourse").equals(publicCourse)) {
						favorites.add(f);
					}
				}
				newestFirst(favorites, "createdTime");
				int page = number(req.param("page"), 1);
				JsonArray questions = new JsonArray();
				for (int i = (page - 1) * 10; i < Math.min(favorites.size(), page * 10); i++) {
					questions.add(favorite(favorites.get(i)));
				}
				JsonObject data = new JsonObject();
				data.add("questions", questions);
				data.addProperty("totalPage", Math.max(1, (favorites.size() + 9) / 10));
				return Endpoint.ok(data);
			}
		});
		// My_Collection_Activity, My_Collection_Public_Activity: no longer a favourite (testId, id)
		StandInServer.register("unFavoriteQuestion", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return CourseEndpoints.notLoggedIn(req);
				}
				for (JsonObject f : Store.table("favorites")) {
					if (str(f, "uid").equals(str(user, "uid")) && str(f, "testId").equals(req.param("testId"))
							&& str(f, "questionId").equals(req.param("id"))) {
						Store.table("favorites").remove(f);
						JsonObject data = new JsonObject();
						data.addProperty("id", req.param("id"));
						return Endpoint.ok(data, "已取消收藏");
					}
				}
				return Endpoint.fail(1001, "没有收藏这道题");
			}
		});
	}

	/** The question's answers, oldest first. */
	private static List<JsonObject> answers(String questionId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : Store.table("answers")) {
			if (str(a, "questionId").equals(questionId)) {
				list.add(a);
			}
		}
		return list;
	}

	private static JsonObject answer(int id, String questionId, JsonObject user, String content, JsonArray img,
			String audioUrl, String audioDuration) {
		JsonObject a = new JsonObject();
		a.addProperty("id", id);
		a.addProperty("questionId", Integer.parseInt(questionId));
		a.addProperty("uid", user.get("uid").getAsInt());
		a.addProperty("content", content);
		a.add("img", img);
		a.addProperty("audioUrl", audioUrl);
		a.addProperty("audioDuration", audioDuration);
		a.addProperty("ctime", System.currentTimeMillis() / 1000);
		Store.table("answers").add(a);
		JsonObject data = new JsonObject();
		data.addProperty("ansId", String.valueOf(id));
		return Endpoint.ok(data, "回答成功");
	}

	/** A question or answer's own fields as text, with its author's username, userface and gender. */
	private static JsonObject withAuthor(JsonObject record) {
		JsonObject item = new JsonObject();
		for (String key : new String[] { "id", "title", "ctime", "audioUrl", "audioDuration" }) {
			item.addProperty(key, str(record, key));
		}
		JsonObject author = Store.user(str(record, "uid"));
		item.addProperty("username", str(author, "nickname"));
		item.addProperty("userface", str(author, "userface"));
		item.addProperty("gender", str(author, "sex"));
		return item;
	}

	/** Text and pictures as the detail's content items: {type "text"/"img", content}. */
	private static JsonArray contents(String text, JsonArray img) {
		JsonArray items = new JsonArray();
		if (!text.isEmpty()) {
			items.add(item("text", text));
		}
		for (JsonElement html : img) {
			items.add(item("img", html.getAsString()));
		}
		return items;
	}

	private static JsonObject item(String type, String content) {
		JsonObject item = new JsonObject();
		item.addProperty("type", type);
		item.addProperty("content", content);
		return item;
	}

	/** One page (p, preNum) of questions of courses of the request's publicCourse, as the lists read them. */
	private static JsonObject page(List<JsonObject> questions, Req req) {
		String publicCourse = req.param("publicCourse") == null ? "0" : req.param("publicCourse");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject q : questions) {
			if (str(Store.find("courses", "id", str(q, "courseId")), "publicCourse").equals(publicCourse)) {
				found.add(q);
			}
		}
		newestFirst(found, "ctime");
		int per = number(req.param("preNum"), 10), p = number(req.param("p"), 1);
		JsonArray data = new JsonArray();
		for (int i = (p - 1) * per; i < Math.min(found.size(), p * per); i++) {
			JsonObject q = found.get(i);
			JsonObject item = withAuthor(q);
			JsonObject course = Store.find("courses", "id", str(q, "courseId"));
			item.addProperty("threadId", str(q, "id"));
			item.addProperty("courseId", str(q, "courseId"));
			item.addProperty("score", str(q, "score"));
			item.addProperty("postNum", String.valueOf(answers(str(q, "id")).size()));
			item.addProperty("hitNum", str(q, "hitNum"));
			item.addProperty("treename", str(course, "title"));
			item.addProperty("treetitle", str(course, "title"));
			item.add("img", q.get("img"));
			data.add(item);
		}
		JsonObject result = Endpoint.ok(data);
		result.addProperty("totalPages", Math.max(1, (found.size() + per - 1) / per));
		return result;
	}

	/** A favourite as the collection screens read it: the test question, its paper's name, when kept. */
	private static JsonObject favorite(JsonObject f) {
		JsonObject q = null;
		for (JsonObject candidate : Store.table("testQuestions")) {
			if (str(candidate, "id").equals(str(f, "questionId")) && str(candidate, "testId").equals(str(f, "testId"))) {
				q = candidate;
			}
		}
		String type = str(q, "type");
		JsonObject item = new JsonObject();
		item.addProperty("type", type);
		item.addProperty("testId", str(f, "testId"));
		item.addProperty("id", str(f, "questionId"));
		item.addProperty("score", str(q, "score"));
		item.addProperty("testpaper", str(Store.find("testpapers", "id", str(f, "testId")), "name"));
		item.addProperty("createdTime", str(f, "createdTime"));
		item.add("stem", contents(str(q, "stem"), new JsonArray()));
		if (q != null && q.has("choices")) {
			JsonArray choices = new JsonArray();
			JsonArray texts = q.getAsJsonArray("choices");
			for (int i = 0; i < texts.size(); i++) {
				JsonObject choice = new JsonObject();
				choice.addProperty("key", String.valueOf((char) ('A' + i)));
				choice.add("content", contents(texts.get(i).getAsString(), new JsonArray()));
				choices.add(choice);
			}
			JsonObject metas = new JsonObject();
			metas.add("choices", choices);
			item.add("metas", metas);
		} else {
			item.addProperty("metas", "");
		}
		JsonArray answer = q == null ? new JsonArray() : q.getAsJsonArray("answer").deepCopy();
		if (type.equals("essay") && answer.size() > 0) {
			// an essay's answer is its content items, as JSON text
			String text = answer.get(0).getAsString();
			answer = new JsonArray();
			answer.add(contents(text, new JsonArray()).toString());
		}
		item.add("answer", answer);
		item.add("analysis", contents(str(q, "analysis"), new JsonArray()));
		return item;
	}

	private static void newestFirst(List<JsonObject> list, final String timeField) {
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get(timeField).getAsLong(), a.get(timeField).getAsLong());
			}
		});
	}

	private static int number(String s, int otherwise) {
		try {
			return Math.max(1, Integer.parseInt(s));
		} catch (Exception e) {
			return otherwise;
		}
	}
}
