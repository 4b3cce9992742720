package gameserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's player service (a game's server, not rebuilt): it keeps players with
 * their keys, names, sign-ins and metas, counters, events and their applications, and the payments
 * reported, and answers in the fields the app reads.
 */
public class PlayerService {
	static class Player {
		String publicKey = UUID.randomUUID().toString();
		String privateKey = UUID.randomUUID().toString();
		String realm;
		String name = "";
		String email = "";
		String password = "";
		final Map<String, String> metas = new HashMap<String, String>();
		final Map<Integer, Integer> applied = new HashMap<Integer, Integer>();
	}

	final Map<String, Player> byPublicKey = new LinkedHashMap<String, Player>();
	/** Sign-ins: "device:realm:id", "kakao:id" or "facebook:id", to the player. */
	final Map<String, Player> bySignIn = new HashMap<String, Player>();
	final Map<String, JSONObject> counters = new HashMap<String, JSONObject>();
	/** The events the service runs: event_id, amount, allow_multiple, and what the app shows. */
	public final List<JSONObject> events = new ArrayList<JSONObject>();
	public final List<Map<String, String>> payments = new ArrayList<Map<String, String>>();

	synchronized Player byPrivateKey(String key) {
		for (Player p : byPublicKey.values()) {
			if (p.privateKey.equals(key)) return p;
		}
		return null;
	}

	synchronized Player signIn(String id, String realm) {
		Player p = bySignIn.get(id);
		if (p == null) {
			p = new Player();
			p.realm = realm;
			byPublicKey.put(p.publicKey, p);
			bySignIn.put(id, p);
			return answerNew(p);
		}
		return p;
	}

	private Player answerNew(Player p) {
		p.metas.put("__new", "1");
		return p;
	}

	static JSONObject keys(Player p) throws Exception {
		boolean isNew = p.metas.remove("__new") != null;
		return new JSONObject().put("success", true).put("public_key", p.publicKey).put("private_key", p.privateKey)
				.put("realm", p.realm).put("name", p.name).put("new", isNew);
	}

	static JSONObject fail(String message) throws Exception {
		return new JSONObject().put("success", false).put("message", message);
	}

	/** The meta of a player as the app reads it: the key and its value, with the request's tag. */
	static JSONObject meta(Player p, String key, String tag) throws Exception {
		String value = p.metas.get(key);
		JSONObject json = new JSONObject().put("success", true).put("_tag", tag == null ? "" : tag);
		json.put(key, value == null ? new JSONObject() : value.startsWith("{") ? new JSONObject(value) : value);
		return json;
	}

	void register(GameServer server) {
		server.add("/player", request -> {
			Object answer;
			synchronized (this) {
				answer = player(request);
			}
			if (answer == null) return false;
			request.sendJson(200, answer);
			return true;
		});
		server.add("/counter", request -> {
			String id = request.path.substring(1);
			JSONObject counter;
			synchronized (this) {
				counter = counters.get(id);
				if (counter == null) counters.put(id, counter = new JSONObject().put("id", id).put("value", 0));
				if (request.method.equals("POST")) {
					if (counter.has("password") && !counter.getString("password").equals(request.param("password"))) {
						request.sendJson(403, fail("wrong password"));
						return true;
					}
					counter.put("value", counter.getInt("value") + Integer.parseInt(request.param("value")));
					if (request.param("title") != null) counter.put("title", request.param("title"));
					if (request.param("password") != null) counter.put("password", request.param("password"));
				}
				counter = new JSONObject(counter.toString());
				counter.remove("password");
			}
			request.sendJson(200, counter);
			return true;
		});
		server.add("/event", request -> {
			Object answer;
			synchronized (this) {
				answer = event(request);
			}
			if (answer == null) return false;
			request.sendJson(200, answer);
			return true;
		});
	}

	Object player(GameServer.Request r) throws Exception {
		String path = r.path;
		if (path.equals("/register/")) {
			return keys(signIn("device:" + r.param("realm") + ":" + r.param("device_id"), r.param("realm")));
		}
		if (path.equals("/connect/kakao/register/") || path.equals("/connect/facebook/register/")) {
			String service = path.split("/")[2];
			return keys(signIn(service + ":" + r.param("user_id"), r.param("realm")));
		}
		if (path.equals("/login/")) {
			for (Player p : byPublicKey.values()) {
				if (p.realm.equals(r.param("realm")) && p.email.equals(r.param("email")) && !p.password.isEmpty()
						&& p.password.equals(r.param("password"))) {
					return keys(p);
				}
			}
			return fail("wrong email or password");
		}
		if (path.equals("/get_info")) {
			Player p = byPublicKey.get(r.param("public_key"));
			return p == null ? fail("no player") : new JSONObject().put("success", true).put("name", p.name).put("email", p.email);
		}
		if (path.equals("/get_meta")) {
			Player p = byPublicKey.get(r.param("public_key"));
			return p == null ? fail("no player") : meta(p, r.param("key"), null);
		}
		if (path.equals("/connect/kakao/meta/") || path.equals("/connect/facebook/meta/")) {
			Player p = bySignIn.get(path.split("/")[2] + ":" + r.param("user_id"));
			return p == null ? fail("no player") : meta(p, r.param("key"), r.param("_tag"));
		}
		if (path.equals("/connect/kakao/payment/")) {
			if (!bySignIn.containsKey("kakao:" + r.param("user_id"))) return fail("not signed in with Kakao");
			Map<String, String> payment = new LinkedHashMap<String, String>(r.form);
			payments.add(payment);
			return new JSONObject().put("success", true);
		}
		if (!path.matches("/(set_info|set_meta|clear_meta|unregister)/")) return null;
		Player p = byPrivateKey(r.param("private_key"));
		if (p == null) return fail("no player");
		if (path.equals("/set_info/")) {
			if (r.param("password") != null && !p.password.isEmpty() && !p.password.equals(r.param("old_password"))) {
				return fail("wrong password");
			}
			if (r.param("name") != null) p.name = r.param("name");
			if (r.param("email") != null) p.email = r.param("email");
			if (r.param("password") != null) p.password = r.param("password");
			return new JSONObject().put("success", true);
		}
		if (path.equals("/set_meta/")) {
			String key = r.param("key");
			String value = r.param("value");
			String old = p.metas.get(key);
			if ("add".equals(r.param("operator")) && old != null) {
				value = String.valueOf(Long.parseLong(old) + Long.parseLong(value));
			}
			p.metas.put(key, value);
			String getkey = r.param("getkey") == null ? key : r.param("getkey");
			JSONObject answer = meta(p, getkey, r.param("_tag"));
			answer.put(getkey, new JSONObject().put(getkey, p.metas.get(getkey)));
			return answer;
		}
		if (path.equals("/clear_meta/")) {
			p.metas.remove(r.param("key"));
			return new JSONObject().put("success", true).put("_tag", r.param("_tag") == null ? "" : r.param("_tag"));
		}
		if (path.equals("/unregister/")) {
			byPublicKey.remove(p.publicKey);
			bySignIn.values().removeIf(other -> other == p);
			return new JSONObject().put("success", true);
		}
		return null;
	}

	Object event(GameServer.Request r) throws Exception {
		if (r.path.equals("/") || r.path.isEmpty()) {
			Player p = byPublicKey.get(r.param("public_key"));
			JSONArray list = new JSONArray();
			for (JSONObject e : events) {
				JSONObject shown = new JSONObject(e.toString());
				shown.put("applied_count", p == null ? 0 : p.applied.getOrDefault(e.getInt("event_id"), 0));
				list.put(shown);
			}
			return list;
		}
		if (r.path.startsWith("/check/")) {
			Player p = byPublicKey.get(r.param("public_key"));
			int id = Integer.parseInt(r.path.split("/")[2]);
			return p == null ? fail("no player") : new JSONObject().put("success", true).put("count", p.applied.getOrDefault(id, 0));
		}
		if (r.path.equals("/apply/")) {
			Player p = byPrivateKey(r.param("private_key"));
			int id = Integer.parseInt(r.param("event_id"));
			JSONObject event = null;
			for (JSONObject e : events) {
				if (e.getInt("event_id") == id) event = e;
			}
			if (p == null || event == null) return fail("no such player or event");
			int count = p.applied.getOrDefault(id, 0);
			if (count > 0 && !event.optBoolean("allow_multiple", false)) return fail("already applied");
			p.applied.put(id, count + 1);
			return new JSONObject().put("success", true).put("count", event.optInt("amount", 1));
		}
		return null;
	}
}
