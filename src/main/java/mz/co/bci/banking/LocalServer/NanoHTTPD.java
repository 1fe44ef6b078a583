package mz.co.bci.banking.LocalServer;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Small HTTP/1.0 server on plain java.net sockets. The constructor starts listening on the given
 * port; each connection is handled on its own thread and closed after one answer. serve() answers
 * a request; by default it serves the files under the document root. stop() closes the socket.
 *
 * serve() receives: the decoded URI without its query; the method; the request headers, names in
 * lower case; the parameters of the query and of a form-encoded body; the uploaded files (none are
 * kept, so always empty); and a map holding the raw request body under "postData".
 */
public class NanoHTTPD {

	private static final String TAG = "NanoHTTPD";

	private static final String HTTP_OK = "200 OK";
	private static final String HTTP_BADREQUEST = "400 Bad Request";
	private static final String HTTP_FORBIDDEN = "403 Forbidden";
	private static final String HTTP_NOTFOUND = "404 Not Found";
	private static final String HTTP_INTERNALERROR = "500 Internal Server Error";

	private static final String MIME_PLAINTEXT = "text/plain";
	private static final String MIME_DEFAULT_BINARY = "application/octet-stream";

	/** A client that sends nothing for this long (ms) is dropped. */
	private static final int SOCKET_READ_TIMEOUT = 30000;

	/** Bodies larger than this are refused. */
	private static final int MAX_BODY_LENGTH = 10 * 1024 * 1024;

	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
	static {
		MIME_TYPES.put("html", "text/html");
		MIME_TYPES.put("htm", "text/html");
		MIME_TYPES.put("txt", "text/plain");
		MIME_TYPES.put("css", "text/css");
		MIME_TYPES.put("js", "application/javascript");
		MIME_TYPES.put("json", "application/json");
		MIME_TYPES.put("xml", "text/xml");
		MIME_TYPES.put("pdf", "application/pdf");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("gif", "image/gif");
	}

	private final File rootDir;
	private final ServerSocket serverSocket;
	private final Thread listenThread;

	/**
	 * Binds the port at once, so a port in use throws here.
	 */
	public NanoHTTPD(int port, File wwwroot) throws IOException {
		this.rootDir = wwwroot;
		this.serverSocket = new ServerSocket(port);
		this.listenThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						Thread handler = new Thread(new Runnable() {
							@Override
							public void run() {
								handle(socket);
							}
						}, TAG + "-request");
						handler.setDaemon(true);
						handler.start();
					} catch (SocketException e) {
						// accept() ends this way once stop() closes the socket.
						break;
					} catch (IOException e) {
						Log.e(TAG, "accept failed: " + e.getMessage());
					}
				}
			}
		}, TAG + "-listen");
		listenThread.setDaemon(true);
		listenThread.start();
	}

	/**
	 * Stops accepting connections. Requests already being answered finish on their own threads.
	 */
	public void stop() {
		try {
			serverSocket.close();
			listenThread.join(1000);
		} catch (IOException e) {
			Log.e(TAG, "stop: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Override to answer requests; this default serves files from the document root.
	 */
	public Response serve(String uri, String method, Properties header, Properties parms, Properties files, Map<String, String> map) {
		return serveFile(uri, header, rootDir);
	}

	/**
	 * An answer: status line text (e.g. "200 OK"), MIME type and body.
	 */
	public static class Response {
		private final String status;
		private final String mimeType;
		private final InputStream data;
		private final long length;

		/**
		 * The stream is read to its end and closed when the answer is sent.
		 */
		public Response(String status, String mimeType, InputStream data) {
			this.status = status;
			this.mimeType = mimeType;
			this.data = data;
			this.length = -1;
		}

		/**
		 * The text is sent UTF-8 encoded.
		 */
		public Response(String status, String mimeType, String txt) {
			byte[] bytes = txt != null ? txt.getBytes(StandardCharsets.UTF_8) : new byte[0];
			this.status = status;
			this.mimeType = mimeType;
			this.data = new ByteArrayInputStream(bytes);
			this.length = bytes.length;
		}
	}

	private void handle(Socket socket) {
		try {
			socket.setSoTimeout(SOCKET_READ_TIMEOUT);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();

			String requestLine = readLine(in);
			if (requestLine == null || requestLine.trim().isEmpty()) {
				return;
			}
			String[] parts = requestLine.trim().split("\\s+");
			if (parts.length < 2) {
				send(out, new Response(HTTP_BADREQUEST, MIME_PLAINTEXT, "BAD REQUEST: Syntax error."));
				return;
			}
			String method = parts[0];
			String uri = parts[1];

			Properties parms = new Properties();
			int query = uri.indexOf('?');
			if (query >= 0) {
				decodeParms(uri.substring(query + 1), parms);
				uri = uri.substring(0, query);
			}
			uri = decodePercent(uri);

			Properties header = new Properties();
			String line;
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					header.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
				}
			}

			Map<String, String> map = new HashMap<String, String>();
			String contentLength = header.getProperty("content-length");
			if (contentLength != null) {
				int length;
				try {
					length = Integer.parseInt(contentLength.trim());
				} catch (NumberFormatException e) {
					length = -1;
				}
				if (length < 0 || length > MAX_BODY_LENGTH) {
					send(out, new Response(HTTP_BADREQUEST, MIME_PLAINTEXT, "BAD REQUEST: Content-Length."));
					return;
				}
				byte[] body = readFully(in, length);
				String postData = new String(body, StandardCharsets.UTF_8);
				map.put("postData", postData);
				String contentType = header.getProperty("content-type", "");
				if (contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
					decodeParms(postData, parms);
				}
			}

			Response response;
			try {
				response = serve(uri, method, header, parms, new Properties(), map);
			} catch (RuntimeException e) {
				Log.e(TAG, "serve failed for " + uri, e);
				response = new Response(HTTP_INTERNALERROR, MIME_PLAINTEXT, "SERVER INTERNAL ERROR");
			}
			if (response == null) {
				response = new Response(HTTP_INTERNALERROR, MIME_PLAINTEXT, "SERVER INTERNAL ERROR: Serve() returned a null response.");
			}
			send(out, response);
		} catch (IOException e) {
			Log.e(TAG, "request failed: " + e.getMessage());
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Serves the file at uri under homeDir; a directory serves its index.html or index.htm.
	 */
	private Response serveFile(String uri, Properties header, File homeDir) {
		if (homeDir == null || !homeDir.isDirectory()) {
			return new Response(HTTP_INTERNALERROR, MIME_PLAINTEXT, "INTERNAL ERROR: serveFile(): given homeDir is not a directory.");
		}
		String path = uri.replace('\\', '/');
		if (path.startsWith("..") || path.endsWith("..") || path.contains("../")) {
			return new Response(HTTP_FORBIDDEN, MIME_PLAINTEXT, "FORBIDDEN: Won't serve ../ for security reasons.");
		}
		File file = new File(homeDir, path);
		if (file.isDirectory()) {
			File index = new File(file, "index.html");
			if (!index.exists()) {
				index = new File(file, "index.htm");
			}
			file = index;
		}
		if (!file.isFile()) {
			return new Response(HTTP_NOTFOUND, MIME_PLAINTEXT, "Error 404, file not found.");
		}

		String mime = null;
		int dot = file.getName().lastIndexOf('.');
		if (dot >= 0) {
			mime = MIME_TYPES.get(file.getName().substring(dot + 1).toLowerCase(Locale.ROOT));
		}
		if (mime == null) {
			mime = MIME_DEFAULT_BINARY;
		}
		try {
			return new Response(HTTP_OK, mime, new FileInputStream(file));
		} catch (IOException e) {
			return new Response(HTTP_FORBIDDEN, MIME_PLAINTEXT, "FORBIDDEN: Reading file failed.");
		}
	}

	private void send(OutputStream out, Response response) throws IOException {
		try {
			SimpleDateFormat gmtFormat = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

			StringBuilder head = new StringBuilder();
			head.append("HTTP/1.0 ").append(response.status).append("\r\n");
			if (response.mimeType != null) {
				head.append("Content-Type: ").append(response.mimeType).append("\r\n");
			}
			head.append("Date: ").append(gmtFormat.format(new Date())).append("\r\n");
			if (response.length >= 0) {
				head.append("Content-Length: ").append(response.length).append("\r\n");
			}
			head.append("Connection: close\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));

			if (response.data != null) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = response.data.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			}
			out.flush();
		} finally {
			if (response.data != null) {
				response.data.close();
			}
		}
	}

	/**
	 * One header line without its line end, or null at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] body = new byte[length];
		int offset = 0;
		while (offset < length) {
			int read = in.read(body, offset, length - offset);
			if (read == -1) {
				throw new IOException("Body shorter than Content-Length");
			}
			offset += read;
		}
		return body;
	}

	/**
	 * Adds name=value pairs separated by '&' to p, decoded. A name without '=' gets "".
	 */
	private static void decodeParms(String parms, Properties p) {
		if (parms == null) {
			return;
		}
		for (String pair : parms.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int sep = pair.indexOf('=');
			if (sep >= 0) {
				p.put(decodePercent(pair.substring(0, sep)).trim(), decodePercent(pair.substring(sep + 1)));
			} else {
				p.put(decodePercent(pair).trim(), "");
			}
		}
	}

	/**
	 * Undoes %xx escapes and '+'. Text with a malformed escape is returned as it came.
	 */
	private static String decodePercent(String str) {
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return str;
		}
	}
}
