/*
 * Part of the server stand-in (see Backend): the endpoints of the community shop (issue 12),
 * computed from the request and State.
 */
package backend;

final class ShopEndpoints {

    private ShopEndpoints() {
    }

    static void register(Backend b) {
    }
}
