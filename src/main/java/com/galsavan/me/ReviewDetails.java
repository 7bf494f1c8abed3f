/*
 * Loads and shows one review in detail, chosen by the oid passed in the launching Intent. onCreate
 * reads the oid and calls getReviewDetails, which posts it to the server. On a status of 0, the
 * callback keeps the evaluation object in mmgSaleorderEvaluate and calls setData. setData fills
 * the text views and the product image, and draws three five-star rows through setStar. A status
 * of -1 shows the server's msg as a toast, and the progress bar is hidden on both success and
 * failure.
 */
package com.galsavan.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galsavan.cc.R;
import com.galsavan.utils.MyCookieStore;
import com.galsavan.utils.MyLog;
import com.galsavan.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 * 
 * 描述   	  评论详情
 */
public class ReviewDetails extends Activity {

	@ViewInject(R.id.tv_ordersn_1)
	private TextView tv_ordersn_1;
	@ViewInject(R.id.tv_ordersn)
	private TextView tv_ordersn;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_goodsname)
	private TextView tv_goodsname;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_num)
	private TextView tv_num;
	@ViewInject(R.id.tv_xiangfu_score)
	private TextView tv_xiangfu_score;
	@ViewInject(R.id.tv_taidu_score)
	private TextView tv_taidu_score;
	@ViewInject(R.id.tv_sudu_score)
	private TextView tv_sudu_score;
	@ViewInject(R.id.tv_myreview)
	private TextView tv_myreview;
	@ViewInject(R.id.tv_shopreview)
	private TextView tv_shopreview;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;

	@ViewInject(R.id.iv_image)
	private ImageView iv_image;

	/**
	 * Found with findViewById in onCreate rather than injected; it stays visible until the request
	 * finishes.
	 */
	private ProgressBar pd;

	@ViewInject(R.id.iv_star1)
	private ImageView iv_star1;
	@ViewInject(R.id.iv_star2)
	private ImageView iv_star2;
	@ViewInject(R.id.iv_star3)
	private ImageView iv_star3;
	@ViewInject(R.id.iv_star4)
	private ImageView iv_star4;
	@ViewInject(R.id.iv_star5)
	private ImageView iv_star5;
	@ViewInject(R.id.iv_star11)
	private ImageView iv_star11;
	@ViewInject(R.id.iv_star12)
	private ImageView iv_star12;
	@ViewInject(R.id.iv_star13)
	private ImageView iv_star13;
	@ViewInject(R.id.iv_star14)
	private ImageView iv_star14;
	@ViewInject(R.id.iv_star15)
	private ImageView iv_star15;
	@ViewInject(R.id.iv_star21)
	private ImageView iv_star21;
	@ViewInject(R.id.iv_star22)
	private ImageView iv_star22;
	@ViewInject(R.id.iv_star23)
	private ImageView iv_star23;
	@ViewInject(R.id.iv_star24)
	private ImageView iv_star24;
	@ViewInject(R.id.iv_star25)
	private ImageView iv_star25;

	/**
	 * Stays 0 until onCreate reads the Intent extra.
	 */
	private int oid = 0;
	/**
	 * Holds the evaluation object from the latest successful response. setData reads every field
	 * from it, so it must be set before setData runs.
	 */
	private JSONObject mmgSaleorderEvaluate;
	private final String TAG = "reviewDetails";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me_review_details);
		// Must run before any injected view is used.
		ViewUtils.inject(this);
		pd = (ProgressBar) findViewById(R.id.pd);
		// Falls back to 0 when the Intent has no "oid" extra.
		oid = getIntent().getIntExtra("oid", 0);
		getReviewDetails(oid);

	}

	/**
	 * 获取评论详情
	 * 
	 * @param oid
	 */
	public void getReviewDetails(int oid) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCookieStore(MyCookieStore.cookieStore);
		RequestParams params = new RequestParams();
		params.addBodyParameter("oid", oid + "");
		MyLog.i(TAG, "oid>>>>" + (230889900 + oid));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.shop.example/user/evaluatedetail", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Hidden before parsing, so the bar disappears even when the body does not
						// parse.
						pd.setVisibility(View.GONE);
						MyLog.i(TAG, "评论详情返回" + responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// Statuses other than 0 and -1 show nothing. A missing status, data or
							// mmgSaleorderEvaluate key throws JSONException, which is only
							// printed.
							if (jsonObject.getInt("status") == 0) {
								mmgSaleorderEvaluate = jsonObject
										.getJSONObject("data")
										.getJSONObject("mmgSaleorderEvaluate");
								setData();
							} else if (jsonObject.getInt("status") == -1) {
								ToastUtils.showToast(
										getApplicationContext(),
										jsonObject.getString("msg"),
										Toast.LENGTH_SHORT);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.i(TAG, "评论详情返回失败" + msg);
						pd.setVisibility(View.GONE);
						ToastUtils.showToast(getApplicationContext(),
								"评论详情加载失败", Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * 匹配数据
	 */
	public void setData() {
		try {
			// Each getter throws JSONException on a missing or non-convertible key. The single
			// catch at the end then skips every view update after the failing read, so one absent
			// field leaves the later views unset.
			if (mmgSaleorderEvaluate.getInt("goodsScore") == 5) {
				tv_status.setText("非常满意");
			}
			if (mmgSaleorderEvaluate.getInt("goodsScore") == 4) {
				tv_status.setText("满意");
			}
			if (mmgSaleorderEvaluate.getInt("goodsScore") == 3) {
				tv_status.setText("一般");
			}
			if (mmgSaleorderEvaluate.getInt("goodsScore") == 2) {
				tv_status.setText("不满意");
			}
			if (mmgSaleorderEvaluate.getInt("goodsScore") == 1) {
				tv_status.setText("极不满意");
			}

			tv_goodsname.setText(mmgSaleorderEvaluate.getString("shopGoodsName"));
			tv_ordersn.setText("订单编号:" + mmgSaleorderEvaluate.getString("orderSn"));
			tv_price.setText("单价 " + mmgSaleorderEvaluate.getDouble("realPrice")
					+ "元");
			tv_num.setText("x " + mmgSaleorderEvaluate.getInt("saleNumber"));
			MyLog.i(TAG, "我的评论"
					+ mmgSaleorderEvaluate.getString("content"));
			tv_myreview.setText(mmgSaleorderEvaluate.getString("content"));
			// The three star rows show the goods, service and shipping scores in that order, each
			// followed by the same value as text with 分. For example, a shopShipScore of 4 shows
			// four filled stars and "4分".
			setStar(iv_star1, iv_star2, iv_star3, iv_star4, iv_star5,
					mmgSaleorderEvaluate.getInt("goodsScore"));
			setStar(iv_star11, iv_star12, iv_star13, iv_star14, iv_star15,
					mmgSaleorderEvaluate.getInt("shopServiceScore"));
			setStar(iv_star21, iv_star22, iv_star23, iv_star24, iv_star25,
					mmgSaleorderEvaluate.getInt("shopShipScore"));
			tv_xiangfu_score.setText(mmgSaleorderEvaluate.getInt("goodsScore")
					+ "分");
			tv_taidu_score
					.setText(mmgSaleorderEvaluate.getInt("shopServiceScore")
							+ "分");
			tv_sudu_score.setText(mmgSaleorderEvaluate.getInt("shopShipScore")
					+ "分");
			// The shop reply is shown only when it is neither empty nor the text "null"; otherwise
			// tv_shopreview keeps its layout text.
			if (!mmgSaleorderEvaluate.getString("replyContent").equals("")
					&& !mmgSaleorderEvaluate.getString("replyContent").equals(
							"null")
					&& mmgSaleorderEvaluate.getString("replyContent") != null) {
				tv_shopreview.setText(mmgSaleorderEvaluate
						.getString("replyContent"));
			}
			tv_ordersn_1
					.setText("订单编号:" + mmgSaleorderEvaluate.getString("orderSn"));
			tv_time.setText("下单时间:"
					+ mmgSaleorderEvaluate.getString("confirmTimeD"));

			// Creates a new BitmapUtils on each call. The image URL is picPath appended to a fixed
			// host prefix.
			BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
			String url = "http://www.shop.example"
					+ mmgSaleorderEvaluate.getString("picPath");
			bitmapUtils.display(iv_image, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 匹配星星图标
	 * 
	 * @param star1
	 * @param star2
	 * @param star3
	 * @param star4
	 * @param star5
	 * @param score
	 */
	public void setStar(ImageView star1, ImageView star2, ImageView star3,
			ImageView star4, ImageView star5, int score) {
		// The first score stars get icon_star1 and the remaining 5 - score get icon_star2. For a
		// score of 3, stars 1 to 3 use icon_star1 and stars 4 and 5 use icon_star2. The score must
		// lie from 0 to 5, since any other value indexes outside the five-element array.
		ImageView[] imageViews = { star1, star2, star3, star4, star5 };
		for (int i = 0; i < score; i++) {
			imageViews[i].setBackgroundResource(R.drawable.icon_star1);
		}

		for (int i = score; i < 5; i++) {
			imageViews[i].setBackgroundResource(R.drawable.icon_star2);
		}
	}

	/**
	 * Closes this screen; the View parameter gives it the signature of a click handler.
	 */
	public void review_details_back(View view) {
		this.finish();
	}
}
