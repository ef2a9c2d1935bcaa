/*
 * Tests how the bean classes turn replies into fields: the list beans read XML through
 * QuickReaderJDOM, KODetailResponse is read from JSON by Gson, and LeagueList is sent through Java
 * serialization as a cached copy would be. Each test builds its input inline and checks the fields
 * read back.
 */
package com.evnevo.soccerexpressapps.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.soccerexpressapps.response.KODetailResponse;
import com.google.gson.Gson;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The XML and JSON replies as the takers turn them into beans.
 */
public class BeansTest {

	@Test
	public void matchListReadsHeaderAndRows() throws Exception {
		// The second item has no scorea, so its score reads "-", and an allowchallenge of 1 reads
		// as true.
		MatchList list = new MatchList(new QuickReaderJDOM("<matchfull>"
				+ "<itemsInfo><reqdate>2026-12-16</reqdate><predate>2026-12-15</predate><nextdate>2026-12-17</nextdate></itemsInfo>"
				+ "<items>"
				+ "<item><id>11</id><compid>3</compid><date>2026-12-16 20:00:00</date><teama>Red</teama><teamb>Blue</teamb><scorea>2</scorea></item>"
				+ "<item><id>12</id><date>2026-12-16 22:30:00</date><allowchallenge>1</allowchallenge></item>"
				+ "</items></matchfull>"));

		assertEquals("2026-12-16", list.strReqDate);
		assertEquals("2026-12-15", list.strPrevDate);
		assertEquals("2026-12-17", list.strNextDate);
		assertEquals(2, list.size());
		assertEquals(11, list.get(0).intMatchId);
		assertEquals("Red", list.get(0).strTeamA);
		assertEquals("2", list.get(0).strScoreA);
		assertEquals("-", list.get(1).strScoreA);
		assertTrue(list.get(1).bnAllowChallenge);
	}

	@Test
	public void emptyReplyGivesEmptyLists() throws Exception {
		// One reader with no items element is given to all five list types; each gives an empty
		// list, and the date header stays null.
		QuickReaderJDOM qr = new QuickReaderJDOM("<reply/>");

		MatchList matches = new MatchList(qr);
		assertEquals(0, matches.size());
		assertNull(matches.strReqDate);
		assertEquals(0, new RoundMatchList(qr).size());
		assertEquals(0, new LeagueList(qr).size());
		assertEquals(0, new ProfileMatchList(qr).size());
		assertEquals(0, new SelectedTeamList(qr).size());
	}

	@Test
	public void koDetailEndDateFromJson() {
		KODetailResponse resp = new Gson().fromJson("{\"returnStatus\":\"OK\",\"detail\":{\"title\":\"Who wins?\","
				+ "\"koType\":1,\"option1Rate\":1.5,\"endDate\":\"2026-12-16 20:30:00\"}}", KODetailResponse.class);

		assertEquals("OK", resp.getReturnStatus());
		assertEquals(1, resp.detail.koType);
		// The end date is read as GMT+8 time, so a calendar in that zone gives 20:30 on the 16th,
		// whatever the JVM's own zone is.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		cal.setTime(resp.detail.getDtEndDate());
		assertEquals(20, cal.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, cal.get(Calendar.MINUTE));
		assertEquals(16, cal.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void badEndDateGivesNull() {
		// An end date that cannot be parsed gives null from getDtEndDate instead of an exception.
		KODetailResponse resp = new Gson().fromJson("{\"detail\":{\"endDate\":\"soon\"}}", KODetailResponse.class);

		assertNull(resp.detail.getDtEndDate());
	}

	@Test
	public void cachedLeagueListSurvivesSerialization() throws Exception {
		// The nested subitems become the league's subLeagueList.
		LeagueList list = new LeagueList(new QuickReaderJDOM("<leaguelist><items>"
				+ "<item><leagueid>100</leagueid><leaguename>Cup</leaguename><leaguesystem>mix_system</leaguesystem>"
				+ "<subitems><subitem><leagueid>101</leagueid></subitem></subitems></item>"
				+ "</items></leaguelist>"));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(list);
		out.close();
		// The round trip only works if the list and its sub-league beans are all serializable.
		LeagueList copy = (LeagueList) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals(1, copy.size());
		assertEquals(100, copy.get(0).intLeagueId);
		assertEquals("Cup", copy.get(0).strName);
		assertEquals(101, copy.get(0).subLeagueList.get(0).intLeagueId);
	}
}
