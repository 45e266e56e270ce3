/*
 * Order-detail response: data is a list of OrderDetailNew sections, and each section fills one of
 * order, address, shop or elesMap while the rest stay null. The nested types extend ViewBaseBean,
 * so order, address, shop and amount rows, together with an OrderDetailLog, can feed one
 * multi-type list keyed by viewType. The top level holds logs, payState, realMoney, payType and
 * show beside data.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;
import java.util.Map;

/**
 * 订单详情：data 的每一项只带 order、address、shop、elesMap 之一。
 */
public class OrderDetailResponseNew extends BaseBean {
    private boolean show;
    private List<OrderDetailNew> data;
    /**
     * Each log entry is a string-to-string map, so keys are read by name; the same list can be
     * wrapped in an OrderDetailLog row.
     */
    private List<Map<String, String>> logs;
    private String payState;
    private double realMoney;
    private String payType;

    public boolean isShow() {
        return show;
    }

    public List<OrderDetailNew> getData() {
        return data;
    }

    public List<Map<String, String>> getLogs() {
        return logs;
    }

    public String getPayState() {
        return payState;
    }

    public double getRealMoney() {
        return realMoney;
    }

    public String getPayType() {
        return payType;
    }

    /**
     * 订单日志，整块作为订单详情的一行。
     */
    public static class OrderDetailLog extends ViewBaseBean {
        private List<Map<String, String>> logs;

        /**
         * Built by the caller, not by parsing: it takes the row type explicitly and keeps a
         * reference to the given list, so later changes to that list show up in the row.
         */
        public OrderDetailLog(int viewType, List<Map<String, String>> logs) {
            super(viewType);
            this.logs = logs;
        }

        public List<Map<String, String>> getLogs() {
            return logs;
        }
    }

    public static class OrderDetailNew {
        private OrderDetailInfo order;
        private OrderDetailAddress address;
        private OrderDetailShop shop;
        /**
         * A list of type/value rows, each an OrderDetailBaseData, one row for each amount or
         * status line.
         */
        private List<OrderDetailBaseData> elesMap;

        public OrderDetailInfo getOrder() {
            return order;
        }

        public OrderDetailAddress getAddress() {
            return address;
        }

        public OrderDetailShop getShop() {
            return shop;
        }

        public List<OrderDetailBaseData> getElesMap() {
            return elesMap;
        }

        /**
         * 收货地址。
         */
        public static class OrderDetailAddress extends ViewBaseBean {
            private int addressId;
            private String addressPerson;
            private String addressPhone;
            private String addressArea;
            private String addressDetail;

            public int getAddressId() {
                return addressId;
            }

            public String getAddressPerson() {
                return addressPerson;
            }

            public String getAddressPhone() {
                return addressPhone;
            }

            public String getAddressArea() {
                return addressArea;
            }

            public String getAddressDetail() {
                return addressDetail;
            }
        }

        /**
         * 一行金额或状态：type 为 switch、cusCredits、payMode、payMoney、cusCoupon、reach、freight、
         * couponMoney、realMoney、payTime 等，value 为要显示的值（cusCoupon 时是可用优惠券张数）。
         */
        public static class OrderDetailBaseData extends ViewBaseBean {
            /**
             * Both are strings, so a reader switches on type by string and parses value itself,
             * for example turning the cusCoupon count into an int.
             */
            private String type;
            private String value;

            public String getType() {
                return type;
            }

            public String getValue() {
                return value;
            }
        }

        /**
         * 订单号和状态。
         */
        public static class OrderDetailInfo extends ViewBaseBean {
            private String payRecordId;
            private String payStateName;

            public String getPayRecordId() {
                return payRecordId;
            }

            public String getPayStateName() {
                return payStateName;
            }
        }

        /**
         * 店铺和在该店购买的商品。
         */
        public static class OrderDetailShop extends ViewBaseBean {
            private String shopName;
            /**
             * Reuses ProductResponse.Product, which is itself a ViewBaseBean, so the products can
             * join the same row list as the shop header.
             */
            private List<ProductResponse.Product> products;

            public String getShopName() {
                return shopName;
            }

            public List<ProductResponse.Product> getProducts() {
                return products;
            }
        }
    }
}
