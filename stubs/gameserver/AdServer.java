package gameserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the offer-wall's ad server (an ad service, not rebuilt): it keeps each media's
 * secret key and the rewards pending per media and user, answers a signed poll with the rewards
 * pending (echoing the client's verify value) and removes a reward whose delivery is confirmed
 * with a good signature.
 */
public class AdServer {
	/** Media code to its secret (hash) key. */
	public final Map<String, String> secrets = new HashMap<String, String>();
	/** "mc/usn" to its pending rewards: CampaignKey, CampaignName, ItemKey, ItemName, Quantity, RTID. */
	public final Map<String, List<JSONObject>> pending = new HashMap<String, List<JSONObject>>();
	/** Media code to the campaigns it shows: Key, Title, IconImgURL, Items and what the offer-wall reads. */
	public final Map<String, List<JSONObject>> campaigns = new HashMap<String, List<JSONObject>>();
	/** Media code to the promotion it runs: CampaignKey, CampaignName, PromotingMsg, HostTrackingURL, RewardImgURL, ... */
	public final Map<String, JSONObject> promotions = new HashMap<String, JSONObject>();
	/** Media code to its native banner: CampaignKey, CampaignName, Auth, BadgeType, BridgeConstructor, DialogConstructor, Items, ... */
	public final Map<String, JSONObject> banners = new HashMap<String, JSONObject>();
	/** "mc/usn" to the coupons the user holds: Code, Name. */
	public final Map<String, List<JSONObject>> coupons = new HashMap<String, List<JSONObject>>();
	/** The rewards confirmed, as "mc/usn/RTID". */
	public final List<String> confirmed = new ArrayList<String>();

	/**
	 * Takes what a file holds for each media code: its secret, pending rewards and coupons per user,
	 * campaigns, promotion and banner.
	 */
	public synchronized void load(File file) throws IOException, JSONException {
		if (!file.isFile()) return;
		JSONObject all = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		for (Iterator<String> it = all.keys(); it.hasNext(); ) {
			String mc = it.next();
			JSONObject media = all.getJSONObject(mc);
			if (media.has("secret")) secrets.put(mc, media.getString("secret"));
			perUser(mc, media.optJSONObject("pending"), pending);
			perUser(mc, media.optJSONObject("coupons"), coupons);
			JSONArray shown = media.optJSONArray("campaigns");
			for (int i = 0; shown != null && i < shown.length(); i++) campaigns.computeIfAbsent(mc, k -> new ArrayList<JSONObject>()).add(shown.getJSONObject(i));
			if (media.has("promotion")) promotions.put(mc, media.getJSONObject("promotion"));
			if (media.has("banner")) banners.put(mc, media.getJSONObject("banner"));
		}
	}

	static void perUser(String mc, JSONObject users, Map<String, List<JSONObject>> into) throws JSONException {
		if (users == null) return;
		for (Iterator<String> it = users.keys(); it.hasNext(); ) {
			String usn = it.next();
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray items = users.getJSONArray(usn);
			for (int i = 0; i < items.length(); i++) list.add(items.getJSONObject(i));
			into.put(mc + "/" + usn, list);
		}
	}

	void register(GameServer server) {
		server.add("/adpopcorn/2/Api/Media/MediaService.svc", request -> {
			if (!request.path.equals("/GetInHousePromotingCampaignDataByEncodedQuery")) return false;
			Map<String, String> q = GameServer.parseForm(new String(Base64.getDecoder().decode(request.param("querystring")), StandardCharsets.UTF_8));
			JSONObject promotion;
			synchronized (this) {
				promotion = promotions.get(q.get("mc"));
			}
			request.sendJson(200, promotion == null
					? new JSONObject().put("Result", false).put("ResultCode", 1000).put("ResultMsg", "no promotion").put("IsTest", false)
					: new JSONObject(promotion.toString()).put("Result", true).put("ResultCode", 1).put("ResultMsg", "").put("IsTest", false));
			return true;
		});
		server.add("/adpopcorn/2/api/media/mediaservice.svc", request -> {
			if (!request.path.equals("/GetCampaignDataByEncodedQueryVer2")) return false;
			Map<String, String> q = GameServer.parseForm(new String(Base64.getDecoder().decode(request.param("querystring")), StandardCharsets.UTF_8));
			JSONArray list = new JSONArray();
			synchronized (this) {
				for (JSONObject campaign : campaigns.getOrDefault(q.get("mc"), new ArrayList<JSONObject>())) list.put(campaign);
			}
			request.sendJson(200, new JSONObject().put("Result", list.length() > 0).put("IsTest", false).put("TotalPageIdx", 1).put("Campaigns", list));
			return true;
		});
		server.add("/web/contents/view/Coupon", request -> {
			Map<String, String> q = GameServer.parseForm(new String(Base64.getMimeDecoder().decode(request.param("queryString").replace(' ', '+')), StandardCharsets.UTF_8));
			StringBuilder page = new StringBuilder("<html><body><ul>");
			synchronized (this) {
				for (JSONObject coupon : coupons.getOrDefault(q.get("mc") + "/" + q.get("usn"), new ArrayList<JSONObject>())) {
					page.append("<li>").append(coupon.optString("Name")).append(": ").append(coupon.optString("Code")).append("</li>");
				}
			}
			page.append("</ul><a href=\"javascript:inApp.closePopup()\">Close</a></body></html>");
			request.send(200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
			return true;
		});
		server.add("/AdPOPcorn/2/api/Media/MediaService.svc", request -> {
			String encoded = request.param("q") != null ? request.param("q") : request.param("querystring");
			Map<String, String> q = GameServer.parseForm(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8));
			JSONObject answer;
			synchronized (this) {
				if (request.path.equals("/GetEventPageDataByEncodedQuery")) {
					JSONObject banner = banners.get(q.get("mc"));
					answer = banner == null ? new JSONObject().put("Result", false).put("ResultCode", 1000).put("ResultMsg", "no banner").put("IsTest", false)
							: new JSONObject(banner.toString()).put("Result", true).put("ResultCode", 1).put("ResultMsg", "").put("IsTest", false);
				} else if (request.path.equals("/GetPendingRewardItems")) {
					answer = poll(q);
				} else if (request.path.equals("/CompletePendingRewardItem")) {
					answer = complete(q);
				} else {
					return false;
				}
			}
			request.sendJson(200, answer);
			return true;
		});
	}

	String hmac(String mc, String text) throws Exception {
		String secret = secrets.get(mc);
		if (secret == null) return "";
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	boolean signed(Map<String, String> q, String text) throws Exception {
		return secrets.containsKey(q.get("mc")) && hmac(q.get("mc"), text).equals(q.get("sign"));
	}

	/** The poll's answer carries the client's verify value and the server's own signature of it. */
	JSONObject poll(Map<String, String> q) throws Exception {
		JSONObject answer = new JSONObject().put("ClientVerify", q.get("cv")).put("USN", q.get("usn")).put("GUSN", q.get("gusn"))
				.put("Signed", hmac(q.get("mc"), q.get("usn") + q.get("cv")));
		if (!signed(q, q.get("mc") + q.get("usn") + q.get("gusn") + q.get("cv"))) {
			return answer.put("Result", false).put("ResultCode", 1000).put("ResultMsg", "invalid sign");
		}
		JSONArray rewards = new JSONArray();
		for (JSONObject reward : pending.getOrDefault(q.get("mc") + "/" + q.get("usn"), new ArrayList<JSONObject>())) {
			rewards.put(reward);
		}
		return answer.put("Result", true).put("ResultCode", 1).put("ResultMsg", "").put("RewardInfos", rewards);
	}

	JSONObject complete(Map<String, String> q) throws Exception {
		if (!signed(q, q.get("mc") + q.get("usn") + q.get("gusn") + q.get("cv") + q.get("rkey"))) {
			return new JSONObject().put("Result", false).put("ResultCode", 1000).put("ResultMsg", "invalid sign").put("IsTest", false);
		}
		List<JSONObject> list = pending.getOrDefault(q.get("mc") + "/" + q.get("usn"), new ArrayList<JSONObject>());
		for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
			if (it.next().optString("RTID").equals(q.get("rkey"))) {
				it.remove();
				confirmed.add(q.get("mc") + "/" + q.get("usn") + "/" + q.get("rkey"));
				return new JSONObject().put("Result", true).put("ResultCode", 1).put("ResultMsg", "").put("IsTest", false);
			}
		}
		return new JSONObject().put("Result", false).put("ResultCode", 5000).put("ResultMsg", "no such reward").put("IsTest", false);
	}
}
