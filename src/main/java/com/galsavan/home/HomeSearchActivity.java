/*
 * Lets the user type a search keyword, shows earlier keywords from the local SQLite table "user"
 * in database "list_keyword" with the newest first, and on search stores the keyword and opens a
 * results screen. onResume calls initData, so the history is read again each time the screen comes
 * back into view, and tapping a history row copies that keyword into the edit box. The search
 * button needs a network connection and non-blank text. It then moves the keyword to the end of
 * the table, picks ListShops, ListGoods or ShopCatGoodsActivity, and finishes. clearhistory
 * deletes the whole database file and shows the empty view.
 */
package com.galsavan.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galsavan.cc.R;
import com.galsavan.classify.ShopCatGoodsActivity;
import com.galsavan.sqlite.DatabaseHelper_keyword;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SystemUtils;
import com.galsavan.utils.ToastUtils;
import com.galsavan.view.CartListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页搜索界面
 */
public class HomeSearchActivity extends Activity implements View.OnClickListener {

	private EditText editText_keyword;
	private RelativeLayout rl_select;
	private TextView tv_search_slect;
	private PopupWindow popupWindow;
	private ListView listView;
	@ViewInject(R.id.bt_clear)
	private Button bt_clear;
	@ViewInject(R.id.ll_empty_view)
	private LinearLayout ll_empty_view;
	@ViewInject(R.id.tv_empty_view)
	private TextView tv_empty_view;

	private EditText keyword;
	private ImageView iv_clear;
	private int shopId;
	private static final String TAG = "HomeSearchActivity";
	private List<String> list = new ArrayList<String>();
	private Dialog dialog;
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_search);
		editText_keyword = (EditText) findViewById(R.id.editText_keyword);
		// keyword is bound to the same view as editText_keyword, so text placed there from a
		// history row is exactly what the search button reads.
		keyword = (EditText) findViewById(R.id.editText_keyword);
		tv_search_slect = (TextView) findViewById(R.id.button_search_slect);
		rl_select = (RelativeLayout) findViewById(R.id.rl_select);
		listView = (ListView) findViewById(R.id.listview);
		Button button_search = (Button) findViewById(R.id.button_search);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		// Fills bt_clear, ll_empty_view and tv_empty_view from their annotations; it needs the
		// layout set above, and those fields stay null until it runs, so tv_empty_view can only be
		// used after this line.
		ViewUtils.inject(this);
		// shopId falls back to 0 and result may be null when the caller omits them; both are
		// passed on unchanged to the results (ListGoods for shopId 0, else ShopCatGoodsActivity).
		shopId = getIntent().getIntExtra("shopId", 0);
		result = getIntent().getStringExtra("result");
		tv_empty_view.setText("暂无搜索记录");

		button_search.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		// Any change to the text shows the clear icon, including a change that leaves the box
		// empty.
		keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				iv_clear.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				iv_clear.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Opens its own helper and database on each call, reads every stored keyword in the order the
	 * query returns them, and closes both before building the list.
	 */
	protected void initData() {
		DatabaseHelper_keyword dbHelper_keyword = new DatabaseHelper_keyword(
				this, "list_keyword", 2);
		final SQLiteDatabase db_keyword = dbHelper_keyword.getReadableDatabase();

		Cursor cursor = db_keyword.query("user", new String[] { "keyword" },
				null, null, null, null, null);

		// This local CartListView and the list below shadow the fields of the same names; the view
		// is the same one that the field listView refers to.
		final CartListView listView = (CartListView) findViewById(R.id.listview);
		ArrayList<String> list = new ArrayList<String>();

		while (cursor.moveToNext()) {
			String keyword = cursor.getString(cursor.getColumnIndex("keyword"));
			list.add(keyword);
		}
		cursor.close();
		db_keyword.close();

		// newest keywords first
		final ArrayList<String> reallist = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			// Example: stored rows [a, b, c] give reallist [c, b, a], so the keyword inserted most
			// recently is shown at the top.
			reallist.add(list.get(list.size() - 1 - i));
		}
		// With no stored keywords, the clear button is hidden and the empty message set in
		// onCreate is shown.
		if (reallist.size() == 0) {
			bt_clear.setVisibility(View.GONE);
			ll_empty_view.setVisibility(View.VISIBLE);
		} else {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.listview_keyword, R.id.list_item, reallist);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// reallist is captured by the listener, so a row's position maps to the
					// keyword in display order.
					editText_keyword.setText(reallist.get(position) + "");
					// Moves the cursor to the end of the copied keyword.
					editText_keyword.setSelection(editText_keyword.length());
				}
			});
		}

	}

	public void clearhistory(View v) {
		DatabaseHelper_keyword dbHelper_keyword = new DatabaseHelper_keyword(
				this, "list_keyword", 2);
		SQLiteDatabase db_keyword = dbHelper_keyword.getWritableDatabase();
		// Removes the whole database file rather than deleting rows, so every stored keyword is
		// gone in a single step.
		deleteDatabase("list_keyword");
		db_keyword.close();
		// The list view is hidden instead of being given an empty adapter, so no old rows stay
		// visible.
		listView.setVisibility(View.GONE);
		bt_clear.setVisibility(View.GONE);
		ll_empty_view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_select:
			View popwindowView = this.getLayoutInflater().inflate(
					R.layout.select_shop_or_goods, null, false);
			// The focusable flag set here lets the popup take key and touch focus while it is
			// showing.
			popupWindow = new PopupWindow(popwindowView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.showAsDropDown(v, 0, 1);
			popupWindow.setFocusable(true);
			popwindowView.findViewById(R.id.button_goods).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The selector text chosen here decides which activity the search
							// button opens.
							tv_search_slect.setText("宝贝");
							popupWindow.dismiss();
							popupWindow = null;
						}

					});
			popwindowView.findViewById(R.id.button_shop).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					tv_search_slect.setText("店铺");
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
			popwindowView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					// Returning false leaves the touch event unconsumed after the popup has been
					// dismissed.
					return false;
				}
			});
			break;
		case R.id.button_search:
			// The network check comes first, so nothing is written to the history while the device
			// is offline.
			if (SystemUtils.hasNetwork(this)) {
				String shopGoodsName = keyword.getText().toString().trim();
				MyLog.i(TAG, "shopGoodsName:" + shopGoodsName);
				if (!TextUtils.isEmpty(shopGoodsName)) {
					// move the keyword to the end of the history
					DatabaseHelper_keyword dbHelper_keywords = new DatabaseHelper_keyword(
							this, "list_keyword", 2);
					SQLiteDatabase db_keywords = dbHelper_keywords.getWritableDatabase();
					db_keywords.delete("user", "keyword=?",
							new String[] { shopGoodsName });
					ContentValues values = new ContentValues();
					values.put("keyword", shopGoodsName);
					db_keywords.insert("user", null, values);
					db_keywords.close();
					// Example: with the selector reading "店铺", ListShops opens whatever shopId is;
					// otherwise shopId 0 opens ListGoods and shopId 5 opens ShopCatGoodsActivity.
					Intent intent = new Intent(this, "店铺".equals(tv_search_slect.getText().toString()) ? ListShops.class : shopId == 0 ? ListGoods.class : ShopCatGoodsActivity.class);
					intent.putExtra("keyword", shopGoodsName);
					intent.putExtra("shopId", shopId);
					// The same trimmed text goes out under both "keyword" and "shopGoodsName".
					intent.putExtra("shopGoodsName", shopGoodsName);
					intent.putExtra("shop_home_result", result);
					startActivity(intent);
					// Finishing removes the search screen, so going back from the results skips
					// it.
					finish();
				} else {
					// Empty or whitespace-only input gets only a toast; nothing is stored and no
					// screen opens.
					ToastUtils.showToast(getApplicationContext(), "查询条件不能为空哦",0);
				}
			} else {
				ToastUtils.showToast(getApplicationContext(), "对不起，搜索失败，请检查您的网络连接",0);
			}
			break;
		case R.id.iv_clear:
			keyword.setText("");
			// setText("") fires the watcher, which makes the icon visible again, so it has to be
			// hidden after the text is cleared.
			iv_clear.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
}
