/*
 * Lets the user enter an order number to search for and keeps a history of searched numbers. The
 * history lives in the SQLite table "orderNum" of the "list_keyword" database. init opens the
 * helper and loads every stored number into orderList, which MyAdapter shows in the history list.
 * Tapping a history row copies its number into the input. A search with network access saves the
 * number with no duplicates and returns it to the calling screen under "orderNum" with result code
 * 99, then finishes. Clearing deletes the whole database and switches to the empty view.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.sqlite.DatabaseHelper_keyword;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SystemUtils;
import com.galsavan.utils.ToastUtils;
import com.galsavan.view.CartListView;

import java.util.ArrayList;

/** 搜索订单  */
public class SearchActivity extends Activity implements AdapterView.OnItemClickListener {
	private String TAG = "SearchActivity";

	private String orderNum;//用户输入的订单号
	@ViewInject(R.id.iv_search)
	private ImageView iv_search;//搜索按钮
	@ViewInject(R.id.bt_clear)
	private Button bt_clear;//清除搜索历史按钮
	@ViewInject(R.id.lv_recordList)
	private CartListView lv_recordList;//最近搜索记录
	@ViewInject(R.id.tv_empty_view)
	private TextView tv_empty_view;//空页面
	@ViewInject(R.id.ll_empty_view)
	private LinearLayout ll_empty_view;//空页面
	@ViewInject(R.id.iv_return)
	private ImageView iv_return;//返回按钮
	@ViewInject(R.id.et_orderNum)
	private EditText et_orderNum;//用户搜索输入框
	
	private MyAdapter adapter;
	private ArrayList<String> orderList;
	private DatabaseHelper_keyword dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_search_activity);
		ViewUtils.inject(this);
		tv_empty_view.setText("暂无搜索记录");
		
		init();
	}
	
	private void init() {
		orderList = new ArrayList<String>();
		// Opens the helper on database "list_keyword" at version 2; initData and search both reach
		// the table through it.
		dbHelper = new DatabaseHelper_keyword(this, "list_keyword", 2);

		adapter = new MyAdapter();
		initData();
	}
	private void initData() {
		SQLiteDatabase rDataBase = dbHelper.getReadableDatabase();

		// Reads only the "number" column with no filter or ordering requested.
		Cursor cursor = rDataBase.query("orderNum", new String[]{"number"}, null, null, null,
				null, null);

		while (cursor.moveToNext()) {

			String arg = cursor.getString(cursor.getColumnIndex("number"));

			orderList.add(arg);
		}
		MyLog.i(TAG, new StringBuilder().append(orderList.size()).toString());
		cursor.close();
		
		rDataBase.close();

		// With no history, the clear button is hidden and the empty view is shown. The empty
		// adapter is still attached below.
		if (orderList.size() == 0) {
			bt_clear.setVisibility(View.GONE);
			ll_empty_view.setVisibility(View.VISIBLE);
		}

		adapter.setList(orderList);
		lv_recordList.setAdapter(adapter);
		lv_recordList.setOnItemClickListener(this);
		lv_recordList.setDividerHeight(0);
	}
	
	//搜索
	@OnClick(R.id.iv_search)
	public void search(View view){
		orderNum=et_orderNum.getText().toString().trim();
		// Without a network connection nothing is saved or returned; only a toast is shown.
		if(SystemUtils.hasNetwork(SearchActivity.this)){
			if(!TextUtils.isEmpty(orderNum)){
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// Deleting any existing row before inserting means a number searched twice is
				// stored once.
				db.delete("orderNum", "number=?", new String[] { orderNum });
				ContentValues values = new ContentValues();
				values.put("number", orderNum);
				db.insert("orderNum", null, values);
				db.close();
				MyLog.i(TAG, "存储成功");
				Bundle bundle=new Bundle();
				bundle.putString("orderNum",orderNum);
				Intent intent=new Intent();
				intent.putExtras(bundle);
				// The caller must check for result code 99 and read the number from the "orderNum"
				// extra.
				setResult(99, intent);
				finish();
			}else{
				ToastUtils.showToast(SearchActivity.this, "请输入订单号", 0);
			}
		}else{
			ToastUtils.showToast(getApplicationContext(),"对不起，搜索失败，请检查您的网络连接", 0);
		}
	}
	
	//清除搜索记录
	@OnClick(R.id.bt_clear)
	public void clearHis(View view){
		// Removes the whole database file rather than the rows. The list is hidden instead of
		// emptied, so the adapter still holds the old entries.
		deleteDatabase("list_keyword");
		lv_recordList.setVisibility(View.GONE);
		bt_clear.setVisibility(View.GONE);
		ll_empty_view.setVisibility(View.VISIBLE);
	}
	
	//返回
	@OnClick(R.id.iv_return)
	public void back(View view){
		finish();
	}
	
	
	/**
	 * Keeps a reference to the list it is given, so getCount and getView reflect that list as it
	 * stands.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<String> list;

		
		public void setList(ArrayList<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as the tag, so the TextView lookup is
			// done only once per inflated row.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getApplicationContext(),
						R.layout.searchrecord_item, null);
				holder = new ViewHolder();
				
				holder.tv_orderNum = (TextView) view.findViewById(R.id.tv_orderNum);
				view.setTag(holder);
			}
			String orderNumber = list.get(position);
		
			holder.tv_orderNum.setText(orderNumber);
			return view;
		}
	}
	class ViewHolder {
		TextView tv_orderNum;
	}
	
	/**
	 * Only fills the input and places the cursor at its end. The user must still press the search
	 * button to search.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String orderNum=(String) adapter.getItem(position);
		et_orderNum.setText(orderNum);
		et_orderNum.setSelection(orderNum.length());
		
	}
	
}
