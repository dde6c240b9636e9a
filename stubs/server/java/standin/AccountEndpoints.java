package standin;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Accounts (table "users"): logging in, codes by SMS/e-mail, registering, resetting a password,
 * changing the bound phone/e-mail; and feedback (table "feedbacks").
 */
public class AccountEndpoints {

	/** The user whose phone number or e-mail address is this account, or null. */
	static JsonObject byAccount(String account) {
		JsonObject user = Store.find("users", "mobile", account);
		return user != null ? user : Store.find("users", "email", account);
	}

	/** A new login for the user: fresh tokens, and the fields the login and register screens read. */
	static JsonObject session(JsonObject user) {
		user.addProperty("oauth_token", UUID.randomUUID().toString().replace("-", ""));
		user.addProperty("oauth_token_secret", UUID.randomUUID().toString().replace("-", ""));
		JsonObject data = new JsonObject();
		for (String key : new String[] { "uid", "oauth_token", "oauth_token_secret", "nickname",
				"mobile", "email", "sex", "cash", "userface", "signature" }) {
			data.add(key, user.get(key));
		}
		return data;
	}

	static boolean isMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	static boolean isEmail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** Whether code is the last one made for account. */
	static boolean codeMatches(String account, String code) {
		String made = Store.codeFor(account);
		return made != null && made.equals(code);
	}

	/**
	 * getMobileCode / getEmailCode: type 0 registers or binds (the account must be free, 1003),
	 * type 1 resets a password (the account must exist, 1005); 1001 a malformed number/address.
	 */
	static JsonObject sendCode(String account, boolean mobile, String type) {
		if (mobile ? !isMobile(account) : !isEmail(account)) {
			return Endpoint.fail(1001, mobile ? "号码格式不正确" : "邮箱格式不正确");
		}
		JsonObject user = Store.find("users", mobile ? "mobile" : "email", account);
		if ("1".equals(type) && user == null) {
			return Endpoint.fail(1005, mobile ? "该号码未注册" : "该邮箱未注册");
		}
		if (!"1".equals(type) && user != null) {
			return Endpoint.fail(1003, mobile ? "该号码已绑定" : "该邮箱已绑定");
		}
		Store.newCode(account);
		JsonObject data = new JsonObject();
		data.addProperty("account", account);
		return Endpoint.ok(data, "验证码已发送");
	}

	static void register() {
		// LoginActivity (isDynamic 0: the password) and LoginDynamicActivity (isDynamic 1: the
		// code getLivePwd sent); identity 1 student, 2 teacher. 1005: no such account, 1003: wrong
		// password, as LoginActivity's dialogs read them.
		StandInServer.register("login", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = byAccount(req.param("account"));
				if (user == null || !String.valueOf(req.param("identity")).equals(user.get("type").getAsString())) {
					return Endpoint.fail(1005, "账号不存在");
				}
				String password = "1".equals(req.param("isDynamic")) ? Store.codeFor(req.param("account"))
						: user.get("password").getAsString();
				if (password == null || !password.equals(req.param("password"))) {
					return Endpoint.fail(1003, "密码错误");
				}
				return Endpoint.ok(session(user), "登录成功");
			}
		});
		// LoginDynamicActivity: a one-time password for an existing account (1002: none such)
		StandInServer.register("getLivePwd", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String account = req.param("account");
				if (byAccount(account) == null) {
					return Endpoint.fail(1002, "账号不存在");
				}
				Store.newCode(account);
				JsonObject data = new JsonObject();
				data.addProperty("account", account);
				return Endpoint.ok(data, "动态密码已发送");
			}
		});
		StandInServer.register("getMobileCode", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				return sendCode(req.param("mobile"), true, req.param("type"));
			}
		});
		StandInServer.register("getEmailCode", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				return sendCode(req.param("email"), false, req.param("type"));
			}
		});
		// RegisterPhoneActivity (regType 2) / RegisterEmailActivity (regType 1): a new student,
		// logged in at once
		StandInServer.register("reg", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String account = req.param("account");
				boolean mobile = "2".equals(req.param("regType"));
				if (!codeMatches(account, req.param("code"))) {
					return Endpoint.fail(1004, "验证码错误");
				}
				if (byAccount(account) != null) {
					return Endpoint.fail(1003, "该账号已注册");
				}
				JsonObject user = new JsonObject();
				user.addProperty("uid", Store.nextId("users", "uid"));
				user.addProperty("mobile", mobile ? account : "");
				user.addProperty("email", mobile ? "" : account);
				user.addProperty("password", req.param("password"));
				user.addProperty("nickname", req.param("nickname"));
				user.addProperty("sex", "male");
				user.addProperty("cash", "0.00");
				user.addProperty("userface", "http://media.example/img/userface.png");
				user.addProperty("signature", "");
				user.addProperty("type", 1);
				Store.table("users").add(user);
				return Endpoint.ok(session(user), "注册成功");
			}
		});
		// ForgotPassword*_Fragment: findType 1 e-mail, 2 phone
		StandInServer.register("resetBySms", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String account = req.param("account");
				JsonObject user = Store.find("users", "1".equals(req.param("findType")) ? "email" : "mobile", account);
				if (user == null) {
					return Endpoint.fail(1005, "账号不存在");
				}
				if (!codeMatches(account, req.param("code"))) {
					return Endpoint.fail(1004, "验证码错误");
				}
				if (req.param("password") == null || !req.param("password").equals(req.param("rePassword"))) {
					return Endpoint.fail(1006, "两次密码不一致");
				}
				user.addProperty("password", req.param("password"));
				JsonObject data = new JsonObject();
				data.addProperty("uid", user.get("uid").getAsInt());
				return Endpoint.ok(data, "密码已重置");
			}
		});
		// ChangePhoneNumberActivity (type 2) / ChangeEmailActivity (type 1), logged in
		StandInServer.register("modifyAccount", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				JsonObject user = req.user();
				if (user == null) {
					return Endpoint.fail(2001, "请重新登录");
				}
				String account = req.param("account");
				if (!codeMatches(account, req.param("code"))) {
					return Endpoint.fail(1004, "验证码错误");
				}
				if (byAccount(account) != null) {
					return Endpoint.fail(1003, "该账号已绑定");
				}
				String field = "1".equals(req.param("type")) ? "email" : "mobile";
				user.addProperty(field, account);
				JsonObject data = new JsonObject();
				data.addProperty(field, account);
				return Endpoint.ok(data, "修改成功");
			}
		});
		// SuggestActivity: mid is the user's uid, or 0 when nobody is logged in
		StandInServer.register("doFeedBack", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String content = req.param("content");
				if (content == null || content.trim().isEmpty()) {
					return Endpoint.fail(1001, "反馈内容不能为空");
				}
				JsonObject feedback = new JsonObject();
				feedback.addProperty("id", Store.nextId("feedbacks", "id"));
				for (String key : new String[] { "mid", "type", "title", "content", "contact", "pic", "clientType" }) {
					feedback.addProperty(key, req.param(key));
				}
				Store.table("feedbacks").add(feedback);
				return Endpoint.ok(null, "感谢您的反馈");
			}
		});
	}
}
