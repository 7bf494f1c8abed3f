package com.galsavan.utils;

public class Contants {
	public static final String LOCALHOST_STRING = "http://app.mall.example";
	public static final String LOCALHOST_IMAGE = "http://www.mall.example";
	public static final String LOCALHOST_UPLOAD = "http://app.mall.example";

	//注册
	public static final String LOCALHOST_REGIST = "http://app.mall.example/user/userreg";
	public static final String LOCALHOST_REGIST_ISEXIST = "http://app.mall.example/user/validate_reg_username";
	public static final String LOCALHOST_REGIST_SENDCODE = "http://app.mall.example/user/validate_reg_usercellphone";
	public static final String LOCALHOST_REGIST_CHECK_CODE = "http://app.mall.example/user/addsubmitfindPhone";
	
	public static final String LOCALHOST_UPDATE_USERSET = "http://app.mall.example/user/updateuserprofile";
	public static final String LOCALHOST_GET_USERSET = "http://app.mall.example/user/useridlist";
	
	public static final String LOCALHOST_ZITIDIAN = "http://app.mall.example/selectsupportztd";
	public static final String LOCALHOST_USER_USERADDLIST="http://app.mall.example/user/useraddlist";
	
	//登录
	public static final String LOCALHOST_LOGIN = "http://app.mall.example/user/logon";
	//退出登录
	public static final String LOCALHOST_LOGOUT = "http://app.mall.example/user/logout";
	
	public static final String LOCALHOST_USERCENTER = "http://app.mall.example/user/user/center";
	public static final String LOCALHOST_UPDATEPASSWORD = "http://app.mall.example/user/updatepubuserpass";
	
	
	public static final String LOCALHOST_SELECTSUPPORTSHENGXIANSHOP= "http://app.mall.example/shengxian";
	
	//根据地址和经纬度找到小区列表
	public static final String LOCALHOST_QUERYADDRESSBYDIST = "http://app.mall.example/queryAddressByDist";
	
	//购物车相关
	public static final String LOCALHOST_COUNTCART = "http://app.mall.example/countcart";
	public static final String LOCALHOST_GOODS_ADD2CART="http://app.mall.example/add2cart";
	public static final String LOCALHOST_REMOVE2CART="http://app.mall.example/remove2cart";
	public static final String LOCALHOST_SHOPPING_LJGM="http://app.mall.example/shopping/ljgm";
	public static final String LOCALHOST_SHOPPING_MYCART="http://app.mall.example/shopping/mycart";
	public static final String LOCALHOST_SHOPPING_PAYING="http://app.mall.example/shopping/paying";
	//预订订单
	public static final String LOCALHOST_SHOPPING_ORDERINFO="http://app.mall.example/shopping/orderinfo";
	//立即付款
	public static final String LOCALHOST_SHOPPING_ORDERSUBMIT="http://app.mall.example/shopping/ordersubmit";
	//检测库存
	public static final String LOCALHOST_CHECKGOODSNUM="http://app.mall.example/checkGoodsNum";
	//检测营业时间
	public static final String LOCALHOST_CHECKOUTTIME="http://app.mall.example/checkOutTime";
	//检测配送方式
	public static final String LOCALHOST_CHECKPEISONG="http://app.mall.example/checkPeisong";
	//计算优惠券金额
	public static final String LOCALHOST_GETYOUHUIINFO="http://app.mall.example/user/couponInfo";
	//判断是否允许增加用户地址
	public static final String LOCALHOST_VALIDATIONRECOMM="http://app.mall.example/user/validationRecomm";
	//检查商品价格
	public static final String LOCALHOST_CHECKGOODSPRICE="http://app.mall.example/checkGoodsPrice";
	//检查生鲜配送地址是否相同
	public static final String LOCALHOST_SHENGXIAN_PEISONG="http://app.mall.example/shop/peisong/sxzt";
	//地址添加接口
	public static final String LOCALHOST_ADDUSERADDR="http://app.mall.example/adduseraddr";
	
	
	//预定
	public static final String LOCALHOST_SHOP_YUDINGGOODS="http://app.mall.example/yudinggoods";
	
	public static final String LOCALHOST_USER_LIST="http://app.mall.example/user/list";
	public static final String LOCALHOST_USER_LISTADD="http://app.mall.example/user/listadd";
	public static final String LOCALHOST_MY_EXCHANGE="http://app.mall.example/user/mborder/list";
	public static final String LOCALHOST_MIAOBI_ORDER="http://app.mall.example/user/mborder/info";

	//积分商店
	public static final String LOCALHOST_JIFEN_STORE="http://app.mall.example/jifen/product";
	public static final String LOCALHOST_JIFEN_STORE_ADS="http://app.mall.example/jifen/indextu";
	
	//个人中心--优惠券
	public static final String LOCALHOST_COUPON="http://app.mall.example/user/usercoupon/list";
	//个人中心--常去店铺
	public static final String LOCALHOST_FAVSHOP="http://app.mall.example/user/favshop/list";
	//个人中心--关注商品
	public static final String LOCALHOST_FAVGOODS="http://app.mall.example/user/favgoods/list";
	
	//商铺页面--首页数据
	public static final String LOCALHOST_SHOP_HOME="http://app.mall.example/shop/home";
	//商铺页面--获取所有分类商品
	public static final String LOCALHOST_SHOP_HOME_CATGOODLIST="http://app.mall.example/catgood/list";
	//获取配送类型
	public static final String LOCALHOST_SHOP_PEISONG_TYPE="http://app.mall.example/shop/peisong/type";
	
	
	//商品详情
	public static final String LOCALHOST_GOODS_INFO="http://app.mall.example/shop/goods/detail";
	public static final String LOCALHOST_GOODS_CHENGJIAO="http://app.mall.example/load/chengjiao";
	public static final String LOCALHOST_GOODS_FAVGOODS="http://app.mall.example/favgoods";
	public static final String LOCALHOST_GOODS_DELFAVGOODS="http://app.mall.example/delfavgoods";
	public static final String LOCALHOST_GOODS_EVALUTE="http://app.mall.example/load/evalute";

	public static final String LOCALHOST_APP_UPDATE="http://app.mall.example/user/appinfo";
	
	//常去店铺--关注,取消关注
	public static final String LOCALHOST_SHOP_HOME_FAVSHOP="http://app.mall.example/favshop";
	public static final String LOCALHOST_SHOP_HOME_DELFAVSHOP="http://app.mall.example/delfavshop";
	
	//商圈
	public static final String LOCALHOST_SUPEI_INDEX_ADS="http://app.mall.example/supei/index/ads";
	public static final String LOCALHOST_SUPEI_INDEX_GOODS="http://app.mall.example/supei/index/goods";
	public static final String LOCALHOST_SUPEI_LIST_GOODS="http://app.mall.example/supei/list/goods";
	public static final String LOCALHOST_SUPEI_LIST_SHOPS="http://app.mall.example/supei/list/shops";
	public static final String LOCALHOST_SUPEI_LIST_SHOPPEISONGAREA="http://app.mall.example/supei/list/shoppeisongarea";
	public static final String LOCALHOST_SUPEI_NEARBY_SHOPS="http://app.mall.example/supei/nearby/shops";
	public static final String LOCALHOST_SUPEI_LIST_CONDITIONS="http://app.mall.example/supei/list/conditions";
	
	
	
	public static final String IS_FROM_LJGM="is_From_ljgm";
	public static final String IS_FROM_ADD_2_CART="is_From_Add_2_Cart";
	
	public static final int RESULTCODE_XIAOQU_LIST=666;
	public static final int RESULTCODE_ADD_2_CART=677;
	public static final int RESULTCODE_LJGM=678;
	public static final int RESULTCODE_SHENGXIAN=679;
	public static final int RESULTCODE_NONGMAO=680;
	
	//农茂生鲜
	public static final String LOCALHOST_NONGMAO="http://app.mall.example/nongmao";
	public static final String LOCALHOST_NONGMAOINDEXTU="http://app.mall.example/nongmao/indextu";
	public static final String LOCALHOST_NONGMAOPRODUCT="http://app.mall.example/nongmao/product";
	
	
	//mm金充值（微信，支付宝）
	public static final String LOCALHOST_RECHARGE_NOTIFY_URL="http://www.mall.example/cashnotifypay";
	public static final String LOCALHOST_RECHARGE_CASHPAYDONE_URL="http://app.mall.example/mmpay/cashpaydone";
	public static final String LOCALHOST_MMPAY="http://app.mall.example/mmpay";
	public static final String LOCALHOST_MMPAY_CHECKERRBEFORPAY="http://app.mall.example/mmpay/checkErrBeforPay";
	public static final String LOCALHOST_MMPAY_CHECKPAYPASS="http://app.mall.example/mmpay/checkPayPass";
	public static final String LOCALHOST_MMPAY_CASHPAY="http://app.mall.example/mmpay/cashpay";
	public static final String LOCALHOST_MMPAY_UPDATEORDERSTATUS="http://app.mall.example/mmpay/updateOrderStatus";
	
	//mm金充值
	public static final String LOCALHOST_USER_CASH_CONFIRM = "http://app.mall.example/user/cash/confirm";
	public static final String LOCALHOST_USER_CASH_PAYWAY = "http://app.mall.example/user/cash/payway";
	public static final String LOCALHOST_USER_PAYSUCCESS = "http://app.mall.example/user/paysuccess";
	public static final String LOCALHOST_USER_CASH_RECHARGE = "http://app.mall.example/user/cash/recharge";
	
	//支付宝回调地址
	public static final String WAP_PAY_NOTIFY_URL="http://www.mall.example/mmpay/notifypay";
	
	
	public static final String  HAS_FINISHED_HOME_ADS= "has_finished_home_ads";
		public static final String  KEY_HAS_FINISFED_GUIDE= "has_finished_guide";  //是否完成了导航页面
	
	
	public static final String USUAL_SHENGXIAN_ADDRESS="user_usual_shengxian_address";
	public static final String SHENGXIAN_TIME="user_shengxian_time";
	public static final String SHENGXIAN_YUNFEI="user_shengxian_yunfei";
	
	public static final String ZITIDIAN_ID="zitidian_id";
	public static final String ZITIDIAN_LATLON="zitidian_latlon";
	public static final String ZITIDIAN_NAME="zitidian_name";
	public static final String ZITIDIAN_ADDR="zitidian_addr";
	public static final String ZITIDIAN_ICON="zitidian_icon";
}
