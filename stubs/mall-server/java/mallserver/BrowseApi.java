/*
 * Part of the stand-in backend (see MallServer): the endpoints of browsing: shop pages, categories, search and goods.
 */
package mallserver;

class BrowseApi {

	static void register() {
	}
}
