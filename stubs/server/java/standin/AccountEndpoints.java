package standin;

import com.google.gson.JsonObject;

import java.util.UUID;

/** Accounts: logging in (table "users"). */
public class AccountEndpoints {

	/** The user whose phone number or e-mail address is this account, or null. */
	static JsonObject byAccount(String account) {
		JsonObject user = Store.find("users", "mobile", account);
		return user != null ? user : Store.find("users", "email", account);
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
				user.addProperty("oauth_token", UUID.randomUUID().toString().replace("-", ""));
				user.addProperty("oauth_token_secret", UUID.randomUUID().toString().replace("-", ""));
				JsonObject data = new JsonObject();
				for (String key : new String[] { "uid", "oauth_token", "oauth_token_secret", "nickname",
						"mobile", "email", "sex", "cash", "userface", "signature" }) {
					data.add(key, user.get(key));
				}
				return Endpoint.ok(data, "登录成功");
			}
		});
	}
}
