/*
 * Lets the user pick a pickup point from a two-pane list: a POST request fetches groups of points,
 * the left list shows each group's key and the right list shows the points of the highlighted
 * group. The activity field selectedPosition is shared by both adapters, the click handlers and
 * toDetail, so the right list and the lookups by row index all read the same group. Tapping a
 * point copies its fields into the activity, and onFinish writes them to SpUtils and then returns
 * a result code or starts MainActivity. The detail button on each row opens RoutePlanActivity with
 * coordinates parsed from the point's latlon string. init must run before loadData, because it
 * creates the HTTP client, the Gson parser and the lists that processData fills.
 */
package com.galsavan.classify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galsavan.cc.MainActivity;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.ZitidianListInfo;
import com.galsavan.cc.domain.ZitidianListInfo.Data.LinkedListEntity;
import com.galsavan.cc.domain.ZitidianListInfo.Data.LinkedListEntity.ValueEntity;
import com.galsavan.utils.Contants;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.SpUtils;
import com.galsavan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 生鲜自提点列表页面
 * 
 */
public class ShengxianListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected static final String TAG = "ShengxianListActivity";

	private View iv_back;

	private ListView lv_zitidian;

	/**
	 * Loading overlay, hidden in both the failure and the success callback of loadData.
	 */
	private View rl_loading_home;

	private HttpUtils httpUtils;

	private Gson gson;

	/**
	 * 存放小区信息数据的集合
	 */
	private List<ZitidianListInfo.Data.LinkedListEntity> linkedList;

	private ListView lv_qu;

	private View rl_save;

	/**
	 * Group keys copied from linkedList in processData; QuAdapter reads this list directly for its
	 * count and row text.
	 */
	private List<String> qulist;

	/**
	 * Index into linkedList of the highlighted group; it starts at 0, so the first group is shown
	 * right after loading.
	 */
	private int selectedPosition = 0;

	private TextView tv_position;

	/**
	 * The one list instance handed to MyAdapter; district clicks clear and refill it in place, so
	 * notifyDataSetChanged is enough and no new adapter is needed.
	 */
	private List<ZitidianListInfo.Data.LinkedListEntity.ValueEntity> zitidianInfo;

	private MyAdapter myZitidianAdapter;

	/**
	 * The id and the following four fields hold the last tapped point, set in onItemClick just
	 * before onFinish persists them.
	 */
	private int zitidianId;

	private String zitidianName;

	private String zitidianLatLon;

	private String zitidianicon;

	private String zitidianaddr;

	/**
	 * Read from the intent with a default of false; onFinish uses it to choose between setResult
	 * and starting MainActivity.
	 */
	private boolean isFromMainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shengxian_list);

		this.iv_back = this.findViewById(R.id.iv_back);
		this.rl_save = this.findViewById(R.id.rl_save);
		this.tv_position = (TextView) this.findViewById(R.id.tv_position);
		this.lv_qu = (ListView) this.findViewById(R.id.lv_qu);
		this.lv_zitidian = (ListView) this.findViewById(R.id.lv_zitidian);
		this.rl_loading_home = this.findViewById(R.id.rl_loading_home);

		// 用于存放小区信息的结合
		this.linkedList = new ArrayList<LinkedListEntity>();

		// init must come first, since loadData sends through httpUtils.
		init();

		loadData(); // 联网加载相关数据

	}

	// 联网加载相关数据
	private void loadData() {
		// 联网请求数据
		this.httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.market.example/selectsupportztd",
				new RequestCallBack<String>() {

					// On failure the lists stay empty and only a toast is shown.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyLog.i(TAG, "获取自提点失败");
						// 隐藏加载界面
						rl_loading_home.setVisibility(View.GONE);

						ToastUtils.showToast(getApplicationContext(),
								"获取自提点信息失败，请稍后重试", 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						MyLog.i(TAG, "获取自提点success：" + arg0.result);
						// 隐藏加载界面
						rl_loading_home.setVisibility(View.GONE);

						// 处理请求到的json数据
						processData(arg0.result);

					}
				});
	}

	private void processData(String result) {
		ZitidianListInfo zitidianList = gson.fromJson(result,
				ZitidianListInfo.class);
		// Lists are built only when data is present and status is 0; any other status shows the
		// same toast as a network failure.
		if (zitidianList.data != null && zitidianList.status == 0) {
			linkedList = zitidianList.data.linkedList;

			// Each group contributes its key, in server order, so a qulist row and a linkedList
			// entry share an index.
			for (int i = 0; i < linkedList.size(); i++) {
				qulist.add(linkedList.get(i).key);
			}

			QuAdapter quAdapter = new QuAdapter();
			lv_qu.setAdapter(quAdapter);
			quAdapter.setSelectedPosition(selectedPosition);
			lv_qu.setOnItemClickListener(this);

			// 给自提点列表设置adapter
			zitidianInfo.addAll(linkedList.get(selectedPosition).value); // 默认获取第一个区的信息
			myZitidianAdapter = new MyAdapter();
			myZitidianAdapter.setList(zitidianInfo);
			lv_zitidian.setAdapter(myZitidianAdapter);

			// Both lists share this listener; onItemClick tells them apart by the parent view's
			// id.
			lv_zitidian.setOnItemClickListener(this);
		} else {
			ToastUtils.showToast(getApplicationContext(), "获取自提点信息失败，请稍后重试",
					0);
		}
	}

	private void init() {
		this.httpUtils = new HttpUtils();
		this.gson = new Gson();

		// 设置点击事件
		this.iv_back.setOnClickListener(this);
		this.rl_save.setOnClickListener(this);

		qulist = new ArrayList<String>();
		zitidianInfo = new ArrayList<LinkedListEntity.ValueEntity>();

		isFromMainActivity = getIntent().getBooleanExtra("isFromMainActivity",
				false);
		// 获取本地存储的自提点信息
		String zitidianName = SpUtils.getString(this, "zitidian_name", "无");
		tv_position.setText("当前自提点：" + zitidianName);
	}

	// 点击跳转到自提点详情页面
	private void toDetail(int position) {

		// shopLatlon is split on a comma as "lat,lon", so "30.5,114.3" gives latitude 30.5 and
		// longitude 114.3; a missing comma, a null value or a bad number throws, and the catch
		// shows a toast instead.
		try {
			ValueEntity valueEntity = linkedList.get(selectedPosition).value
					.get(position);
			String shopLatlon = valueEntity.shopLatlon;
			Intent intent = new Intent(this, RoutePlanActivity.class);

			intent.putExtra("latitude",
					Double.parseDouble(shopLatlon.split(",")[0]));
			intent.putExtra("longitude",
					Double.parseDouble(shopLatlon.split(",")[1]));
			intent.putExtra("adress", valueEntity.shopName);
			intent.putExtra("shopIcon", valueEntity.shopIcon);
			intent.putExtra("shopAddr", valueEntity.shopAddr);

			this.startActivity(intent);
		} catch (Exception e) {
			ToastUtils.showToast(this, "对不起，获取小区位置信息失败", 0);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// When no point id is stored, leaving opens MainActivity with show_home_data before
			// this screen finishes.
			if (TextUtils.isEmpty(SpUtils.getString(this, "zitidian_id", ""))) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("show_home_data", true);
				startActivity(intent);
			}
			this.finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The system back key follows the same rule as the back view; super.onKeyDown still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (TextUtils.isEmpty(SpUtils.getString(this, "zitidian_id", ""))) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("show_home_data", true);
				startActivity(intent);
			}
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onFinish() {
		// When no id was stored yet, the id is saved first, then the caller gets
		// RESULTCODE_NONGMAO if it came from MainActivity, otherwise MainActivity is started.
		if (TextUtils.isEmpty(SpUtils.getString(this, "zitidian_id", ""))) {
			SpUtils.putString(this, "zitidian_id", zitidianId + "");
			if (isFromMainActivity) {
				this.setResult(Contants.RESULTCODE_NONGMAO);
			} else {
				startActivity(new Intent(this, MainActivity.class));
			}
		} else {
			// With an id already stored, the result code is always set and the id is overwritten
			// with the new choice.
			this.setResult(Contants.RESULTCODE_NONGMAO);
			SpUtils.putString(this, "zitidian_id", zitidianId + "");
		}
		SpUtils.putString(this, "zitidian_name", zitidianName);
		SpUtils.putString(this, "zitidian_latlon", zitidianLatLon);
		SpUtils.putString(this, "zitidian_icon", zitidianicon);
		SpUtils.putString(this, "zitidian_addr", zitidianaddr);
		// Saves the combined label, e.g. name "A" with address "B" gives "A (B)".
		SpUtils.putString(this, "user_usual_shengxian_address", zitidianName
				+ " (" + zitidianaddr + ")");
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		// A district tap updates selectedPosition, refills the shared point list and redraws both
		// lists, so the highlight and the points change together.
		case R.id.lv_qu:
			MyLog.i(TAG, "区条目被电击:" + position);
			QuAdapter adapter = (QuAdapter) parent.getAdapter();
			this.selectedPosition = position;

			zitidianInfo.clear();
			zitidianInfo.addAll(linkedList.get(position).value); // 获取所点击区的信息

			if (adapter != null) {
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
			}
			if (myZitidianAdapter != null) {
				myZitidianAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.lv_zitidian:
			// The point is read from the selected group at the tapped row, which matches the row
			// shown because zitidianInfo holds that same group.
			ValueEntity valueEntity = linkedList.get(selectedPosition).value
					.get(position);
			zitidianId = valueEntity.shopId;
			zitidianName = valueEntity.shopName;
			zitidianLatLon = valueEntity.shopLatlon;
			zitidianicon = valueEntity.shopIcon;
			zitidianaddr = valueEntity.shopAddr;
			onFinish();
			break;
		}

	}

	/**
	 * Draws the group keys and marks the row equal to the activity's selectedPosition with a white
	 * background.
	 */
	private class QuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return qulist.size();
		}

		@Override
		public Object getItem(int position) {
			return qulist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QuViewHolder holder;
			// New rows are inflated and given a holder; recycled rows reuse the holder stored in
			// their tag.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.shengxian_list_qu_item, null);
				holder = new QuViewHolder();
				holder.tv_qu = (TextView) convertView.findViewById(R.id.tv_qu);
				holder.ll_shengxian_qu_item = (LinearLayout) convertView
						.findViewById(R.id.ll_shengxian_qu_item);
				convertView.setTag(holder);
			} else {
				holder = (QuViewHolder) convertView.getTag();
			}
			// Both branches set the background, so a recycled row does not keep the white
			// highlight of the position it showed before.
			if (selectedPosition == position) {
				holder.ll_shengxian_qu_item.setBackgroundColor(Color.WHITE);
			} else {
				holder.ll_shengxian_qu_item.setBackgroundColor(Color.TRANSPARENT);
			}
			holder.tv_qu.setText(qulist.get(position));
			return convertView;
		}

		/**
		 * Writes the activity's field, not adapter state, so every reader of selectedPosition sees
		 * the change.
		 */
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
	}

	class QuViewHolder {
		TextView tv_qu;
		LinearLayout ll_shengxian_qu_item;
	}

	/**
	 * Shows name and address for each point in the list passed to setList, read by reference on
	 * every bind.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<ValueEntity> list;

		public void setList(List<ValueEntity> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(getApplicationContext(),
						R.layout.shengxian_list_item, null);
				holder = new ViewHolder();
				holder.tv_zitidian = (TextView) view
						.findViewById(R.id.tv_zitidian);
				holder.bt_look_detail = (Button) view
						.findViewById(R.id.bt_look_detail);
				holder.tv_zitidian_addr = (TextView) view
						.findViewById(R.id.tv_zitidian_addr);
				view.setTag(holder);
			}

			holder.tv_zitidian.setText(list.get(position).shopName);
			holder.tv_zitidian_addr.setText(list.get(position).shopAddr);

			// The listener is set again on every bind, so a recycled row opens the detail for its
			// current position rather than an old one.
			holder.bt_look_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyLog.i(TAG, "点击了：" + position);
					// 点击button跳转到该自提点的详情页
					toDetail(position);
				}
			});
			return view;
		}

	}

	private class ViewHolder {
		TextView tv_zitidian;
		Button bt_look_detail;
		TextView tv_zitidian_addr;
	}
}
