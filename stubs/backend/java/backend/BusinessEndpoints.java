/*
 * Part of the server stand-in (see Backend): the endpoints of the merchant module, push and the message centre (issue 16),
 * computed from the request and State.
 */
package backend;

final class BusinessEndpoints {

    private BusinessEndpoints() {
    }

    static void register(Backend b) {
    }
}
