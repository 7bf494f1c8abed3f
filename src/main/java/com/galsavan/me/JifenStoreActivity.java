/*
 * Shows the points store. onCreate finds the views and calls init, which sets up HttpUtils, Gson
 * and the shared ImageLoader. init then fires three asynchronous POSTs one after another: the user
 * centre for the points balance, the banner images, and the product list through loadData.
 * processData turns the list response into a GoodsAdapter for the grid, or shows the empty view.
 * Tapping a grid item or its exchange text opens GoodsInfoActivity as a points item. onDestroy
 * clears and destroys the ImageLoader.
 */
package com.galsavan.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galsavan.cc.R;
import com.galsavan.cc.domain.JiFenGoodsInfo;
import com.galsavan.goodsinfo.GoodsInfoActivity;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 积分商店
 * 
 * @File: JifenStoreActivity.java
 * @Package com.galsavan.me
 * 
 */
public class JifenStoreActivity extends Activity implements
		android.widget.AdapterView.OnItemClickListener, View.OnClickListener {
	protected static final String TAG = "JifenStoreActivity";
	private HttpUtils httpUtils;
	/** 商品图片显示配置 */
	private DisplayImageOptions options;
	/** Universal加载图片工具类 */
	private ImageLoader imageLoader;
	/** 工具 */
	private Gson gson;
	private ImageView[] vp_images;
	/** 商品列表 */
	private List<JiFenGoodsInfo.DataEntity.JfshopGoodslinkedListEntity> jfshopGoodsList;
	private GoodsAdapter goodsAdapter;

	private ViewPager vp_jifen;
	/** 存放每个点的图片 */
	private LinearLayout ll_point;
	/** 显示积分 */
	private TextView tv_jifen_current;
	/** 商品列表控件 */
	private GridView gv_jifen_goods;
	/** 空页面 */
	private View ll_empty_view;
	/** 加载圈 */
	private View rl_loading_home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jifenstore);
		// The loading spinner and empty view are switched by the product-list callbacks; the
		// spinner is hidden on failure and on success alike.
		rl_loading_home = findViewById(R.id.rl_loading_home);
		ll_empty_view = findViewById(R.id.ll_empty_view);
		TextView emptyView = (TextView) findViewById(R.id.tv_empty_view);
		emptyView.setText("抱歉，暂无可兑换商品");
		View rl_back = findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		vp_jifen = (ViewPager) findViewById(R.id.vp_jifen);
		ll_point = (LinearLayout) findViewById(R.id.ll_point);
		tv_jifen_current = (TextView) findViewById(R.id.tv_jifen_current);
		gv_jifen_goods = (GridView) findViewById(R.id.gv_jifen_goods);
		// Runs after the view lookups because its callbacks and initViewPager use these fields.
		init();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.mallapp.example/jifen/product",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the spinner is replaced by the empty view, so the screen is
						// not left blank.
						rl_loading_home.setVisibility(View.GONE);
						ll_empty_view.setVisibility(View.VISIBLE);
						MyLog.i(TAG, "访问失败>>>");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						rl_loading_home.setVisibility(View.GONE);
						MyLog.i(TAG, "访问成功>>>" + responseInfo.result);
						processData(responseInfo.result);
					}

				});
	}

	/**
	 * 处理数据
	 */
	private void processData(String result) {
		// Gson maps the whole response onto JiFenGoodsInfo; any status other than 0, or a
		// zero-length goods list, shows the empty view instead of the grid.
		JiFenGoodsInfo goodsInfo = gson.fromJson(result, JiFenGoodsInfo.class);
		if (goodsInfo.status != 0) {
			ll_empty_view.setVisibility(View.VISIBLE);
		} else {
			if (goodsInfo.data.jfshopGoodslinkedList.size() == 0) {
				ll_empty_view.setVisibility(View.VISIBLE);
			} else {
				// Kept in a field because onItemClick looks up shopGoodId by grid position in this
				// same list.
				jfshopGoodsList = goodsInfo.data.jfshopGoodslinkedList;
				goodsAdapter = new GoodsAdapter(jfshopGoodsList);
				gv_jifen_goods.setAdapter(goodsAdapter);
				gv_jifen_goods.setOnItemClickListener(JifenStoreActivity.this);
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		httpUtils = new HttpUtils();
		gson = new Gson();
		imageLoader = ImageLoader.getInstance();
		// Items with an empty image URI show icon_fail; loaded images are cached in memory and on
		// disk and scaled with EXACTLY.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_fail).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(false)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// Three loader threads; the memory cache is set both as 2 MB and as 13 percent, and the
		// disk cache as 50 * 1024 * 1024 = 52,428,800 bytes.
		ImageLoaderConfiguration ilc = new ImageLoaderConfiguration.Builder(
				JifenStoreActivity.this)
				.threadPoolSize(3)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory() // 禁止圖片存入緩存后改變大小
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024).build();
		// Configures the process-wide singleton; destoryImageLoader undoes this in onDestroy, so
		// each new instance of this screen sets it up again.
		imageLoader.init(ilc);

		// 获取用户积分
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.mallapp.example/user/user/center",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showToast(getApplicationContext(),
								"获取积分失败，请稍后重试", 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.i(TAG, "用户积分" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							JSONObject dataObject = jsonObject
									.optJSONObject("data");
							// Status -1 or a missing data object counts as failure; optJSONObject
							// yields null rather than throwing when data is absent.
							Integer status = (Integer) jsonObject.get("status");
							if (status == -1 || dataObject == null) {
								ToastUtils.showToast(getApplicationContext(),
										"获取积分失败，请稍后重试", 0);
							} else {
								JSONObject userObject = (JSONObject) dataObject
										.get("afPubUsers");
								// The balance comes from the miaobi field of afPubUsers; if the
								// field is absent, getInt throws and the exception is only
								// printed, leaving the text unchanged.
								int jifens = userObject.getInt("miaobi");
								tv_jifen_current.setText(jifens + "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

		// The three requests are not chained, so their responses may arrive in any order; each one
		// updates different views.
		initViewPager();

		loadData();
	}

	/**
	 * viewpager图片加载
	 */
	private void initViewPager() {
		// 获取首页图片
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		// The response is only logged; nothing in the pager reads it.
		httpUtils.send(HttpRequest.HttpMethod.POST,"https://app.mallapp.example/jifen/indextu",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.i(TAG, "获取首页图失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.i(TAG, "获取首页图成功" + responseInfo.result);
						
					}
				});
		vp_jifen.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object obj) {
				// Each page's key object is the page view itself, which instantiateItem returns
				// after adding it.
				return view == obj;
			}

			@Override
			public int getCount() {
				return 0;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final ImageView view = new ImageView(getApplicationContext());
				imageLoader.displayImage("http://www.mallapp.example", view,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View target) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View target, FailReason failReason) {
								view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								imageLoader.displayImage("drawable://"
										+ R.drawable.food, view);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View target, Bitmap loadedImage) {
								imageLoader.displayImage(
										"http://www.mallapp.example", view);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View target) {

							}
						});
				vp_jifen.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				super.destroyItem(container, position, object);
				vp_jifen.removeView(vp_images[position]);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The activity is the listener for any AdapterView it registers with, so the source is
		// told apart by id; only the goods grid is handled.
		switch (parent.getId()) {
		case R.id.gv_jifen_goods:
			// 点击某一项进入商品详情
			if (jfshopGoodsList.size() != 0) {
				Intent intent = new Intent();
				// goodsid plus isjifen set to true tell the details screen to treat the item as a
				// points-store item.
				intent.putExtra("goodsid", jfshopGoodsList.get(position).shopGoodId);
				intent.putExtra("isjifen", true);
				intent.setClass(getApplicationContext(), GoodsInfoActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
		}
	}

	/** 商品适配器 */
	private class GoodsAdapter extends BaseAdapter {
		/**
		 * Holds the same list object that processData stores in jfshopGoodsList, so grid positions
		 * match in both places.
		 */
		private List<JiFenGoodsInfo.DataEntity.JfshopGoodslinkedListEntity> list;

		public GoodsAdapter(List<JiFenGoodsInfo.DataEntity.JfshopGoodslinkedListEntity> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size() != 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; navigation relies on position, not on this id.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			GoodsViewHolder holder;
			// A recycled row already carries its holder in the tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView != null) {
				view = convertView;
				holder = (GoodsViewHolder) view.getTag();
			} else {
				view = View.inflate(getApplicationContext(),
						R.layout.jifen_goods_item, null);
				holder = new GoodsViewHolder();
				// 找到控件开始赋值
				holder.iv_goods = (ImageView) view.findViewById(R.id.iv_goods);
				holder.tv_goods_name = (TextView) view
						.findViewById(R.id.tv_goods_name);
				holder.tv_jifen = (TextView) view.findViewById(R.id.tv_jifen);
				holder.tv_kucun = (TextView) view.findViewById(R.id.tv_kucun);
				holder.tv_duihuan = (TextView) view
						.findViewById(R.id.tv_duihuan);
				view.setTag(holder);
			}
			// The image URL is the fixed host string followed directly by picPath, so picPath must
			// be a path on that host.
			imageLoader.displayImage(
					"http://www.mallapp.example"
							+ list.get(position).picPath,
					holder.iv_goods, options);
			holder.tv_goods_name.setText(list.get(position).shopGoodsName);
			holder.tv_jifen.setText(list.get(position).realPrice + "");
			holder.tv_kucun.setText("库存：" + list.get(position).totalstore);
			// A new listener is set on each bind, and the captured final position makes the
			// exchange text open this row's goods with the same extras as onItemClick.
			holder.tv_duihuan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("goodsid", list.get(position).shopGoodId);
					intent.putExtra("isjifen", true);
					intent.setClass(getApplicationContext(),
							GoodsInfoActivity.class);
					startActivity(intent);
				}
			});
			return view;
		}
	}

	/**
	 * Caches a row's child views so rebinding does not search the layout again.
	 */
	class GoodsViewHolder {
		ImageView iv_goods;
		TextView tv_goods_name;
		TextView tv_jifen;
		TextView tv_kucun;
		TextView tv_duihuan;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destoryImageLoader();
	}

	/**
	 * 释放ImageLoader的所占用内存
	 */
	private void destoryImageLoader() {
		// Clearing the disk cache as well means images are downloaded again the next time this
		// screen opens.
		imageLoader.clearDiskCache();
		imageLoader.clearMemoryCache();
		imageLoader.destroy();
	}
}
