// STAND-IN: replaces the web services the game calls (game tracker, newsletter, plug-in ratings,
// rankings, plug-in catalogue, update check, web pages) on this machine. It is an HTTP proxy on
// 127.0.0.1, so the game reaches it unchanged with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
// Run from the repo root: java stubs/server/StandInServer.java PORT   (-Dstubs=DIR if elsewhere)
// It keeps everything in memory and prints each request it handles.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class StandInServer {
	static File stubs = new File(System.getProperty("stubs", "stubs"));
	static Map<String, Map<String, List<String>>> games = new LinkedHashMap<>(); // by host address
	static Map<String, String> gameKeys = new LinkedHashMap<>(), gameTimes = new LinkedHashMap<>();
	static Map<String, String> nickKeys = new LinkedHashMap<>();
	static List<String> emails = new ArrayList<>(), ratings = new ArrayList<>(), rankings = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
		System.out.println("Stand-in server on 127.0.0.1:" + port + ", files from " + stubs.getAbsolutePath());
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			String path = uri.getPath();
			Map<String, List<String>> q = query(uri.getRawQuery());
			String caller = ex.getRemoteAddress().getAddress().getHostAddress();
			System.out.println(caller + " " + uri);
			synchronized (StandInServer.class) {
				answer(ex, host == null ? "" : host.replaceAll(":.*", ""), path, q, caller, uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void answer(HttpExchange ex, String host, String path, Map<String, List<String>> q, String caller, URI uri) throws IOException {
		String p = host + path;
		if (p.equals("lux-tracker.example/lux/host.php")) {
			if (one(q, "name").isEmpty()) { xml(ex, "<error>No name was given</error>"); return; }
			String key = gameKeys.get(caller);
			if (key == null) {
				Random r = new Random();
				StringBuilder k = new StringBuilder();
				for (int i = 0; i < 20; i++) k.append((char) ('a' + r.nextInt(26)));
				gameKeys.put(caller, key = k.toString());
			}
			games.put(caller, q);
			gameTimes.put(caller, "" + System.currentTimeMillis());
			xml(ex, "<ip>" + caller + "</ip><networkKey>" + key + "</networkKey>");
		} else if (p.equals("lux-tracker.example/lux/list.php")) {
			StringBuilder s = new StringBuilder();
			games.keySet().removeIf(ip -> System.currentTimeMillis() - Long.parseLong(gameTimes.get(ip)) > 5 * 60 * 1000);
			for (Map.Entry<String, Map<String, List<String>>> g : games.entrySet()) {
				Map<String, List<String>> v = g.getValue();
				String players = one(v, "numberOfPlayers");
				if (!one(v, "playersLeft").isEmpty()) players += " (" + one(v, "playersLeft") + ")";
				s.append("<game><ip>").append(g.getKey()).append("</ip><name>").append(esc(one(v, "name")))
					.append("</name><board>").append(esc(one(v, "boardSize"))).append("</board><players>").append(esc(players))
					.append("</players><description>").append(esc(one(v, "description"))).append("</description></game>\n");
			}
			xml(ex, s.toString());
		} else if (p.equals("lux-tracker.example/lux/host_remove.php")) {
			games.remove(caller);
			gameKeys.remove(caller);
			xml(ex, "<result>1</result>");
		} else if (p.equals("lux-tracker.example/lux/nickname_check.php")) {
			String name = one(q, "name"), key = one(q, "key"), holder = nickKeys.get(name.toLowerCase());
			if (name.isEmpty()) xml(ex, "<result>No nickname was given</result>");
			else if (holder != null && !holder.equals(key)) xml(ex, "<result>The nickname '" + esc(name) + "' belongs to another player</result>");
			else { nickKeys.put(name.toLowerCase(), key); xml(ex, "<result>1</result>"); }
		} else if (p.equals("lux-tracker.example/lux/rankings_submit.php")) {
			rankings.add(q.toString());
			System.out.println("  rankings kept: " + rankings.size());
			xml(ex, "<result>1</result>");
		} else if (p.equals("maplewood-games.example/news/auto.php")) {
			String email = one(q, "email");
			if (email.matches("[^@\\s<>]+@[^@\\s<>]+\\.[^@\\s<>]+")) {
				emails.add(email);
				System.out.println("  addresses kept: " + emails.size());
				xml(ex, "<result>1</result>");
			} else xml(ex, "<result>0</result><error>Not an e-mail address</error>");
		} else if (p.equals("ratings.example/lux/add_plugin_ranking.php")) {
			ratings.add(q.toString());
			System.out.println("  ratings kept: " + ratings.size());
			xml(ex, "<result>1</result>");
		} else if (p.equals("games.example/update/version.txt") || p.equals("games.example/update/version.xml")) {
			String v = Files.readString(new File(stubs, "server/version.txt").toPath()).trim();
			if (p.endsWith(".xml")) xml(ex, "<version>" + v + "</version>");
			else send(ex, 200, "text/plain", v.getBytes(StandardCharsets.UTF_8));
		} else if (p.equals("games.example/plugins/list.xml")) {
			StringBuilder s = new StringBuilder("<?xml version=\"1.0\" ?>\n<plugins>\n");
			for (File f : plugins()) s.append(plugin(f));
			xml(ex, s + "</plugins>\n");
		} else if (p.startsWith("games.example/plugins/files/") && plugin(path.substring(15)) != null) {
			send(ex, 200, "application/octet-stream", Files.readAllBytes(plugin(path.substring(15)).toPath()));
		} else if (p.startsWith("games.example/plugins/pictures/") && path.endsWith(".png") && plugin(path.substring(18, path.length() - 4)) != null) {
			send(ex, 200, "image/png", picture(plugin(path.substring(18, path.length() - 4))));
		} else {
			String a = esc(uri.toString());
			send(ex, 200, "text/html", ("<html><head><title>" + a + "</title></head><body><h1>Stand-in page</h1><p>You asked for <b>"
				+ a + "</b>.</p></body></html>\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	// plug-in catalogue, built from the files in stubs/plugins

	static List<File> plugins() {
		File[] fs = new File(stubs, "plugins").listFiles(File::isFile);
		List<File> l = new ArrayList<>(Arrays.asList(fs == null ? new File[0] : fs));
		l.sort(null);
		return l;
	}

	static File plugin(String fileName) {
		for (File f : plugins()) if (f.getName().equals(fileName)) return f;
		return null;
	}

	static String plugin(File f) throws IOException {
		String file = f.getName(), base = file.replaceAll("\\.[^.]*$", ""), ext = file.substring(base.length()).toLowerCase();
		String kind = ext.equals(".luxb") ? "board" : ext.equals(".zip") ? "theme" : base.endsWith("Generator") ? "generator" : "agent";
		String text = kind.equals("board") ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
		String name = tag("title", text), files = "http://games.example/plugins/";
		return "<plugin><id>" + base.replaceAll("[^A-Za-z0-9]", "_") + "</id><name>" + esc(name.isEmpty() ? base : name)
			+ "</name><author>" + esc(tag("author", text)) + "</author><version>" + esc(tag("version", text).isEmpty() ? "1.0" : tag("version", text))
			+ "</version><kind>" + kind + "</kind><description>" + esc(tag("description", text)) + "</description><picture>"
			+ files + "pictures/" + enc(file) + ".png</picture><file>" + files + "files/" + enc(file) + "</file></plugin>\n";
	}

	// a board is drawn from its polygons (file y is up); any other plug-in gets a plain tile
	static byte[] picture(File f) throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(70, 110, 170));
		g.fillRect(0, 0, 160, 120);
		if (f.getName().endsWith(".luxb")) {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			double w = Double.parseDouble(tag("width", text)), h = Double.parseDouble(tag("height", text)), s = Math.min(160 / w, 120 / h);
			Matcher m = Pattern.compile("<polygon>(.*?)</polygon>", Pattern.DOTALL).matcher(text);
			while (m.find()) {
				String[] n = m.group(1).trim().split("[\\s,]+");
				Polygon poly = new Polygon();
				for (int i = 0; i + 1 < n.length; i += 2)
					poly.addPoint((int) (Double.parseDouble(n[i]) * s), (int) ((h - Double.parseDouble(n[i + 1])) * s));
				g.setColor(new Color(200, 190, 140));
				g.fill(poly);
				g.setColor(Color.darkGray);
				g.draw(poly);
			}
		} else {
			g.setColor(new Color(200, 190, 140));
			g.fillRect(40, 30, 80, 60);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// helpers

	static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> q = new LinkedHashMap<>();
		if (raw != null) for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			String[] kv = pair.split("=", 2);
			q.computeIfAbsent(dec(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? dec(kv[1]) : "");
		}
		return q;
	}

	static String one(Map<String, List<String>> q, String key) {
		List<String> v = q.get(key);
		return v == null ? "" : v.get(0);
	}

	static String tag(String tag, String text) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(text);
		return m.find() ? m.group(1).trim() : "";
	}

	static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

	static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	static void xml(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(body); }
	}
}
