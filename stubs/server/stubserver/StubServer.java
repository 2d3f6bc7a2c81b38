// Stub server: stands in for the app's backend (the real one is not part of this project).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The app's server on 127.0.0.1: JSON commands POSTed to /pig/service, media downloads from
 * /pig/download, product images, web pages and the update package by path, and the product description page
 * /pig/web/product.htm. Start it with {@link #start(int)}; main runs it on args[0] or 18083.
 */
public class StubServer {

	/** One command handler: returns DATA, or throws {@link Call.Refused}. */
	public interface Command {
		Map<String, Object> run(Call c);
	}

	/** Commands that work without a valid token. */
	static final Set<String> OPEN = new HashSet<String>(Arrays.asList("factoryUserService_login",
			"factoryUserService_register", "factoryUserService_sendVerifyCode",
			"factoryUserService_checkForgetPasswordCode", "factoryUserService_forgetPassword",
			"paramSetService_getParam"));

	static final String UNLOGINED = "身份验证失败！请重新登陆！";

	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final State state = new State();
	private final ObjectMapper json = new ObjectMapper();
	private HttpServer server;
	private ExecutorService pool;

	private StubServer() {
		AccountService.register(commands);
		ProductService.register(commands);
		OrderService.register(commands);
		MoneyService.register(commands);
		DiscountService.register(commands);
		FactoryService.register(commands);
		MessageService.register(commands);
	}

	/** Starts listening on 127.0.0.1:port with the seed state. */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.pool = Executors.newCachedThreadPool();
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	/** Back to the seed state, fresh. */
	public void reset() {
		state.load();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public State state() {
		return state;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18083;
		start(port);
		System.out.println("stub server on http://127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = read(ex.getRequestBody());
			if (path.equals("/pig/service"))
				send(ex, 200, "application/json;charset=UTF-8", service(new String(body, "UTF-8")));
			else if (path.equals("/pig/download"))
				download(ex);
			else if (path.equals("/pig/web/product.htm"))
				send(ex, 200, "text/html;charset=UTF-8", ProductService.page(state, query(ex).get("id")));
			else
				send(ex, 200, type(path), isStatic(path) ? State.resource("/stubserver" + path) : null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", null);
		} finally {
			ex.close();
		}
	}

	/** One JSON command in, the reply envelope out. */
	@SuppressWarnings("unchecked")
	private byte[] service(String body) throws IOException {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		Map<String, Object> data = new HashMap<String, Object>();
		int result = 0;
		String msg = "";
		try {
			Map<String, Object> req;
			try {
				req = json.readValue(body, Map.class);
			} catch (IOException e) {
				throw Call.no("请求格式错误！");
			}
			String cmd = Call.text(req.get("CMD"));
			Command command = commands.get(cmd);
			if (command == null)
				throw Call.no("未知的服务：" + cmd);
			Object d = req.get("DATA");
			synchronized (state) {
				Call c = new Call(state, d instanceof Map ? (Map<String, Object>) d : new HashMap<String, Object>(),
						state.userByToken(Call.text(req.get("TOKEN"))));
				if (c.user == null && !OPEN.contains(cmd))
					throw Call.no(UNLOGINED);
				Map<String, Object> out = command.run(c);
				if (out != null)
					data = out;
				result = c.result;
				reply.putAll(c.top);
			}
		} catch (Call.Refused e) {
			msg = e.getMessage();
		} catch (RuntimeException e) {
			e.printStackTrace();
			msg = "服务器繁忙，请稍后重试！";
		}
		reply.put("RESULT", result);
		reply.put("ERRORMSG", msg);
		reply.put("DATA", data);
		return json.writeValueAsBytes(reply);
	}

	/** Media by id for a valid token: the header Content-disposition: RESULT=1 and the bytes, else RESULT=0. */
	private void download(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		byte[] bytes;
		synchronized (state) {
			bytes = state.userByToken(q.get("TOKEN")) == null || q.get("ID") == null ? null : state.media.get(q.get("ID"));
		}
		ex.getResponseHeaders().set("Content-disposition", bytes == null ? "RESULT=0" : "RESULT=1");
		send(ex, 200, "image/png", bytes == null ? new byte[0] : bytes);
	}

	/** Sends the bytes, or a 404 when there are none. */
	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		if (bytes == null) {
			ex.sendResponseHeaders(status == 200 ? 404 : status, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Product images, web pages and the update package: files under /upload/, /pig/web/ and /pig/app/ in the data dir. */
	private static boolean isStatic(String path) {
		return (path.startsWith("/upload/") || path.startsWith("/pig/web/") || path.startsWith("/pig/app/")) && !path.contains("..")
				&& path.lastIndexOf('.') > path.lastIndexOf('/');
	}

	private static String type(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
				: path.endsWith(".htm") || path.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
	}

	private static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		return q;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** DATA of a list reply. */
	static Map<String, Object> list(String key, List<Map<String, Object>> rows) {
		Map<String, Object> d = new HashMap<String, Object>();
		d.put(key, rows);
		return d;
	}

	/** DATA with one key. */
	static Map<String, Object> one(String key, Object value) {
		Map<String, Object> d = new HashMap<String, Object>();
		d.put(key, value);
		return d;
	}
}
