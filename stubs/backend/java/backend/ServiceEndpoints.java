/*
 * Part of the server stand-in (see Backend): the endpoints of convenience services, customer-service staff and the unattended shop (issue 13),
 * computed from the request and State.
 */
package backend;

final class ServiceEndpoints {

    private ServiceEndpoints() {
    }

    static void register(Backend b) {
    }
}
