package gameserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's servers (a game's servers are not rebuilt), all on one GameServer: the
 * log server keeps the rows it is posted; the player service is PlayerService; the offer-wall ad server is AdServer, holding what examples/adserver.json gives it; the push server keeps the
 * subscriptions; the video host answers geo-IP and episode URLs from its tables; the player service's events and
 * the video host's tables are what examples/gameserver.json gives; the patch server serves the files of a folder, writing
 * its own address where a version file says ${server}.
 */
public class GameServices {
	public final GameServer server;
	/** The folder the patch server serves. */
	public volatile File patchRoot;
	/** Every log row posted, with the batch's device fields. */
	public final List<JSONObject> logRows = new ArrayList<JSONObject>();
	public final PlayerService players = new PlayerService();
	public final AdServer ads = new AdServer();
	/** The video host's geo-IP table (address to country) and its episodes by uid, each {episode_files:[...]}. */
	public final Map<String, String> countries = new HashMap<String, String>();
	public final Map<String, JSONObject> episodes = new HashMap<String, JSONObject>();
	/** The push server's subscriptions: app id, then device uid, to the last form it sent. */
	public final Map<String, Map<String, Map<String, String>>> subscriptions = new HashMap<String, Map<String, Map<String, String>>>();

	public GameServices(File patchRoot) throws IOException {
		this.patchRoot = patchRoot;
		server = new GameServer();
		server.add("/q.php", request -> {
			JSONObject batch = new JSONObject(request.param("data"));
			JSONArray rows = batch.getJSONArray("log");
			synchronized (logRows) {
				for (int i = 0; i < rows.length(); i++) {
					logRows.add(rows.getJSONObject(i).put("id", batch.optString("id")).put("cms_id", batch.optString("cms_id")));
				}
			}
			request.sendJson(200, new JSONObject().put("result", "ok"));
			return true;
		});
		players.register(server);
		ads.register(server);
		try {
			ads.load(new File("examples/adserver.json"));
			load(new File("examples/gameserver.json"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server.add("/ip", request -> {
			String ip = request.param("ip") != null ? request.param("ip") : request.exchange.getRemoteAddress().getAddress().getHostAddress();
			String country;
			synchronized (countries) {
				country = countries.getOrDefault(ip, "NOT FOUND");
			}
			request.sendJson(200, new JSONObject().put("ip", ip).put("country", country));
			return true;
		});
		server.add("/episode", request -> {
			String uid = request.param("uid") != null ? request.param("uid")
					: request.param("category") + "/" + request.param("group_id") + "/" + request.param("lang") + "/"
							+ request.param("season_no") + "/" + request.param("episode_no");
			JSONObject episode;
			synchronized (episodes) {
				episode = episodes.get(uid);
			}
			if (episode == null) return false;
			request.sendJson(200, episode);
			return true;
		});
		server.add("", request -> {
			if (request.path.matches("/[^/]+/subscribe/") && request.method.equals("POST")) {
				synchronized (subscriptions) {
					subscriptions.computeIfAbsent(request.path.split("/")[1], k -> new HashMap<String, Map<String, String>>())
							.put(request.param("deviceuid"), request.form);
				}
				request.sendJson(200, new JSONObject().put("success", true));
				return true;
			}
			// the api/ player client has no /player in its paths
			Object player;
			synchronized (players) {
				player = players.player(request);
			}
			if (player != null) {
				request.sendJson(200, player);
				return true;
			}
			File file = new File(this.patchRoot, GameServer.decode(request.path.substring(1)));
			if (!file.isFile() || !file.getCanonicalPath().startsWith(this.patchRoot.getCanonicalPath())) {
				return false;
			}
			if (file.getName().contains(".")) {
				request.sendFile(file);
			} else {
				String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				request.send(200, "application/json", withAddress(text).getBytes(StandardCharsets.UTF_8));
			}
			return true;
		});
	}

	/** The player service's events and the video host's tables that the file gives, if there is one. */
	void load(File file) throws IOException, JSONException {
		if (!file.isFile()) return;
		JSONObject all = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		JSONArray events = all.optJSONArray("events");
		for (int i = 0; events != null && i < events.length(); i++) players.events.add(events.getJSONObject(i));
		JSONObject table = all.optJSONObject("countries");
		for (Iterator<String> it = table == null ? null : table.keys(); it != null && it.hasNext(); ) {
			String ip = it.next();
			countries.put(ip, table.getString(ip));
		}
		table = all.optJSONObject("episodes");
		for (Iterator<String> it = table == null ? null : table.keys(); it != null && it.hasNext(); ) {
			String uid = it.next();
			episodes.put(uid, table.getJSONObject(uid));
		}
	}

	/** The text with ${server} replaced by this server's address. */
	public String withAddress(String text) {
		return text.replace("${server}", server.url());
	}
}
