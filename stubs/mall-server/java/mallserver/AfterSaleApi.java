/*
 * Part of the stand-in backend (see MallServer): the endpoints of after-sale: returns, refunds and
 * damage claims.
 */
package mallserver;

class AfterSaleApi {

	static void register() {
	}
}
