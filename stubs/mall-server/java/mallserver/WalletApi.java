/*
 * Part of the stand-in backend (see MallServer): the endpoints of the wallet: balance, recharge,
 * coins, the points store and exchanges.
 */
package mallserver;

class WalletApi {

	static void register() {
	}
}
