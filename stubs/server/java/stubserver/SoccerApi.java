/*
 * Part of the replacement server (see StubServer): the soccer API's XML paths under
 * /java/develop/SoccerAPI/ and the ad server's.
 */
package stubserver;

final class SoccerApi {

	static void register(final StubServer s) {
	}
}
