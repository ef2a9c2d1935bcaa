/*
 * Part of the replacement server (see StubServer): the JSON paths under
 * /java/SoccerExpressAPI/apis/ (app settings, the passport: login, push, pending status...).
 */
package stubserver;

final class PassportApi {

	static void register(final StubServer s) {
	}
}
