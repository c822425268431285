// Stand-in for the app's server (api.example and the pile data file): a local HTTP server over an in-memory store.
package com.brivitec.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The app sends Chinese values unencoded in its GET URLs, which the JDK's HttpServer refuses (400).
 * So the public port is a relay that percent-encodes the request target and closes each connection
 * after one exchange; the HttpServer behind it on a loopback port does the rest.
 */
public class StubServer {
	private static final String JSON = "application/json; charset=utf-8";

	private ServerSocket front;
	private HttpServer http;
	private ExecutorService pool;
	private Api api;

	public static StubServer start(int port) {
		StubServer s = new StubServer();
		try {
			InetAddress lo = InetAddress.getLoopbackAddress();
			s.front = new ServerSocket(port, 50, lo);
			String base = "http://127.0.0.1:" + s.front.getLocalPort();
			s.api = new Api(base);
			s.pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			});
			s.http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
			s.http.createContext("/", s::handle);
			s.http.setExecutor(s.pool);
			s.http.start();
			s.pool.execute(s::accept);
			System.setProperty("brivitec.api", base + "/index.php?");
			System.setProperty("brivitec.data", base + "/dianzhuangdata/dianzhuang.json");
			System.setProperty("brivitec.service", base + "/page/service/1");
			return s;
		} catch (IOException e) {
			s.stop();
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return front.getLocalPort();
	}

	public void stop() {
		try {
			if (front != null) front.close();
		} catch (IOException e) {
			// already closed
		}
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
	}

	/** The last verify code texted to that phone, or null. */
	public String lastCode(String phone) {
		return api.lastCode(phone);
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API:  " + System.getProperty("brivitec.api"));
		System.out.println("Data: " + System.getProperty("brivitec.data"));
	}

	private void accept() {
		while (!front.isClosed()) {
			try {
				final Socket c = front.accept();
				try {
					pool.execute(() -> relay(c));
				} catch (RejectedExecutionException e) {
					c.close(); // stopped meanwhile: the client sees the server gone instead of waiting
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void relay(Socket c) {
		try (Socket client = c; Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
			final InputStream in = new BufferedInputStream(client.getInputStream());
			final OutputStream up = back.getOutputStream();
			String head = head(in);
			int eol = head == null ? -1 : head.indexOf("\r\n");
			int s1 = eol < 0 ? -1 : head.indexOf(' ');
			int s2 = s1 < 0 ? -1 : head.lastIndexOf(' ', eol);
			if (s2 <= s1) return;
			StringBuilder line = new StringBuilder(head.substring(0, s1 + 1));
			for (int i = s1 + 1; i < s2; i++) {
				char ch = head.charAt(i);
				boolean escape = ch == '%' && (i + 2 >= s2 || Character.digit(head.charAt(i + 1), 16) < 0
						|| Character.digit(head.charAt(i + 2), 16) < 0);
				line.append(escape || ch <= ' ' || ch > '~' || "\"<>\\^`{|}".indexOf(ch) >= 0
						? String.format("%%%02X", (int) ch) : String.valueOf(ch));
			}
			line.append(head, s2, eol).append(closing(head.substring(eol)));
			up.write(line.toString().getBytes(ISO_8859_1));
			pool.execute(() -> {
				try {
					in.transferTo(up);
				} catch (IOException e) {
					// the exchange is over
				}
			});
			InputStream down = new BufferedInputStream(back.getInputStream());
			OutputStream out = client.getOutputStream();
			String reply;
			while ((reply = head(down)) != null && reply.matches("HTTP/\\S+ 1\\d\\d[\\s\\S]*"))
				out.write(reply.getBytes(ISO_8859_1));
			if (reply == null) return;
			int reol = reply.indexOf("\r\n");
			out.write((reply.substring(0, reol) + closing(reply.substring(reol))).getBytes(ISO_8859_1));
			down.transferTo(out);
			out.flush();
		} catch (IOException e) {
			// the client went away
		}
	}

	/** Header lines (from the first CRLF to the blank line) with Connection replaced by close. */
	private static String closing(String headers) {
		return headers.replaceAll("(?i)\r\nConnection:[^\r]*", "").replaceFirst("\r\n\r\n$", "\r\nConnection: close\r\n\r\n");
	}

	private static String head(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			sb.append((char) c);
			int n = sb.length();
			if (n >= 4 && c == '\n' && sb.charAt(n - 2) == '\r' && sb.charAt(n - 3) == '\n' && sb.charAt(n - 4) == '\r')
				return sb.toString();
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/dianzhuangdata/dianzhuang.json")) {
			send(ex, 200, JSON, api.dataFile(), true);
		} else if (path.startsWith("/uploads/")) {
			byte[] b = api.file(path.substring(9));
			send(ex, b == null ? 404 : 200, b == null ? "text/plain" : "image/jpeg", b == null ? "not found".getBytes(UTF_8) : b, true);
		} else if (path.startsWith("/page/")) {
			String h = api.page(path.substring(6));
			send(ex, h == null ? 404 : 200, "text/html; charset=utf-8", (h == null ? "not found" : h).getBytes(UTF_8), false);
		} else if (path.equals("/index.php") || path.equals("/")) {
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			boolean multipart = ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/");
			if (multipart) multipart(body, ct, p, files);
			else form(new String(body, UTF_8), p);
			send(ex, 200, JSON, api.call(p, files, multipart).getBytes(UTF_8), false);
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(UTF_8), false);
		}
	}

	/** Sends with Content-Length; a Range "bytes=a-b" on a file gets 206 and that slice. */
	private static void send(HttpExchange ex, int status, String type, byte[] b, boolean ranged) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		if (ranged && status == 200) {
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
				long len = b.length, a, z;
				if (m.group(1).isEmpty()) {
					a = Math.max(0, len - Long.parseLong(m.group(2)));
					z = len - 1;
				} else {
					a = Long.parseLong(m.group(1));
					z = m.group(2).isEmpty() ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
				}
				if (a > z) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
					ex.sendResponseHeaders(416, -1);
					ex.close();
					return;
				}
				ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + z + "/" + len);
				b = Arrays.copyOfRange(b, (int) a, (int) z + 1);
				status = 206;
			}
		}
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0) ex.getResponseBody().write(b);
		ex.close();
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null) return;
		for (String part : s.split("&")) {
			if (part.isEmpty()) continue;
			int e = part.indexOf('=');
			p.put(dec(e < 0 ? part : part.substring(0, e)), e < 0 ? "" : dec(part.substring(e + 1)));
		}
	}

	/** URL-decodes leniently: a '%' without two hex digits stays as it is, other text is kept as UTF-8. */
	static String dec(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder run = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int hi = c == '%' && i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
			int lo = hi < 0 ? -1 : Character.digit(s.charAt(i + 2), 16);
			if (lo >= 0 || c == '+') {
				out.writeBytes(run.toString().getBytes(UTF_8));
				run.setLength(0);
				out.write(lo >= 0 ? hi * 16 + lo : ' ');
				if (lo >= 0) i += 2;
			} else {
				run.append(c);
			}
		}
		out.writeBytes(run.toString().getBytes(UTF_8));
		return new String(out.toByteArray(), UTF_8);
	}

	private static void multipart(byte[] body, String contentType, Map<String, String> p, Map<String, byte[]> files) {
		Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(contentType);
		if (!bm.find()) return;
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int start = pos + delim.length - 2;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') return;
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) return;
			String head = new String(body, start, headEnd - start, UTF_8);
			String name = attribute(head, "name");
			String filename = attribute(head, "filename");
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
			if (name != null) {
				if (filename != null) files.put(name, content);
				else p.put(name, new String(content, UTF_8));
			}
			pos = next + 2;
		}
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (b[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}
}
