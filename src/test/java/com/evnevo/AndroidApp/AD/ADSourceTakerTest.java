/*
 * Runs ADSourceTaker and ADTaker against an in-process HttpServer on a loopback port. In setUp, a
 * handler under /java/ads/ records the query string and replies with whatever strBody holds. Each
 * test sets strBody before calling getData. The Result callback's latch then lets the test thread
 * wait for the taker's asynchronous answer before checking data or error.
 */
package com.evnevo.AndroidApp.AD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The ad server's answers as the ad banner reads them: the source row, a reply without a source
 * (a failure, so the screens fall back to the built-in banner), and the banner list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ADSourceTakerTest {

	private HttpServer server;
	/**
	 * Volatile because the server thread reads strBody and writes strQuery while the test thread
	 * does the opposite.
	 */
	private volatile String strBody;
	private volatile String strQuery;
	private TestRT testRT;

	/**
	 * A minimal concrete resource taker returning fixed application values, so the takers can
	 * build their requests under Robolectric without the real app's setup.
	 */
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

	/**
	 * One-shot callback: whichever of recivedData or onFail fires first counts the latch down, and
	 * the test reads data or error only after await.
	 */
	static class Result<T> implements BasicCallBack<T> {
		final CountDownLatch latch = new CountDownLatch(1);
		T data;
		Exception error;

		public void recivedData(T d) {
			data = d;
			latch.countDown();
		}

		public void onFail(Exception e) {
			error = e;
			latch.countDown();
		}

		Result<T> await() throws InterruptedException {
			// Fails the test after 10 seconds if neither callback fires, instead of hanging the
			// run.
			assertTrue(latch.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	@Before
	public void setUp() throws IOException {
		testRT = new TestRT(RuntimeEnvironment.getApplication());
		// Port 0 lets the system pick a free port, which api() reads back through getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/java/ads/", ex -> {
			strQuery = ex.getRequestURI().getQuery();
			// strBody is read when the request arrives, so each test must assign it before calling
			// getData.
			byte[] body = strBody.getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String api(String strName) {
		// Builds the request address from the server's actual port, the handler's base path and
		// the given api name.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/java/ads/" + strName;
	}

	@Test
	public void sourceRowGivesTheThreeKeys() throws Exception {
		// The source value is padded with spaces, so the assertion on it below also checks that
		// the taker trims tag text.
		strBody = "<root><itemsInfo><count>1</count></itemsInfo><items><item><adsource> ADMOB </adsource>"
				+ "<adparam>unit-7</adparam><adsetting>{\"width\":320,\"height\":50}</adsetting></item></items></root>";
		ADSourceTaker taker = new ADSourceTaker(testRT, api("appsadss.api"), "MATCH");
		Result<Map<String, String>> r = new Result<Map<String, String>>();
		taker.getData(r);
		Map<String, String> mp = r.await().data;
		// The map's keys are the upper-cased tag names of the single source row.
		assertEquals("ADMOB", mp.get("ADSOURCE"));
		assertEquals("unit-7", mp.get("ADPARAM"));
		assertEquals("{\"width\":320,\"height\":50}", mp.get("ADSETTING"));
		// The third constructor argument is sent first in the query, as the appid parameter.
		assertTrue(strQuery.startsWith("appid=MATCH&"));
	}

	@Test
	public void replyWithoutSourceFails() throws Exception {
		// A count of 0 and an empty items element give no source row, which the taker reports
		// through onFail.
		strBody = "<root><itemsInfo><count>0</count></itemsInfo><items /></root>";
		ADSourceTaker taker = new ADSourceTaker(testRT, api("appsadss.api"), "MTELAD");
		Result<Map<String, String>> r = new Result<Map<String, String>>();
		taker.getData(r);
		assertNotNull(r.await().error);
		// After that failure the taker keeps no current data.
		assertNull(taker.getCurrentData());
	}

	@Test
	public void bannerListKeepsOrderAndDefaultsTheTiming() throws Exception {
		strBody = "<root><items>"
				+ "<item><id>1</id><url>http://x.example/a</url><urlmode>BROWSER</urlmode><timing>5000</timing><banner>http://x.example/a.png</banner></item>"
				+ "<item><id>2</id><url>http://x.example/b</url><banner>http://x.example/b.png</banner></item>"
				+ "</items></root>";
		ADTaker taker = new ADTaker(testRT, api("showbanner.api"), "MTELAD");
		Result<List<ADBean>> r = new Result<List<ADBean>>();
		taker.getData(r);
		List<ADBean> ltAD = r.await().data;
		assertEquals(2, ltAD.size());
		assertEquals("1", ltAD.get(0).strId);
		assertEquals("BROWSER", ltAD.get(0).strUrlMode);
		assertEquals(5000, ltAD.get(0).intTiming);
		// The second item has no urlmode or timing: the missing mode becomes an empty string and
		// the missing timing becomes 10000, while the first item's explicit 5000 is kept and list
		// order follows the document.
		assertEquals("", ltAD.get(1).strUrlMode);
		assertEquals(10000, ltAD.get(1).intTiming);
	}
}
