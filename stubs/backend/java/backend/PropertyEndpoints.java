/*
 * Part of the server stand-in (see Backend): the endpoints of notices, repairs, complaints and the complaint chat (issue 10),
 * computed from the request and State.
 */
package backend;

final class PropertyEndpoints {

    private PropertyEndpoints() {
    }

    static void register(Backend b) {
    }
}
