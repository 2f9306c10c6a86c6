/*
 * Stand-in for the app's course server http://in.eduapp.example/index.php? (which can't be had):
 * a small working replacement on the JDK's HttpServer at 127.0.0.1:80. It keeps a catalogue
 * (version, groups, courses and their files) loaded from a folder or put together by a test, and
 * computes every answer from it. Sign-in is a plain stand-in that keeps the accounts registered
 * with it.
 */
package eduserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class CourseServer {

	public static final String BASE_URL = "http://in.eduapp.example/";

	public static class Group {
		public int id, sort;
		public String name;
	}

	public static class Course {
		public int id, group;
		public long publictime;
		public String title, intro, teacher, picture;
		public List<String> parts = new ArrayList<String>();
	}

	/** The version that GetVerion offers, and the file of the update package. */
	public String version, update;
	/** The catalogue's publish time, in seconds: the app rewrites its cache when it grows. */
	public int publictime;
	/** Milliseconds of pause after each 4 KB of a file that is sent. */
	public int throttle;
	/** Sends a whole file with 200 whatever its Range asks, as some servers do. */
	public boolean ignoreRange;
	public final List<Group> groups = new ArrayList<Group>();
	public final List<Course> courses = new ArrayList<Course>();
	/** Files served by GET, by their path on the server. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Registered accounts: name to password. */
	public final Map<String, String> accounts = new HashMap<String, String>();
	/** The questions posted: type and content. */
	public final List<String[]> questions = Collections.synchronizedList(new ArrayList<String[]>());
	/** Every file request: its path and its Range header. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private HttpServer mServer;
	private ExecutorService mExecutor;

	/**
	 * Reads folder/catalogue.txt (lines version=, update=, publictime=,
	 * group=id|name|sort and course=id|group|title|intro|teacher|publictime|picture|part,part)
	 * and serves every file under folder/files.
	 */
	public static CourseServer load(File folder) throws IOException {
		CourseServer server = new CourseServer();
		for (String line : Files.readAllLines(new File(folder, "catalogue.txt").toPath())) {
			int eq = line.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = line.substring(0, eq);
			String[] f = line.substring(eq + 1).split("\\|");
			if (key.equals("version")) {
				server.version = f[0];
			} else if (key.equals("update")) {
				server.update = f[0];
			} else if (key.equals("publictime")) {
				server.publictime = Integer.parseInt(f[0]);
			} else if (key.equals("group")) {
				Group g = new Group();
				g.id = Integer.parseInt(f[0]);
				g.name = f[1];
				g.sort = Integer.parseInt(f[2]);
				server.groups.add(g);
			} else if (key.equals("course")) {
				Course c = new Course();
				c.id = Integer.parseInt(f[0]);
				c.group = Integer.parseInt(f[1]);
				c.title = f[2];
				c.intro = f[3];
				c.teacher = f[4];
				c.publictime = Long.parseLong(f[5]);
				c.picture = f[6];
				Collections.addAll(c.parts, f[7].split(","));
				server.courses.add(c);
			}
		}
		Path root = new File(folder, "files").toPath();
		try (Stream<Path> paths = Files.walk(root)) {
			for (Path p : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
				server.files.put(root.relativize(p).toString().replace(File.separatorChar, '/'),
						Files.readAllBytes(p));
			}
		}
		return server;
	}

	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		mExecutor = Executors.newCachedThreadPool();
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (IOException e) {
				// the client went away, as the app's size probe does
			} finally {
				exchange.close();
			}
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		if (!path.equals("index.php")) {
			sendFile(exchange, path);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		String answer = answer(params.get("r"), params);
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private static void parse(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private synchronized String answer(String call, Map<String, String> params) {
		if ("mobile/GetVerion".equals(call)) {
			return "{\"ver\":" + quote(version) + ",\"url\":" + quote(BASE_URL + update) + "}";
		}
		if ("mobile/GetVideoTypes".equals(call)) {
			List<String> contents = new ArrayList<String>();
			for (Group g : groups) {
				contents.add("{\"id\":" + g.id + ",\"name\":" + quote(g.name) + ",\"sort\":" + g.sort + "}");
			}
			return contents(contents);
		}
		if ("mobile/GetVideoInfo".equals(call)) {
			List<String> contents = new ArrayList<String>();
			for (Course c : courses) {
				if (String.valueOf(c.group).equals(params.get("type"))) {
					List<String> urls = new ArrayList<String>();
					for (String part : c.parts) {
						urls.add(quote(BASE_URL + part));
					}
					contents.add("{\"id\":" + c.id + ",\"title\":" + quote(c.title) + ",\"intro\":"
							+ quote(c.intro) + ",\"picurl\":" + quote(BASE_URL + c.picture)
							+ ",\"videourl\":[" + String.join(",", urls) + "],\"teacher\":"
							+ quote(c.teacher) + ",\"publictime\":" + c.publictime + "}");
				}
			}
			return contents(contents);
		}
		String name = params.get("name"), password = params.get("password");
		if ("mobile/Register".equals(call)) {
			if (isEmpty(name) || isEmpty(password) || accounts.containsKey(name)) {
				return result(1);
			}
			accounts.put(name, password);
			return result(0);
		}
		if ("mobile/Login".equals(call)) {
			return result(!isEmpty(password) && password.equals(accounts.get(name)) ? 0 : 1);
		}
		if ("mobile/AddQuestion".equals(call)) {
			String type = params.get("type"), content = params.get("content");
			if (isEmpty(type) || isEmpty(content)) {
				return result(1);
			}
			questions.add(new String[] { type, content });
			return result(0);
		}
		return null;
	}

	private String contents(List<String> contents) {
		return "{\"publictime\":" + publictime + ",\"contents\":[" + String.join(",", contents) + "]}";
	}

	private static String result(int code) {
		return "{\"result\":" + code + "}";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** A file, whole or the part that "Range: bytes=a-b" asks for (206; b past the end is cut). */
	private void sendFile(HttpExchange exchange, String path) throws IOException {
		byte[] data = files.get(path);
		String range = exchange.getRequestHeaders().getFirst("Range");
		requests.add(path + " " + range);
		if (data == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		int start = 0, end = data.length - 1, code = 200;
		if (range != null && range.startsWith("bytes=") && !ignoreRange) {
			String[] r = range.substring(6).split("-", -1);
			start = Integer.parseInt(r[0]);
			if (!r[1].isEmpty()) {
				end = Math.min(end, Integer.parseInt(r[1]));
			}
			if (start > end) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
			code = 206;
		}
		exchange.sendResponseHeaders(code, end - start + 1);
		OutputStream out = exchange.getResponseBody();
		for (int i = start; i <= end; i += 4096) {
			out.write(data, i, Math.min(4096, end + 1 - i));
			out.flush();
			if (throttle > 0) {
				try {
					Thread.sleep(throttle);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}
}
