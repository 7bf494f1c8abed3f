/*
 * Exercises the delivery-address screens reached from the "me" tab. A new user adds, edits, makes
 * default and deletes addresses, and an existing user trips each check of the add and edit forms.
 * Forms are opened from the list with next and filled through AccountDriver's type and tap. After
 * a save, the list is resumed and settled so it reloads what the server now holds.
 */
package com.galsavan.me;

import static com.galsavan.cc.AppDriver.row;
import static com.galsavan.me.AccountDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.galsavan.cc.AppDriver;
import com.galsavan.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The delivery addresses of the "me" tab: list, add, edit, delete, set the default, and the checks of their forms. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	private static ListView list(Activity addresses) {
		return (ListView) addresses.findViewById(R.id.lv_address);
	}

	/** Picks a district from the popup the district row opens. */
	private static void pickDistrict(Activity form, int position) {
		// The district row opens a popup whose location list holds the districts by position.
		tap(form, R.id.rl_qu);
		AppDriver.tapItem((ListView) AppDriver.popup().findViewById(R.id.lv_location), position);
		AppDriver.settle(1000);
	}

	private static void add(Activity addresses, String name, String cellphone, int district, String address, String postcode) throws Exception {
		tap(addresses, R.id.me_address_add);
		Activity form = next();
		type(form, R.id.et_address_add_name, name);
		type(form, R.id.et_address_add_telnum, cellphone);
		pickDistrict(form, district);
		type(form, R.id.et_address_add_xiangxidizhi, address);
		type(form, R.id.et_address_add_youbian, postcode);
		tap(form, R.id.bt_address_selecte_save);
		// The save must show its success message and close the form; the list is then resumed so
		// it fetches the new address.
		assertEquals("\u6dfb\u52a0\u6210\u529f", toast());
		assertTrue(form.isFinishing());
		AppDriver.resume(addresses);
		AppDriver.settle(2000);
	}

	@Test
	public void addressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
		// A freshly registered phone starts with no addresses, which makes the counts below exact.
		Activity addresses = openRow(openMeAsNewUser(startApp(), "13700000021", "secret1"), R.id.layout_me_3);
		assertEquals(0, list(addresses).getAdapter().getCount());
		add(addresses, "赵六", "13711112222", 0, "解放大道100号", "430000");
		// The second address has no postcode, and its list entry leaves the postcode line out.
		add(addresses, "钱七", "13722223333", 4, "中北路2号", "");
		String screen = AppDriver.screen(list(addresses));
		assertTrue(screen, screen.contains("赵六(收货人)\n13711112222(电话)\n解放大道100号(地址)\n430000(邮编)\n"));
		assertTrue(screen, screen.contains("钱七(收货人)\n13722223333(电话)\n中北路2号(地址)\n"));

		row(list(addresses), "钱七").findViewById(R.id.tv_setdef).performClick();
		AppDriver.settle(3000);
		assertEquals("设置成功", toast());
		// The default address's row background is built from me_address_pink.
		assertEquals(R.drawable.me_address_pink, shadowOf(row(list(addresses), "钱七").findViewById(R.id.view_bcg).getBackground()).getCreatedFromResId());

		row(list(addresses), "赵六").findViewById(R.id.iv_revise).performClick();
		Activity revise = next();
		// District position 0 shows as 江汉区 when the form opens for editing, and the saved postcode
		// is filled in.
		assertEquals("江汉区", text(revise, R.id.et_number_qu));
		assertEquals("430000", text(revise, R.id.et_address_add_youbian));
		type(revise, R.id.et_address_add_name, "赵六六");
		// Clearing the postcode and picking district 8 must both be saved: the list then lacks
		// 430000 and the editor shows 汉阳区.
		type(revise, R.id.et_address_add_youbian, "");
		pickDistrict(revise, 8);
		tap(revise, R.id.bt_address_selecte_save);
		assertEquals("修改成功", toast());
		AppDriver.resume(addresses);
		AppDriver.settle(2000);
		screen = AppDriver.screen(list(addresses));
		assertTrue(screen, screen.contains("赵六六(收货人)\n13711112222(电话)\n解放大道100号(地址)\n"));
		assertFalse(screen, screen.contains("430000"));
		row(list(addresses), "赵六六").findViewById(R.id.iv_revise).performClick();
		assertEquals("汉阳区", text(next(), R.id.et_number_qu));

		row(list(addresses), "钱七").findViewById(R.id.iv_delete).performClick();
		AppDriver.settle(3000);
		assertEquals("删除地址成功", toast());
		// Deleting one of two addresses leaves exactly one.
		assertEquals(1, list(addresses).getAdapter().getCount());
		assertFalse(AppDriver.screen(list(addresses)).contains("钱七"));
	}

	@Test
	public void addressFormsRefuseWrongInput() throws Exception {
		Activity addresses = openRow(openMe(startApp(), "mall_demo", "123456"), R.id.layout_me_3);
		tap(addresses, R.id.me_address_add);
		Activity form = next();
		// The checks fire in order, and each expect fixes the field the previous one tripped. The
		// order is: name empty, a 21-character name, no district, address empty, a 51-character
		// address, then a ten-digit phone.
		expect(form, R.id.bt_address_selecte_save, "\u6536\u8d27\u4eba\u4e0d\u80fd\u4e3a\u7a7a", R.id.et_address_add_name, "");
		expect(form, R.id.bt_address_selecte_save, "\u6536\u8d27\u4eba\u6700\u591a20\u4e2a\u5b57", R.id.et_address_add_name, "一二三四五六七八九十一二三四五六七八九十一");
		expect(form, R.id.bt_address_selecte_save, "\u8bf7\u9009\u62e9\u60a8\u6240\u5728\u7684\u533a\u57df", R.id.et_address_add_name, "赵六");
		pickDistrict(form, 0);
		expect(form, R.id.bt_address_selecte_save, "\u6536\u8d27\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a", R.id.et_address_add_xiangxidizhi, "");
		// new char[51] holds 51 NUL characters, and each is replaced to build a 51-character
		// address.
		expect(form, R.id.bt_address_selecte_save, "\u6536\u8d27\u5730\u5740\u6700\u591a50\u5b57", R.id.et_address_add_xiangxidizhi, new String(new char[51]).replace('\0', '路'));
		type(form, R.id.et_address_add_xiangxidizhi, "解放大道100号");
		expect(form, R.id.bt_address_selecte_save, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7", R.id.et_address_add_telnum, "1371111222");
		assertFalse(form.isFinishing());

		// every seeded address opens for editing with its district
		for (int i = 0; i < list(addresses).getAdapter().getCount(); i++) {
			// getView with no recycled view builds each row afresh, so rows that are not laid out
			// on screen are reached too.
			list(addresses).getAdapter().getView(i, null, list(addresses)).findViewById(R.id.iv_revise).performClick();
			assertFalse(text(next(), R.id.et_number_qu).isEmpty());
		}
		row(list(addresses), "王小明").findViewById(R.id.iv_revise).performClick();
		Activity revise = next();
		// The edit form applies its name, address and phone checks in the same order as the add
		// form.
		expect(revise, R.id.bt_address_selecte_save, "收货人不能为空", R.id.et_address_add_name, "");
		type(revise, R.id.et_address_add_name, "王小明");
		expect(revise, R.id.bt_address_selecte_save, "收货地址不能为空", R.id.et_address_add_xiangxidizhi, "");
		type(revise, R.id.et_address_add_xiangxidizhi, "中南路1号");
		expect(revise, R.id.bt_address_selecte_save, "请输入正确的手机号", R.id.et_address_add_telnum, "1380013800");
		assertFalse(revise.isFinishing());
	}
}
