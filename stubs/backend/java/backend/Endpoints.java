/* Part of the server stand-in (see Backend): the endpoints, computed from the request and State. */
package backend;

final class Endpoints {

    private Endpoints() {
    }

    static void register(Backend b) {
    }
}
