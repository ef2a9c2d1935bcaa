/*
 * Exercises _AbstractHTTPFileCacherTaker's conditional fetch against a loopback HttpServer. The
 * /doc handler records each request's If-None-Match header and answers 200 with an ETag built from
 * the body's hashCode. It answers 304 when the request carries that same tag, or a bare error
 * status when a test sets one. DocTaker's isExpired is driven by a field, so one test can walk
 * through first fetch, in-memory reuse, a new instance revalidating against the saved copy, and
 * refetch after expiry. The recorded list's size counts how many requests reached the server.
 */
package com.evnevo.AndroidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A file-cached taker against a local server: fresh data on 200, the saved object on 304,
 * and the kept data reused until isExpired says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HTTPFileCacherTakerTest {

	private HttpServer server;
	private final String strBody = "first";
	/**
	 * Any value other than 200 makes the handler reply with that status and no body, before the
	 * ETag comparison is reached.
	 */
	private volatile int intStatus = 200;
	/**
	 * One entry per request, null when the header was absent; written on the server thread, hence
	 * the synchronized block in the handler.
	 */
	private final List<String> ltIfNoneMatch = new ArrayList<String>();
	private TestRT testRT;

	static class TestRT extends _AbstractResourceTaker {
		TestRT(Context ctx) {
			super(ctx);
		}

		public String getApplicationName() { return "test"; }
		public String getApplicationVersion() { return "1.0"; }
		public int getApplicationCode() { return 1; }
		public String[] getSupportedLanguage() { return new String[] { "en_US" }; }
		public String getDefaultLanguage() { return "en_US"; }
		public String getAppId() { return "app"; }
		public boolean getIsPhase7FirstTime2() { return false; }
		public void setIsPhase7FirstTime2() { }
	}

	/** A text document at the test server, cached under "doc". */
	class DocTaker extends _AbstractHTTPFileCacherTaker<String> {
		/**
		 * isExpired returns this flag, so the test decides when kept data may no longer be reused.
		 */
		boolean bnExpired = false;

		DocTaker() {
			super(testRT, "doccache");
		}

		protected String getHTTPUrl(String strLang) {
			// The query is the resource taker's common parameter string.
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/doc?" + rt.getCommonParameter();
		}

		protected String dataProcess(String strLang, String strData) {
			return strData;
		}

		protected String getDataKeyPrefix() { return "doc"; }
		protected boolean isRequiredLang() { return true; }
		protected boolean isExpired(Calendar gc) { return bnExpired; }
	}

	@Before
	public void setUp() throws IOException {
		testRT = new TestRT(RuntimeEnvironment.getApplication());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/doc", ex -> {
			String strTag = ex.getRequestHeaders().getFirst("If-None-Match");
			synchronized (ltIfNoneMatch) {
				ltIfNoneMatch.add(strTag);
			}
			// The tag is the quoted hashCode of the fixed body, identical on every request, so a
			// taker that saved it from a 200 later gets a 304.
			String strETag = "\"" + strBody.hashCode() + "\"";
			if (intStatus != 200) {
				// A length of -1 tells the server there is no response body.
				ex.sendResponseHeaders(intStatus, -1);
			} else if (strETag.equals(strTag)) {
				ex.sendResponseHeaders(304, -1);
			} else {
				byte[] body = strBody.getBytes("UTF-8");
				ex.getResponseHeaders().add("ETag", strETag);
				ex.sendResponseHeaders(200, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
			// Closing the exchange ends the bodiless 304 and error replies as well as the 200.
			ex.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static class Result implements BasicCallBack<String> {
		final CountDownLatch latch = new CountDownLatch(1);
		String data;
		Exception error;

		public void recivedData(String d) {
			data = d;
			latch.countDown();
		}

		public void onFail(Exception e) {
			error = e;
			latch.countDown();
		}

		Result await() throws InterruptedException {
			assertTrue(latch.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	@Test
	public void freshOn200_savedObjectOn304_andExpiry() throws Exception {
		DocTaker taker = new DocTaker();
		Result r1 = new Result();
		// true here means a request was started; a fresh taker has nothing kept yet.
		assertTrue(taker.getData(r1));
		assertEquals("first", r1.await().data);
		// The first request carries no saved tag, so the handler recorded null.
		assertNull(ltIfNoneMatch.get(0));

		// Not expired: answered from memory, no request.
		Result r2 = new Result();
		// false with no new entry in the list: the kept data answered without a request.
		assertFalse(taker.getData(r2));
		assertEquals("first", r2.await().data);
		assertEquals(1, ltIfNoneMatch.size());

		// A new taker (new run) sends the saved ETag; the 304 carries no body, so the answer is
		// the object saved on disk.
		DocTaker taker2 = new DocTaker();
		Result r4 = new Result();
		taker2.getData(r4);
		assertEquals("first", r4.await().data);
		// The second request sends the quoted hashCode saved from the first 200, and the 304
		// answer is filled from the copy on disk.
		assertEquals("\"" + "first".hashCode() + "\"", ltIfNoneMatch.get(1));

		// Expired: asked again.
		taker.bnExpired = true;
		Result r3 = new Result();
		assertTrue(taker.getData(r3));
		r3.await();
		// Once expired, getData asks again, giving a third recorded request.
		assertEquals(3, ltIfNoneMatch.size());
	}

	@Test
	public void serverErrorReachesOnFail() throws Exception {
		intStatus = 500;
		Result r = new Result();
		new DocTaker().getData(r);
		assertNull(r.await().data);
		// A 500 reply reaches onFail as an IOException and leaves data unset.
		assertTrue(r.error instanceof IOException);
	}
}
