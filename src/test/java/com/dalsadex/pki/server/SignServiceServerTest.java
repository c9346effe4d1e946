/*
 * Starts the embedded Jetty service once on a free port, then sends real HTTP requests with
 * java.net.http. It checks the health answer of getdata, the CORS headers on every answer
 * including a preflight, and the licence refusal that signdata gives for a page on localhost.
 */
package com.dalsadex.pki.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;

import org.eclipse.jetty.server.Server;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SignServiceServerTest {

	private static Server server;
	private static String base;
	private static final HttpClient HTTP = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Exception {
		int port;
		// Binding port 0 yields a free port. It is released before Jetty binds it, so another
		// process could take it in the meantime.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// start returns a running Server, and all paths lie under /signservice/.
		server = SignServiceServer.start(port);
		base = "http://localhost:" + port + "/signservice/";
	}

	@AfterAll
	static void stop() throws Exception {
		// Stopping the server frees the port once all tests are done.
		server.stop();
	}

	private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
		return HTTP.send(request.build(), BodyHandlers.ofString());
	}

	@Test
	void getdataSaysTheServiceIsUpAndEveryAnswerAllowsAnyOrigin() throws Exception {
		HttpResponse<String> get = send(HttpRequest.newBuilder(URI.create(base + "getdata")));
		assertEquals(200, get.statusCode());
		assertEquals("Success! it is working", get.body());
		assertEquals("*", get.headers().firstValue("Access-Control-Allow-Origin").orElse(null));

		// This is a CORS preflight: OPTIONS with an Origin and a requested method, answered with
		// 200 and the allow headers below.
		HttpResponse<String> preflight = send(HttpRequest.newBuilder(URI.create(base + "signdata"))
				.header("Origin", "http://page.example").header("Access-Control-Request-Method", "POST")
				.method("OPTIONS", BodyPublishers.noBody()));
		assertEquals(200, preflight.statusCode());
		assertEquals("*", preflight.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
		assertEquals("Content-Type", preflight.headers().firstValue("Access-Control-Allow-Headers").orElse(null));
		assertEquals("GET, POST, OPTIONS", preflight.headers().firstValue("Access-Control-Allow-Methods").orElse(null));
	}

	@Test
	void signdataAnswersUrlInvalidSinceNoHostIsLicensed() throws Exception {
		// The field names are kept as the service reads them, including serilano.
		String body = "{\"methodName\":\"signData\",\"ServerDate\":\"12/12/2026 10:00 +0530\","
				+ "\"textForSign\":\"YWJj\",\"serilano\":\"01\"}";
		HttpResponse<String> post = send(HttpRequest.newBuilder(URI.create(base + "signdata"))
				.header("Content-Type", "application/json").header("Referer", "http://localhost/page.html")
				.POST(BodyPublishers.ofString(body)));
		// A refusal is still status 200, and the outcome is carried in the JSON body.
		assertEquals(200, post.statusCode());
		JSONObject answer = new JSONObject(post.body());
		assertEquals("URL Invalid", answer.getString("msg"));
		// getString requires a JSON string, so flag is expected as "false" in quotes, not as a
		// boolean.
		assertEquals("false", answer.getString("flag"));
		assertEquals("*", post.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
	}
}
