/*
 * Part of the local stand-in for the conference server: a plain stand-in for Twitter, which
 * can't be had here. It answers under /twitter/ the few REST calls (API 1.1) that the app makes
 * through twitter4j -- search, show, update, retweet, favourite and unfavourite, follow -- and a
 * plain sign-in (OAuth request token, authorize, access token) that signs every user in as the
 * seed's account at once. Consumer keys and signatures are not checked. It keeps the tweets of
 * its seed (the "twitter" part of stubs/server/seed.json) and those it is sent. The app reaches
 * it only through src/main/resources/twitter4j.properties.
 */
package com.dralatix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterStandIn {

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final String mAccount;
	private final List<JSONObject> mUsers = new ArrayList<JSONObject>();
	/** Newest last: id, user (screen name), text, created (ms). */
	private final List<JSONObject> mTweets = new ArrayList<JSONObject>();
	/** Request token -> callback URL, request token -> verifier, access token -> screen name. */
	private final Map<String, String> mCallbacks = new HashMap<String, String>();
	private final Map<String, String> mVerifiers = new HashMap<String, String>();
	private final Map<String, String> mAccessTokens = new HashMap<String, String>();
	/** "screenName tweetId" for favourites and retweets, "screenName userId" for follows. */
	private final Set<String> mFavourites = new HashSet<String>();
	private final Set<String> mRetweets = new HashSet<String>();
	private final Set<String> mFollows = new HashSet<String>();

	/**
	 * From the seed's "twitter": {account, users:[{id, name, screen_name}], tweets:[{id, user,
	 * text, created "@now-minutes"}]}; tweets are placed in time when the server starts.
	 */
	TwitterStandIn(File root) throws IOException {
		File seedFile = new File(root, "stubs/server/seed.json");
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getJSONObject("twitter");
			mAccount = seed.getString("account");
			JSONArray users = seed.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				mUsers.add(users.getJSONObject(i));
			}
			long now = System.currentTimeMillis();
			JSONArray tweets = seed.getJSONArray("tweets");
			for (int i = 0; i < tweets.length(); i++) {
				JSONObject tweet = tweets.getJSONObject(i);
				tweet.put("created", now + Long.parseLong(tweet.getString("created").substring("@now".length()).replace("+", "")) * 60000L);
				mTweets.add(tweet);
			}
		} catch (JSONException e) {
			throw new IOException("Bad seed " + seedFile + ": " + e.getMessage(), e);
		}
	}

	/** segments: the path, "twitter" first. */
	synchronized void handle(HttpExchange exchange, String[] segments) throws IOException, JSONException {
		Map<String, String> params = params(exchange);
		String path = join(segments);
		if ("oauth/request_token".equals(path)) {
			String token = UUID.randomUUID().toString();
			// Unlike Twitter, which shows a PIN for an "oob" callback, every callback is kept as
			// sent: a token that came without one is later refused by authorize, and "oob" becomes
			// a redirect to "oob?oauth_token=...".
			mCallbacks.put(token, params.get("oauth_callback"));
			sendForm(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
		} else if ("oauth/authorize".equals(path)) {
			String callback = mCallbacks.get(params.get("oauth_token"));
			if (callback == null) {
				sendForm(exchange, 401, "Unknown request token");
			} else {
				String verifier = UUID.randomUUID().toString();
				mVerifiers.put(params.get("oauth_token"), verifier);
				exchange.getResponseHeaders().set("Location", callback + "?oauth_token=" + params.get("oauth_token") + "&oauth_verifier=" + verifier);
				StubServer.send(exchange, 302, "text/plain", new byte[0]);
			}
		} else if ("oauth/access_token".equals(path)) {
			String verifier = mVerifiers.remove(params.get("oauth_token"));
			if (verifier == null || !verifier.equals(params.get("oauth_verifier"))) {
				sendForm(exchange, 401, "Invalid request token or verifier");
			} else {
				mCallbacks.remove(params.get("oauth_token"));
				String token = UUID.randomUUID().toString();
				mAccessTokens.put(token, mAccount);
				sendForm(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
						+ "&user_id=" + user(mAccount).getLong("id") + "&screen_name=" + mAccount);
			}
		} else {
			String viewer = mAccessTokens.get(params.get("oauth_token"));
			if (viewer == null) {
				sendError(exchange, 401, 89, "Invalid or expired token.");
			} else {
				rest(exchange, path.replaceFirst("^1\\.1/", "").replaceFirst("\\.json$", ""), params, viewer);
			}
		}
	}

	private void rest(HttpExchange exchange, String call, Map<String, String> params, String viewer) throws IOException, JSONException {
		if ("search/tweets".equals(call)) {
			// Unlike Twitter, a missing q makes q.split throw, which ends in the server's 500 text
			// reply, and count is not capped at 100.
			sendJson(exchange, search(params.get("q"), params.containsKey("count") ? Integer.parseInt(params.get("count")) : 15,
					params.containsKey("max_id") ? Long.parseLong(params.get("max_id")) : Long.MAX_VALUE, viewer));
			return;
		}
		if ("statuses/update".equals(call)) {
			// Twitter refuses a status without text.
			if (params.get("status") == null || params.get("status").trim().length() == 0) {
				sendError(exchange, 403, 170, "Missing required parameter: status.");
			} else {
				// No length limit or duplicate check is made, so a text Twitter would refuse, such
				// as one too long or the same as the account's last status, is posted here.
				sendJson(exchange, status(newTweet(viewer, params.get("status")), viewer));
			}
			return;
		}
		if ("friendships/create".equals(call)) {
			// Only user_id is read; a follow by screen_name, which Twitter accepts, makes the
			// parse throw and ends in the server's 500 reply.
			JSONObject user = userById(Long.parseLong(params.get("user_id")));
			if (user == null) {
				sendError(exchange, 404, 34, "Sorry, that page does not exist.");
			} else if (!mFollows.add(viewer + " " + user.getLong("id"))) {
				sendError(exchange, 403, 160, "You've already requested to follow " + user.getString("screen_name") + ".");
			} else {
				sendJson(exchange, user(user, viewer));
			}
			return;
		}
		String id = call.startsWith("favorites/") ? params.get("id") : call.substring(call.lastIndexOf('/') + 1);
		JSONObject tweet = id == null || !id.matches("\\d+") ? null : tweet(Long.parseLong(id));
		if (tweet == null) {
			sendError(exchange, 404, 144, "No status found with that ID.");
		} else if (call.startsWith("statuses/show/")) {
			sendJson(exchange, status(tweet, viewer));
		} else if (call.startsWith("statuses/retweet/")) {
			if (!mRetweets.add(viewer + " " + id)) {
				sendError(exchange, 403, 327, "You have already retweeted this Tweet.");
			} else {
				// Twitter answers a retweet with a status that carries retweeted_status; here a
				// plain new tweet with an "RT @user: " text is added and returned.
				sendJson(exchange, status(newTweet(viewer, "RT @" + tweet.getString("user") + ": " + tweet.getString("text")), viewer));
			}
		} else if ("favorites/create".equals(call)) {
			if (!mFavourites.add(viewer + " " + id)) {
				sendError(exchange, 403, 139, "You have already favorited this status.");
			} else {
				sendJson(exchange, status(tweet, viewer));
			}
		} else if ("favorites/destroy".equals(call)) {
			if (!mFavourites.remove(viewer + " " + id)) {
				sendError(exchange, 404, 144, "No status found with that ID.");
			} else {
				sendJson(exchange, status(tweet, viewer));
			}
		} else {
			sendError(exchange, 404, 34, "Sorry, that page does not exist.");
		}
	}

	/**
	 * Tweets matching any of the " OR "-joined terms ("#tag", "from:screenName", a word), newest
	 * first, with ids up to maxId.
	 */
	private JSONObject search(String q, int count, long maxId, String viewer) throws JSONException {
		JSONArray statuses = new JSONArray();
		for (int i = mTweets.size() - 1; i >= 0 && statuses.length() < count; i--) {
			JSONObject tweet = mTweets.get(i);
			if (tweet.getLong("id") <= maxId && matches(tweet, q.split(" OR "))) {
				statuses.put(status(tweet, viewer));
			}
		}
		// completed_in and since_id are fixed at 0 and max_id is the newest id returned, where
		// Twitter reports the real time taken.
		JSONObject metadata = new JSONObject().put("query", q).put("count", count).put("completed_in", 0)
				.put("max_id", statuses.length() > 0 ? statuses.getJSONObject(0).getLong("id") : 0).put("since_id", 0);
		return new JSONObject().put("statuses", statuses).put("search_metadata", metadata);
	}

	private static boolean matches(JSONObject tweet, String[] terms) throws JSONException {
		String text = tweet.getString("text").toLowerCase(Locale.US);
		for (String term : terms) {
			term = term.trim().toLowerCase(Locale.US);
			if (term.startsWith("from:") ? tweet.getString("user").equalsIgnoreCase(term.substring(5))
					: Pattern.compile("(^|\\W)" + Pattern.quote(term) + "(\\W|$)").matcher(text).find()) {
				return true;
			}
		}
		return false;
	}

	private JSONObject status(JSONObject tweet, String viewer) throws JSONException {
		long id = tweet.getLong("id");
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// A status carries only these fields, fewer than Twitter's; there is no retweeted flag or
		// favorite_count.
		return new JSONObject().put("id", id).put("id_str", String.valueOf(id))
				.put("text", tweet.getString("text")).put("created_at", format.format(new Date(tweet.getLong("created"))))
				.put("favorited", mFavourites.contains(viewer + " " + id)).put("retweet_count", count(mRetweets, id))
				.put("user", user(user(tweet.getString("user")), viewer));
	}

	private JSONObject user(JSONObject user, String viewer) throws JSONException {
		boolean following = mFollows.contains(viewer + " " + user.getLong("id"));
		return new JSONObject(user.toString()).put("id_str", user.getString("id"))
				.put("following", following).put("follow_request_sent", following);
	}

	private static int count(Set<String> marks, long id) {
		int count = 0;
		for (String mark : marks) {
			if (mark.endsWith(" " + id)) {
				count++;
			}
		}
		return count;
	}

	private JSONObject tweet(long id) throws JSONException {
		for (JSONObject tweet : mTweets) {
			if (tweet.getLong("id") == id) {
				return tweet;
			}
		}
		return null;
	}

	private JSONObject user(String screenName) throws JSONException {
		for (JSONObject user : mUsers) {
			if (user.getString("screen_name").equalsIgnoreCase(screenName)) {
				return user;
			}
		}
		return null;
	}

	private JSONObject userById(long id) throws JSONException {
		for (JSONObject user : mUsers) {
			if (user.getLong("id") == id) {
				return user;
			}
		}
		return null;
	}

	/** The query, a form body and the OAuth header's parameters, decoded. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		addForm(params, exchange.getRequestURI().getRawQuery());
		addForm(params, StubServer.readBody(exchange.getRequestBody()));
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null) {
			Matcher matcher = OAUTH_PARAM.matcher(authorization);
			while (matcher.find()) {
				params.put(matcher.group(1), decode(matcher.group(2)));
			}
		}
		return params;
	}

	private static void addForm(Map<String, String> params, String form) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				params.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
			}
		}
	}

	private static String decode(String text) throws UnsupportedEncodingException {
		return URLDecoder.decode(text, "UTF-8");
	}

	private static String join(String[] segments) {
		StringBuilder path = new StringBuilder();
		for (int i = 1; i < segments.length; i++) {
			path.append(i > 1 ? "/" : "").append(segments[i]);
		}
		return path.toString();
	}

	private static void sendForm(HttpExchange exchange, int status, String body) throws IOException {
		StubServer.send(exchange, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
		StubServer.send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void sendError(HttpExchange exchange, int status, int code, String message) throws IOException, JSONException {
		JSONObject error = new JSONObject().put("code", code).put("message", message);
		StubServer.send(exchange, status, "application/json; charset=utf-8",
				new JSONObject().put("errors", new JSONArray().put(error)).toString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject newTweet(String screenName, String text) throws JSONException {
		// Ids are one more than the largest held, not Twitter's time-based ids.
		long id = 1;
		for (JSONObject tweet : mTweets) {
			id = Math.max(id, tweet.getLong("id") + 1);
		}
		JSONObject tweet = new JSONObject().put("id", id).put("user", screenName).put("text", text)
				.put("created", System.currentTimeMillis());
		mTweets.add(tweet);
		return tweet;
	}

	// ---------------------------------------------------------------- for tests

	/** Adds a tweet by a seed user, now; returns its id. */
	public synchronized long addTweet(String screenName, String text) throws JSONException {
		return newTweet(screenName, text).getLong("id");
	}

	/** The tweet as the signed-in account sees it (favorited, retweet count, user.following), or null. */
	public synchronized JSONObject getTweet(long id) throws JSONException {
		JSONObject tweet = tweet(id);
		return tweet == null ? null : status(tweet, mAccount);
	}
}
