/*
 * Part of the server stand-in (see Backend): the endpoints of property fees and paying (issue 14),
 * computed from the request and State.
 */
package backend;

final class PayEndpoints {

    private PayEndpoints() {
    }

    static void register(Backend b) {
    }
}
