package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Orders, payment and balance: course orders (table "courseOrders": id, sn, uid, courseId,
 * publicCourse, title, amount, status created/paid/cancelled, payment alipay/wxpay/coin,
 * createdTime, paidTime) and recharge orders (table "rechargeOrders": id, sn, uid, amount, status,
 * payment, createdTime, paidTime); the balance is the user's "cash". A created order is paid by the
 * balance (coinPayOrder) or when the Alipay stand-in reports the payment to the order's callbackUrl
 * (alipayNotify), as Alipay's server does; only a paid recharge order adds to the balance. The app
 * names a course order by its course: the order lists' "id" is the course's id, which the pay screen
 * (from the order list or the course page) and cancel send back.
 */
public class PayEndpoints {

	private static final int PAGE_SIZE = 10;
	private static final String CALLBACK_URL = "http://api.example/Mobile/Index/alipayNotifyAction";

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static BigDecimal money(String value) {
		return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
	}

	private static String text(JsonObject record, String field) {
		return record.get(field).getAsString();
	}

	/** The user's order with this field value in the table, or null. */
	private static JsonObject mine(String table, String field, String value, JsonObject user) {
		for (JsonObject order : Store.table(table)) {
			if (text(order, field).equals(value) && text(order, "uid").equals(text(user, "uid"))) {
				return order;
			}
		}
		return null;
	}

	/** The user's order for the course that is not cancelled, or null. */
	private static JsonObject courseOrder(String courseId, JsonObject user) {
		for (JsonObject order : listed("courseOrders", user, null)) {
			if (text(order, "courseId").equals(courseId)) {
				return order;
			}
		}
		return null;
	}

	/** A new unpaid order of the user in the table, in the store. */
	private static JsonObject newOrder(String table, String snPrefix, JsonObject user, BigDecimal amount) {
		JsonObject order = new JsonObject();
		int id = Store.nextId(table, "id");
		order.addProperty("id", id);
		order.addProperty("sn", snPrefix + now() + id);
		order.add("uid", user.get("uid"));
		order.addProperty("amount", amount.toPlainString());
		order.addProperty("status", "created");
		order.addProperty("payment", "");
		order.addProperty("createdTime", now());
		order.addProperty("paidTime", "0");
		Store.table(table).add(order);
		return order;
	}

	private static boolean created(JsonObject order) {
		return order != null && "created".equals(text(order, "status"));
	}

	private static void paid(JsonObject order, String payment) {
		order.addProperty("status", "paid");
		order.addProperty("payment", payment);
		order.addProperty("paidTime", now());
		// a paid course order makes its buyer a student of the course (the courses area's "enrolments")
		if (order.has("courseId") && CourseEndpoints.enrolment(text(order, "uid"), text(order, "courseId")) == null) {
			JsonObject enrolment = new JsonObject();
			enrolment.add("uid", order.get("uid"));
			enrolment.add("courseId", order.get("courseId"));
			enrolment.addProperty("courseClassId", 0);
			enrolment.addProperty("learnedNum", 0);
			enrolment.addProperty("time", System.currentTimeMillis() / 1000);
			Store.table("enrolments").add(enrolment);
		}
	}

	/** The orders of the user in the table that are not cancelled, newest first. */
	private static List<JsonObject> listed(String table, JsonObject user, String publicCourse) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject order : Store.table(table)) {
			if (text(order, "uid").equals(text(user, "uid")) && !"cancelled".equals(text(order, "status"))
					&& (publicCourse == null || text(order, "publicCourse").equals(publicCourse))) {
				list.add(0, order);
			}
		}
		return list;
	}

	private static JsonObject fields(JsonObject order, String... names) {
		JsonObject data = new JsonObject();
		for (String name : names) {
			data.addProperty(name, text(order, name));
		}
		return data;
	}

	/** What the screens hand to ZhiFuAlipay: the order and the seller's Alipay account. */
	private static JsonObject alipayOrder(JsonObject order, String title) {
		JsonObject o = fields(order, "id", "sn", "amount");
		o.addProperty("title", title);
		JsonObject data = new JsonObject();
		data.add("order", o);
		data.addProperty("partner", "2088000000000001");
		data.addProperty("seller_email", "pay@school.example");
		data.addProperty("rsa_private", "");
		data.addProperty("rsa_public", "");
		data.addProperty("callbackUrl", CALLBACK_URL);
		return data;
	}

	private static JsonObject idData(JsonObject order) {
		return fields(order, "id");
	}

	private abstract static class UserEndpoint implements Endpoint {
		@Override
		public JsonObject handle(Req req) throws Exception {
			JsonObject user = req.user();
			return user == null ? Endpoint.fail(1001, "请先登录") : handle(req, user);
		}

		abstract JsonObject handle(Req req, JsonObject user) throws Exception;
	}

	static void register() {
		// Order_PublicLesson_Fragment / Order_PrivateLesson_Fragment: {"order": [...]} of one kind
		StandInServer.register("getCourseOrderList", new UserEndpoint() {
			@Override
			JsonObject handle(Req req, JsonObject user) {
				JsonArray list = new JsonArray();
				for (JsonObject order : listed("courseOrders", user, req.param("publicCourse"))) {
					JsonObject row = fields(order, "title", "sn", "status", "createdTime", "paidTime", "amount", "payment");
					row.add("id", order.get("courseId"));
					list.add(row);
				}
				JsonObject data = new JsonObject();
				data.add("order", list);
				return Endpoint.ok(data);
			}
		});
		StandInServer.register("cancel", new UserEndpoint() {
			@Override
			JsonObject handle(Req req, JsonObject user) {
				JsonObject order = courseOrder(req.param("id"), user);
				if (!created(order)) {
					return Endpoint.fail(1002, "订单不存在或已支付");
				}
				order.addProperty("status", "cancelled");
				return Endpoint.ok(idData(order), "取消成功");
			}
		});
		// PayCourseActivity: the order of the course; from the course page, a priced course the user has
		// not joined gets a new order when there is none
		StandInServer.register("getCourseOrderInfo", new UserEndpoint() {
			@Override
			JsonObject handle(Req req, JsonObject user) {
				JsonObject order = courseOrder(req.param("courseId"), user);
				JsonObject course = Store.find("courses", "id", req.param("courseId"));
				if (order == null && course != null && course.get("price").getAsDouble() > 0
						&& CourseEndpoints.enrolment(text(user, "uid"), text(course, "id")) == null) {
					order = newOrder("courseOrders", "C", user, money(text(course, "price")));
					order.add("courseId", course.get("id"));
					order.add("publicCourse", course.get("publicCourse"));
					order.add("title", course.get("title"));
				}
				if (!created(order)) {
					return Endpoint.fail(1002, "订单不存在或已支付");
				}
				JsonObject data = fields(order, "title", "amount", "sn");
				data.addProperty("cash", text(user, "cash"));
				return Endpoint.ok(data);
			}
		});
		StandInServer.register("checkPassword", new UserEndpoint() {
			@Override
			JsonObject handle(Req req, JsonObject user) {
				if (!text(user, "password").equals(req.param("password"))) {
					return Endpoint.fail(1003, "密码错误");
				}
				return Endpoint.ok(null);
			}
		});
		StandInServer.register("coinPayOrder", new UserEndpoint() {
			@Override
			JsonObject handle(Req req, JsonObject user) {
				JsonObject order = mine("courseOrders", "sn", req.param("sn"), user);
				if (!created(order)) {
					return Endpoint.fail(1002, "订单不存在或已支付");
				}
				BigDecimal cash = money(text(user, "cash")).subtract(money(text(order, "amount")));
				if (cash.signum() < 0) {
					return Endpoint.fail(1004, "余额不足");
				}
				user.addProperty("cash", cash.toPlainString());
				paid(order, "coin");
				return Endpoint.ok(null, "支付成功");
			}
		});
		StandInServer.register("getAlipayOrder", new UserEndpoint() {
			@Override
			JsonObject handle(Req req, JsonObject user) {
				JsonObject order = courseOrder(req.param("courseId"), user);
				if (!created(order)) {
					return Endpoint.fail(1002, "订单不存在或已支付");
				}
				return Endpoint.ok(alipayOrder(order, text(order, "title")));
			}
		});

		// My_Balance_Activity, BalanceChargeHistoryAct
		StandInServer.register("getCoin", new UserEndpoint() {
			@Override
			JsonObject handle(Req req, JsonObject user) {
				return Endpoint.ok(fields(user, "cash"));
			}
		});
		StandInServer.register("createCoinOrder", new UserEndpoint() {
			@Override
			JsonObject handle(Req req, JsonObject user) {
				BigDecimal amount;
				try {
					amount = money(req.param("amount"));
				} catch (Exception e) {
					amount = BigDecimal.ZERO;
				}
				if (amount.signum() <= 0) {
					return Endpoint.fail(1002, "充值金额不正确");
				}
				return Endpoint.ok(idData(newOrder("rechargeOrders", "R", user, amount)));
			}
		});
		StandInServer.register("getAlipayPay", new UserEndpoint() {
			@Override
			JsonObject handle(Req req, JsonObject user) {
				JsonObject order = mine("rechargeOrders", "id", req.param("orderId"), user);
				if (!created(order)) {
					return Endpoint.fail(1002, "订单不存在或已支付");
				}
				return Endpoint.ok(alipayOrder(order, "余额充值"));
			}
		});
		// the wallet's pay request (PayReq); the app sets its own appId before sending it
		StandInServer.register("getWxPay", new UserEndpoint() {
			@Override
			JsonObject handle(Req req, JsonObject user) {
				JsonObject order = mine("rechargeOrders", "id", req.param("orderId"), user);
				if (!created(order)) {
					return Endpoint.fail(1002, "订单不存在或已支付");
				}
				JsonObject data = new JsonObject();
				data.addProperty("appId", "wx0000000000000001");
				data.addProperty("prepayId", "wx" + text(order, "sn"));
				return Endpoint.ok(data);
			}
		});
		StandInServer.register("cancelCoinOrders", new UserEndpoint() {
			@Override
			JsonObject handle(Req req, JsonObject user) {
				JsonObject order = mine("rechargeOrders", "id", req.param("orderId"), user);
				if (!created(order)) {
					return Endpoint.fail(1002, "订单不存在或已支付");
				}
				order.addProperty("status", "cancelled");
				return Endpoint.ok(idData(order), "取消成功");
			}
		});
		StandInServer.register("myRechargeOrders", new UserEndpoint() {
			@Override
			JsonObject handle(Req req, JsonObject user) {
				List<JsonObject> orders = listed("rechargeOrders", user, null);
				int page = 1;
				try {
					page = Math.max(1, Integer.parseInt(req.param("page")));
				} catch (NumberFormatException e) {
					// first page
				}
				JsonArray list = new JsonArray();
				for (int i = (page - 1) * PAGE_SIZE; i < Math.min(orders.size(), page * PAGE_SIZE); i++) {
					list.add(fields(orders.get(i), "id", "sn", "status", "createdTime", "paidTime", "amount"));
				}
				JsonObject result = Endpoint.ok(list);
				result.addProperty("totalPage", String.valueOf(Math.max(1, (orders.size() + PAGE_SIZE - 1) / PAGE_SIZE)));
				return result;
			}
		});

		// Alipay's server telling the seller about a payment (the Alipay stand-in calls it on "9000")
		StandInServer.register("alipayNotify", new Endpoint() {
			@Override
			public JsonObject handle(Req req) {
				String sn = req.param("out_trade_no");
				JsonObject order = Store.find("rechargeOrders", "sn", sn);
				boolean recharge = order != null;
				if (!recharge) {
					order = Store.find("courseOrders", "sn", sn);
				}
				if (!created(order) || !"TRADE_SUCCESS".equals(req.param("trade_status"))
						|| money(text(order, "amount")).compareTo(money(req.param("total_fee"))) != 0) {
					return Endpoint.fail(1002, "fail");
				}
				paid(order, "alipay");
				if (recharge) {
					JsonObject user = Store.user(text(order, "uid"));
					user.addProperty("cash", money(text(user, "cash")).add(money(text(order, "amount"))).toPlainString());
				}
				return Endpoint.ok(null, "success");
			}
		});
	}
}
