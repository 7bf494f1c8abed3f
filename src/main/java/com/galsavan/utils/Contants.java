/*
 * Gathers the server endpoint URLs, storage key strings and integer result codes used across the
 * app as public static final constants. Each endpoint URL is written out in full rather than built
 * from the base-host fields, and the class holds no behaviour or mutable state.
 */
package com.galsavan.utils;

/**
 * Every field is a compile-time constant, so javac copies each value into the classes that read
 * it; after changing one, those classes must be recompiled to see the new value.
 */
public class Contants {
	/**
	 * LOCALHOST_STRING and LOCALHOST_UPLOAD hold the same HTTPS host; the endpoints below repeat
	 * that host literally instead of appending to this field, so moving servers means editing
	 * every string.
	 */
	public static final String LOCALHOST_STRING = "https://app.mall.example";
	/**
	 * Plain HTTP on a different host from the HTTPS constants; the two payment notify URLs further
	 * down point at this same host.
	 */
	public static final String LOCALHOST_IMAGE = "http://www.mall.example";
	public static final String LOCALHOST_UPLOAD = "https://app.mall.example";

	//注册
	public static final String LOCALHOST_REGIST = "https://app.mall.example/user/userreg";
	/**
	 * The existence check, code sending and code checking endpoints share the user path segment
	 * with the registration URL above.
	 */
	public static final String LOCALHOST_REGIST_ISEXIST = "https://app.mall.example/user/validate_reg_username";
	public static final String LOCALHOST_REGIST_SENDCODE = "https://app.mall.example/user/validate_reg_usercellphone";
	public static final String LOCALHOST_REGIST_CHECK_CODE = "https://app.mall.example/user/addsubmitfindPhone";
	
	/**
	 * Update and fetch of user settings use separate endpoints on the same user path.
	 */
	public static final String LOCALHOST_UPDATE_USERSET = "https://app.mall.example/user/updateuserprofile";
	public static final String LOCALHOST_GET_USERSET = "https://app.mall.example/user/useridlist";
	
	/**
	 * Sits at the host root, unlike LOCALHOST_USER_USERADDLIST right after it, which is under the
	 * user path.
	 */
	public static final String LOCALHOST_ZITIDIAN = "https://app.mall.example/selectsupportztd";
	public static final String LOCALHOST_USER_USERADDLIST="https://app.mall.example/user/useraddlist";
	
	//登录
	public static final String LOCALHOST_LOGIN = "https://app.mall.example/user/logon";
	//退出登录
	public static final String LOCALHOST_LOGOUT = "https://app.mall.example/user/logout";
	
	public static final String LOCALHOST_USERCENTER = "https://app.mall.example/user/user/center";
	public static final String LOCALHOST_UPDATEPASSWORD = "https://app.mall.example/user/updatepubuserpass";
	
	
	public static final String LOCALHOST_SELECTSUPPORTSHENGXIANSHOP= "https://app.mall.example/shengxian";
	
	//根据地址和经纬度找到小区列表
	public static final String LOCALHOST_QUERYADDRESSBYDIST = "https://app.mall.example/queryAddressByDist";
	
	//购物车相关
	public static final String LOCALHOST_COUNTCART = "https://app.mall.example/countcart";
	/**
	 * Add and remove sit at the host root, while the three shopping URLs after them share a
	 * shopping path segment.
	 */
	public static final String LOCALHOST_GOODS_ADD2CART="https://app.mall.example/add2cart";
	public static final String LOCALHOST_REMOVE2CART="https://app.mall.example/remove2cart";
	public static final String LOCALHOST_SHOPPING_LJGM="https://app.mall.example/shopping/ljgm";
	public static final String LOCALHOST_SHOPPING_MYCART="https://app.mall.example/shopping/mycart";
	public static final String LOCALHOST_SHOPPING_PAYING="https://app.mall.example/shopping/paying";
	//预订订单
	public static final String LOCALHOST_SHOPPING_ORDERINFO="https://app.mall.example/shopping/orderinfo";
	//立即付款
	public static final String LOCALHOST_SHOPPING_ORDERSUBMIT="https://app.mall.example/shopping/ordersubmit";
	//检测库存
	public static final String LOCALHOST_CHECKGOODSNUM="https://app.mall.example/checkGoodsNum";
	//检测营业时间
	public static final String LOCALHOST_CHECKOUTTIME="https://app.mall.example/checkOutTime";
	//检测配送方式
	public static final String LOCALHOST_CHECKPEISONG="https://app.mall.example/checkPeisong";
	//计算优惠券金额
	public static final String LOCALHOST_GETYOUHUIINFO="https://app.mall.example/user/couponInfo";
	//判断是否允许增加用户地址
	public static final String LOCALHOST_VALIDATIONRECOMM="https://app.mall.example/user/validationRecomm";
	//检查商品价格
	public static final String LOCALHOST_CHECKGOODSPRICE="https://app.mall.example/checkGoodsPrice";
	//检查生鲜配送地址是否相同
	public static final String LOCALHOST_SHENGXIAN_PEISONG="https://app.mall.example/shop/peisong/sxzt";
	//地址添加接口
	public static final String LOCALHOST_ADDUSERADDR="https://app.mall.example/adduseraddr";
	
	
	//预定
	public static final String LOCALHOST_SHOP_YUDINGGOODS="https://app.mall.example/yudinggoods";
	
	/**
	 * The four URLs here all sit under the user path; the last two share a further mborder
	 * segment.
	 */
	public static final String LOCALHOST_USER_LIST="https://app.mall.example/user/list";
	public static final String LOCALHOST_USER_LISTADD="https://app.mall.example/user/listadd";
	public static final String LOCALHOST_MY_EXCHANGE="https://app.mall.example/user/mborder/list";
	public static final String LOCALHOST_MIAOBI_ORDER="https://app.mall.example/user/mborder/info";

	//积分商店
	public static final String LOCALHOST_JIFEN_STORE="https://app.mall.example/jifen/product";
	public static final String LOCALHOST_JIFEN_STORE_ADS="https://app.mall.example/jifen/indextu";
	
	//个人中心--优惠券
	public static final String LOCALHOST_COUPON="https://app.mall.example/user/usercoupon/list";
	//个人中心--常去店铺
	public static final String LOCALHOST_FAVSHOP="https://app.mall.example/user/favshop/list";
	//个人中心--关注商品
	public static final String LOCALHOST_FAVGOODS="https://app.mall.example/user/favgoods/list";
	
	//商铺页面--首页数据
	public static final String LOCALHOST_SHOP_HOME="https://app.mall.example/shop/home";
	//商铺页面--获取所有分类商品
	public static final String LOCALHOST_SHOP_HOME_CATGOODLIST="https://app.mall.example/catgood/list";
	//获取配送类型
	public static final String LOCALHOST_SHOP_PEISONG_TYPE="https://app.mall.example/shop/peisong/type";
	
	
	//商品详情
	public static final String LOCALHOST_GOODS_INFO="https://app.mall.example/shop/goods/detail";
	/**
	 * LOCALHOST_GOODS_CHENGJIAO and LOCALHOST_GOODS_EVALUTE share the load segment; the FAVGOODS
	 * and DELFAVGOODS pair between them differs only by a del prefix, the same pattern as the shop
	 * pair further down.
	 */
	public static final String LOCALHOST_GOODS_CHENGJIAO="https://app.mall.example/load/chengjiao";
	public static final String LOCALHOST_GOODS_FAVGOODS="https://app.mall.example/favgoods";
	public static final String LOCALHOST_GOODS_DELFAVGOODS="https://app.mall.example/delfavgoods";
	public static final String LOCALHOST_GOODS_EVALUTE="https://app.mall.example/load/evalute";

	public static final String LOCALHOST_APP_UPDATE="https://app.mall.example/user/appinfo";
	
	//常去店铺--关注,取消关注
	public static final String LOCALHOST_SHOP_HOME_FAVSHOP="https://app.mall.example/favshop";
	public static final String LOCALHOST_SHOP_HOME_DELFAVSHOP="https://app.mall.example/delfavshop";
	
	//商圈
	public static final String LOCALHOST_SUPEI_INDEX_ADS="https://app.mall.example/supei/index/ads";
	/**
	 * All seven URLs in this group share the supei path segment, with index, list or nearby as the
	 * next segment.
	 */
	public static final String LOCALHOST_SUPEI_INDEX_GOODS="https://app.mall.example/supei/index/goods";
	public static final String LOCALHOST_SUPEI_LIST_GOODS="https://app.mall.example/supei/list/goods";
	public static final String LOCALHOST_SUPEI_LIST_SHOPS="https://app.mall.example/supei/list/shops";
	public static final String LOCALHOST_SUPEI_LIST_SHOPPEISONGAREA="https://app.mall.example/supei/list/shoppeisongarea";
	public static final String LOCALHOST_SUPEI_NEARBY_SHOPS="https://app.mall.example/supei/nearby/shops";
	public static final String LOCALHOST_SUPEI_LIST_CONDITIONS="https://app.mall.example/supei/list/conditions";
	
	
	
	/**
	 * Key strings, not URLs; each value differs from its constant name in letter case, so code
	 * should refer to the constant instead of retyping the text.
	 */
	public static final String IS_FROM_LJGM="is_From_ljgm";
	public static final String IS_FROM_ADD_2_CART="is_From_Add_2_Cart";
	
	/**
	 * Result code values are distinct: 666, then 677 through 680 in sequence; a new code must
	 * avoid these so a receiver can still tell the cases apart.
	 */
	public static final int RESULTCODE_XIAOQU_LIST=666;
	public static final int RESULTCODE_ADD_2_CART=677;
	public static final int RESULTCODE_LJGM=678;
	public static final int RESULTCODE_SHENGXIAN=679;
	public static final int RESULTCODE_NONGMAO=680;
	
	//农茂生鲜
	public static final String LOCALHOST_NONGMAO="https://app.mall.example/nongmao";
	/**
	 * Both literally start with the LOCALHOST_NONGMAO text but are not built from that field, so
	 * the three must be changed together.
	 */
	public static final String LOCALHOST_NONGMAOINDEXTU="https://app.mall.example/nongmao/indextu";
	public static final String LOCALHOST_NONGMAOPRODUCT="https://app.mall.example/nongmao/product";
	
	
	//mm金充值（微信，支付宝）
	public static final String LOCALHOST_RECHARGE_NOTIFY_URL="http://www.mall.example/cashnotifypay";
	/**
	 * Back on the HTTPS host from here; this URL and the four after LOCALHOST_MMPAY all extend
	 * that URL's path.
	 */
	public static final String LOCALHOST_RECHARGE_CASHPAYDONE_URL="https://app.mall.example/mmpay/cashpaydone";
	public static final String LOCALHOST_MMPAY="https://app.mall.example/mmpay";
	public static final String LOCALHOST_MMPAY_CHECKERRBEFORPAY="https://app.mall.example/mmpay/checkErrBeforPay";
	public static final String LOCALHOST_MMPAY_CHECKPAYPASS="https://app.mall.example/mmpay/checkPayPass";
	public static final String LOCALHOST_MMPAY_CASHPAY="https://app.mall.example/mmpay/cashpay";
	public static final String LOCALHOST_MMPAY_UPDATEORDERSTATUS="https://app.mall.example/mmpay/updateOrderStatus";
	
	//mm金充值
	public static final String LOCALHOST_USER_CASH_CONFIRM = "https://app.mall.example/user/cash/confirm";
	/**
	 * Confirm, payway and recharge share a user cash path, while the pay success URL between them
	 * sits directly under the user path.
	 */
	public static final String LOCALHOST_USER_CASH_PAYWAY = "https://app.mall.example/user/cash/payway";
	public static final String LOCALHOST_USER_PAYSUCCESS = "https://app.mall.example/user/paysuccess";
	public static final String LOCALHOST_USER_CASH_RECHARGE = "https://app.mall.example/user/cash/recharge";
	
	//支付宝回调地址
	public static final String WAP_PAY_NOTIFY_URL="http://www.mall.example/mmpay/notifypay";
	
	
	/**
	 * The lowercase value, not the constant name, is the key any lookup sees, so editing the
	 * string changes which stored entry is read.
	 */
	public static final String  HAS_FINISHED_HOME_ADS= "has_finished_home_ads";
		public static final String  KEY_HAS_FINISFED_GUIDE= "has_finished_guide";  //是否完成了导航页面
	
	
	/**
	 * All three values begin with a user_ prefix, unlike the zitidian keys below.
	 */
	public static final String USUAL_SHENGXIAN_ADDRESS="user_usual_shengxian_address";
	public static final String SHENGXIAN_TIME="user_shengxian_time";
	public static final String SHENGXIAN_YUNFEI="user_shengxian_yunfei";
	
	/**
	 * Five key strings sharing the zitidian_ value prefix; nothing here fixes the format of what
	 * is stored under each.
	 */
	public static final String ZITIDIAN_ID="zitidian_id";
	public static final String ZITIDIAN_LATLON="zitidian_latlon";
	public static final String ZITIDIAN_NAME="zitidian_name";
	public static final String ZITIDIAN_ADDR="zitidian_addr";
	public static final String ZITIDIAN_ICON="zitidian_icon";
}
