/*
 * Serves both contexts on the loopback address only, and each handler picks its reply by the path
 * after its context prefix. Lists are built from list, which sorts a folder's names and treats a
 * missing folder as empty, and are joined into a JSON array with quotes and backslashes escaped by
 * esc. Other paths go to sendFile, which answers 404 for anything that is not a file or whose path
 * contains "..". Uploads are saved as numbered files named after the sanitized userName.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stands for the two servers the app talks to: the material server http://apk.example:88 (the
 * pendant, font and daka lists under /m/ and their files) and the square server square.example
 * (uploads under /square/). It lists only what its data folder holds: pendant/, font/ (a .ttf
 * with its .png icon of the same name), daka/, and square/ for the uploads it takes.
 * The app reaches it as an HTTP proxy: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.
 * Start: java -cp target/classes stubserver.StubServer 8088 stubs/data
 */
public class StubServer {

	public static HttpServer start(int port, final File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/m/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath().substring(3);
				String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/m/";
				StringBuilder sb = new StringBuilder("[");
				if (path.equals("select_kuso_p2.jsp") || path.equals("select_daka.jsp")) {
					String folder = path.equals("select_daka.jsp") ? "daka" : "pendant";
					for (String name : list(new File(dataDir, folder))) {
						item(sb, name, base + folder + "/" + name, base + folder + "/" + name);
					}
				} else if (path.equals("select_font.jsp")) {
					File fonts = new File(dataDir, "font");
					for (String name : list(fonts)) {
						String b = name.substring(0, Math.max(0, name.length() - 4));
						if (name.endsWith(".ttf") && new File(fonts, b + ".png").isFile()) {
							item(sb, b, base + "font/" + b + ".png", base + "font/" + name);
						}
					}
				} else {
					sendFile(ex, new File(dataDir, path));
					return;
				}
				send(ex, 200, sb.append("]").toString().getBytes("UTF-8"));
			}
		});
		server.createContext("/square/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath().substring(8);
				File square = new File(dataDir, "square");
				if (path.equals("upload") && ex.getRequestMethod().equals("POST")) {
					String user = "";
					String query = ex.getRequestURI().getRawQuery();
					for (String pair : (query == null ? "" : query).split("&")) {
						if (pair.startsWith("userName=")) {
							user = URLDecoder.decode(pair.substring(9), "UTF-8").replaceAll("[^\\w-]", "_");
						}
					}
					square.mkdirs();
					InputStream in = ex.getRequestBody();
					// The count in front keeps the upload order when the names are sorted.
					String name = String.format("%05d_%s.jpg", list(square).length + 1, user);
					Files.write(new File(square, name).toPath(), in.readAllBytes());
					send(ex, 200, "ok".getBytes("UTF-8"));
				} else if (path.equals("list")) {
					StringBuilder sb = new StringBuilder("[");
					for (String name : list(square)) {
						if (sb.length() > 1) {
							sb.append(',');
						}
						String user = name.substring(name.indexOf('_') + 1, name.length() - 4);
						sb.append("{\"userName\":\"").append(esc(user)).append("\",\"image_url\":\"")
								.append(esc("http://" + ex.getRequestHeaders().getFirst("Host") + "/square/files/" + name)).append("\"}");
					}
					send(ex, 200, sb.append("]").toString().getBytes("UTF-8"));
				} else if (path.startsWith("files/")) {
					sendFile(ex, new File(square, path.substring(6)));
				} else {
					send(ex, 404, new byte[0]);
				}
			}
		});
		server.start();
		return server;
	}

	static String[] list(File dir) {
		String[] names = dir.list();
		names = names == null ? new String[0] : names;
		Arrays.sort(names);
		return names;
	}

	static void item(StringBuilder sb, String id, String thumn, String image) {
		if (sb.length() > 1) {
			sb.append(',');
		}
		sb.append("{\"id\":\"").append(esc(id)).append("\",\"thumn_url\":\"").append(esc(thumn))
				.append("\",\"image_url\":\"").append(esc(image)).append("\"}");
	}

	static String esc(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	static void sendFile(HttpExchange ex, File file) throws IOException {
		if (file.isFile() && !file.getPath().contains("..")) {
			send(ex, 200, Files.readAllBytes(file.toPath()));
		} else {
			send(ex, 404, new byte[0]);
		}
	}

	static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Stub server on " + server.getAddress() + ", data " + args[1]);
	}
}
