// Stand-in for the app's backend: the /v1 API, the pay server and the PACS upload server in one small
// HTTP server with in-memory state and a seed data set of its own (see Api and Seed). Not the real backend.
package medbook.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server. start(port) binds 127.0.0.1 (0 = a free port); the app finds it through the system
 * properties medbook.api, medbook.pay and medbook.pacs (setSystemProperties sets all three).
 * Paths: /v1/... the API, /pay/AppConsume.php the pay server, /pacs/... the PACS server,
 * /files/... uploaded and seeded files.
 */
public class BackendServer {

	private HttpServer http;
	private ExecutorService pool;
	private int port;
	final Api api = new Api(this);
	/** Requests whose path holds this are dropped with no reply, as a lost network drops them (null: none) */
	private volatile String dropping;
	/** Requests whose path holds this get a gateway's HTML error page, not the API's reply (null: none) */
	private volatile String failing;
	/** Replies to requests whose path holds this break off halfway through their body (null: none) */
	private volatile String cutting;

	/** 启动，port为0时取空闲端口，返回实际端口 */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		this.port = http.getAddress().getPort();
		return this.port;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The API base, with the trailing slash that urlconfig.HTTPTITLE has */
	public String baseUrl() {
		return root() + "v1/";
	}

	public String payUrl() {
		return root() + "pay/AppConsume.php";
	}

	public String pacsUrl() {
		return root() + "pacs/upload/UploadWithCallback";
	}

	/** From now on, requests whose path holds this part are dropped with no reply; null ends that */
	public void drop(String pathPart) {
		dropping = pathPart;
	}

	/** From now on, requests whose path holds this part get a 502 error page, as a failing gateway gives; null ends that */
	public void fail(String pathPart) {
		failing = pathPart;
	}

	/** From now on, replies whose path holds this part break off halfway, as a network lost mid-download; null ends that */
	public void cut(String pathPart) {
		cutting = pathPart;
	}

	/** Points the app at this server; call before the app's classes load */
	public void setSystemProperties() {
		System.setProperty("medbook.api", baseUrl());
		System.setProperty("medbook.pay", payUrl());
		System.setProperty("medbook.pacs", pacsUrl());
	}

	/** The last verification code sent to this mobile (null if none), as the SMS would show it */
	public String lastCode(String mobile) {
		synchronized (api) {
			return api.lastCodes.get(mobile);
		}
	}

	/** Id of the newest order of the user with this mobile, -1 if none */
	public int latestOrder(String mobile) {
		synchronized (api) {
			return api.latestOrder(mobile);
		}
	}

	/** ORstatus of an order: 99 awaiting payment, 1 booked, 2 visited, 3 cancelled; -1 if gone */
	public int orderStatus(int orderId) {
		synchronized (api) {
			Api.Order o = api.orders.get(orderId);
			return o == null ? -1 : o.status;
		}
	}

	/** Moves an order's visit to this time (epoch ms), e.g. to open the waiting room now */
	public void setVisitTime(int orderId, long millis) {
		synchronized (api) {
			api.orders.get(orderId).visit = millis;
		}
	}

	/** The payment gateway's notice: the order's transaction is paid, so it is booked */
	public void pay(int orderId) {
		synchronized (api) {
			api.paid(api.orders.get(orderId));
		}
	}

	/** The doctor's side: the visit took place, with the doctor's opinion */
	public void finishVisit(int orderId, String suggestion) {
		synchronized (api) {
			Api.Order o = api.orders.get(orderId);
			o.status = 2;
			o.suggestion = suggestion;
		}
	}

	/** The feedback sent so far: {uid, su_content, su_phone} each */
	public List<String[]> suggestions() {
		synchronized (api) {
			return new ArrayList<String[]>(api.suggestions);
		}
	}

	/** Publishes a new app version: /v1/upgrade offers it (is_force 0 asks, 1 does not) and serves its APK */
	public void release(String code, int force, byte[] apk) {
		synchronized (api) {
			api.files.put("bradevio" + code + ".apk", apk);
			api.upgrade.put("UPcode", code);
			api.upgrade.put("UPdownurl", fileUrl("bradevio" + code + ".apk"));
			api.upgrade.put("is_force", force);
		}
	}

	String root() {
		return "http://127.0.0.1:" + port + "/";
	}

	String fileUrl(String name) {
		return root() + "files/" + name;
	}

	// 一个请求：查询串和表单（urlencoded或multipart）里的参数合在一起
	static class Req {
		String method;
		String path;
		Map<String, String> p = new HashMap<String, String>();
		Map<String, Part> files = new LinkedHashMap<String, Part>();

		String get(String k) {
			return p.get(k);
		}

		// 缺省、空或"null"时返回空串
		String str(String k) {
			String v = p.get(k);
			return v == null || v.equals("null") ? "" : v;
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(p.get(k).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}
	}

	static class Part {
		String filename;
		byte[] data;
	}

	static class Reply {
		int status;
		String type;
		byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String d = dropping;
		if (d != null && ex.getRequestURI().toString().contains(d)) {
			ex.close();
			return;
		}
		Reply r;
		String f = failing;
		if (f != null && ex.getRequestURI().toString().contains(f)) {
			r = new Reply(502, "text/html; charset=UTF-8", "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8));
		} else {
			try {
				Req q = read(ex);
				synchronized (api) {
					r = api.handle(q);
				}
			} catch (Exception e) {
				e.printStackTrace();
				r = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		}
		String c = cutting;
		if (c != null && ex.getRequestURI().toString().contains(c) && r.body.length > 0) {
			// chunked, so that the client sees the reply end before its last chunk
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.status, 0);
			OutputStream out = ex.getResponseBody();
			out.write(r.body, 0, r.body.length / 2);
			out.flush();
			throw new IOException("cut off");
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		// 空体也带Content-Length: 0（-1），不用204
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		if (r.body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(r.body);
		}
		ex.close();
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req q = new Req();
		q.method = ex.getRequestMethod().toUpperCase();
		q.path = ex.getRequestURI().getRawPath();
		form(ex.getRequestURI().getRawQuery(), q.p);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0) {
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				multipart(body, type, q);
			} else {
				form(new String(body, StandardCharsets.ISO_8859_1), q.p);
			}
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	// multipart/form-data：文本域进参数，文件域进files
	private static void multipart(byte[] body, String type, Req q) {
		String boundary = null;
		for (String s : type.split(";")) {
			s = s.trim();
			if (s.startsWith("boundary=")) {
				boundary = s.substring(9).replace("\"", "");
			}
		}
		// ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int pos = text.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (text.startsWith("--", start)) {
				break;
			}
			start = text.indexOf("\r\n", start) + 2;
			int next = text.indexOf("\r\n" + delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = text.indexOf("\r\n\r\n", start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			int dataStart = headEnd + 4;
			byte[] data = new byte[next - dataStart];
			System.arraycopy(body, dataStart, data, 0, data.length);
			if (filename != null) {
				Part part = new Part();
				part.filename = filename;
				part.data = data;
				q.files.put(name, part);
			} else if (name != null) {
				q.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
			if (i < 0) {
				return null;
			}
			i -= 1;
		}
		int s = i + key.length() + 4;
		return head.substring(s, head.indexOf('"', s));
	}

	/** 启动：java medbook.server.BackendServer [port] */
	public static void main(String[] args) throws IOException {
		BackendServer server = new BackendServer();
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in backend at " + server.baseUrl());
		System.out.println("-Dmedbook.api=" + server.baseUrl());
		System.out.println("-Dmedbook.pay=" + server.payUrl());
		System.out.println("-Dmedbook.pacs=" + server.pacsUrl());
	}
}
