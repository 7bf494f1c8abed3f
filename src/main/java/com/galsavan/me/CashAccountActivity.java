/*
 * Shows the user's cash balance and a paged history of cash changes, split across three tabs that
 * each send a different order status to the server. A tab click clears the shared list, resets the
 * page to 1 and requests that page. Each response appends its records to the shared list and
 * redraws the list through one adapter. When the list comes to rest on its last row, the scroll
 * listener asks for the next page. The isLoading and noMore flags stop repeat requests, and a
 * result code of 500 from the recharge screen reloads the current tab from page 1.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.CashList;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CashAccountActivity extends Activity {
	
	@ViewInject(R.id.me_cash_account_back)
	private Button me_cash_account_back;

	@ViewInject(R.id.button_me_cash_account_1)
	private Button button_me_cash_account_1;

	@ViewInject(R.id.button_me_cash_account_2)
	private Button button_me_cash_account_2;

	@ViewInject(R.id.button_me_cash_account_3)
	private Button button_me_cash_account_3;

	@ViewInject(R.id.tv_totalcash)
	private TextView tv_totalcash;
	
	@ViewInject(R.id.listview_me_cash_account)
	private ListView listview_me_cash_account;
	
	private final String TAG = "cash";

	/**
	 * Indexed by tab number 1 to 3, so slot 0 and slots 4 to 9 are never filled.
	 */
	private Button[] buttons;

	private HttpUtils httpUtils;

	private Gson gson;

	/**
	 * Last page requested. The scroll listener raises it, and a failed request for a later page
	 * lowers it again.
	 */
	int currentpage1 = 1;

	/**
	 * Order status sent for the selected tab: 2, 1 or 0 for tabs 1, 2 and 3. Callbacks compare
	 * their own status with it to drop responses that arrive after the tab has changed.
	 */
	int status = 2;

	/**
	 * True while a request is in flight, so the scroll listener does not start a second one.
	 */
	private boolean isLoading = false;

	/**
	 * Set when the server answers with status 2. It is cleared only when page 1 is requested.
	 */
	private boolean noMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题栏

		setContentView(R.layout.me_cash_account);
		
		ViewUtils.inject(this);
		
		buttons = new Button[10];
		buttons[1] = button_me_cash_account_1;
		buttons[2] = button_me_cash_account_2;
		buttons[3] = button_me_cash_account_3;
		// Tab 1 is selected on start, to match the initial request for status 2.
		makePressed(1);

		gson = new Gson();
		httpUtils = new HttpUtils();
		httpUtils.configCookieStore(MyCookieStore.cookieStore);

		// Must exist before the first request, because the callbacks append to it and the adapter
		// reads from it.
		totaList = new ArrayList<CashList.LinkedList>();

		getCashList(1, 2);

		listview_me_cash_account.setOnScrollListener(new myOnScrollListener());

		
	}
	
	@OnClick({R.id.me_cash_account_back,R.id.button_me_cash_account_1,R.id.button_me_cash_account_2,R.id.button_me_cash_account_3,R.id.bt_chongzhi})
	public void meCashAccountOnClick(View view) {
		switch (view.getId()) {
		case R.id.me_cash_account_back://返回
			this.finish();
			break;
			
		case R.id.button_me_cash_account_1:
			// The list stays hidden until a callback makes it visible again, so old rows are not
			// shown while the new tab loads.
			listview_me_cash_account.setVisibility(View.INVISIBLE);// 先隐藏
			totaList.clear();
			makePressed(1);
			currentpage1 = 1;
			status = 2;
			getCashList(1, 2);
			break;
			
		case R.id.button_me_cash_account_2:
			listview_me_cash_account.setVisibility(View.INVISIBLE);// 先隐藏
			totaList.clear();
			makePressed(2);
			currentpage1 = 1;
			status = 1;
			getCashList(1, 1);
			break;
			
			
			
		case R.id.button_me_cash_account_3:
			listview_me_cash_account.setVisibility(View.INVISIBLE);// 先隐藏
			totaList.clear();
			makePressed(3);
			status = 0;
			currentpage1 = 1;
			getCashList(1, 0);
			break;
			
		case R.id.bt_chongzhi://充值
			Intent intent = new Intent(this,ChongzhiActivity.class);
			this.startActivityForResult(intent, 100);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 500 is the result ChongzhiActivity sets when it leaves from its last step. The list is
		// emptied and page 1 of the current tab is loaded again.
		if(resultCode == 500){
			totaList.removeAll(totaList);
			currentpage1 = 1;
			getCashList(1, status);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 改变按钮的颜色
	 * 
	 * @param i
	 *            被按下的按钮的位置
	 */
	public void makePressed(int i) {
		// Resets all three tabs to the unpressed look before marking one, so i must be 1, 2 or 3.
		for (int j = 1; j < 4; j++) {
			buttons[j].setBackgroundResource(R.drawable.me_order_button_unpressed);
			buttons[j].setTextColor(0xffbd2013);
		}
		buttons[i].setBackgroundResource(R.drawable.me_order_button_pressed);
		buttons[i].setTextColor(0xffffffff);

	}

	
	/**
	 * 消费明细
	 * @param current 页码
	 * @param statu 订单状态
	 */
	List<CashList.LinkedList> totaList;
	/**
	 * Created on the first successful page-1 response and reused after that.
	 */
	cashAdapter myAdapter;
	public void getCashList(final int current , final int statu) {
		RequestParams params = new RequestParams();
		isLoading = true;
		if (current == 1) {
			noMore = false;
		}
		params.addBodyParameter("currentPage", current + "");
		params.addBodyParameter("orderStatus", statu + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example/user/cash/list", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The user switched tabs while this request was running, so its result is
						// ignored.
						if (statu != status) {
							return;
						}
						isLoading = false;
						// Rolls the page back so the next scroll asks for the same page again. For
						// example, a failed page 3 sets the page back to 2, and the next scroll
						// raises it to 3.
						if (current > 1) {
							currentpage1--;
						}
						MyLog.i(TAG, "cash失败返回" + arg1);

						listview_me_cash_account.setVisibility(View.VISIBLE);// 刷新完后显示listview
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						MyLog.i(TAG, "cash返回" + arg0.result);
						if (statu != status) {
							return;
						}
						isLoading = false;
						try {
							CashList cashList = gson.fromJson(arg0.result, CashList.class);
							// Status 0 means a page of records came back. The balance is formatted
							// with two decimals, so 12.5 shows as 12.50.
							if (cashList.status == 0) {
								DecimalFormat df = new DecimalFormat("#0.00");
								String format = df.format(cashList.data.users.cash);
								tv_totalcash.setText(format + "元");
								List<CashList.LinkedList> list = cashList.data.linkedList;
								for (int i = 0; i < list.size(); i++) {
									totaList.add(list.get(i));
								}

								MyLog.i(TAG, "totalsize>>>>"+totaList.size());

								// On page 1 the adapter is created and attached once. Later pages
								// only notify it, which relies on a page-1 response having created
								// it.
								if(current == 1){
									if (myAdapter == null) {
										myAdapter = new cashAdapter();
										listview_me_cash_account.setAdapter(myAdapter);
									}else {
										myAdapter.notifyDataSetChanged();
									}
								}else {
									myAdapter.notifyDataSetChanged();
								}
								
								

							}

							// Status 2 means there are no more pages. It stops further scroll
							// loads and may still carry the balance.
							if (cashList.status == 2) {
								noMore = true;
								if(cashList.data != null){
									DecimalFormat df = new DecimalFormat("#0.00");
									String format = df.format(cashList.data.users.cash);
									tv_totalcash.setText(format + "元");

								}
								
								if(myAdapter != null){
									myAdapter.notifyDataSetChanged();
								}
								
								// The toast tells the user either that everything is loaded or
								// that there was nothing to show.
								if (totaList.size() != 0) {
									ToastUtils.showToast(getApplicationContext(),"加载完毕", 0);
								}else {
									ToastUtils.showToast(getApplicationContext(),"没有更多数据", 0);
								}

							}
							listview_me_cash_account.setVisibility(View.VISIBLE);// 刷新完后显示listview
						} catch (Exception e) {
							// Covers bad JSON and missing nested fields. The list is shown again
							// so it does not stay hidden.
							MyLog.i(TAG, "cash解析异常" + e);
							ToastUtils.showToast(getApplicationContext(),"加载失败", 0);
							if(myAdapter != null){
								myAdapter.notifyDataSetChanged();
							}
							listview_me_cash_account.setVisibility(View.VISIBLE);// 刷新完后显示listview
						}

					}

				});
	}


	/**
	 * Caches the row's views on the row itself, so recycled rows skip the findViewById calls.
	 */
	static class ViewHolder {
		TextView tv_status;
		TextView tv_time;
		TextView tv_cash;
		TextView tv_cash1;
	}

	private class cashAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return totaList.size();
		}

		@Override
		public Object getItem(int position) {

			return totaList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item_view = null;
			ViewHolder viewHolder = null;
			// A recycled row reuses its stored holder. A new row is inflated and gets a new
			// holder.
			if (convertView != null) {
				item_view = convertView;
				viewHolder = (ViewHolder) item_view.getTag();

			} else {
				item_view = View.inflate(getApplicationContext(),
						R.layout.me_listview_cash_account_item, null);
				viewHolder = new ViewHolder();

				viewHolder.tv_status = (TextView) item_view.findViewById(R.id.tv_status);
				viewHolder.tv_time = (TextView) item_view.findViewById(R.id.tv_time);
				viewHolder.tv_cash = (TextView) item_view.findViewById(R.id.tv_cash);
				viewHolder.tv_cash1 = (TextView) item_view.findViewById(R.id.tv_cash1);
				item_view.setTag(viewHolder);

			}
			
			// changeType 0, 1 and 2 are recharge, compensation and refund, as the inline comments
			// say. Each branch sets the gift line's visibility itself because a recycled row keeps
			// its old state.
			if(totaList.get(position).changeType == 0){//充值
				viewHolder.tv_cash.setText(totaList.get(position).rechargePrice+"元");
				if(totaList.get(position).orderStatus == 0){//失败
					viewHolder.tv_status.setText("充值失败");
					viewHolder.tv_cash1.setVisibility(View.INVISIBLE);
				}
				
				if(totaList.get(position).orderStatus == 1){//成功
					viewHolder.tv_status.setText("充值成功");
					// The gift line is shown only for a successful recharge that came with a
					// nonzero gift amount.
					if(totaList.get(position).giftsPrice != 0){//赠送的不为0
						viewHolder.tv_cash1.setVisibility(View.VISIBLE);
						viewHolder.tv_cash1.setText("赠送金额"+totaList.get(position).giftsPrice+"元");
					}else {
						viewHolder.tv_cash1.setVisibility(View.INVISIBLE);
					}
				}
				
			}else if (totaList.get(position).changeType == 1) {//赔付
				viewHolder.tv_status.setText("赔付成功");
				viewHolder.tv_cash.setText("赔付 "+totaList.get(position).changePrice+"元");
				viewHolder.tv_cash1.setVisibility(View.INVISIBLE);
				
			}else if(totaList.get(position).changeType == 2){//退款
				viewHolder.tv_status.setText("退货退款成功");
				viewHolder.tv_cash.setText("退款 "+totaList.get(position).changePrice+"元");
				viewHolder.tv_cash1.setVisibility(View.INVISIBLE);
			}
			

			// Uses status0Time if present, otherwise status1Time. Otherwise it writes an empty
			// string to clear text left in a recycled row.
			if (!TextUtils.isEmpty(totaList.get(position).status0Time)) {
				viewHolder.tv_time.setText(totaList.get(position).status0Time);
			} else if (!TextUtils.isEmpty(totaList.get(position).status1Time)) {
				viewHolder.tv_time.setText(totaList.get(position).status1Time);
			} else {
				viewHolder.tv_time.setText("");
			}
			
			
			return item_view;
		}
	}

	/**
	 * 滚动监听器
	 * 
	 *
	 */

	public class myOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Loads more only when scrolling stops, nothing is loading and the server has not
			// reported the end.
			if (scrollState == SCROLL_STATE_IDLE && !isLoading && !noMore) {
				// 判断是否滑动到最后一条
				if (listview_me_cash_account.getLastVisiblePosition() == (listview_me_cash_account
						.getCount() - 1)) {

					currentpage1++;
					getCashList(currentpage1,status);

				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}
}
