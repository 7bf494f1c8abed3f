/*
 * Part of the stand-in backend (see MallServer): the endpoints of the cart, order confirmation, payment, orders and reviews.
 */
package mallserver;

class OrderApi {

	static void register() {
	}
}
