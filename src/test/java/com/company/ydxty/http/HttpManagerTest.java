/*
 * Runs HttpManager against a JDK HttpServer on the loopback address. Its handler records the
 * request method and the decoded form fields, then answers a fixed XML body with a chosen status,
 * or blocks first to act as a silent server. The tests check which fields doPost and doGet send,
 * filled from the stored account, and which BaseRes code each failure yields: nothing listening,
 * an error status, a reply that is not HTTP, and a timeout.
 */
package com.company.ydxty.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.GetOrderListReq;
import com.company.ydxty.http.domain.LoginRes;
import com.company.ydxty.http.domain.RegisterReq;
import com.company.ydxty.util.PreferenceUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

	private static final String XML = "<resp><code value=\"0000\"/><desc value=\"成功\"/></resp>";

	private HttpManager manager;
	private HttpServer server;
	/**
	 * This is the status the handler answers with; a test sets it before its call.
	 */
	private int status = 200;
	/**
	 * A hanging handler waits on this latch for up to 60 seconds; tearDown counts it down so that
	 * the handler thread ends with the test.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * These three are written on the server's handler thread and read on the test thread after the
	 * call returns, hence volatile.
	 */
	private volatile boolean hang;
	private volatile String method;
	private volatile Map<String, String> form;

	@Before
	public void setUp() throws Exception {
		manager = new HttpManager(RuntimeEnvironment.getApplication()) {
		};
		// This is the account that requests fall back on when they carry no mobile or password.
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "user_account", "13800000000");
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "user_pwd", "secret");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws java.io.IOException {
		method = exchange.getRequestMethod();
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		String query = exchange.getRequestURI().getRawQuery();
		// GET fields come from the URL query and all others from the body, so one map serves both
		// methods.
		form = parse("GET".equals(method) ? query : body);
		if (hang) {
			try {
				release.await(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return;
			}
		}
		byte[] bytes = XML.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> parse(String text) throws java.io.UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		if (text != null && text.length() > 0) {
			for (String pair : text.split("&")) {
				// Limit 2 keeps any = inside a value, and a key with no = maps to an empty value.
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return map;
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/appInterface/x.action";
	}

	@Test
	public void postFillsTheStoredAccountAndSaltedHash() {
		BaseRes res = manager.doPost(new BaseReq(), LoginRes.class, url());
		assertTrue(res instanceof LoginRes);
		assertEquals("POST", method);
		// An empty BaseReq sends exactly three fields: the stored mobile, a default sy, and a
		// password that is a 32-digit hex value rather than the stored one.
		assertEquals("13800000000", form.get("mobile"));
		assertEquals("1234", form.get("sy"));
		assertEquals("BDC2C55AFC5D18C39E2F8AB52589E6B2", form.get("password"));
		assertEquals(3, form.size());
		// getCode holds the HTTP status here, and getXml holds the body unchanged.
		assertEquals("200", res.getCode());
		assertEquals(XML, res.getXml());
	}

	@Test
	public void postKeepsWhatTheRequestCarries() {
		BaseReq withSalt = new BaseReq();
		withSalt.setSy("8888");
		manager.doPost(withSalt, BaseRes.class, url());
		assertEquals("8888", form.get("sy"));
		// A different sy yields a different password value for the same stored account, so the
		// sent password depends on the salt.
		assertEquals("01A1B623142F453B110CB43ED665889F", form.get("password"));

		RegisterReq register = new RegisterReq();
		register.setMobile("13911112222");
		register.setPassword("plain");
		register.setSy("6543");
		register.setUserType("1");
		manager.doPost(register, BaseRes.class, url());
		// A request that carries its own mobile and password sends them as given, and fields it
		// leaves unset are not sent.
		assertEquals("13911112222", form.get("mobile"));
		assertEquals("plain", form.get("password"));
		assertEquals("6543", form.get("sy"));
		assertEquals("1", form.get("userType"));
		assertFalse("unset fields are not sent", form.containsKey("sex"));
		assertEquals(4, form.size());
	}

	@Test
	public void getSendsTheFieldsInTheQuery() {
		GetOrderListReq req = new GetOrderListReq();
		req.setPageSize("10");
		req.setCurrentPage("1");
		BaseRes res = manager.doGet(req, BaseRes.class, url());
		assertEquals("GET", method);
		assertEquals("10", form.get("pageSize"));
		assertEquals("1", form.get("currentPage"));
		assertEquals("13800000000", form.get("mobile"));
		assertEquals("BDC2C55AFC5D18C39E2F8AB52589E6B2", form.get("password"));
		// The two set fields, the stored mobile and password, and one field not asserted here make
		// five.
		assertEquals(5, form.size());
		assertEquals("200", res.getCode());
	}

	@Test
	public void unreachableServerIs5907() throws Exception {
		// Binding port 0 and closing the socket at once gives a port with no listener, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = socket.getLocalPort();
		socket.close();
		BaseRes res = manager.doPost(new BaseReq(), BaseRes.class, "http://127.0.0.1:" + port + "/x.action");
		assertEquals(HttpResponseCode.HTTP_SOKET_EXCEPTION, res.getCode());
		// Without an answer, no XML is kept.
		assertNull(res.getXml());
	}

	@Test
	public void nonSuccessStatusIs5906WithTheStatus() {
		status = 500;
		BaseRes res = manager.doPost(new BaseReq(), BaseRes.class, url());
		assertEquals(HttpResponseCode.HTTP_EXCEPTION, res.getCode());
		// The desc ends with the status after a dash, for example -500 for a 500 answer.
		assertTrue(res.getDesc().endsWith("-500"));
		status = 404;
		assertEquals(HttpResponseCode.HTTP_EXCEPTION, manager.doGet(new BaseReq(), BaseRes.class, url()).getCode());
	}

	@Test
	public void garbledAnswerIs900() throws Exception {
		// This bare socket accepts one connection, reads the request and replies with a line that
		// is not an HTTP status line.
		final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			try (Socket s = socket.accept()) {
				s.getInputStream().read(new byte[4096]);
				s.getOutputStream().write("NOT HTTP AT ALL\r\n\r\n".getBytes("UTF-8"));
			} catch (Exception e) {
				// the client sees the broken answer
			}
		});
		thread.start();
		BaseRes res = manager.doPost(new BaseReq(), BaseRes.class, "http://127.0.0.1:" + socket.getLocalPort() + "/x.action");
		socket.close();
		assertEquals(HttpResponseCode.SYSTEM_EXCEPTION, res.getCode());
	}

	@Test
	public void silentServerTimesOutAs5908() {
		// The handler then blocks for up to 60 seconds before answering, so the call returns only
		// through the client's own timeout.
		hang = true;
		BaseRes res = manager.doPost(new BaseReq(), BaseRes.class, url());
		assertEquals(HttpResponseCode.HTTP_SOKET_TIMEOUT, res.getCode());
	}
}
