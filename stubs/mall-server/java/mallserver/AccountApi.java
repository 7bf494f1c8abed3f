/*
 * Part of the stand-in backend (see MallServer): the endpoints of the account jobs of the "me" tab: register, login, profile, security, messages, coupons, favourites and addresses.
 */
package mallserver;

class AccountApi {

	static void register() {
	}
}
