/*
 * Stand-in for the app's server (it can't be had): a small working replacement on 127.0.0.1:2000,
 * built on the JDK's HTTP server. It keeps users, SMS codes, favourites, orders, points, comments
 * and feedback in memory, answers every /api/*.json endpoint the app posts to, and serves the
 * pictures, guide audio and update APK named in its data under /files/.
 * Every reply is a JSON object: "error" 0 for ok, else a code with "error_msg".
 * Start: mvn -q compile exec:java -Dexec.mainClass=server.ApiServer (Enter or Ctrl-C stops it).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ApiServer {
	public static final int PORT = 2000;
	/** Host name of the served files; it resolves to this machine through stubs/hosts. */
	static final String FILES = "http://www.guide-service.example:" + PORT + "/files/";
	static final int CHECK_IN_POINTS = 5;

	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();
	final Map<String, JsonObject> districts = new LinkedHashMap<>();
	final Map<Integer, Attraction> attractions = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> smsCodes = new LinkedHashMap<>();
	final Map<String, JsonObject> orders = new LinkedHashMap<>();
	final List<JsonObject> feedbacks = new ArrayList<>();
	private int nextUserId = 1;
	private int nextOrder = 1;

	static class Attraction {
		int id;
		String name, city, address, description, star;
		int price, hot, limitedFree;
		final List<JsonObject> comments = new ArrayList<>();
	}

	static class User {
		int id;
		String token;
		JsonObject fields = new JsonObject();
		int score;
		int checkedInCount;
		String checkedInAt = "";
		final Set<Integer> favorites = new LinkedHashSet<>();
		final Set<Integer> purchased = new LinkedHashSet<>();
	}

	public ApiServer(int port) throws IOException {
		seed();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/api/", this::api);
		http.createContext("/files/", this::files);
	}

	public static ApiServer start(int port) throws IOException {
		ApiServer server = new ApiServer(port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code made for a phone (the stand-in can't send texts; it logs them). */
	public String smsCode(String zone, String phone) {
		return smsCodes.get(zone + "-" + phone);
	}

	public static void main(String[] args) throws Exception {
		final ApiServer server = start(PORT);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("API stand-in on http://127.0.0.1:" + PORT + "/api/  (Enter stops it)");
		if (System.in.read() >= 0) {
			server.stop();
			System.out.println("API stand-in stopped");
			System.exit(0);
		}
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ data

	private void district(String key, String name, String category, String parent) {
		JsonObject d = new JsonObject();
		d.addProperty("key", key);
		d.addProperty("name", name);
		d.addProperty("category", category);
		d.addProperty("parent_key", parent);
		districts.put(key, d);
	}

	private void attraction(String name, String city, String address, int price, int hot, int limitedFree,
			String star, String description) {
		Attraction a = new Attraction();
		a.id = attractions.size() + 1;
		a.name = name;
		a.city = city;
		a.address = address;
		a.price = price;
		a.hot = hot;
		a.limitedFree = limitedFree;
		a.star = star;
		a.description = description;
		attractions.put(a.id, a);
	}

	private void seed() {
		String[][] continents = { { "europe", "欧洲" }, { "asia", "亚洲" }, { "north_america", "北美洲" },
				{ "africa", "非洲" }, { "oceania", "大洋洲" }, { "south_america", "南美洲" } };
		for (String[] c : continents) {
			district(c[0], c[1], "continent", "");
		}
		district("china", "中国", "country", "asia");
		district("japan", "日本", "country", "asia");
		district("singapore", "新加坡", "country", "asia");
		district("france", "法国", "country", "europe");
		district("italy", "意大利", "country", "europe");
		district("usa", "美国", "country", "north_america");
		district("egypt", "埃及", "country", "africa");
		district("australia", "澳大利亚", "country", "oceania");
		district("peru", "秘鲁", "country", "south_america");
		district("beijing", "北京", "city", "china");
		district("xian", "西安", "city", "china");
		district("kyoto", "京都", "city", "japan");
		district("paris", "巴黎", "city", "france");
		district("rome", "罗马", "city", "italy");
		district("new_york", "纽约", "city", "usa");
		district("cairo", "开罗", "city", "egypt");
		district("sydney", "悉尼", "city", "australia");
		district("cusco", "库斯科", "city", "peru");

		attraction("故宫", "beijing", "中国北京市东城区景山前街4号", 6, 1, 1, "5", "明清两代的皇家宫殿。");
		attraction("八达岭长城", "beijing", "中国北京市延庆区", 8, 1, 0, "5", "长城最著名的一段。");
		attraction("颐和园", "beijing", "中国北京市海淀区新建宫门路19号", 5, 0, 1, "4", "皇家园林。");
		attraction("天坛", "beijing", "中国北京市东城区天坛路", 4, 1, 0, "4", "明清皇帝祭天的地方。");
		attraction("兵马俑", "xian", "中国西安市临潼区", 7, 1, 1, "5", "秦始皇陵的陪葬坑。");
		attraction("清水寺", "kyoto", "日本京都市东山区", 6, 1, 0, "4", "京都最古老的寺院之一。");
		attraction("滨海湾花园", "singapore", "新加坡滨海湾", 0, 0, 0, "4", "免费的城市花园。");
		attraction("埃菲尔铁塔", "paris", "法国巴黎战神广场", 9, 1, 1, "5", "巴黎的地标。");
		attraction("卢浮宫", "paris", "法国巴黎第一区", 9, 1, 0, "5", "世界上最大的艺术博物馆之一。");
		attraction("罗马斗兽场", "rome", "意大利罗马", 8, 1, 1, "5", "古罗马的圆形剧场。");
		attraction("自由女神像", "new_york", "美国纽约自由岛", 7, 1, 0, "4", "美国的象征。");
		attraction("金字塔", "cairo", "埃及开罗吉萨", 9, 1, 1, "5", "古埃及法老的陵墓。");
		attraction("悉尼歌剧院", "sydney", "澳大利亚悉尼便利朗角", 6, 1, 0, "4", "二十世纪的建筑杰作。");
		attraction("马丘比丘", "cusco", "秘鲁库斯科", 9, 0, 1, "5", "印加帝国的遗迹。");
		String[] beijing = { "圆明园", "北海公园", "景山公园", "雍和宫", "南锣鼓巷", "鸟巢", "香山", "798艺术区" };
		for (int i = 0; i < beijing.length; i++) {
			attraction(beijing[i], "beijing", "中国北京市", 3 + i % 3, 0, 0, "4", beijing[i] + "的语音导游。");
		}

		User demo = newUser("13800000000");
		demo.fields.addProperty("password", "123456");
		demo.fields.addProperty("phone", "13800000000");
		demo.fields.addProperty("display_name", "游客");
		demo.score = 20;
	}

	private User newUser(String username) {
		User u = new User();
		u.id = nextUserId++;
		u.token = UUID.randomUUID().toString();
		String[][] defaults = { { "username", username }, { "type", "normal" }, { "zone", "86" },
				{ "phone", "" }, { "display_name", "new user" }, { "avatar_url", "default" },
				{ "birthday", "2015-01-01" }, { "contact", "" }, { "email", "" }, { "location", "" },
				{ "sex", "male" } };
		for (String[] kv : defaults) {
			u.fields.addProperty(kv[0], kv[1]);
		}
		users.put(username, u);
		return u;
	}

	// ------------------------------------------------------------------ http

	private void api(HttpExchange ex) throws IOException {
		JsonObject reply;
		try {
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			JsonObject req = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
			String path = ex.getRequestURI().getPath().replaceFirst("^/api/", "").replaceFirst("\\.json$", "");
			synchronized (this) {
				reply = dispatch(path, req);
			}
		} catch (RuntimeException e) {
			reply = error(99, "bad request: " + e.getMessage());
		}
		if (!reply.has("error")) {
			reply.addProperty("error", 0);
			reply.addProperty("error_msg", "");
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, out);
	}

	JsonObject dispatch(String path, JsonObject req) {
		switch (path) {
		case "users/login": return login(req);
		case "users/create": return createUser(obj(req, "user"));
		case "users/show": return showUser(req);
		case "users/update": return updateUser(req);
		case "users/send_sms_captcha": return sendSms(obj(req, "user"));
		case "users/verify": return verify(obj(req, "user"));
		case "limited_free_products/list": return productList(req, "limited_free_product");
		case "hot_products/list": return productList(req, "hot_product");
		case "attractions/search": return search(req);
		case "attractions/show": return show(req);
		case "districts/list": return districtList(obj(req, "district"));
		case "favorites/create": return favorite(req, true);
		case "favorites/destroy": return favorite(req, false);
		case "favorites/list": return favoriteList(req);
		case "orders/create": return createOrder(req);
		case "orders/list": return orderList(req);
		case "orders/destroy": return destroyOrder(req);
		case "payments/pay_by_score": return payByScore(req);
		case "attendances/check_in": return checkIn(req);
		case "comments/create": return comment(req);
		case "feedbacks/create": return feedback(req);
		case "updates/get_latest": return latestUpdate();
		default: return error(404, "no such api: " + path);
		}
	}

	private void files(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		byte[] data;
		String type;
		if (name.matches("img_\\d+_\\d+\\.png")) {
			int id = Integer.parseInt(name.split("_")[1]);
			data = png(0xFF000000 | (id * 0x3A5F27 + Integer.parseInt(name.split("[_.]")[2]) * 0x1F3311) & 0xFFFFFF);
			type = "image/png";
		} else if (name.matches("guide_\\d+\\.wav")) {
			data = wav(Integer.parseInt(name.replaceAll("\\D", "")));
			type = "audio/wav";
		} else if (name.matches("app_[\\d.]+\\.apk")) {
			data = ("update package " + name).getBytes(StandardCharsets.UTF_8);
			type = "application/vnd.android.package-archive";
		} else {
			send(ex, 404, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		send(ex, 200, data);
	}

	private static void send(HttpExchange ex, int status, byte[] out) throws IOException {
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	// ------------------------------------------------------------------ helpers

	static JsonObject error(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("error", code);
		o.addProperty("error_msg", message);
		return o;
	}

	static JsonObject obj(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static int num(JsonObject o, String key, int otherwise) {
		try {
			return o.has(key) ? o.get(key).getAsInt() : otherwise;
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private User user(JsonObject req) {
		String token = str(req, "auth_token");
		for (User u : users.values()) {
			if (!token.isEmpty() && u.token.equals(token)) {
				return u;
			}
		}
		return null;
	}

	/** begin..end (1-based, inclusive) of items into key, with "exhausted" 1 when no page follows. */
	static JsonObject page(List<JsonObject> items, JsonObject range, String key) {
		int begin = Math.max(1, num(range, "begin", 1));
		int end = Math.max(begin, num(range, "end", begin + 9));
		JsonArray arr = new JsonArray();
		for (int i = begin - 1; i < Math.min(end, items.size()); i++) {
			arr.add(items.get(i));
		}
		JsonObject o = new JsonObject();
		o.add(key, arr);
		o.addProperty("exhausted", end >= items.size() ? 1 : 0);
		return o;
	}

	private JsonObject userReply(User u) {
		JsonObject o = u.fields.deepCopy();
		o.remove("password");
		o.addProperty("id", u.id);
		o.addProperty("auth_token", u.token);
		o.addProperty("score_num", u.score);
		o.addProperty("checked_in_count", u.checkedInCount);
		o.addProperty("checked_in_at", u.checkedInAt);
		return o;
	}

	private JsonObject attractionJson(Attraction a, User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", a.id);
		o.addProperty("name", a.name);
		o.addProperty("address", a.address);
		o.addProperty("description", a.description);
		o.addProperty("star", a.star);
		o.addProperty("price", a.price);
		o.addProperty("is_hot", a.hot);
		o.addProperty("is_limited_free", a.limitedFree);
		o.addProperty("is_favorite", u != null && u.favorites.contains(a.id) ? 1 : 0);
		o.addProperty("is_purchased", u != null && u.purchased.contains(a.id) ? 1 : 0);
		o.addProperty("primary_image", FILES + "img_" + a.id + "_1.png");
		JsonArray images = new JsonArray();
		for (int i = 1; i <= 3; i++) {
			images.add(FILES + "img_" + a.id + "_" + i + ".png");
		}
		o.add("image_array", images);
		o.add("images", images.deepCopy());
		JsonObject voice = new JsonObject();
		voice.addProperty("id", a.id);
		voice.addProperty("file_url", FILES + "guide_" + a.id + ".wav");
		voice.add("segment_array", new JsonArray());
		o.add("voice", voice);
		o.add("free_voice", voice.deepCopy());
		o.add("paid_voice", voice.deepCopy());
		return o;
	}

	/** True when key is the attraction's city or one of the districts above it. */
	private boolean inDistrict(Attraction a, String key) {
		for (String d = a.city; d != null && !d.isEmpty(); d = districts.containsKey(d) ? str(districts.get(d), "parent_key") : null) {
			if (d.equals(key)) {
				return true;
			}
		}
		return false;
	}

	private boolean matches(Attraction a, String keyword) {
		String city = districts.containsKey(a.city) ? str(districts.get(a.city), "name") : "";
		return a.name.contains(keyword) || a.address.contains(keyword) || city.contains(keyword)
				|| keyword.contains(city);
	}

	// ------------------------------------------------------------------ users

	private JsonObject login(JsonObject req) {
		JsonObject cred = req.has("user") ? obj(req, "user") : req;
		User u = users.get(str(cred, "username"));
		if (u == null) {
			return error(1, "username not existing");
		}
		if (!str(u.fields, "password").equals(str(cred, "password"))) {
			return error(2, "wrong password");
		}
		return userReply(u);
	}

	private JsonObject createUser(JsonObject user) {
		String username = str(user, "username");
		if (username.isEmpty() || str(user, "password").isEmpty()) {
			return error(1, "username and password are required");
		}
		String type = str(user, "type");
		User u = users.get(username);
		if (u != null) {
			boolean third = !type.isEmpty() && !"normal".equals(type);
			if (third && str(u.fields, "password").equals(str(user, "password"))) {
				return userReply(u);
			}
			return error(3, "phone already registered");
		}
		if (!str(user, "phone").isEmpty() && "normal".equals(type)) {
			for (User other : users.values()) {
				if (str(other.fields, "phone").equals(str(user, "phone"))) {
					return error(3, "phone already registered");
				}
			}
		}
		u = newUser(username);
		for (Map.Entry<String, JsonElement> e : user.entrySet()) {
			u.fields.add(e.getKey(), e.getValue());
		}
		return userReply(u);
	}

	private JsonObject showUser(JsonObject req) {
		User u = user(req);
		return u == null ? error(4, "invalid auth_token") : userReply(u);
	}

	private JsonObject updateUser(JsonObject req) {
		User u = user(req);
		if (u == null) {
			return error(4, "invalid auth_token");
		}
		for (Map.Entry<String, JsonElement> e : obj(req, "user").entrySet()) {
			if (!e.getKey().equals("username")) {
				u.fields.add(e.getKey(), e.getValue());
			}
		}
		return userReply(u);
	}

	private JsonObject sendSms(JsonObject user) {
		String phone = str(user, "phone");
		String zone = str(user, "zone").isEmpty() ? "86" : str(user, "zone");
		if (!phone.matches("\\d{6,15}")) {
			return error(1, "wrong phone number");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(zone + "-" + phone, code);
		System.out.println("[sms] +" + zone + " " + phone + " code " + code);
		for (User u : users.values()) {
			if (phone.equals(str(u.fields, "phone"))) {
				return error(3, "phone already registered");
			}
		}
		return new JsonObject();
	}

	private JsonObject verify(JsonObject user) {
		String zone = str(user, "zone").isEmpty() ? "86" : str(user, "zone");
		String code = smsCodes.get(zone + "-" + str(user, "phone"));
		if (code == null || !code.equals(str(user, "code"))) {
			return error(6, "wrong verification code");
		}
		return new JsonObject();
	}

	// ------------------------------------------------------------------ attractions

	private JsonObject productList(JsonObject req, String type) {
		User u = user(req);
		List<JsonObject> items = new ArrayList<>();
		for (Attraction a : attractions.values()) {
			if ("hot_product".equals(type) ? a.hot == 1 : a.limitedFree == 1) {
				items.add(attractionJson(a, u));
			}
		}
		return page(items, obj(req, type), "attraction_array");
	}

	private JsonObject search(JsonObject req) {
		User u = user(req);
		JsonObject q = obj(req, "attraction");
		String district = str(q, "district");
		String keyword = str(q, "keyword");
		boolean purchased = num(q, "purchased", 0) == 1;
		if (purchased && u == null) {
			return error(4, "invalid auth_token");
		}
		List<JsonObject> items = new ArrayList<>();
		for (Attraction a : attractions.values()) {
			if ((district.isEmpty() || inDistrict(a, district)) && (keyword.isEmpty() || matches(a, keyword))
					&& (!purchased || u.purchased.contains(a.id))) {
				items.add(attractionJson(a, u));
			}
		}
		if (items.isEmpty() && !keyword.isEmpty()) {
			return error(11, "no attraction matches " + keyword);
		}
		return page(items, q, "ref_attraction_array");
	}

	private JsonObject show(JsonObject req) {
		User u = user(req);
		Attraction a = attractions.get(num(req, "id", -1));
		if (a == null) {
			return error(7, "attraction not found");
		}
		JsonObject o = attractionJson(a, u);
		JsonObject comments = page(a.comments, obj(req, "comments"), "comment_array");
		JsonArray commenters = new JsonArray();
		for (JsonElement c : comments.getAsJsonArray("comment_array")) {
			for (User cu : users.values()) {
				if (cu.id == c.getAsJsonObject().get("user_id").getAsInt()) {
					JsonObject ur = userReply(cu);
					ur.remove("auth_token");
					commenters.add(ur);
				}
			}
		}
		comments.add("user_array", commenters);
		o.add("comments", comments);
		for (JsonObject order : orders.values()) {
			if (u != null && num(order, "user_id", 0) == u.id && num(order, "rel_id", 0) == a.id) {
				o.add("associated_order", order);
			}
		}
		return o;
	}

	private JsonObject districtList(JsonObject q) {
		String parent = str(q, "parent_key");
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject d : districts.values()) {
			if (parent.equals(str(d, "parent_key"))) {
				items.add(d);
			}
		}
		if (items.isEmpty()) {
			return error(5, "no child districts");
		}
		return page(items, q, "district_array");
	}

	private JsonObject favorite(JsonObject req, boolean add) {
		User u = user(req);
		if (u == null) {
			return error(4, "invalid auth_token");
		}
		int id = num(obj(req, "favorite"), "rel_id", -1);
		if (!attractions.containsKey(id)) {
			return error(7, "attraction not found");
		}
		if (add) {
			u.favorites.add(id);
		} else {
			u.favorites.remove(id);
		}
		return new JsonObject();
	}

	private JsonObject favoriteList(JsonObject req) {
		User u = user(req);
		if (u == null) {
			return error(4, "invalid auth_token");
		}
		List<JsonObject> items = new ArrayList<>();
		for (int id : u.favorites) {
			items.add(attractionJson(attractions.get(id), u));
		}
		return page(items, obj(req, "favorite"), "attraction_array");
	}

	// ------------------------------------------------------------------ orders and points

	private JsonObject createOrder(JsonObject req) {
		User u = user(req);
		if (u == null) {
			return error(4, "invalid auth_token");
		}
		Attraction a = attractions.get(num(obj(req, "order"), "rel_id", -1));
		if (a == null) {
			return error(7, "attraction not found");
		}
		boolean free = a.price == 0 || a.limitedFree == 1 || u.purchased.contains(a.id);
		JsonObject order = null;
		for (JsonObject existing : orders.values()) {
			if (num(existing, "user_id", 0) == u.id && num(existing, "rel_id", 0) == a.id
					&& (free || "unpaid".equals(str(existing, "state")))) {
				order = existing;
				break;
			}
		}
		if (order == null) {
			order = new JsonObject();
			order.addProperty("out_trade_no", String.format("%s%04d", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), nextOrder++));
			order.addProperty("subject", a.name);
			order.addProperty("body", a.description);
			order.addProperty("total_fee", a.price);
			order.addProperty("total_score", a.price);
			order.addProperty("rel_type", "attraction");
			order.addProperty("rel_id", a.id);
			order.addProperty("user_id", u.id);
			order.addProperty("state", "unpaid");
			orders.put(str(order, "out_trade_no"), order);
		}
		if (free) {
			order.addProperty("state", "paid");
			u.purchased.add(a.id);
		}
		JsonObject o = new JsonObject();
		o.add("order", order);
		return o;
	}

	private JsonObject orderList(JsonObject req) {
		User u = user(req);
		if (u == null) {
			return error(4, "invalid auth_token");
		}
		JsonObject q = obj(req, "order");
		String state = str(q, "state");
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject order : orders.values()) {
			if (num(order, "user_id", 0) == u.id && (state.isEmpty() || state.equals(str(order, "state")))) {
				items.add(order);
			}
		}
		return page(items, q, "order_array");
	}

	private JsonObject ownOrder(JsonObject req, User u) {
		JsonObject order = orders.get(str(obj(req, "order"), "out_trade_no"));
		return order != null && num(order, "user_id", 0) == u.id ? order : null;
	}

	private JsonObject destroyOrder(JsonObject req) {
		User u = user(req);
		if (u == null) {
			return error(4, "invalid auth_token");
		}
		JsonObject order = ownOrder(req, u);
		if (order == null) {
			return error(9, "order not found");
		}
		orders.remove(str(order, "out_trade_no"));
		return new JsonObject();
	}

	private JsonObject payByScore(JsonObject req) {
		User u = user(req);
		if (u == null) {
			return error(4, "invalid auth_token");
		}
		JsonObject order = ownOrder(req, u);
		if (order == null) {
			return error(9, "order not found");
		}
		if (!"paid".equals(str(order, "state"))) {
			int cost = num(order, "total_score", 0);
			if (u.score < cost) {
				return error(8, "score not enough");
			}
			u.score -= cost;
			order.addProperty("state", "paid");
			u.purchased.add(num(order, "rel_id", 0));
		}
		JsonObject o = new JsonObject();
		o.add("order", order);
		o.addProperty("score_num", u.score);
		return o;
	}

	private JsonObject checkIn(JsonObject req) {
		User u = user(req);
		if (u == null) {
			return error(4, "invalid auth_token");
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		if (u.checkedInAt.startsWith(now.substring(0, 10))) {
			return error(10, "already checked in today");
		}
		u.score += CHECK_IN_POINTS;
		u.checkedInCount++;
		u.checkedInAt = now;
		return userReply(u);
	}

	private JsonObject comment(JsonObject req) {
		User u = user(req);
		if (u == null) {
			return error(4, "invalid auth_token");
		}
		JsonObject c = obj(req, "comment");
		Attraction a = attractions.get(num(c, "rel_id", -1));
		int star = num(c, "star", 0);
		if (a == null) {
			return error(7, "attraction not found");
		}
		if (star < 1 || star > 5 || str(c, "description").trim().isEmpty()) {
			return error(1, "star 1-5 and a description are required");
		}
		JsonObject stored = new JsonObject();
		stored.addProperty("user_id", u.id);
		stored.addProperty("star", String.valueOf(star));
		stored.addProperty("description", str(c, "description"));
		a.comments.add(stored);
		return new JsonObject();
	}

	private JsonObject feedback(JsonObject req) {
		User u = user(req);
		if (u == null) {
			return error(4, "invalid auth_token");
		}
		String text = str(obj(req, "feedback"), "description");
		if (text.trim().isEmpty()) {
			return error(1, "description is required");
		}
		JsonObject f = new JsonObject();
		f.addProperty("user_id", u.id);
		f.addProperty("description", text);
		feedbacks.add(f);
		return new JsonObject();
	}

	private JsonObject latestUpdate() {
		JsonObject o = new JsonObject();
		o.addProperty("title", "版本更新");
		o.addProperty("version", "1.0.7");
		o.addProperty("description", "新版本 1.0.7：修复已知问题。");
		o.addProperty("url", FILES + "app_1.0.7.apk");
		o.addProperty("is_forced", 0);
		return o;
	}

	// ------------------------------------------------------------------ files

	/** A 64x64 PNG of one colour. */
	static byte[] png(int argb) throws IOException {
		int w = 64, h = 64;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, p = 0; y < h; y++) {
			raw[p++] = 0;
			for (int x = 0; x < w; x++) {
				raw[p++] = (byte) (argb >> 16);
				raw[p++] = (byte) (argb >> 8);
				raw[p++] = (byte) argb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, w);
		writeInt(ihdr, h);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** A two-second 8 kHz 8-bit mono tone whose pitch depends on the guide. */
	static byte[] wav(int id) {
		int rate = 8000, n = rate * 2;
		byte[] out = new byte[44 + n];
		String[] tags = { "RIFF", "WAVE", "fmt ", "data" };
		int[] at = { 0, 8, 12, 36 };
		for (int i = 0; i < tags.length; i++) {
			System.arraycopy(tags[i].getBytes(StandardCharsets.US_ASCII), 0, out, at[i], 4);
		}
		le(out, 4, 36 + n);
		le(out, 16, 16);
		out[20] = 1;
		out[22] = 1;
		le(out, 24, rate);
		le(out, 28, rate);
		out[32] = 1;
		out[34] = 8;
		le(out, 40, n);
		double freq = 220 + 20 * id;
		for (int i = 0; i < n; i++) {
			out[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * freq * i / rate));
		}
		return out;
	}

	private static void le(byte[] b, int at, int v) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (v >>> (8 * i));
		}
	}
}
