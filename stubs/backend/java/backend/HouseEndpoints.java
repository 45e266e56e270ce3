/*
 * Part of the server stand-in (see Backend): the endpoints of the houses, door locks and visitor passwords (issue 9),
 * computed from the request and State.
 */
package backend;

final class HouseEndpoints {

    private HouseEndpoints() {
    }

    static void register(Backend b) {
    }
}
