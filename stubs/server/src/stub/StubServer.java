// Stand-in for the app's backend server (HttpConstants.ADDRESS): answers /zhxty/appInterface/*.action as the screens
// parse them, seeded from stubs/server/data.txt; /stub/* calls stand in for the meters, the operator and the payment network.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String APP = "/zhxty/appInterface/";
	static final String PAPER = "2";
	static final List<String> CARD = new ArrayList<>(List.of("name", "sex", "age", "pmobile", "relationship", "fhight", "fweithg"));
	static final String[] DOCTOR = {"name", "age", "technicalTitle", "province", "city", "hospital", "department", "expertIn", "summary", "bankCard", "picture"};
	static {
		for (int i = 1; i <= 9; i++) CARD.add("req" + i);
		for (int i = 1; i <= 4; i++) CARD.add("reqDescription" + i);
	}

	static class User {
		int id;
		String mobile, pwd, type, doctorId;
		boolean approved;
		Patient self;
		final Map<String, String> doc = new HashMap<>();
		final List<Link> links = new ArrayList<>();
		final Map<String, String> addresses = new LinkedHashMap<>();
	}

	static class Patient {
		String id, type;
		Meter meter;
		User owner;
		final Map<String, String> f = new HashMap<>();
		final Set<User> doctors = new LinkedHashSet<>();
	}

	static class Link {
		Patient p;
		String rel, remind = "1";
		boolean primary, current;
	}

	static class Meter {
		String code, deviceMobile;
		Patient p;
		final List<String[]> readings = new ArrayList<>(); // time, dataIndex
		final List<String[]> messages = new ArrayList<>(); // id, messageType, pushTime, messageContent
	}

	static class Order {
		String id, productName, count, total, createTime, buyerMobile, address, linkName, meterId, tn;
		String payStatus = "0", orderStatus = "0", chargeType = "", wuliuInfo = "";
		User user;
	}

	/** Refused: the app gets code 0001 with this desc, a /stub/ call status 400. */
	static class Fail extends RuntimeException {
		Fail(String desc) {
			super(desc);
		}
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Meter> meters = new LinkedHashMap<>();
	private final Map<String, Patient> patients = new LinkedHashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<String, String[]> products = new LinkedHashMap<>(); // id -> name, unit, price, payType, page
	private final List<String[]> articles = new ArrayList<>(); // id, informationType, parentId, contentType, title, page, pushTime
	private final Map<String, byte[]> files = new HashMap<>(); // path under /zhxty/
	private final Map<String, String> sms = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private final Random random = new Random();
	private String[] version; // versionCode, versionName, package path
	private int userSeq, seq = 100;
	private HttpServer http;

	public static StubServer start(int port) throws IOException {
		return start(port, "stubs/server/data.txt");
	}

	public static StubServer start(int port, String dataFile) throws IOException {
		StubServer s = new StubServer();
		s.load(Files.readAllLines(Paths.get(dataFile), UTF_8));
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/zhxty";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = args.length > 1 ? start(port, args[1]) : start(port);
		System.out.println(s.url());
	}

	// ---- stand-in calls: what a meter, the operator or the payment network would do

	/** The last SMS code sent to this mobile and not used yet, or null. */
	public synchronized String smsCode(String mobile) {
		return sms.get(mobile);
	}

	public synchronized void approveDoctor(String mobile) {
		User u = users.get(mobile);
		if (u == null || !"1".equals(u.type)) throw new Fail("no doctor " + mobile);
		u.approved = true;
	}

	/** UnionPay reports the order paid. */
	public synchronized void markPaid(String orderId) {
		Order o = orders.get(orderId);
		if (o == null || !"0".equals(o.orderStatus)) throw new Fail("no open order " + orderId);
		o.payStatus = "1";
		o.orderStatus = "1";
		o.chargeType = "银联支付";
	}

	public synchronized void ship(String orderId, String wuliuInfo) {
		Order o = orders.get(orderId);
		if (o == null || !"1".equals(o.orderStatus)) throw new Fail("no order waiting for delivery " + orderId);
		o.orderStatus = "2";
		o.wuliuInfo = wuliuInfo == null ? "" : wuliuInfo;
	}

	/** A meter uploads a reading; time yyyy-MM-dd HH:mm:ss, null for now. */
	public synchronized void addReading(String code, String dataIndex, String time) {
		Float.parseFloat(dataIndex);
		meter(code).readings.add(new String[] {time == null ? now() : time, dataIndex});
	}

	/** Sends an auto message of messageType 1..5 to the patient of a meter; returns its id. */
	public synchronized String addMessage(String code, String type, String content) {
		return addMessage(code, type, content, now());
	}

	public synchronized void addMeter(String code, String deviceMobile) {
		if (code == null || code.isEmpty() || meters.containsKey(code)) throw new Fail("bad or known meter code " + code);
		Meter m = new Meter();
		m.code = code;
		m.deviceMobile = deviceMobile == null ? "" : deviceMobile;
		m.p = newPatient("1");
		m.p.meter = m;
		meters.put(code, m);
	}

	public synchronized void setVersion(String code, String name) {
		Integer.parseInt(code);
		version = new String[] {code, name, "download/ydxty-" + name + ".apk"};
		// The file served as the update package is one line of text, not an Android package, so an
		// installer given it will reject it.
		files.put(version[2], ("stand-in package of ydxty " + name + "\n").getBytes(UTF_8));
	}

	/** One line per order: id, mobile, product, count, total, payStatus, orderStatus, chargeType. */
	public synchronized String orders() {
		StringBuilder sb = new StringBuilder();
		for (Order o : orders.values())
			sb.append(String.join(" ", o.id, o.user.mobile, o.productName, o.count, o.total, o.payStatus, o.orderStatus, o.chargeType)).append('\n');
		return sb.toString().trim();
	}

	private String standIn(String name, Map<String, String> q) {
		switch (name) {
		case "sms": return String.valueOf(smsCode(q.get("mobile")));
		case "approveDoctor": approveDoctor(q.get("mobile")); break;
		case "markPaid": markPaid(q.get("orderId")); break;
		case "ship": ship(q.get("orderId"), q.get("wuliuInfo")); break;
		case "addReading": addReading(q.get("code"), q.get("value"), q.get("time")); break;
		case "addMessage": return addMessage(q.get("code"), q.get("type"), q.get("content"));
		case "addMeter": addMeter(q.get("code"), q.get("deviceMobile")); break;
		case "setVersion": setVersion(q.get("code"), q.get("name")); break;
		case "orders": return orders();
		default: throw new Fail("unknown stand-in call " + name);
		}
		return "ok";
	}

	// ---- data file

	private void load(List<String> lines) {
		for (String line : lines) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] a = line.split("\\|", line.startsWith("page|") ? 3 : -1);
			switch (a[0]) {
			case "version": setVersion(a[1], a[2]); break;
			case "product": products.put(a[1], Arrays.copyOfRange(a, 2, 7)); break;
			case "meter": addMeter(a[1], a[2]); break;
			case "reading": addReading(a[1], a[3], when(a[2])); break;
			case "message": addMessage(a[1], a[2], a[4], when(a[3])); break;
			case "article": articles.add(new String[] {a[1], a[2], a[3], a[4], a[5], a[6], now()}); break;
			case "page": files.put(a[1], a[2].getBytes(UTF_8)); break;
			case "patient": newUser(a[1], a[2], "3").doc.put("name", a[3]); break;
			case "bind": bind(users.get(a[1]), meter(a[2]), a[3]); break;
			case "doctor": {
				User d = newUser(a[1], a[2], "1");
				String[] keys = {"name", "technicalTitle", "hospital", "department", "expertIn", "province", "city", "age", "summary"};
				for (int i = 0; i < keys.length; i++) d.doc.put(keys[i], a[3 + i]);
				d.doctorId = doctorIdOf(d);
				d.approved = "1".equals(a[12]);
				break;
			}
			default: throw new IllegalArgumentException("data file: " + line);
			}
		}
	}

	/** "D HH:mm" is D days before today at HH:mm; otherwise yyyy-MM-dd HH:mm:ss as is. */
	private static String when(String s) {
		if (s.length() == 19) return s;
		String[] a = s.split(" ");
		return LocalDate.now().minusDays(Integer.parseInt(a[0])).atTime(LocalTime.parse(a[1])).format(TIME);
	}

	// ---- HTTP

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> q = new HashMap<>();
			form(uri.getRawQuery(), q);
			if (path.startsWith("/stub/")) {
				form(new String(body, UTF_8), q);
				String ans;
				int status = 200;
				try {
					ans = standIn(path.substring(6), q);
				} catch (RuntimeException e) {
					ans = String.valueOf(e.getMessage());
					status = 400;
				}
				send(ex, status, "text/plain; charset=UTF-8", (ans + "\n").getBytes(UTF_8));
				return;
			}
			String name = path.startsWith(APP) && path.endsWith(".action") ? path.substring(APP.length(), path.length() - 7) : "";
			if (name.equals("doctorInfo")) {
				send(ex, 200, "text/html; charset=UTF-8", doctorPage(q.get("doctorId")).getBytes(UTF_8));
				return;
			}
			if (!name.equals("upLoadPicture")) form(new String(body, UTF_8), q);
			Xml x;
			try {
				x = action(name, q, body);
			} catch (Fail f) {
				x = new Xml("0001", f.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				x = new Xml("0001", "服务器内部错误");
			}
			if (x != null) {
				send(ex, 200, "text/xml; charset=UTF-8", x.toString().getBytes(UTF_8));
				return;
			}
			byte[] file = path.startsWith("/zhxty/") ? files.get(path.substring(7)) : null;
			if (file == null) send(ex, 404, "text/plain", "not found\n".getBytes(UTF_8));
			else send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".apk")
					? "application/vnd.android.package-archive" : "text/html; charset=UTF-8", file);
		} finally {
			ex.close();
		}
	}

	private static void form(String s, Map<String, String> q) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
	}

	private Xml action(String name, Map<String, String> q, byte[] body) {
		switch (name) {
		case "sendSmsCode": return sendSmsCode(q);
		case "register": return register(q);
		case "userLogin": return login(auth(q));
		case "findPassword": return findPassword(q);
		case "modifyUserPassword": return modifyPassword(auth(q), q);
		case "changeUserMobile": return changeMobile(auth(q), q);
		case "updateDoctorInfo": return updateDoctor(doctor(q), q);
		case "searchDoctorInfo": return searchDoctors(auth(q), q.getOrDefault("searchType", ""));
		case "bindPatientDoctor": return bindDoctor(auth(q), q.get("doctorId"));
		case "searchPatientInfo": return searchPatients(doctor(q));
		case "addPatientInfo": return addPatient(doctor(q), q);
		case "bindDevice": return bindDevice(auth(q), q);
		case "changCurrentDevice": return changeDevice(auth(q), q.get("patientId"));
		case "openOrCloseRemind": return remind(auth(q), q.getOrDefault("isReceiveMessage", q.get("isReceiveMessageString")));
		case "getPatientInfo": return card(ok(""), visible(auth(q), q.get("patientId")), "id");
		case "getSelfHealthInfo": return selfCard(auth(q), q.get("userId"));
		case "userAddPatientInfo": return addSelfCard(auth(q), q);
		case "updatePatientInfo": return updateCard(auth(q), q);
		case "searchBloodLog": return bloodLog(auth(q), q);
		case "searchBloodPaperUsed": return paperUsed(auth(q), q);
		case "searchAutoMessage": return autoMessages(auth(q), q);
		case "searchHealthyInfo": return articles(auth(q), q);
		case "productInfo": return productInfo(auth(q), q.get("productId"));
		case "buyBloodMeterPaper": return buy(auth(q), PAPER, q);
		case "buyProduct": return buy(auth(q), q.get("productId"), q);
		case "orderPayUnionTn": return payTn(order(auth(q), q));
		case "getOrderInfoById": return orderInfo(order(auth(q), q));
		case "deliverPay": return deliverPay(order(auth(q), q));
		case "closeOrder": return closeOrder(order(auth(q), q));
		case "searchBloodMeterPaperOrder": return orderList(auth(q), q);
		case "getUsedAddress": return addresses(auth(q));
		case "addUsedAddress": return addAddress(auth(q), q.get("address"));
		case "deleteUsedAddress": return deleteAddress(auth(q), q.get("id"));
		case "userFeedback": return feedback(auth(q), q.get("content"));
		case "updateAppVersion": auth(q); return ok("").leaf("versionCode", version[0]).leaf("versionName", version[1]).leaf("url", url() + "/" + version[2]);
		case "upLoadPicture": return upload(auth(q), body);
		default: return null;
		}
	}

	// ---- accounts

	private User auth(Map<String, String> q) {
		User u = users.get(q.get("mobile"));
		if (u == null || !md5(u.pwd + q.getOrDefault("sy", "")).equals(q.get("password"))) throw new Fail("用户名或密码错误");
		return u;
	}

	private User doctor(Map<String, String> q) {
		User u = auth(q);
		if (!"1".equals(u.type)) throw new Fail("非医生用户");
		return u;
	}

	/** MD5 hex in upper case, as the app's util.MD5. */
	static String md5(String s) {
		try {
			return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private Xml sendSmsCode(Map<String, String> q) {
		String mobile = q.get("mobile");
		if (blank(mobile)) throw new Fail("手机号码不能为空");
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(mobile, code);
		// Unlike a real SMS service, no SMS is sent here: the six-digit code is only printed to
		// standard output and kept in the sms map, where /stub/sms reads it back and takeSms uses
		// it up.
		System.out.println("[stub sms] " + mobile + ": " + code);
		return ok("短信验证码已发送");
	}

	private void takeSms(String mobile, String code) {
		if (code == null || !code.equals(sms.get(mobile))) throw new Fail("短信验证码错误");
		sms.remove(mobile);
	}

	private Xml register(Map<String, String> q) {
		String mobile = q.get("mobile"), type = q.get("userType");
		if (blank(mobile) || blank(q.get("password"))) throw new Fail("手机号码和密码不能为空");
		if (!"1".equals(type) && !"3".equals(type)) throw new Fail("用户类型错误");
		if (users.containsKey(mobile)) throw new Fail("该手机号码已注册");
		takeSms(mobile, q.get("sy"));
		newUser(mobile, q.get("password"), type);
		return ok("注册成功");
	}

	private Xml login(User u) {
		String name = u.doc.getOrDefault("name", "");
		if ("1".equals(u.type)) {
			if (blank(name) || blank(u.doc.get("hospital")) || blank(u.doc.get("department")))
				return new Xml("0003", "请完善资料").leaf("name", name).leaf("userType", u.type);
			if (!u.approved) return new Xml("0002", "资料审核中").leaf("name", name).leaf("userType", u.type);
			return ok("登录成功").leaf("id", u.id).leaf("name", name).leaf("userType", u.type).leaf("doctorId", u.doctorId)
					.leaf("technicalTitle", u.doc.get("technicalTitle")).leaf("hospital", u.doc.get("hospital"))
					.leaf("department", u.doc.get("department")).leaf("expertIn", u.doc.get("expertIn"));
		}
		Xml x = ok("登录成功").leaf("id", u.id).leaf("name", name).leaf("userType", u.type);
		List<Link> ls = new ArrayList<>(u.links);
		ls.sort(Comparator.comparing(l -> l.p.meter == null));
		for (Link l : ls) {
			Meter m = l.p.meter;
			x.open("patient").leaf("patientId", l.p.id).leaf("patientType", l.p.type).leaf("relationShip", l.rel)
					.leaf("isPrimary", flag(l.primary)).leaf("isReceiveMessage", l.remind).leaf("isCurrentDevice", flag(l.current))
					.leaf("pmobile", l.p.f.get("pmobile")).leaf("sn", m == null ? "" : m.code)
					.leaf("deviceMobile", m == null ? "" : m.deviceMobile).leaf("leftPage", m == null ? "" : m.readings.size())
					.close("patient");
		}
		return x;
	}

	private Xml findPassword(Map<String, String> q) {
		User u = users.get(q.get("mobile"));
		if (u == null) throw new Fail("该手机号码未注册");
		if (blank(q.get("newPassword"))) throw new Fail("新密码不能为空");
		takeSms(u.mobile, q.get("sy"));
		u.pwd = q.get("newPassword");
		return ok("密码修改成功");
	}

	private Xml modifyPassword(User u, Map<String, String> q) {
		if (blank(q.get("newPassword"))) throw new Fail("新密码不能为空");
		takeSms(u.mobile, q.get("sy"));
		u.pwd = q.get("newPassword");
		return ok("密码修改成功");
	}

	private Xml changeMobile(User u, Map<String, String> q) {
		String nm = q.get("newMobile");
		if (blank(nm)) throw new Fail("新手机号码不能为空");
		if (users.containsKey(nm)) throw new Fail("该手机号码已注册");
		takeSms(nm, q.get("sy"));
		users.remove(u.mobile);
		u.mobile = nm;
		users.put(nm, u);
		return ok("修改成功");
	}

	// ---- doctors

	private Xml updateDoctor(User u, Map<String, String> q) {
		for (String k : new String[] {"name", "hospital", "department"})
			if (!blank(q.get(k))) u.doc.put(k, q.get(k));
		if (u.doctorId == null) u.doctorId = doctorIdOf(u);
		return ok("保存成功");
	}

	private Xml searchDoctors(User u, String type) {
		Xml x = ok("");
		for (User d : users.values()) {
			if (!"1".equals(d.type) || !d.approved || d.doctorId == null) continue;
			boolean sugar = d.doc.getOrDefault("department", "").contains("内分泌") || d.doc.getOrDefault("expertIn", "").contains("糖尿病");
			if ("1".equals(type) ? sugar : "2".equals(type) ? !sugar : "3".equals(type) && u.self != null && u.self.doctors.contains(d)) {
				x.open("doctor").leaf("mobile", d.mobile).leaf("doctorId", d.doctorId);
				for (String k : DOCTOR) x.leaf(k, d.doc.get(k));
				x.close("doctor");
			}
		}
		return x;
	}

	private Xml bindDoctor(User u, String doctorId) {
		User d = doctorById(doctorId);
		if (d == null || !d.approved) throw new Fail("医生不存在");
		if (u.self == null) throw new Fail("请先创建健康卡");
		u.self.doctors.add(d);
		for (Link l : u.links) if (l.primary && l.p.meter != null) l.p.doctors.add(d);
		return ok("关注成功");
	}

	private Xml searchPatients(User d) {
		Xml x = ok("");
		for (Patient p : patients.values())
			if (p.doctors.contains(d)) card(x.open("patient"), p, "userId").close("patient");
		return x;
	}

	private Xml addPatient(User d, Map<String, String> q) {
		if (blank(q.get("name"))) throw new Fail("姓名不能为空");
		Patient p = newPatient("2");
		fill(p, q);
		p.doctors.add(d);
		return ok("登记成功");
	}

	private String doctorPage(String doctorId) {
		User d = doctorById(doctorId);
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body>");
		if (d == null) sb.append("<p>医生不存在</p>");
		else {
			if (!blank(d.doc.get("picture"))) sb.append("<img src=\"..").append(Xml.esc(d.doc.get("picture"))).append("\" width=\"96\">");
			sb.append("<h3>").append(Xml.esc(d.doc.getOrDefault("name", ""))).append("</h3>");
			String[][] rows = {{"职称", "technicalTitle"}, {"医院", "hospital"}, {"科室", "department"}, {"擅长", "expertIn"}, {"简介", "summary"}};
			for (String[] r : rows) sb.append("<p>").append(r[0]).append("：").append(Xml.esc(d.doc.getOrDefault(r[1], ""))).append("</p>");
		}
		return sb.append("</body></html>").toString();
	}

	// ---- meters and health cards

	private Xml bindDevice(User u, Map<String, String> q) {
		Meter m = meters.get(q.get("code"));
		if (m == null) throw new Fail("设备编码不存在");
		if (link(u, m.p) != null) throw new Fail("您已绑定该设备");
		Link l = bind(u, m, q.getOrDefault("relationship", ""));
		return ok("绑定成功").leaf("patientId", m.p.id).leaf("relationShip", l.rel).leaf("isPrimary", flag(l.primary))
				.leaf("pmobile", m.p.f.get("pmobile")).leaf("sn", m.code).leaf("deviceMobile", m.deviceMobile);
	}

	private Link bind(User u, Meter m, String rel) {
		Link l = new Link();
		l.p = m.p;
		l.rel = rel;
		l.primary = users.values().stream().noneMatch(o -> link(o, m.p) != null);
		l.current = u.links.stream().noneMatch(k -> k.current);
		u.links.add(l);
		return l;
	}

	private Xml changeDevice(User u, String patientId) {
		Link l = link(u, patients.get(patientId));
		if (l == null || l.p.meter == null) throw new Fail("设备不存在");
		for (Link k : u.links) k.current = k == l;
		return ok("切换成功");
	}

	private Xml remind(User u, String value) {
		if (!"1".equals(value) && !"2".equals(value)) throw new Fail("参数错误");
		Link l = u.links.stream().filter(k -> k.current).findFirst().orElseThrow(() -> new Fail("请先绑定设备"));
		l.remind = value;
		return ok("设置成功");
	}

	private Xml selfCard(User u, String userId) {
		if (userId != null && "1".equals(u.type)) return card(ok(""), visible(u, userId), "id");
		if (u.self == null) return new Xml("0001", "未创建健康卡");
		return card(ok(""), u.self, "id");
	}

	private Xml addSelfCard(User u, Map<String, String> q) {
		if (u.self != null) throw new Fail("健康卡已存在");
		Patient p = newPatient("2");
		fill(p, q);
		p.owner = u;
		u.self = p;
		Link l = new Link();
		l.p = p;
		l.rel = "本人";
		l.primary = true;
		u.links.add(l);
		return ok("保存成功");
	}

	private Xml updateCard(User u, Map<String, String> q) {
		Patient p = patients.get(q.get("id"));
		Link l = link(u, p);
		if (l == null || !l.primary) throw new Fail("无权修改该健康卡");
		if (!blank(q.get("patientType"))) p.type = q.get("patientType");
		fill(p, q);
		return ok("保存成功");
	}

	private static void fill(Patient p, Map<String, String> q) {
		for (String k : CARD) {
			String v = q.get(k);
			if (v != null) p.f.put(k, "null".equals(v) ? "" : v);
		}
	}

	private static Xml card(Xml x, Patient p, String idTag) {
		x.leaf(idTag, p.id).leaf("patientType", p.type);
		for (String k : CARD) x.leaf(k.equals("pmobile") ? "mobile" : k, p.f.get(k));
		return x;
	}

	/** A card the user may read: linked to the user, or a patient of the doctor. */
	private Patient visible(User u, String patientId) {
		Patient p = patients.get(patientId);
		if (p == null || link(u, p) == null && !p.doctors.contains(u)) throw new Fail("健康卡不存在");
		return p;
	}

	/** The meter whose readings are the card's: its own, or for a self card the owner's current meter. */
	private static Meter meterOf(Patient p) {
		if (p.meter != null || p.owner == null) return p.meter;
		return p.owner.links.stream().filter(l -> l.current).map(l -> l.p.meter).findFirst().orElse(null);
	}

	private Xml bloodLog(User u, Map<String, String> q) {
		Patient p = visible(u, q.get("meterId"));
		Meter m = meterOf(p);
		Xml x = ok("");
		if (m != null) m.readings.stream().filter(r -> within(r[0], q.get("beginDate"), q.get("endDate"), false))
				.sorted(Comparator.comparing(r -> r[0]))
				.forEach(r -> x.open("log").leaf("patient", p.id).leaf("dataIndex", r[1]).leaf("time", r[0]).close("log"));
		return x;
	}

	private Xml autoMessages(User u, Map<String, String> q) {
		Meter m = meterOf(visible(u, q.get("patientId")));
		Xml x = ok("");
		if (m != null) for (String[] s : m.messages)
			if (within(s[2], q.get("beginDate"), q.get("endDate"), true))
				x.open("message").leaf("id", s[0]).leaf("messageContent", s[3]).leaf("pushTime", s[2]).leaf("messageType", s[1]).close("message");
		return x;
	}

	private static boolean within(String t, String begin, String end, boolean after) {
		int c = blank(begin) ? 1 : t.compareTo(begin);
		return (after ? c > 0 : c >= 0) && (blank(end) || t.compareTo(end) <= 0);
	}

	private Xml paperUsed(User u, Map<String, String> q) {
		String userId = q.get("userId");
		Xml x = ok("");
		int n = number(q.get("pageSize"), 10);
		for (Patient p : patients.values()) {
			boolean mine = "1".equals(u.type) ? p.doctors.contains(u) : p.meter != null && link(u, p) != null;
			Meter m = meterOf(p);
			if (!mine || !blank(userId) && !userId.equals(p.id) || n-- <= 0) continue;
			x.open("record").leaf("id", p.id).leaf("name", p.f.get("name")).leaf("mobile", p.f.get("pmobile"))
					.leaf("num", m == null ? 0 : m.readings.size()).close("record");
		}
		return x;
	}

	private Xml articles(User u, Map<String, String> q) {
		Xml x = ok("");
		for (String[] a : articles)
			if (a[1].equals(q.get("informationType")) && a[2].equals(q.get("parentId")))
				x.open("record").leaf("id", a[0]).leaf("messageContent", a[5]).leaf("messageTittle", a[4])
						.leaf("contentType", a[3]).leaf("pushTime", a[6]).close("record");
		return x;
	}

	// ---- buying

	private Xml productInfo(User u, String productId) {
		String[] p = products.get(productId);
		if (p == null) throw new Fail("产品不存在");
		return ok("").leaf("productId", productId).leaf("productName", p[0]).leaf("unit", p[1]).leaf("price", p[2])
				.leaf("payType", p[3]).leaf("productInfoUrl", URLEncoder.encode(url() + "/" + p[4], UTF_8));
	}

	private Xml buy(User u, String productId, Map<String, String> q) {
		String[] p = products.get(productId);
		if (p == null) throw new Fail("产品不存在");
		int n = number(q.get("count"), 0);
		if (n <= 0) throw new Fail("请输入正确的数量");
		if (blank(q.get("address"))) throw new Fail("配送地址不能为空");
		Order o = new Order();
		o.id = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + (++seq);
		o.user = u;
		o.productName = p[0];
		o.count = String.valueOf(n);
		o.total = new BigDecimal(p[2]).multiply(BigDecimal.valueOf(n)).stripTrailingZeros().toPlainString();
		o.createTime = now();
		o.buyerMobile = q.getOrDefault("buyerMobile", u.mobile);
		o.address = q.get("address");
		o.linkName = q.getOrDefault("linkName", "");
		o.meterId = q.getOrDefault("meterId", "");
		orders.put(o.id, o);
		return ok("下单成功").leaf("orderId", o.id);
	}

	private Order order(User u, Map<String, String> q) {
		Order o = orders.get(q.get("orderId"));
		if (o == null || o.user != u) throw new Fail("订单不存在");
		return o;
	}

	private Xml payTn(Order o) {
		if (!"0".equals(o.orderStatus)) throw new Fail("订单不可支付");
		// UnionPay's mobile payment control needs a tn issued by UnionPay's servers. This stub
		// contacts no payment network: the tn is built locally from the current time and the next
		// seq value, and the order is marked paid only when /stub/markPaid is called.
		if (o.tn == null) o.tn = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%06d", ++seq);
		o.chargeType = "银联支付";
		return ok("").leaf("tn", o.tn);
	}

	private Xml orderInfo(Order o) {
		return ok("").leaf("orderId", o.id).leaf("count", o.count).leaf("buyerMobile", o.buyerMobile).leaf("address", o.address)
				.leaf("chargeType", o.chargeType).leaf("orderStatus", o.orderStatus).leaf("payStatus", o.payStatus);
	}

	private Xml deliverPay(Order o) {
		if (!"0".equals(o.orderStatus)) throw new Fail("订单不可提交");
		o.chargeType = "货到付款";
		o.orderStatus = "1";
		return ok("提交订单成功");
	}

	private Xml closeOrder(Order o) {
		if (!"0".equals(o.orderStatus)) throw new Fail("订单不可关闭");
		o.orderStatus = "4";
		o.payStatus = "4";
		return ok("订单已关闭");
	}

	private Xml orderList(User u, Map<String, String> q) {
		int size = number(q.get("pageSize"), 10), skip = (Math.max(number(q.get("currentPage"), 1), 1) - 1) * size;
		List<Order> mine = new ArrayList<>();
		for (Order o : orders.values()) if (o.user == u) mine.add(0, o);
		Xml x = ok("");
		for (Order o : mine.subList(Math.min(skip, mine.size()), Math.min(skip + size, mine.size())))
			x.open("order").leaf("orderID", o.id).leaf("productName", o.productName).leaf("totalAmout", o.total)
					.leaf("count", o.count).leaf("createTime", o.createTime).leaf("payStatus", o.payStatus)
					.leaf("orderStatus", o.orderStatus).leaf("wuliuInfo", o.wuliuInfo).close("order");
		return x;
	}

	private Xml addresses(User u) {
		Xml x = ok("");
		u.addresses.forEach((id, a) -> x.open("usedAddress").leaf("id", id).leaf("address", a).close("usedAddress"));
		return x;
	}

	private Xml addAddress(User u, String address) {
		if (blank(address)) throw new Fail("地址不能为空");
		u.addresses.put(String.valueOf(++seq), address);
		return ok("保存成功");
	}

	private Xml deleteAddress(User u, String id) {
		if (id == null || u.addresses.remove(id) == null) throw new Fail("地址不存在");
		return ok("删除成功");
	}

	// ---- feedback, picture

	private Xml feedback(User u, String content) {
		if (blank(content)) throw new Fail("反馈内容不能为空");
		feedback.add(u.mobile + ": " + content);
		System.out.println("[stub feedback] " + u.mobile + ": " + content);
		return ok("反馈成功");
	}

	/** Body: 16-byte length, 8-byte type ("JPG"), then the JPEG. */
	private Xml upload(User u, byte[] body) {
		if (body.length <= 24) throw new Fail("图片不能为空");
		String path = "upload/" + (u.doctorId != null ? u.doctorId : "u" + u.id) + ".jpg";
		files.put(path, Arrays.copyOfRange(body, 24, body.length));
		u.doc.put("picture", "/" + path);
		return ok("上传成功");
	}

	// ---- helpers

	private User newUser(String mobile, String pwd, String type) {
		User u = new User();
		u.id = ++userSeq;
		u.mobile = mobile;
		u.pwd = pwd;
		u.type = type;
		users.put(mobile, u);
		return u;
	}

	private static String doctorIdOf(User u) {
		return String.valueOf(8000 + u.id);
	}

	private User doctorById(String doctorId) {
		for (User u : users.values()) if (doctorId != null && doctorId.equals(u.doctorId)) return u;
		return null;
	}

	private Patient newPatient(String type) {
		Patient p = new Patient();
		p.id = String.valueOf(++seq);
		p.type = type;
		patients.put(p.id, p);
		return p;
	}

	private static Link link(User u, Patient p) {
		for (Link l : u.links) if (l.p == p) return l;
		return null;
	}

	private Meter meter(String code) {
		Meter m = meters.get(code);
		if (m == null) throw new Fail("no meter " + code);
		return m;
	}

	private String addMessage(String code, String type, String content, String time) {
		if (type == null || !type.matches("[1-5]") || blank(content)) throw new Fail("bad message");
		String id = String.valueOf(++seq);
		meter(code).messages.add(new String[] {id, type, time, content});
		return id;
	}

	private static Xml ok(String desc) {
		return new Xml("0000", desc);
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int number(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}
}
