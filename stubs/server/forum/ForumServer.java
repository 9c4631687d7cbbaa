// Stand-in for the forum server that the app talks to: a small HTTP server on 127.0.0.1 that
// answers the calls of com.wellaren.remote.ForumRepository from its data file (forum.properties
// beside it), keeping its sessions in memory. Run it alone with
//   java stubs/server/forum/ForumServer.java PORT [DATA FILE]
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public final class ForumServer {

	/** A visitor's session, named by its cookie; a guest's has no member. */
	private static final class Session {
		String memberId;
		String token;
	}

	private final Properties data = new Properties();
	private final Map<String, Session> sessions = new HashMap<>();
	private final HttpServer server;

	private ForumServer(int port, String dataFile) throws IOException {
		try (InputStream in = new FileInputStream(dataFile)) {
			data.load(in);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static ForumServer start(int port, String dataFile) throws IOException {
		return new ForumServer(port, dataFile);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/forum/forum.properties");
		System.out.println("Forum stand-in on http://127.0.0.1:" + args[0]);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2)
				form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
		}
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String sessionId = cookie != null && cookie.startsWith("sid=") ? cookie.substring(4) : null;
		Session session = sessions.get(sessionId);
		if (session == null) {
			sessionId = UUID.randomUUID().toString();
			session = new Session();
			sessions.put(sessionId, session);
			exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sessionId + "; Path=/");
		}
		boolean signedIn = session.token != null
				&& session.token.equals(exchange.getRequestHeaders().getFirst("X-Session-Token"));

		String answer;
		switch (exchange.getRequestURI().getPath()) {
		case "/config":
			StringBuilder config = new StringBuilder();
			for (String name : data.stringPropertyNames())
				if (name.startsWith("config."))
					config.append(config.length() == 0 ? "" : ",").append(quote(name.substring(7))).append(':')
							.append(quote(data.getProperty(name)));
			answer = success("{" + config + "}");
			break;
		case "/signin":
			answer = failure("Wrong user name or password.");
			for (String name : data.stringPropertyNames()) {
				String[] member = data.getProperty(name).split(" ");
				if (name.startsWith("member.") && member[0].equals(form.get("userName"))
						&& member[1].equals(form.get("password"))) {
					session.memberId = name.substring(7);
					session.token = UUID.randomUUID().toString();
					answer = success("{\"token\":" + quote(session.token) + "}");
				}
			}
			break;
		case "/user":
			if (signedIn) {
				String[] member = data.getProperty("member." + session.memberId).split(" ");
				answer = success("{\"userId\":" + session.memberId + ",\"userName\":" + quote(member[0])
						+ (member.length > 2 ? ",\"avatarUrl\":" + quote(member[2]) : "") + "}");
			} else {
				answer = failure("Not signed in.");
			}
			break;
		case "/signout":
			if (signedIn) {
				sessions.remove(sessionId);
				answer = success("{}");
			} else {
				answer = failure("Not signed in.");
			}
			break;
		case "/statistics":
			answer = success(statistics());
			break;
		default:
			answer = failure("No such call.");
		}

		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Counted from the data file and the sessions. */
	private String statistics() {
		int threads = 0, posts = 0, members = 0, guests = 0;
		Set<String> posters = new HashSet<>();
		for (String name : data.stringPropertyNames()) {
			if (name.startsWith("member."))
				members++;
			if (name.startsWith("thread.")) {
				threads++;
				for (String author : data.getProperty(name).trim().split("\\s+")) {
					posts++;
					posters.add(author);
				}
			}
		}
		for (Session session : sessions.values())
			if (session.memberId == null)
				guests++;
		return "{\"totalThreads\":" + threads + ",\"totalPosts\":" + posts + ",\"totalMembers\":" + members
				+ ",\"activeMembers\":" + posters.size() + ",\"totalOnline\":" + sessions.size()
				+ ",\"guestOnline\":" + guests + "}";
	}

	private static String success(String data) {
		return "{\"success\":true,\"data\":" + data + "}";
	}

	private static String failure(String message) {
		return "{\"success\":false,\"message\":" + quote(message) + "}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
