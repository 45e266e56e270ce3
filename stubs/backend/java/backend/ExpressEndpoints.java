/*
 * Part of the server stand-in (see Backend): the endpoints of the parcels (issue 11),
 * computed from the request and State.
 */
package backend;

final class ExpressEndpoints {

    private ExpressEndpoints() {
    }

    static void register(Backend b) {
    }
}
