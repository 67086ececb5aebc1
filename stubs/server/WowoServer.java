/*
 * Stand-in for the app's own HTTP server, which can't be had: a small server on 127.0.0.1 that keeps its
 * accounts, campsites, pictures, comments, scores, collections and follows in memory for one run and answers
 * the app's POSTs with JSON. Ads come from stubs/server/ads.txt and the files in stubs/server/ads/
 * (found from the current directory, the project's root).
 * Start: java stubs/server/WowoServer.java 8080   (tests: WowoServer.start(0), getPort(), stop())
 */
package com.dalderio.wowo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class WowoServer {

	static final String STALE_TOKEN = "该账号已在其他设备登录，请重新登录";
	static final String[] FLAGS = { "is_park_payment", "is_can_park", "is_can_trailer", "is_has_water", "is_has_electric", "is_has_toilet",
			"is_can_cooking", "is_has_markets", "is_can_fishing", "is_can_swimming", "is_can_tent" };
	static final String[] TEXTS = { "name", "description", "address", "city", "latitude", "longitude" };
	static final String[] COUNTS = { "wowo_count", "attraction_count", "stay_count", "food_count", "enterainment_count" };
	static final List<String> AUTHED = List.of("user/mypage", "user/update_visible", "user/get_user_location",
			"user/nearly_user", "user/nearly_wowo_user", "user/get_user_campsite", "user/user_collection_campsite",
			"user/update_profile", "friend/follow", "friend/delete_friend", "friend/fans_list", "friend/follow_list",
			"campsite/add_campsite", "campsite/get_nearly_campsite", "campsite/get_campsite", "campsite/update_campsite",
			"campsite/delete_campsite", "campsite/add_comment", "campsite/get_all_comment", "campsite/collect_campsite",
			"campsite/un_collect_campsite", "campsite/add_score", "advertising/advertising_list");
	static final Path DATA_DIR = Paths.get("stubs", "server");

	static class User {
		String id, name, password = "", email = "", address = "", description = "", icon = "", share = "1";
		String token, sns, lat, lng, last;
		final Set<String> follows = new LinkedHashSet<>();
	}

	static class Comment {
		String user, text, created;
	}

	static class Camp {
		String id, owner, created;
		int type;
		boolean isDefault;
		final Map<String, String> f = new LinkedHashMap<>();
		final List<String> images = new ArrayList<>();
		final List<Comment> comments = new ArrayList<>(); // newest first
		final Map<String, Integer> scores = new LinkedHashMap<>();
		final Set<String> collectors = new LinkedHashSet<>();
	}

	static class Ng extends RuntimeException {
		Ng(String msg) {
			super(msg);
		}
	}

	private final HttpServer mServer;
	private final Path mImageDir;
	private final Map<String, User> mUsers = new LinkedHashMap<>();
	private final Map<String, Camp> mCamps = new LinkedHashMap<>();
	private int mNextUser = 1, mNextCamp = 1;

	public static void main(String[] args) throws IOException {
		WowoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("WowoServer (stand-in for the app's server) on http://127.0.0.1:" + server.getPort());
	}

	public static WowoServer start(int port) throws IOException {
		return new WowoServer(port);
	}

	private WowoServer(int port) throws IOException {
		mImageDir = Files.createTempDirectory("wowo-images");
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
		byte[] body = ex.getRequestBody().readAllBytes();
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		if (path.startsWith("images/") || path.startsWith("ads/")) {
			String name = path.substring(path.indexOf('/') + 1);
			Path file = (path.startsWith("images/") ? mImageDir : DATA_DIR.resolve("ads")).resolve(name);
			if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
				code = 404;
				type = "text/plain";
				out = "Not found".getBytes();
			} else {
				out = Files.readAllBytes(file);
				String n = name.toLowerCase(Locale.ROOT);
				type = n.endsWith(".png") ? "image/png" : n.endsWith(".html") ? "text/html; charset=utf-8"
						: n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
			}
		} else {
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ex.getRequestURI().getRawQuery() != null)
				parseForm(ex.getRequestURI().getRawQuery(), p);
			if (ctype != null && ctype.startsWith("multipart/form-data"))
				parseMultipart(body, ctype, p, files);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			Map<String, Object> r;
			synchronized (this) {
				try {
					r = api(path, p, files, base);
				} catch (Ng e) {
					r = ng(e.getMessage());
				} catch (RuntimeException e) {
					r = ng("参数错误");
				}
			}
			if (r == null) {
				code = 404;
				type = "text/plain";
				out = "Not found".getBytes();
			} else {
				out = json(r).getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Map<String, Object> api(String path, Map<String, String> p, Map<String, byte[]> files, String base)
			throws IOException {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		switch (path) {
		case "user/regist": {
			String name = req(p, "name"), email = req(p, "email");
			if (byName(name) != null)
				throw new Ng("该用户名已被使用");
			for (User u : mUsers.values())
				if (email.equals(u.email))
					throw new Ng("该邮箱已被注册");
			User u = newUser(name);
			u.password = req(p, "password");
			u.email = email;
			u.address = p.getOrDefault("address", "");
			return login(u, now);
		}
		case "user/login": {
			String snsType = p.getOrDefault("sns_type", "0");
			if (snsType.equals("0")) {
				User u = byName(p.get("name"));
				if (u == null || u.sns != null || !u.password.equals(p.get("password")))
					throw new Ng("用户名或密码错误");
				return login(u, now);
			}
			if (!snsType.equals("1") && !snsType.equals("2"))
				throw new Ng("参数错误");
			String sns = snsType + ":" + req(p, "sns_id");
			for (User u : mUsers.values())
				if (sns.equals(u.sns))
					return login(u, now);
			User u = newUser(p.getOrDefault("name", "").isEmpty() ? "wowo" : p.get("name"));
			u.sns = sns;
			u.icon = p.getOrDefault("icon", "");
			return login(u, now);
		}
		case "user/find_password": {
			String email = req(p, "email");
			for (User u : mUsers.values())
				if (email.equals(u.email)) {
					u.password = UUID.randomUUID().toString().substring(0, 8);
					System.out.println("WowoServer: new password for " + email + ": " + u.password);
					return ok();
				}
			throw new Ng("该邮箱尚未注册");
		}
		}
		if (!AUTHED.contains(path))
			return null;
		User me = user(p.get("user_id"));
		if (!me.token.equals(p.get("access_token")))
			throw new Ng(STALE_TOKEN);
		me.last = now;
		switch (path) {
		case "user/mypage": {
			User u = user(p.get("show_user_id"));
			int fans = 0, footprints = 0;
			for (User x : mUsers.values())
				if (x.follows.contains(u.id))
					fans++;
			List<Object> collect = new ArrayList<>();
			for (Camp c : mCamps.values()) {
				if (c.owner.equals(u.id))
					footprints++;
				if (c.collectors.contains(u.id))
					collect.add(map("id", c.id, "type", String.valueOf(c.type), "city", c.f.get("city")));
			}
			return ok("user", userJson(u), "fans_count", fans, "follow_count", u.follows.size(), "footprint_count",
					footprints, "collect", collect, "is_follow", me.follows.contains(u.id) ? 1 : 0);
		}
		case "user/update_visible":
			me.share = "1".equals(p.get("is_visible")) ? "1" : "0";
			return ok();
		case "user/get_user_location":
			num(p.get("latitude"));
			num(p.get("longitude"));
			me.lat = p.get("latitude");
			me.lng = p.get("longitude");
			return ok();
		case "user/nearly_user":
			return ok("users", nearbyUsers(me, p), "system_time", now);
		case "user/nearly_wowo_user": {
			List<Map<String, Object>> users = nearbyUsers(me, p);
			int from = Math.max(Integer.parseInt(p.getOrDefault("offset", "1")), 1) - 1;
			return ok("users", users.subList(Math.min(from, users.size()), Math.min(from + 10, users.size())),
					"system_time", now);
		}
		case "user/get_user_campsite":
		case "user/user_collection_campsite": {
			User u = user(p.get("show_user_id"));
			List<Object> list = new ArrayList<>();
			for (Camp c : mCamps.values())
				if (path.endsWith("get_user_campsite") ? c.owner.equals(u.id) : c.collectors.contains(u.id))
					list.add(campJson(c, base));
			return ok("campsites", list);
		}
		case "user/update_profile": {
			String name = p.get("name");
			if (name != null && !name.isEmpty() && !name.equals(me.name)) {
				if (byName(name) != null)
					throw new Ng("该用户名已被使用");
				me.name = name;
			}
			if (p.containsKey("address"))
				me.address = p.get("address");
			if (p.containsKey("description"))
				me.description = p.get("description");
			return ok();
		}
		case "friend/follow":
			me.follows.add(user(p.get("friend_id")).id);
			return ok();
		case "friend/delete_friend":
			me.follows.remove(user(p.get("friend_id")).id);
			return ok();
		case "friend/fans_list":
		case "friend/follow_list": {
			User u = user(p.get("show_user_id"));
			List<Object> follows = new ArrayList<>();
			for (User x : mUsers.values())
				if (path.endsWith("fans_list") ? x.follows.contains(u.id) : u.follows.contains(x.id))
					follows.add(map("id", Integer.parseInt(x.id), "name", x.name, "icon", x.icon, "is_follow",
							me.follows.contains(x.id) ? 1 : 0));
			return ok("follows", follows, "system_time", now);
		}
		case "campsite/add_campsite": {
			Camp c = new Camp();
			c.id = String.valueOf(mNextCamp);
			c.owner = me.id;
			c.created = now;
			c.isDefault = "1".equals(p.get("is_default_name"));
			req(p, "name");
			edit(c, p, true);
			if (files.containsKey("image_zip")) {
				try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(files.get("image_zip")))) {
					for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
						if (e.isDirectory())
							continue;
						String n = e.getName();
						String ext = n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1).replaceAll("\\W", "");
						String file = "c" + c.id + "_" + (c.images.size() + 1) + (ext.isEmpty() ? "" : "." + ext);
						Files.write(mImageDir.resolve(file), zip.readAllBytes());
						c.images.add(file);
					}
				}
			}
			mNextCamp++;
			mCamps.put(c.id, c);
			return ok();
		}
		case "campsite/get_nearly_campsite": {
			double lat = num(p.get("latitude")), lng = num(p.get("longitude")), range = num(p.get("range"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Camp c : mCamps.values()) {
				double d = distance(lat, lng, num(c.f.get("latitude")), num(c.f.get("longitude")));
				if (d <= range) {
					Map<String, Object> j = campJson(c, base);
					j.put("dis", String.format(Locale.US, "%.2f", d));
					list.add(j);
				}
			}
			list.sort((a, b) -> Double.compare(num((String) a.get("dis")), num((String) b.get("dis"))));
			return ok("campsites", list);
		}
		case "advertising/advertising_list": {
			List<Map<String, Object>> ads = new ArrayList<>();
			for (String line : Files.readAllLines(DATA_DIR.resolve("ads.txt"), StandardCharsets.UTF_8)) {
				String[] a = line.trim().split("\\|");
				if (a.length == 2 && !line.startsWith("#"))
					ads.add(map("image_url", base + "ads/" + a[0].trim(), "redirect_url", base + "ads/" + a[1].trim()));
			}
			return ok("advertising", "1".equals(p.get("is_more")) ? ads : ads.subList(0, Math.min(3, ads.size())));
		}
		}
		Camp c = mCamps.get(p.get("campsite_id"));
		if (c == null)
			throw new Ng("该营地不存在");
		switch (path) {
		case "campsite/get_campsite": {
			Map<String, Object> r = ok("id", c.id, "type", String.valueOf(c.type), "user_id", c.owner);
			r.putAll(c.f);
			Integer mine = c.scores.get(me.id);
			List<Object> images = new ArrayList<>();
			for (String i : c.images)
				images.add(map("image_url", base + "images/" + i));
			User owner = mUsers.get(c.owner);
			r.putAll(map("score", mean(c), "is_add_score", mine != null, "user_score",
					mine == null ? "0" : String.valueOf(mine), "is_collect", c.collectors.contains(me.id),
					"user_collect_count", String.valueOf(c.collectors.size()), "comment_count",
					String.valueOf(c.comments.size()), "created_at", c.created, "images", images, "comment",
					comments(c, 3), "user", map("id", owner.id, "name", owner.name, "icon", owner.icon)));
			return r;
		}
		case "campsite/update_campsite":
			edit(own(c, me), p, false);
			return ok();
		case "campsite/delete_campsite":
			mCamps.remove(own(c, me).id);
			return counts(me.id, ok());
		case "campsite/add_comment": {
			Comment m = new Comment();
			m.user = me.id;
			m.text = req(p, "comment");
			m.created = now;
			c.comments.add(0, m);
			return ok("comment", comments(c, 3));
		}
		case "campsite/get_all_comment":
			return ok("comment", comments(c, c.comments.size()));
		case "campsite/collect_campsite":
			c.collectors.add(me.id);
			return ok();
		case "campsite/un_collect_campsite":
			c.collectors.remove(me.id);
			return ok();
		case "campsite/add_score": {
			int score = Integer.parseInt(req(p, "score"));
			if (score < 1 || score > 5)
				throw new Ng("评分必须在1到5分之间");
			if (c.scores.containsKey(me.id))
				throw new Ng("您已经评过分了");
			c.scores.put(me.id, score);
			return ok("score", mean(c));
		}
		}
		return null;
	}

	private User newUser(String name) {
		User u = new User();
		u.id = String.valueOf(mNextUser++);
		u.name = name;
		mUsers.put(u.id, u);
		return u;
	}

	private User byName(String name) {
		for (User u : mUsers.values())
			if (u.name.equals(name))
				return u;
		return null;
	}

	private User user(String id) {
		User u = id == null ? null : mUsers.get(id);
		if (u == null)
			throw new Ng("该用户不存在");
		return u;
	}

	private Map<String, Object> login(User u, String now) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.last = now;
		return counts(u.id, ok("user_id", u.id, "access_token", u.token, "icon", u.icon));
	}

	/** The user's campsites recorded with the default name, per type 0..4. */
	private Map<String, Object> counts(String userId, Map<String, Object> r) {
		int[] n = new int[5];
		for (Camp c : mCamps.values())
			if (c.owner.equals(userId) && c.isDefault)
				n[c.type]++;
		for (int i = 0; i < 5; i++)
			r.put(COUNTS[i], String.valueOf(n[i]));
		return r;
	}

	private Map<String, Object> userJson(User u) {
		return map("id", u.id, "name", u.name, "icon", u.icon, "address", u.address, "description", u.description,
				"is_share", u.share, "latitude", u.lat == null ? "" : u.lat, "longitude", u.lng == null ? "" : u.lng);
	}

	/** Other users who share their position, within range (km, none = any), nearest first. */
	private List<Map<String, Object>> nearbyUsers(User me, Map<String, String> p) {
		double lat = num(p.get("latitude")), lng = num(p.get("longitude"));
		String range = p.get("range");
		double max = range == null || range.isEmpty() ? Double.MAX_VALUE : num(range);
		List<Map<String, Object>> list = new ArrayList<>();
		for (User u : mUsers.values()) {
			if (u == me || !"1".equals(u.share) || u.lat == null)
				continue;
			double d = distance(lat, lng, num(u.lat), num(u.lng));
			if (d <= max) {
				Map<String, Object> j = userJson(u);
				j.put("last_login_date", u.last);
				j.put("dis", String.format(Locale.US, "%.2f", d));
				list.add(j);
			}
		}
		list.sort((a, b) -> Double.compare(num((String) a.get("dis")), num((String) b.get("dis"))));
		return list;
	}

	private Map<String, Object> campJson(Camp c, String base) {
		return map("id", c.id, "type", c.type, "name", c.f.get("name"), "address", c.f.get("address"), "latitude",
				c.f.get("latitude"), "longitude", c.f.get("longitude"), "image_url",
				c.images.isEmpty() ? "" : base + "images/" + c.images.get(0));
	}

	/** Sets the campsite's fields from the request: all of them when adding, the given ones when updating. */
	private void edit(Camp c, Map<String, String> p, boolean adding) {
		if (adding || p.containsKey("type")) {
			int type = Integer.parseInt(p.get("type"));
			if (type < 0 || type > 4)
				throw new Ng("营地类型错误");
			c.type = type;
		}
		for (String k : TEXTS) {
			if (adding || p.containsKey(k)) {
				if (k.endsWith("itude"))
					num(p.get(k));
				c.f.put(k, p.getOrDefault(k, ""));
			}
		}
		for (String k : FLAGS)
			if (adding || p.containsKey(k))
				c.f.put(k, "1".equals(p.get(k)) ? "1" : "0");
	}

	private Camp own(Camp c, User me) {
		if (!c.owner.equals(me.id))
			throw new Ng("只能修改自己记录的营地");
		return c;
	}

	private String mean(Camp c) {
		if (c.scores.isEmpty())
			return "0";
		double sum = 0;
		for (int s : c.scores.values())
			sum += s;
		return String.valueOf(Math.round(sum * 10 / c.scores.size()) / 10.0);
	}

	private List<Object> comments(Camp c, int max) {
		List<Object> list = new ArrayList<>();
		for (Comment m : c.comments.subList(0, Math.min(max, c.comments.size()))) {
			User u = mUsers.get(m.user);
			list.add(map("user_id", u.id, "user_name", u.name, "icon", u.icon, "comment", m.text, "created_at", m.created));
		}
		return list;
	}

	static double num(String s) {
		double d = Double.parseDouble(s);
		if (Double.isNaN(d) || Double.isInfinite(d))
			throw new Ng("参数错误");
		return d;
	}

	/** Haversine distance in km. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	static String req(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.isEmpty())
			throw new Ng("缺少参数：" + key);
		return v;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map("status", "OK", "error_msg", "");
		m.putAll(map(kv));
		return m;
	}

	static Map<String, Object> ng(String msg) {
		return map("status", "NG", "error_msg", msg);
	}

	static void parseForm(String s, Map<String, String> p) {
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty())
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	static void parseMultipart(byte[] body, String ctype, Map<String, String> p, Map<String, byte[]> files) {
		String boundary = ctype.substring(ctype.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			String name = h < 0 ? null : attr(part.substring(0, h), "name");
			if (name == null)
				continue;
			String data = part.substring(h + 4);
			byte[] bytes = (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data)
					.getBytes(StandardCharsets.ISO_8859_1);
			if (attr(part.substring(0, h), "filename") != null)
				files.put(name, bytes);
			else
				p.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}

	static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static String json(Object o) {
		if (o == null)
			return "null";
		if (o instanceof Number || o instanceof Boolean)
			return o.toString();
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (o instanceof List) {
			for (Object e : (List<?>) o)
				sb.append(sb.length() == 0 ? "[" : ",").append(json(e));
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		sb.append('"');
		for (char ch : o.toString().toCharArray()) {
			if (ch == '"' || ch == '\\')
				sb.append('\\').append(ch);
			else if (ch < 0x20)
				sb.append(String.format("\\u%04x", (int) ch));
			else
				sb.append(ch);
		}
		return sb.append('"').toString();
	}
}
