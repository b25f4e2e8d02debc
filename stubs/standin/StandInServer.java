/*
 * Stand-in for the two servers getagram talks to, which can't be had here: the app's own web
 * service (SendUserLoc/, GetNearOnes/, GetMaxOnes/ under ws/) and the Instagram API paths the code
 * calls (users/self/media/liked, users/search, users/{id}/relationship under api/), plus the
 * pictures their data links to (under pic/). Every answer is computed from a JSON data file
 * (stubs/standin/sample.json shows its form; a link may give its own InstaLink in place of a pic)
 * and from the calls it got, in one line of JSON.
 * Run: java standin.StandInServer DATA.json [PORT]; it prints the settings getagram.ws and
 * getagram.api that point the app at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	final JSONObject data;
	final Map<String, double[]> locations = new HashMap<String, double[]>();
	/** Each follow received, as "follower username->followed username". */
	public final List<String> follows = Collections.synchronizedList(new ArrayList<String>());
	HttpServer server;
	String base;

	public StandInServer(JSONObject data) throws JSONException {
		this.data = data;
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.has("Lat"))
				locations.put(u.getString("DeviceId"), new double[] { u.getDouble("Lat"), u.getDouble("Long") });
		}
	}

	/** Starts on 127.0.0.1 (port 0: any free one) and returns its address, ending in "/". */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "application/json", error(e.toString()).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return base;
	}

	public String wsUrl() {
		return base + "ws/";
	}

	public String apiUrl() {
		return base + "api/";
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		if (path.startsWith("/pic/") && linked(path.substring(5))) {
			send(ex, 200, "image/png", picture(path.substring(5)));
			return;
		}
		Object reply;
		if (path.startsWith("/ws/")) {
			reply = service(path.substring(4), new JSONObject(body));
		} else if (path.startsWith("/api/")) {
			JSONObject me = userBy("token", query.get("access_token"));
			// An unknown or missing token gets the generic 400 below. Its meta lacks the
			// error_type the Instagram API sends, such as OAuthAccessTokenException.
			reply = me == null ? null : api(path.substring(5), query, form(body), me);
		} else {
			reply = null;
		}
		if (reply == null)
			send(ex, 400, "application/json", error("no such call, user or token: " + path).getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	Object service(String method, JSONObject req) throws JSONException {
		String device = req.getString("DeviceId");
		if (method.equals("SendUserLoc/")) {
			double[] at = { Double.parseDouble(req.getString("Lat")), Double.parseDouble(req.getString("Long")) };
			locations.put(device, at);
			return new JSONObject().put("DeviceId", device).put("Lat", at[0]).put("Long", at[1]);
		}
		if (method.equals("GetNearOnes/")) {
			final Map<JSONObject, Long> near = new HashMap<JSONObject, Long>();
			double[] here = locations.get(device);
			JSONArray users = data.getJSONArray("users");
			for (int i = 0; here != null && i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				double[] there = locations.get(u.optString("DeviceId"));
				if (there == null || u.getString("DeviceId").equals(device))
					continue;
				long metres = Math.round(distance(here, there));
				if (metres <= data.getLong("radius"))
					near.put(u, metres);
			}
			List<JSONObject> order = new ArrayList<JSONObject>(near.keySet());
			Collections.sort(order, Comparator.comparing(near::get));
			JSONArray out = new JSONArray();
			for (JSONObject u : order)
				out.put(new JSONObject().put("UserName", u.getString("username")).put("Distance", near.get(u))
						.put("PPic", base + "pic/" + u.getString("PPic")).put("LastDown", base + "pic/" + u.getString("LastDown")));
			return out;
		}
		if (method.equals("GetMaxOnes/")) {
			List<JSONObject> links = list(data.getJSONArray("links"));
			Collections.sort(links, Comparator.comparing((JSONObject l) -> l.optLong("DownCount")).reversed());
			JSONArray out = new JSONArray();
			for (JSONObject l : links)
				out.put(new JSONObject().put("InstaLink", l.has("InstaLink") ? l.getString("InstaLink") : base + "pic/" + l.getString("pic")).put("DownCount", l.getLong("DownCount")));
			return out;
		}
		return null;
	}

	Object api(String path, Map<String, String> query, Map<String, String> form, JSONObject me) throws JSONException {
		if (path.equals("users/self/media/liked")) {
			JSONArray liked = me.getJSONArray("liked");
			// A call without count fails here with a 500, though the Instagram API treats count as
			// optional.
			int count = Integer.parseInt(query.get("count"));
			JSONArray out = new JSONArray();
			for (int i = 0; i < liked.length() && i < count; i++) {
				JSONObject m = liked.getJSONObject(i);
				JSONObject images = new JSONObject()
						.put("thumbnail", new JSONObject().put("url", base + "pic/" + m.getString("thumbnail")))
						.put("standard_resolution", new JSONObject().put("url", base + "pic/" + m.getString("standard")));
				JSONObject owner = userBy("id", m.getString("owner"));
				out.put(new JSONObject().put("images", images).put("user", new JSONObject().put("full_name", owner.getString("full_name"))));
			}
			// Success replies here carry only data, whereas the Instagram API's also carry a meta
			// object with code 200 and, for lists, pagination.
			return new JSONObject().put("data", out);
		}
		if (path.equals("users/search")) {
			String q = query.get("q").toLowerCase();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject u : list(data.getJSONArray("users")))
				if (u.getString("username").toLowerCase().contains(q))
					found.add(u);
			Collections.sort(found, Comparator.comparing((JSONObject u) -> !u.optString("username").equalsIgnoreCase(q)));
			JSONArray out = new JSONArray();
			for (JSONObject u : found)
				out.put(new JSONObject().put("id", u.getString("id")).put("username", u.getString("username")));
			return new JSONObject().put("data", out);
		}
		String[] parts = path.split("/");
		// Only the follow action is answered here. The Instagram API's relationship call also
		// takes unfollow, approve and ignore, and answers a GET with the current status.
		if (parts.length == 3 && parts[0].equals("users") && parts[2].equals("relationship") && "follow".equals(form.get("action"))) {
			JSONObject target = userBy("id", parts[1]);
			if (target == null)
				return null;
			follows.add(me.getString("username") + "->" + target.getString("username"));
			boolean isPrivate = target.getBoolean("private");
			return new JSONObject().put("data", new JSONObject()
					.put("outgoing_status", isPrivate ? "requested" : "follows").put("target_user_is_private", isPrivate));
		}
		return null;
	}

	JSONObject userBy(String key, String value) throws JSONException {
		for (JSONObject u : list(data.getJSONArray("users")))
			if (u.optString(key).equals(value))
				return u;
		return null;
	}

	/** Whether the data links to the picture of this name. */
	boolean linked(String name) {
		return data.toString().contains("\"" + name + "\"");
	}

	/** A small plain picture, one colour for each name. */
	static byte[] picture(String name) throws IOException {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static double distance(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLong = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLong / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			out.add(array.getJSONObject(i));
		return out;
	}

	static Map<String, String> form(String raw) {
		Map<String, String> out = new HashMap<String, String>();
		if (raw != null && !raw.isEmpty())
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return out;
	}

	static String error(String message) {
		try {
			return new JSONObject().put("meta", new JSONObject().put("code", 400).put("error_message", message)).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		String json = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		StandInServer server = new StandInServer(new JSONObject(json));
		server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("-Dgetagram.ws=" + server.wsUrl() + " -Dgetagram.api=" + server.apiUrl());
	}
}
