// Stand-in for the redeem server behind CCRedeemInstance.SERVER_URL, which can't be had: it serves
// a table of codes on 127.0.0.1, signs its answers as the client checks them and records what the
// client marks. Point the JVM's http.proxyHost/http.proxyPort at it.
package com.valnetec.redeem;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RedeemServer {
	private final String mSecret;
	private final Map<String, String> mInfos;
	private final Map<String, Map<String, String>> mRecords = new ConcurrentHashMap<>();
	private final HttpServer mServer;

	/** infos: each code the server knows, with the reward text it gives. */
	public RedeemServer(String secret, Map<String, String> infos) throws IOException {
		mSecret = secret;
		mInfos = infos;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/exchangecodeValidation/", this::handle);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** The last request that marked the code used or over, or null. */
	public Map<String, String> getRecord(String code) {
		return mRecords.get(code);
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getQuery().split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
		}
		String code = query.get("code");
		String status = query.get("status");
		String answer;
		if (!mInfos.containsKey(code)) {
			answer = "{\"status\":\"code not found\"}";
		} else if (status.equals("used") || status.equals("over")) {
			mRecords.put(code, query);
			answer = "{\"status\":\"ok\"}";
		} else if (mRecords.containsKey(code)) {
			answer = "{\"status\":\"code used\"}";
		} else {
			String info = mInfos.get(code);
			String sign = CCRedeemInstance.getInstance().signWithText(info + "," + query.get("timestamp"), mSecret);
			answer = String.format("{\"status\":\"ok\",\"info\":%s,\"sign\":%s}",
					JSONObject.quote(info), JSONObject.quote(sign));
		}
		byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
