/*
 * The stand-in server's file store: POST /v1/common/upload takes a multipart "file" (and, for an
 * image, "zoom": sizes such as "800,500,100", each stored as a copy scaled to fit that size, whose id
 * is the upload's id and the size in five digits, so that the copies' URLs sort as text by size) and
 * answers {"status":200,"res":url,"id":id,"zoomList":{size:url}}; GET /files/<id>/<name> serves the
 * file back with its size (Content-Length), or, for a "Range: bytes=<from>-[<to>]" request, the bytes
 * from <from> (206, Content-Range) so a download (an update's download_url) can resume; a range
 * starting past the end is 416. With rangeIgnored set (by a test) it answers as a server that
 * ignores Range: the whole file, 200. Files live in H2 (upload_file).
 */
package stubserver;

import com.mob.tools.utils.Hashon;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FileService implements HttpHandler {
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	/** Set by a test to serve whole files whatever the Range; StandInServer.stop clears it. */
	public static boolean rangeIgnored;
	private final Connection db;
	private final int port;

	private FileService(Connection db, int port) {
		this.db = db;
		this.port = port;
	}

	static void mount(HttpServer http, Connection db) throws Exception {
		Statement st = db.createStatement();
		st.execute("CREATE TABLE upload_file (id VARCHAR(40) PRIMARY KEY, parent_id VARCHAR(32), zoom INT,"
				+ " name VARCHAR(255), content BLOB, create_at TIMESTAMP)");
		st.close();
		FileService files = new FileService(db, http.getAddress().getPort());
		http.createContext("/v1/common/upload", files);
		http.createContext("/files/", files);
	}

	/** The URLs of an upload's scaled copies, largest first; the upload's own URL if it has none. */
	static List<String> zoomUrls(Connection db, int port, String id) throws Exception {
		ArrayList<String> urls = new ArrayList<String>();
		for (HashMap<String, Object> row : AccountService.query(db, "SELECT id, name FROM upload_file"
				+ " WHERE parent_id = ? OR (id = ? AND NOT EXISTS (SELECT 1 FROM upload_file WHERE parent_id = ?))"
				+ " ORDER BY zoom DESC", id, id, id)) {
			urls.add(url(port, (String) row.get("ID"), (String) row.get("NAME")));
		}
		return urls;
	}

	private static String url(int port, String id, String name) {
		return "http://127.0.0.1:" + port + "/files/" + id + "/" + name;
	}

	public void handle(HttpExchange ex) throws java.io.IOException {
		try {
			synchronized (db) {
				if ("GET".equals(ex.getRequestMethod())) {
					String[] parts = ex.getRequestURI().getPath().split("/");
					List<HashMap<String, Object>> rows = AccountService.query(db, "SELECT name, content FROM upload_file WHERE id = ?", parts[2]);
					if (rows.isEmpty()) {
						StandInServer.send(ex, 404, new byte[0], "text/plain");
					} else {
						String type = URLConnection.guessContentTypeFromName((String) rows.get(0).get("NAME"));
						sendRange(ex, (byte[]) rows.get(0).get("CONTENT"), type == null ? "application/octet-stream" : type);
					}
				} else {
					StandInServer.send(ex, 200, new Hashon().fromHashMap(upload(ex)).getBytes("utf-8"), "application/json; charset=utf-8");
				}
			}
		} catch (Exception e) {
			HashMap<String, Object> reply = new HashMap<String, Object>();
			reply.put("status", 400);
			reply.put("error", String.valueOf(e.getMessage()));
			StandInServer.send(ex, 400, new Hashon().fromHashMap(reply).getBytes("utf-8"), "application/json; charset=utf-8");
		}
	}

	private static void sendRange(HttpExchange ex, byte[] body, String type) throws java.io.IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m == null || !m.matches() || rangeIgnored) {
			StandInServer.send(ex, 200, body, type);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).length() == 0 ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
		if (from >= body.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
			StandInServer.send(ex, 416, new byte[0], "text/plain");
		} else {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
			StandInServer.send(ex, 206, java.util.Arrays.copyOfRange(body, from, to + 1), type);
		}
	}

	/** Stores body under name, as an upload would; returns the path to GET it at on the server. */
	public static String publish(Connection db, String name, byte[] body) throws Exception {
		synchronized (db) {
			return "/files/" + store(db, null, 0, name, body) + "/" + name;
		}
	}

	private HashMap<String, Object> upload(HttpExchange ex) throws Exception {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String body = new String(StandInServer.readAll(ex.getRequestBody()), "ISO-8859-1");
		String name = null;
		byte[] content = null;
		String zoom = null;
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.length() - 2);
			if (headers.contains("filename=\"")) {
				int at = headers.indexOf("filename=\"") + 10;
				name = headers.substring(at, headers.indexOf('"', at));
				content = value.getBytes("ISO-8859-1");
			} else if (headers.contains("name=\"zoom\"")) {
				zoom = value;
			}
		}
		if (content == null) {
			throw new Exception("no file");
		}
		String id = store(db, null, 0, name, content);
		HashMap<String, Object> zoomList = new HashMap<String, Object>();
		BufferedImage image = zoom == null ? null : ImageIO.read(new ByteArrayInputStream(content));
		if (zoom != null && image == null) {
			throw new Exception("not an image");
		}
		for (String size : zoom == null ? new String[0] : zoom.split(",")) {
			int max = Integer.parseInt(size.trim());
			double scale = Math.min(1.0, (double) max / Math.max(image.getWidth(), image.getHeight()));
			int w = Math.max(1, (int) (image.getWidth() * scale));
			int h = Math.max(1, (int) (image.getHeight() * scale));
			BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = scaled.createGraphics();
			g.drawImage(image, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(scaled, "png", png);
			String zid = store(db, id, max, max + ".png", png.toByteArray());
			zoomList.put(String.valueOf(max), url(port, zid, max + ".png"));
		}
		HashMap<String, Object> reply = new HashMap<String, Object>();
		reply.put("status", 200);
		reply.put("res", url(port, id, name));
		reply.put("id", id);
		reply.put("zoomList", zoomList);
		return reply;
	}

	private static String store(Connection db, String parent, int zoom, String name, byte[] content) throws Exception {
		String id = parent == null ? UUID.randomUUID().toString().replace("-", "") : parent + "-" + String.format("%05d", zoom);
		java.sql.PreparedStatement ps = db.prepareStatement("INSERT INTO upload_file (id, parent_id, zoom, name, content, create_at)"
				+ " VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)");
		ps.setString(1, id);
		ps.setString(2, parent);
		ps.setInt(3, zoom);
		ps.setString(4, name);
		ps.setBytes(5, content);
		ps.executeUpdate();
		ps.close();
		return id;
	}
}
