package com.elvalio.itelmobiledialer.stubs;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the provider's profile picture server, on a loopback port chosen at start. A PUT
 * of an image to /pictures/NAME with the basic credentials of user NAME stores it as NAME's
 * picture; a GET of /pictures/NAME serves it back (404 while there is none). start() points
 * SIPProvider's profilePictureBaseUrl at it.
 */
public final class ProfilePictureServer implements HttpHandler {
	private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
	private HttpServer server;

	/** Starts a server with no pictures. */
	public static ProfilePictureServer start() {
		ProfilePictureServer stub = new ProfilePictureServer();
		try {
			stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		stub.server.createContext("/pictures/", stub);
		stub.server.start();
		SIPProvider.getInstance().profilePictureBaseUrl = "http://127.0.0.1:"
				+ stub.server.getAddress().getPort() + "/pictures";
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	/** Stores a picture for the name, as an upload by that user does. */
	public void store(String name, byte[] picture) {
		pictures.put(name, picture);
	}

	/** The picture stored for the name, or null. */
	public byte[] picture(String name) {
		return pictures.get(name);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(10),
				StandardCharsets.UTF_8);
		byte[] reply = new byte[0];
		int status;
		if (exchange.getRequestMethod().equals("GET")) {
			reply = pictures.get(name);
			status = reply == null ? 404 : 200;
		} else if (!exchange.getRequestMethod().equals("PUT")) {
			status = 405;
		} else if (!(name + ":").equals(user(exchange.getRequestHeaders().getFirst("Authorization")))) {
			status = 401;
		} else {
			pictures.put(name, read(exchange.getRequestBody()));
			status = 200;
		}
		exchange.sendResponseHeaders(status, reply == null || reply.length == 0 ? -1 : reply.length);
		if (reply != null && reply.length > 0) {
			exchange.getResponseBody().write(reply);
		}
		exchange.close();
	}

	/** "NAME:" of basic credentials, or null. */
	private static String user(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return null;
		}
		String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)),
				StandardCharsets.UTF_8);
		return credentials.substring(0, credentials.indexOf(':') + 1);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
