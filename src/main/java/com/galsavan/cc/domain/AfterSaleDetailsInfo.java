/*
 * Plain data holder for an after-sale refund record: the top level has data, msg and status, data
 * wraps one RefundEntity, and that record nests the shop, its own order-line list and the order
 * with that order's lines and goods. All members are public fields on static nested classes with
 * no behavior, so instances are created and filled from outside. Time values mix forms: some are
 * long numbers, others strings, and confirmTimeD is a long on the order but a string on the line
 * entity.
 */
package com.galsavan.cc.domain;

import java.util.List;

public class AfterSaleDetailsInfo {

    public DataEntity data;
    public String msg;
    public int status;

    public static class DataEntity {

        /**
         * The only payload under data; the shop, order and line details all hang off it.
         */
        public RefundEntity refund;

        public static class RefundEntity {
            /**
             * Shop snapshot attached to the refund, kept alongside the refund's own shopId and
             * shopName fields.
             */
            public AfShopsEntity afShops;
            /**
             * autoDealTime, createTime and createTimes are longs, while createPeifuTime and
             * expressCreateTime are strings, so they must be read differently.
             */
            public long autoDealTime;
            public String createPeifuTime;
            public long createTime;
            public long createTimes;
            public String desc;
            public String expressCode;
            public String expressCompanyName;
            public String expressCreateTime;
            public double expressRealFee;
            /**
             * Money amounts here are doubles: fee, expressRealFee, orderAmount, refundToAlipay and
             * refundToCash.
             */
            public double fee;
            /**
             * isDelete is a string, not a boolean like most is-prefixed flags in the nested
             * entities.
             */
            public String isDelete;
            /**
             * Resolves to the RefundEntity-level MmgSaleorderdetailsesEntity below, not the class
             * of the same name nested in MmgSaleordersEntity.
             */
            public List<MmgSaleorderdetailsesEntity> mmgSaleorderdetailses;
            public MmgSaleordersEntity mmgSaleorders;
            public double orderAmount;
            public int orderId;
            public String orderSn;
            /**
             * Pictures appear twice: picSet as a list of strings and picUrls as one string.
             */
            public List<String> picSet;
            public String picUrls;
            public String reason;
            public String receiverAddress;
            public String receiverMobilephone;
            public String receiverName;
            public String receiverPostcode;
            public String receiverTelephone;
            public int refundId;
            public double refundToAlipay;
            public double refundToCash;
            public int refundType;
            public String shippingName;
            public int shopId;
            public String shopName;
            public String shopRejectDesc;
            public String shopRejectUrlsList;
            /**
             * This status belongs to the refund record and is separate from the envelope status on
             * AfterSaleDetailsInfo.
             */
            public int status;
            public String status9Time;
            public String status9TimeD;
            public int userId;
            public String userNickName;

            public static class AfShopsEntity {
                public String announcement;
                /**
                 * Flags mix types: most is-prefixed fields are booleans, but isExpressFree and
                 * isZhengdiansongAble are strings.
                 */
                public int definedColor;
                /**
                 * distance and expressFreePrice are strings, while the postage fields are ints and
                 * kuaidiFree is a double.
                 */
                public String distance;
                public String expressFreePrice;
                public boolean isChaoshipeifu;
                public boolean isDayang;
                public String isExpressFree;
                public boolean isHuodaofukuan;
                public boolean isJiajisong;
                public boolean isKuaidi;
                public boolean isMoren;
                public boolean isQuanchengsong;
                public boolean isTigongfapiao;
                public boolean isYixiaoshisongda;
                public boolean isYudingsong;
                public boolean isZhengdiansong;
                public String isZhengdiansongAble;
                public int jiajiPostage;
                public double kuaidiFree;
                public int kuaidiPostage;
                public String locationName;
                public int rate;
                public String shopAddr;
                public String shopBrief;
                public String shopIcon;
                public int shopId;
                public String shopLatlon;
                public String shopName;
                public int shopType;
                public int yudingPostage;
                public int zhengdianPostage;
            }

            /**
             * Line type used by RefundEntity.mmgSaleorderdetailses. Unlike the line type inside
             * MmgSaleordersEntity, it carries text such as orderSn, shopName and serviceCall but
             * no afShopGoods object.
             */
            public static class MmgSaleorderdetailsesEntity {
                public String afShopCouponGoodsId;
                public String afShopCouponShopId;
                public String afShopGoodsPicPath;
                public int afshopGoodsId;
                public String confirmTime;
                public String confirmTimeD;
                public String couponKey;
                public String couponUseTimeD;
                public String customerNickName;
                public String expressCode;
                public double expressRealFee;
                public boolean isComplain;
                public boolean isValuate;
                public double orderAmount;
                public String orderSn;
                public String payTimeD;
                public String productPic;
                public String productSaleName;
                public int saleNumber;
                public int saleOrderDetailId;
                public double salePrice;
                public String serviceCall;
                public String shippingName;
                public String shopGoodsName;
                public String shopName;
                public String userPhoto;
            }

            /**
             * The order behind the refund, with its own status ids and names, totals and line
             * list.
             */
            public static class MmgSaleordersEntity {
                public boolean aftersaleAble;
                public boolean available;
                public String cancelTimeD;
                public String compensateTimeD;
                /**
                 * confirmTimeD, payTimeD and saleTime are longs here, while cancelTimeD,
                 * finishTimeD and the other D-suffixed times stay strings.
                 */
                public long confirmTimeD;
                public String customerAddr;
                public String customerGetDate;
                public String customerMemo;
                public String customerName;
                public String customerPhone;
                /**
                 * di and man are doubles, the same names and types Coupon.CouponInfo uses.
                 */
                public double di;
                public String expressCode;
                public double expressRealFee;
                public String finishTimeD;
                public double goodsAmount;
                public boolean isRead;
                public double man;
                public int mmgCompensateStatusId;
                public int mmgOrderStatusId;
                public String mmgOrderStatusName;
                public int mmgPayStatusId;
                public String mmgPayStatusName;
                /**
                 * mmgRefundStatusId is a string, although the other status ids beside it are ints.
                 */
                public String mmgRefundStatusId;
                /**
                 * Inside this class the simple name resolves to its own nested
                 * MmgSaleorderdetailsesEntity, the one with afShopGoods, not to the
                 * RefundEntity-level class.
                 */
                public List<MmgSaleorderdetailsesEntity> mmgSaleorderdetailses;
                /**
                 * The element type is left open, so entries can only be read as Object.
                 */
                public List<?> mmgSaleorderses;
                public int mmgShippingStatusId;
                public String mmgShippingStatusName;
                public double orderAmount;
                public String orderSn;
                public String payName;
                public long payTimeD;
                public boolean peifuAble;
                public String refundTimeD;
                public int saleOrderId;
                public long saleTime;
                public String serviceCall;
                public String shippingName;
                public String shippingTimeD;
                public int shopId;
                public String shopName;
                public String shopQq;
                public double usecash;
                public String wuliuCode;
                public String ztCode;

                /**
                 * Same simple name as the RefundEntity-level line class but a different type; code
                 * outside this order class must name it through MmgSaleordersEntity to reach it.
                 */
                public static class MmgSaleorderdetailsesEntity {
                    public String afShopCouponGoodsId;
                    public String afShopCouponShopId;
                    public AfShopGoodsEntity afShopGoods;
                    public String afShopGoodsPicPath;
                    public int afshopGoodsId;
                    public String couponKey;
                    public String couponUseTimeD;
                    public boolean isComplain;
                    public boolean isValuate;
                    public String productPic;
                    public String productSaleName;
                    public int saleNumber;
                    public int saleOrderDetailId;
                    public double salePrice;
                    public String shopGoodsName;

                    /**
                     * Goods record for one order line: prices are doubles, postages are ints, and
                     * store, sales and xiangou counts are ints.
                     */
                    public static class AfShopGoodsEntity {
                        public String detailDesc;
                        public String endTime;
                        public boolean isChaoshipeifu;
                        public boolean isHuodaofukuan;
                        public boolean isJiajisong;
                        public boolean isKuaidi;
                        public boolean isQuanchengsong;
                        public boolean isTigongfapiao;
                        public boolean isYixiaoshisongda;
                        public boolean isYudingsong;
                        public boolean isZhengdiansong;
                        public int jiajiPostage;
                        public String jiajiTemplate;
                        public int kuaidiPostage;
                        public String locationName;
                        public double originalPrice;
                        public String picPath;
                        public double realPrice;
                        public int shopGoodId;
                        public String shopGoodsName;
                        public String shopIcon;
                        public int shopId;
                        public int shopType;
                        public boolean shopdayang;
                        public String supeiTime;
                        public String targetDate;
                        public int totalSaled;
                        public int totalstore;
                        public int xiangou;
                        public int yudingPostage;
                        public String yudingTemplate;
                        public int zhengdianPostage;
                        public String zhengdianTemplate;
                    }
                }
            }
        }
    }
}
