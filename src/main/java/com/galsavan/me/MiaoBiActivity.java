/*
 * Shows the signed-in user's miaobi balance and a paged list of miaobi entries. onCreate injects
 * the views and requests page 1, and each POST sends the shared cookie store and the page number.
 * Gson parses a successful response, the balance label is updated, and the entries are appended to
 * miaobiList, which the adapter reads. When the list comes to rest on its last row and the last
 * status was 0, the next page is requested, and a failed request steps the page back. The empty
 * view replaces the list only while miaobiList is still empty.
 */
package com.galsavan.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.galsavan.cc.domain.MiaobiInfo;
import com.galsavan.cc.domain.MiaobiInfo.Miaobi;
import com.galsavan.cc.domain.MiaobiInfo.MiaobiData;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiaoBiActivity extends Activity implements OnScrollListener {
	@ViewInject(R.id.me_miaobi_back)
	private RelativeLayout me_miaobi_back;
	@ViewInject(R.id.listview_me_miaobi)
	private ListView listview_me_miaobi;
	@ViewInject(R.id.tv_totalmiaobi)
	private TextView tv_totalmiaobi;
	@ViewInject(R.id.rl_miaobi)
	private RelativeLayout rl_miaobi;
	@ViewInject(R.id.ll_empty_view)
	private LinearLayout ll_empty_view;
	@ViewInject(R.id.tv_empty_view)
	private TextView tv_empty_view;

	private HttpUtils httpUtils;
	/**
	 * Entries from every page loaded so far; it is never cleared, so each new page is appended
	 * after the earlier ones.
	 */
	private List<Miaobi> miaobiList;
	private JSONObject jsonObject;
	private MiaobiData miaobiData;
	private JSONArray miaobiArray;
	private Gson gson;
	private myAdapter myAdapter;

	private int miaobi;
	/**
	 * Status from the most recent parsed response; it is stored even when that response has no
	 * data.
	 */
	private int status;
	/**
	 * One-based page number sent to the server. It is raised before a scroll-triggered request and
	 * lowered again if that request fails.
	 */
	private int currentPage;
	private final String TAG = "miaobi";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_miaobi);
		ViewUtils.inject(this);
		httpUtils = new HttpUtils();
		miaobiList = new ArrayList<MiaobiInfo.Miaobi>();
		gson = new Gson();
		currentPage = 1;
		getMiaobiList();
		// The scroll listener is attached only after the first request has been sent.
		listview_me_miaobi.setOnScrollListener(this);
	}

	@OnClick({ R.id.me_miaobi_back })
	public void meMiaobiOnClick(View view) {
		switch (view.getId()) {
		case R.id.me_miaobi_back:
			finish();
			break;

		default:
			break;
		}
	}

	public void getMiaobiList() {
		// Uses the app-wide cookie store, so the request carries the same session as the rest of
		// the app.
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPage",
				String.valueOf(currentPage));
		MyLog.i(TAG, "currentpage:" + currentPage);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.store.example/user/miao/list", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.i(TAG, "秒币返回失败" + msg);
						// Undoes the increment made on scroll. For example, if page 3 fails,
						// currentPage drops back to 2, and the next scroll to the bottom asks for
						// page 3 again. Page 1 is never lowered.
						if (currentPage > 1) {
							currentPage--;
						}
						// The network message replaces the list only if nothing has loaded yet, so
						// rows already shown stay visible.
						if (miaobiList.size() == 0) {
							rl_miaobi.setVisibility(View.GONE);
							ll_empty_view.setVisibility(View.VISIBLE);
							tv_empty_view.setText("世界上最遥远的距离就是没有网，请稍后重试");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.i(TAG, "秒币返回" + responseInfo.result);
						processData(responseInfo.result);
					}
				});
	}

	protected void processData(String result) {
		try {
			MiaobiInfo miaobiInfo = gson.fromJson(result, MiaobiInfo.class);
			status = miaobiInfo.status;
			if (miaobiInfo.data != null) {
				miaobiData = miaobiInfo.data;
				// afPubUsers is read without a null check; if it is null, the exception falls into
				// the catch below.
				miaobi = miaobiData.afPubUsers.miaobi;
				tv_totalmiaobi.setText("当前秒币余额:" + miaobi);
				if (miaobiData.linkedList != null) {
					List<Miaobi> linkedList = miaobiData.linkedList;
					miaobiList.addAll(linkedList);
					// The adapter is created when the first page with entries arrives; later pages
					// only notify it.
					if (myAdapter == null) {
						myAdapter = new myAdapter();
						listview_me_miaobi.setAdapter(myAdapter);
					} else {
						myAdapter.notifyDataSetChanged();
					}
				}
			}
			// If the response parsed but there are still no entries, the "all loaded" text is
			// shown instead of an empty list.
			if (miaobiList.size() == 0) {
				rl_miaobi.setVisibility(View.GONE);
				ll_empty_view.setVisibility(View.VISIBLE);
				tv_empty_view.setText("已加载所有数据");
			}
		} catch (Exception e) {
			// Parse errors get the same handling as a network failure, but only while the list is
			// empty.
			if (miaobiList.size() == 0) {
				rl_miaobi.setVisibility(View.GONE);
				ll_empty_view.setVisibility(View.VISIBLE);
				tv_empty_view.setText("世界上最遥远的距离就是没有网，请稍后重试");
			}
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			MyLog.i("miaobi", "view.getLastVisiblePosition():"
					+ view.getLastVisiblePosition());
			MyLog.i("miaobi", "view.getCount():" + view.getCount());
			// load the next page once the list has stopped at its last item
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				MyLog.i("miaobi", "滑到底了。。。。。。。。");
				// Any status other than 0 stops paging, because status only changes when another
				// response is parsed.
				if (status == 0) {
					currentPage++;
					getMiaobiList();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Binds rows straight from the activity's miaobiList, so its count follows that list's size.
	 */
	public class myAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return miaobiList.size();
		}

		@Override
		public Object getItem(int position) {

			return 0;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//convertView是历史缓存，如果有，拿来用
			View view=null;
			ViewHolder holder;
			try {
				// A recycled row already carries its ViewHolder in its tag, so the inflate and
				// lookups are skipped.
				if (convertView != null) {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				} else {
					view = View.inflate(getApplicationContext(),
							R.layout.me_miaobi_listview_item, null);
					holder = new ViewHolder();
					holder.item_1 = (TextView) view
							.findViewById(R.id.listview_me_miaobi_item_1);
					holder.item_2 = (TextView) view
							.findViewById(R.id.listview_me_miaobi_item_2);
					holder.item_3 = (TextView) view
							.findViewById(R.id.listview_me_miaobi_item_3);
					view.setTag(holder);
				}
				Miaobi miaobi = miaobiList.get(position);
				holder.item_1.setText(miaobi.activity);
				holder.item_2.setText(miaobi.activityTime);
				int miaobi2 = miaobi.miaobi;
				// Positive amounts get an explicit plus sign, so 5 shows as "+5". A negative value
				// already prints its own minus sign, and 0 shows as "0".
				if (miaobi2 > 0) {
					holder.item_3.setText("+" + miaobi2);
				} else {
					holder.item_3.setText("" + miaobi2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	/**
	 * Caches a row's three TextViews so that binding a recycled row needs no findViewById calls.
	 */
	static class ViewHolder {
		TextView item_1;
		TextView item_2;
		TextView item_3;
	}

}
