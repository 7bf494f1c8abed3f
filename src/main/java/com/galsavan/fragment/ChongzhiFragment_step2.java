/*
 * Confirmation screen that reads the choice passed in its arguments and shows the amount with a 元
 * suffix. Type 0 (fixed) also reads the picture path, goods name and double price and may show a
 * gift area. Type 1 (custom) reads the price as a string and hides the gift area. The picture path
 * uses step one's sentinels: "-1" hides the gift area, "0" shows the built-in gift-money image,
 * and anything else loads a remote picture.
 */
package com.galsavan.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galsavan.cc.R;

/**
 * 确认充值
 * 
 *
 */
public class ChongzhiFragment_step2 extends BaseFragment {
	
	@ViewInject(R.id.ll_guding) private LinearLayout ll_guding;
	@ViewInject(R.id.tv_money) private TextView tv_money;
	@ViewInject(R.id.iv_item) private ImageView iv_item;
	@ViewInject(R.id.tv_item) private TextView tv_item;
	
	private BitmapUtils bitmapUtils;
	
	public int cztype;	// 充值方式 0、固定价格  1、自定义价格

	private String picPath, shopGoodsName; //图片路径和商品名称

	public String czprice; // 充值价格
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chongzhi2, null);
		ViewUtils.inject(this, v);
		bitmapUtils = new BitmapUtils(ctx);
		initView();
		return v;
	}

	private void initView() {
		// Arguments must be set before the view is created, as changeFragment does when it is
		// given a non-null bundle.
		cztype = getArguments().getInt("cztype"); // 0,1传递过来
		if (cztype == 0) {	// 固定金额
			ll_guding.setVisibility(View.VISIBLE);
			picPath = getArguments().getString("picPath");	// 图片路径
			shopGoodsName = getArguments().getString("shopGoodsName");	// 商品名称
			// The double is turned into text, so 50 is shown as "50.0元".
			czprice = String.valueOf(getArguments().getDouble("rechargePrice"));// 充值价格
			if (!TextUtils.isEmpty(picPath)) {
				if (picPath.equals("-1")) { // 没有图片，说明没有赠品，无需显示确认区域
					ll_guding.setVisibility(View.GONE);	// 影藏确认区域
					tv_money.setText(new StringBuilder().append(czprice).append("元").toString());// 设置充值金额
					// Returns early because the amount is already shown and the gift area is
					// hidden.
					return;
				}else if(picPath.equals("0")){// 是赠送金额
				iv_item.setBackgroundResource(R.drawable.giftsprice); //设置赠送金额的图片
				} else { // 赠品+金额的图片
					bitmapUtils.display(iv_item, "http://www.rechargeshop.example"+picPath); 
				}
			}
			// This is also reached when picPath is empty, which sets the name without touching the
			// picture.
			tv_item.setText(shopGoodsName);// 设置商品名称
		} else {	//自定义
			ll_guding.setVisibility(View.GONE);
			// A custom price arrives as a string, already in text form.
			czprice = getArguments().getString("czprice"); // 充值价格
		}
		tv_money.setText(new StringBuilder().append(czprice).append("元").toString());// 设置充值金额
	}
	

}
