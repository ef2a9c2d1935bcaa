/*
 * Posts through NetUtil to a loopback HttpServer whose /post handler records the method, raw
 * query, Content-Type and UTF-8 body, then answers "done". Each test compares those recorded parts
 * with the expected wire format.
 */
package com.evnevo.Tools.Net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Form and multipart POSTs as a server receives them.
 */
public class NetUtilTest {

	private HttpServer server;
	private String strUrl;
	/**
	 * Volatile because the handler thread writes them and the test thread reads them after the
	 * post call returns.
	 */
	private volatile String strMethod, strQuery, strContentType, strBody;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/post", ex -> {
			strMethod = ex.getRequestMethod();
			strQuery = ex.getRequestURI().getRawQuery();
			strContentType = ex.getRequestHeaders().getFirst("Content-Type");
			InputStream is = ex.getRequestBody();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The handler reads the request body with NetUtil's own stream copy.
			NetUtil.copyStreams(is, bos);
			strBody = new String(bos.toByteArray(), "UTF-8");
			byte[] out = "done".getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		strUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/post";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void formPost() throws Exception {
		// LinkedHashMap keeps insertion order, so the encoded fields appear in a predictable
		// order.
		Map<String, String> query = new LinkedHashMap<String, String>();
		query.put("appid", "a1");
		Map<String, String> post = new LinkedHashMap<String, String>();
		post.put("pushlsteam", "TRUE");
		post.put("msg", "a b&\u4e2d");
		assertEquals("done", NetUtil.getPostResult(strUrl, query, post, 5000, null, null, "UTF-8"));
		assertEquals("POST", strMethod);
		// The query map ends up in the URL, separate from the form body.
		assertEquals("appid=a1", strQuery);
		assertTrue(strContentType.startsWith("application/x-www-form-urlencoded"));
		// Form encoding turns the space into +, the ampersand into %26 and the one non-ASCII
		// character into its three UTF-8 bytes, percent-encoded.
		assertEquals("pushlsteam=TRUE&msg=a+b%26%E4%B8%AD", strBody);
	}

	@Test
	public void multipartPost() throws Exception {
		Map<String, Object> post = new LinkedHashMap<String, Object>();
		post.put("comment", "hello");
		post.put("photofile", new NetUtil.ByteArrayFile("PNGDATA".getBytes("UTF-8"), "image/png", "IMG_1.png"));
		NetUtil.getMultipartPostResult(strUrl, null, post, 5000, null, null, "UTF-8");
		assertTrue(strContentType.startsWith("multipart/form-data; boundary="));
		// The boundary is everything after "boundary=", which is 9 characters long.
		String strBoundary = strContentType.substring(strContentType.indexOf("boundary=") + 9);
		// Each part opens with two dashes and the boundary, then its headers, a blank line, the
		// value and CRLF.
		assertTrue(strBody.contains("--" + strBoundary + "\r\nContent-Disposition: form-data; name=\"comment\"\r\n\r\nhello\r\n"));
		assertTrue(strBody.contains("Content-Disposition: form-data; name=\"photofile\"; filename=\"IMG_1.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\nPNGDATA\r\n"));
		// The closing delimiter is the boundary followed by two dashes and CRLF.
		assertTrue(strBody.endsWith("--" + strBoundary + "--\r\n"));
	}
}
