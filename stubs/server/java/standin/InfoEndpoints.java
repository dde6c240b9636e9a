package standin;

import com.google.gson.JsonObject;

/** App configuration: the tips and the admin's phone number (table "infoCfg", one record). */
public class InfoEndpoints {

	static void register() {
		// WelcomeActivity stores these keys
		StandInServer.register("getInfoCfg", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				return Endpoint.ok(Store.table("infoCfg").get(0));
			}
		});
	}
}
