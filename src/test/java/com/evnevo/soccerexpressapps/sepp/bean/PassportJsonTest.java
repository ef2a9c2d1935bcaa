/*
 * Tests reading passport JSON replies with Gson into the response beans through a small generic
 * helper. They check date parsing into Date objects, that fields of a subclass stay apart from the
 * returnStatus and returnMessage envelope, that a failure reply hands its code and message to
 * MPassportException, and that a reply without a status leaves it null.
 */
package com.evnevo.soccerexpressapps.sepp.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

/**
 * Reading passport JSON replies with Gson, as the plug-in and the takers do.
 */
public class PassportJsonTest {

	/**
	 * The anonymous TypeToken subclass at each call site keeps the full target type, which Gson
	 * then uses for the bean.
	 */
	private static <T> T read(String json, TypeToken<T> type) {
		return new Gson().fromJson(json, type.getType());
	}

	@Test
	public void eventListReadsDatesInPassportFormat() {
		// The second event's date is not in the passport format, so its parsed date is null rather
		// than an error.
		EventListResponse r = read("{\"returnStatus\":\"OK\",\"count\":2,\"nextPage\":-1,\"currentTime\":\"t\","
				+ "\"events\":[{\"eventType\":\"COIN\",\"action\":\"pk\",\"id\":\"7\",\"addDate\":\"2026-12-16T08:30:00.000+0800\"},"
				+ "{\"eventType\":\"CHALLENGE\",\"addDate\":\"16/12/2026\"}]}",
				new TypeToken<EventListResponse>() {});
		assertEquals(2, r.events.size());
		assertEquals(-1, r.nextPage.intValue());
		// 08:30 at GMT+8 is 00:30 UTC
		assertEquals(1797381000000L, r.events.get(0).getDtAddDate().getTime());
		assertNull(r.events.get(1).getDtAddDate());
	}

	@Test
	public void subclassFieldsNamedStatusOrMessageDoNotClashWithTheEnvelope() {
		// The subclass's own status field takes "FT", while returnStatus still fills the envelope.
		ChatEventResponse e = read("{\"returnStatus\":\"OK\",\"status\":\"FT\",\"statusword\":\"Full time\"}",
				new TypeToken<ChatEventResponse>() {});
		assertEquals("OK", e.getReturnStatus());
		assertEquals("FT", e.status);
		UpdateTeamSettingResponse u = read("{\"message\":\"saved\",\"returnMessage\":\"m\"}",
				new TypeToken<UpdateTeamSettingResponse>() {});
		assertEquals("saved", u.message);
		// A friend entry carries both pairs of name fields, and each pair fills its own field.
		FriendListResponse f = read("{\"friends\":[{\"strUserId\":\"u1\",\"strName\":\"Ann\",\"userId\":\"u1\",\"userNickName\":\"Ann\"}]}",
				new TypeToken<FriendListResponse>() {});
		GuestUserBean guest = f.friends.get(0);
		assertEquals("Ann", guest.strName);
		assertEquals("Ann", f.friends.get(0).userNickName);
	}

	@Test
	public void failureStatusGivesCodeAndMessageToTheException() {
		BasicResponse r = read("{\"returnStatus\":\"FAIL\",\"returnCode\":5001,\"returnMessage\":\"no message\"}",
				new TypeToken<BasicResponse>() {});
		assertEquals("FAIL", r.getReturnStatus());
		// The exception takes its error code and message from the reply's returnCode and
		// returnMessage.
		MPassportException ex = new MPassportException(r);
		assertEquals(5001, ex.getErrorCode());
		assertEquals("no message", ex.getErrorMessage());
	}

	@Test
	public void replyWithoutStatusHasNullStatus() {
		// With no returnStatus key in the reply, the status stays null.
		assertNull(read("{\"token\":\"x\"}", new TypeToken<BasicResponse>() {}).getReturnStatus());
	}
}
