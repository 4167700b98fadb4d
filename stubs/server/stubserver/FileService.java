/*
 * The stand-in server's file host (where an update's download_url points): GET /files/<name>
 * answers the file published under that name with its size (Content-Length), or, for a
 * "Range: bytes=<from>-[<to>]" request, the bytes from <from> (206, Content-Range) so a download
 * can resume. An unknown name is 404, a range starting past the end 416.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileService implements HttpHandler {
	public static final String PATH = "/files/";
	private static final ConcurrentHashMap<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/** Serves body under name; returns the path to GET it at on the server. */
	public static String publish(String name, byte[] body) {
		FILES.put(name, body);
		return PATH + name;
	}

	public void handle(HttpExchange ex) throws java.io.IOException {
		byte[] body = FILES.get(ex.getRequestURI().getPath().substring(PATH.length()));
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (body == null) {
			StandInServer.send(ex, 404, new byte[0], "text/plain");
		} else if (m == null || !m.matches()) {
			StandInServer.send(ex, 200, body, "application/octet-stream");
		} else {
			int from = Integer.parseInt(m.group(1));
			int to = m.group(2).length() == 0 ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
			if (from >= body.length || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
				StandInServer.send(ex, 416, new byte[0], "text/plain");
			} else {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
				StandInServer.send(ex, 206, Arrays.copyOfRange(body, from, to + 1), "application/octet-stream");
			}
		}
	}
}
