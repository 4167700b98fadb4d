/*
 * The stand-in server: one small HTTP server on 127.0.0.1 that answers in place of the hosts the
 * app and its SDKs name (the cloud storage and, as later parts add them, the account, upload and
 * IM servers). Its data lives in H2 (MySQL mode), started with the cloud schema and the tags that
 * ship with the app. start() points the stand-ins' one setting, the system property "sns.server",
 * at it. Only the tests and the start command run it.
 */
package stubserver;

import com.mob.tools.utils.Hashon;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class StandInServer {
	public final Connection db;
	private final HttpServer http;

	private StandInServer() throws Exception {
		db = DriverManager.getConnection("jdbc:h2:mem:sns" + System.nanoTime() + ";MODE=MySQL;DB_CLOSE_DELAY=-1");
		runScript("cloud/schema.sql");
		runScript("cloud/tt_label.sql");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/v1/msc/", new StorageService(db));
		AccountService.mount(http, db);
		http.createContext("/im/", new IMService(db));
		http.start();
		System.setProperty("sns.server", url());
	}

	public static StandInServer start() throws Exception {
		return new StandInServer();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() throws Exception {
		http.stop(0);
		db.close();
		FileService.rangeIgnored = false;
	}

	/** Runs a SQL file of the app's resources, statement by statement. */
	public void runScript(String resource) throws Exception {
		String sql = new String(readAll(StandInServer.class.getClassLoader().getResourceAsStream(resource)), "utf-8");
		Statement st = db.createStatement();
		for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
			if (statement.trim().length() > 0) {
				st.execute(statement);
			}
		}
		st.close();
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}

	/** A request refused with a status of its own (a wrong verification code is 440, an unknown group 404). */
	static class Refused extends Exception {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** A JSON endpoint: the request body as a map in, a reply map out; a Refused error has its status, any other 400. */
	abstract static class JsonHandler implements HttpHandler {
		abstract HashMap<String, Object> answer(String path, HashMap<String, Object> request) throws Exception;

		public void handle(HttpExchange ex) throws java.io.IOException {
			int code = 200;
			HashMap<String, Object> reply;
			try {
				reply = answer(ex.getRequestURI().getPath(), new Hashon().fromJson(new String(readAll(ex.getRequestBody()), "utf-8")));
			} catch (Exception e) {
				code = e instanceof Refused ? ((Refused) e).status : 400;
				reply = new HashMap<String, Object>();
				reply.put("status", code);
				reply.put("error", String.valueOf(e.getMessage()));
			}
			send(ex, code, new Hashon().fromHashMap(reply).getBytes("utf-8"), "application/json; charset=utf-8");
		}
	}

	static void send(HttpExchange ex, int code, byte[] body, String type) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
