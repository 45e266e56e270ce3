/*
 * Part of the server stand-in (see Backend): the endpoints of the RXF wallet and bank cards (issue 15),
 * computed from the request and State.
 */
package backend;

final class RxfEndpoints {

    private RxfEndpoints() {
    }

    static void register(Backend b) {
    }
}
