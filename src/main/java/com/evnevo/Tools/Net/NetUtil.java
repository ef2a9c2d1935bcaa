/*
 * Static HTTP helpers. Every request is built in open, which sets timeouts, user agent, Basic
 * credentials, conditional headers and matching stored cookies. Every successful body passes
 * through readBody, which checks the status, saves Set-Cookie answers and buffers the whole
 * response in memory before disconnecting. The user agent, default encoding and cookie store are
 * static fields shared by all callers and threads, so setting one changes every later call. The
 * conditional GET methods hand back the new ETag and Last-Modified so the caller can send them on
 * the next request.
 */
package com.evnevo.Tools.Net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * HTTP calls on HttpURLConnection (so the JVM's proxy settings apply): GET, conditional GET by
 * ETag / Last-Modified, form and multipart POST, user agent, cookies and timeouts. Network
 * failures come out as the java.net exceptions of the connection.
 */
public class NetUtil {

	/**
	 * Used by open whenever a call gives no user agent of its own; null sends no User-Agent
	 * header.
	 */
	private static String strUserAgent = null;
	/**
	 * Read by charset when a call passes a null encoding; if this is set to null too, charset
	 * falls back to UTF-8.
	 */
	private static String strDefEncoding = "UTF-8";
	/**
	 * Null turns cookie handling off: cookieHeader then sends nothing and storeCookies keeps
	 * nothing.
	 */
	private static CookieStore cookieStore = null;

	public static void setUseragent(String strUA) {
		strUserAgent = strUA;
	}

	/** Cookies the servers set are kept in this store and sent back on later calls. */
	public static void enableCookie(CookieStore store) {
		cookieStore = store;
	}

	public static void setDefEncoding(String strEncoding) {
		strDefEncoding = strEncoding;
	}

	public static String getResult(String strUrl, int intTimeout) throws IOException {
		return getResult(strUrl, null, intTimeout);
	}

	/**
	 * A null or empty mpQuery leaves the URL as given; the default encoding and user agent are
	 * read at call time, not when the overload was written.
	 */
	public static String getResult(String strUrl, Map mpQuery, int intTimeout) throws IOException {
		return getResult(strUrl, mpQuery, intTimeout, null, null, strDefEncoding, strUserAgent);
	}

	/**
	 * One encoding serves both the query string and the decoding of the body; null means the
	 * default as resolved by charset.
	 */
	public static String getResult(String strUrl, Map mpQuery, int intTimeout, String strUser, String strPassword,
			String strEncoding, String strUA) throws IOException {
		HttpURLConnection conn = open(buildUrl(strUrl, mpQuery, strEncoding), intTimeout, strUser, strPassword, strUA);
		// readBody throws for a non-2xx status, so only a successful body is decoded.
		return new String(readBody(conn), charset(strEncoding));
	}

	public static String getPostResult(String strUrl, Map mpQuery, Map mpPost, int intTimeout) throws IOException {
		return getPostResult(strUrl, mpQuery, mpPost, intTimeout, null, null, strDefEncoding);
	}

	/** POST of mpPost as application/x-www-form-urlencoded. */
	public static String getPostResult(String strUrl, Map mpQuery, Map mpPost, int intTimeout, String strUser,
			String strPassword, String strEncoding) throws IOException {
		// Resolved once so the query, the Content-Type header and the body all use the same
		// charset.
		String strEnc = charset(strEncoding);
		// This overload has no user agent parameter, so it uses the static one.
		HttpURLConnection conn = open(buildUrl(strUrl, mpQuery, strEnc), intTimeout, strUser, strPassword, strUserAgent);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + strEnc);
		// Example: a map {a="1", b=null} becomes "a=1&b=", in the map's iteration order.
		byte[] body = encodeQuery(mpPost, strEnc).getBytes(strEnc);
		// The body is written before readBody asks for the response code, because once the
		// response is requested the connection takes no more output.
		OutputStream os = conn.getOutputStream();
		os.write(body);
		os.close();
		return new String(readBody(conn), strEnc);
	}

	/** POST of mpPost as multipart/form-data; a ByteArrayFile value is sent as a file part. */
	public static String getMultipartPostResult(String strUrl, Map mpQuery, Map mpPost, int intTimeout, String strUser,
			String strPassword, String strEncoding) throws IOException {
		String strEnc = charset(strEncoding);
		// The boundary comes from the current nanoTime in hex, so it varies per call; the whole
		// body is built in memory before anything is sent.
		String strBoundary = "----NetUtil" + Long.toHexString(System.nanoTime());
		HttpURLConnection conn = open(buildUrl(strUrl, mpQuery, strEnc), intTimeout, strUser, strPassword, strUserAgent);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + strBoundary);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (mpPost != null) {
			for (Object o : mpPost.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				// Each part is a boundary line, its headers, a blank line, the content, and then
				// the CRLF written after the branch.
				body.write(("--" + strBoundary + "\r\n").getBytes(strEnc));
				if (e.getValue() instanceof ByteArrayFile) {
					ByteArrayFile f = (ByteArrayFile) e.getValue();
					body.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + f.getFileName()
							+ "\"\r\nContent-Type: " + f.getContentType() + "\r\n\r\n").getBytes(strEnc));
					body.write(f.getData());
				} else {
					// A null value is sent as an empty field; any other value goes through
					// String.valueOf.
					body.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
							+ (e.getValue() == null ? "" : String.valueOf(e.getValue()))).getBytes(strEnc));
				}
				body.write("\r\n".getBytes(strEnc));
			}
		}
		// The closing boundary, with two dashes after it, is written even when mpPost is null or
		// empty.
		body.write(("--" + strBoundary + "--\r\n").getBytes(strEnc));
		OutputStream os = conn.getOutputStream();
		body.writeTo(os);
		os.close();
		return new String(readBody(conn), strEnc);
	}

	public static InputStream getResultInputStream(String strUrl, int intTimeout, String strUser, String strPassword)
			throws IOException {
		HttpURLConnection conn = open(strUrl, intTimeout, strUser, strPassword, strUserAgent);
		// The body is fully read and the connection closed before returning, so the stream reads
		// from memory.
		return new ByteArrayInputStream(readBody(conn));
	}

	/**
	 * Conditional GET: the ETag and Last-Modified given (either may be null) are sent as
	 * If-None-Match / If-Modified-Since, and a 304 answer gives a not-changed result.
	 */
	public static InputStreamHTTPResult getResultInputStreamExtend(String strUrl, String strETag, String strLastMod,
			int intTimeout, String strUser, String strPassword, String strEncoding, String strUA) throws IOException {
		HttpURLConnection conn = open(strUrl, intTimeout, strUser, strPassword, strUA, strETag, strLastMod);
		InputStreamHTTPResult result = new InputStreamHTTPResult();
		result.strEncoding = charset(strEncoding);
		// getResponseCode sends the request. On 304 no body is read and the validators given are
		// returned as the current ones; no cookies are stored, since storeCookies runs only inside
		// readBody.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
			result.bnNotChanged = true;
			result.strETag = strETag;
			result.strLastModified = strLastMod;
			conn.disconnect();
			return result;
		}
		// Any other status outside 2xx throws from readBody here.
		byte[] data = readBody(conn);
		// A server that sends no ETag or Last-Modified leaves that field null, so passing it back
		// sends no such condition next time.
		result.strETag = conn.getHeaderField("ETag");
		result.strLastModified = conn.getHeaderField("Last-Modified");
		result.isData = new ByteArrayInputStream(data);
		result.lngDataLength = data.length;
		return result;
	}

	public static StringHTTPResult getResultExtend(String strUrl, String strETag, String strLastMod, int intTimeout,
			String strUser, String strPassword, String strEncoding, String strUA) throws IOException {
		InputStreamHTTPResult r = getResultInputStreamExtend(strUrl, strETag, strLastMod, intTimeout, strUser,
				strPassword, strEncoding, strUA);
		StringHTTPResult result = new StringHTTPResult();
		result.bnNotChanged = r.bnNotChanged;
		result.strETag = r.strETag;
		result.strLastModified = r.strLastModified;
		if (!r.bnNotChanged) {
			// strData stays null on a 304; otherwise the body is decoded in the encoding resolved
			// above.
			result.strData = r.getDataAsString();
		}
		return result;
	}

	public static void downloadFile(String strUrl, File fleTarget, int intTimeout) throws IOException {
		// The download is complete in memory before the target file is opened, so a failed request
		// never creates the file.
		InputStream is = getResultInputStream(strUrl, intTimeout, null, null);
		OutputStream os = new FileOutputStream(fleTarget);
		try {
			copyStreams(is, os);
		} finally {
			os.close();
		}
	}

	/**
	 * Reads in 8 KB chunks until end of stream; neither stream is closed here, the caller owns
	 * both.
	 */
	public static void copyStreams(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) != -1) {
			os.write(buffer, 0, n);
		}
		os.flush();
	}

	private static String charset(String strEncoding) {
		// Order of choice: the argument, then the static default, then UTF-8.
		return strEncoding != null ? strEncoding : (strDefEncoding != null ? strDefEncoding : "UTF-8");
	}

	private static String encodeQuery(Map mp, String strEncoding) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (mp != null) {
			for (Object o : mp.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				// An array value is sent as one field per element (matchids=1&matchids=2).
				Object[] values = e.getValue() instanceof Object[] ? (Object[]) e.getValue() : new Object[] { e.getValue() };
				for (Object v : values) {
					// A separator goes before every pair but the first, across keys and array
					// elements alike.
					if (sb.length() > 0) sb.append('&');
					sb.append(URLEncoder.encode(String.valueOf(e.getKey()), strEncoding)).append('=');
					// A null value gives "key=" with nothing after the equals sign.
					if (v != null) sb.append(URLEncoder.encode(String.valueOf(v), strEncoding));
				}
			}
		}
		return sb.toString();
	}

	private static String buildUrl(String strUrl, Map mpQuery, String strEncoding) throws IOException {
		String strQuery = encodeQuery(mpQuery, charset(strEncoding));
		if (strQuery.length() == 0) return strUrl;
		return strUrl + (strUrl.indexOf('?') < 0 ? "?" : (strUrl.endsWith("?") || strUrl.endsWith("&") ? "" : "&")) + strQuery;
	}

	private static HttpURLConnection open(String strUrl, int intTimeout, String strUser, String strPassword, String strUA)
			throws IOException {
		return open(strUrl, intTimeout, strUser, strPassword, strUA, null, null);
	}

	private static HttpURLConnection open(String strUrl, int intTimeout, String strUser, String strPassword, String strUA,
			String strETag, String strLastMod) throws IOException {
		URL url = new URL(strUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// The same value in milliseconds limits connecting and each read; HttpURLConnection treats
		// 0 as no limit.
		conn.setConnectTimeout(intTimeout);
		conn.setReadTimeout(intTimeout);
		conn.setUseCaches(false);
		// A per-call user agent wins over the static one.
		String ua = strUA != null ? strUA : strUserAgent;
		if (ua != null) conn.setRequestProperty("User-Agent", ua);
		if (strUser != null) {
			// Credentials are "user:password" in UTF-8, Base64 encoded; a null password becomes
			// empty, and a null user sends no Authorization header.
			String strAuth = java.util.Base64.getEncoder().encodeToString((strUser + ":" + (strPassword == null ? "" : strPassword)).getBytes("UTF-8"));
			conn.setRequestProperty("Authorization", "Basic " + strAuth);
		}
		if (strETag != null) conn.setRequestProperty("If-None-Match", strETag);
		if (strLastMod != null) conn.setRequestProperty("If-Modified-Since", strLastMod);
		String strCookie = cookieHeader(url);
		if (strCookie != null) conn.setRequestProperty("Cookie", strCookie);
		return conn;
	}

	/**
	 * Builds "name=value; name2=value2" from unexpired cookies whose domain and path fit the URL,
	 * or null when none fit.
	 */
	private static String cookieHeader(URL url) {
		CookieStore store = cookieStore;
		if (store == null) return null;
		StringBuilder sb = new StringBuilder();
		Date now = new Date();
		for (Cookie c : store.getCookies()) {
			if (c.isExpired(now)) continue;
			String strDomain = c.getDomain();
			// A domain passes either by HttpCookie.domainMatches or by equal host names, ignoring
			// case; a cookie with no domain always passes.
			if (strDomain != null && !HttpCookie.domainMatches(strDomain, url.getHost()) && !strDomain.equalsIgnoreCase(url.getHost())) continue;
			String strPath = c.getPath();
			// The path test is a plain prefix check and an empty URL path counts as "/"; example:
			// cookie path "/api" fits "/api/list".
			if (strPath != null && !(url.getPath().length() == 0 ? "/" : url.getPath()).startsWith(strPath)) continue;
			if (sb.length() > 0) sb.append("; ");
			sb.append(c.getName()).append('=').append(c.getValue());
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * Each Set-Cookie value becomes a BasicClientCookie; a missing domain becomes the request host
	 * and a missing path becomes "/".
	 */
	private static void storeCookies(HttpURLConnection conn) {
		CookieStore store = cookieStore;
		if (store == null) return;
		for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
			// getHeaderFields puts the status line under a null key, hence the null check; the
			// header name is compared ignoring case.
			if (h.getKey() == null || !h.getKey().equalsIgnoreCase("Set-Cookie")) continue;
			for (String strHeader : h.getValue()) {
				try {
					for (HttpCookie hc : HttpCookie.parse(strHeader)) {
						BasicClientCookie c = new BasicClientCookie(hc.getName(), hc.getValue());
						c.setDomain(hc.getDomain() != null ? hc.getDomain() : conn.getURL().getHost());
						c.setPath(hc.getPath() != null ? hc.getPath() : "/");
						// HttpCookie reports -1 when no Max-Age was given, which leaves no expiry
						// date; Max-Age 3600 expires one hour from now.
						if (hc.getMaxAge() >= 0) c.setExpiryDate(new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000L));
						store.addCookie(c);
					}
				} catch (IllegalArgumentException e) {
					// a malformed Set-Cookie header is skipped
				}
			}
		}
	}

	/** Reads the whole answer; a status other than 2xx is an IOException. */
	private static byte[] readBody(HttpURLConnection conn) throws IOException {
		try {
			// The first call sends the request; cookies are saved before the status check, so an
			// error answer's cookies are kept too.
			int intCode = conn.getResponseCode();
			storeCookies(conn);
			if (intCode < 200 || intCode >= 300) {
				InputStream es = conn.getErrorStream();
				// The error body is closed unread; only the status, message and URL reach the
				// exception.
				if (es != null) es.close();
				throw new IOException("HTTP " + intCode + " " + conn.getResponseMessage() + ": " + conn.getURL());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				copyStreams(is, os);
			} finally {
				is.close();
			}
			return os.toByteArray();
		} finally {
			// Runs after success, an error status or a failed read alike.
			conn.disconnect();
		}
	}

	/** A file part of a multipart POST. */
	public static class ByteArrayFile {
		private byte[] data;
		private String strContentType;
		private String strFileName;

		public ByteArrayFile(byte[] data, String strContentType, String strFileName) {
			this.data = data;
			this.strContentType = strContentType;
			this.strFileName = strFileName;
		}

		public byte[] getData() {
			return data;
		}

		public String getContentType() {
			return strContentType;
		}

		public String getFileName() {
			return strFileName;
		}
	}

	/** The answer of a conditional GET as a stream; no stream when not changed. */
	public static class InputStreamHTTPResult {
		/**
		 * Package-private fields, filled only by getResultInputStreamExtend.
		 */
		boolean bnNotChanged = false;
		String strETag, strLastModified, strEncoding;
		InputStream isData;
		/**
		 * Stays 0 on a 304, where isData is null too.
		 */
		long lngDataLength = 0;

		public boolean isNotChanged() {
			return bnNotChanged;
		}

		public String getETag() {
			return strETag;
		}

		public String getLastModified() {
			return strLastModified;
		}

		public long getDataLength() {
			return lngDataLength;
		}

		/** The whole body as text in the request's encoding. */
		public String getDataAsString() throws IOException {
			// The stream is read to its end, so a second call returns an empty string rather than
			// the body again.
			if (isData == null) return null;
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			copyStreams(isData, os);
			return new String(os.toByteArray(), strEncoding);
		}
	}

	/** The answer of a conditional GET as text; no data when not changed. */
	public static class StringHTTPResult {
		boolean bnNotChanged = false;
		String strETag, strLastModified, strData;

		public boolean isNotChanged() {
			return bnNotChanged;
		}

		public String getData() {
			return strData;
		}

		public String getETag() {
			return strETag;
		}

		public String getLastModified() {
			return strLastModified;
		}
	}
}
