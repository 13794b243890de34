/*
 * Holds the payment order for a virtual-account request as three nested Serializable beans. The
 * outer bean pairs a user id with an OrderInfoBean, which carries the order code, mall id, shared
 * key and an AndroidParamBean of customer and amount fields. Every field is reached only through
 * plain getters and setters with no checks or defaults, so unset object fields stay null and
 * userId stays 0. Because every level is Serializable, the whole tree can travel in an Intent or
 * Bundle extra. The toString methods nest, so printing the outer bean prints each inner bean as
 * well.
 */
package com.dradenor.sdk.bean;

import java.io.Serializable;

/**
 * The Doku order the server sends for a virtual-account payment (the "DokuResponse" extra).
 */
public class DokuResponse implements Serializable {

    private long userId;
    private OrderInfoBean orderInfo;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public OrderInfoBean getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfoBean orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    public String toString() {
        return "DokuResponse{userId=" + userId + ", orderInfo=" + orderInfo + "}";
    }

    /**
     * Every field is a String or the Serializable AndroidParamBean, which keeps the whole order
     * serializable.
     */
    public static class OrderInfoBean implements Serializable {

        private String code;
        private String mall_id;
        private String shared_key;
        private AndroidParamBean android_param;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMall_id() {
            return mall_id;
        }

        public void setMall_id(String mall_id) {
            this.mall_id = mall_id;
        }

        public String getShared_key() {
            return shared_key;
        }

        public void setShared_key(String shared_key) {
            this.shared_key = shared_key;
        }

        public AndroidParamBean getAndroid_param() {
            return android_param;
        }

        public void setAndroid_param(AndroidParamBean android_param) {
            this.android_param = android_param;
        }

        @Override
        public String toString() {
            // shared_key is a secret: it is not logged.
            return "OrderInfoBean{code=" + code + ", mall_id=" + mall_id + ", android_param=" + android_param + "}";
        }

        public static class AndroidParamBean implements Serializable {

            private String MOBILEPHONE;
            private String EMAIL;
            private String ADDRESS;
            /**
             * The amount is kept as text, not as a number, so it is passed on exactly as set, with
             * no parsing or rounding.
             */
            private String AMOUNT;
            private String TRANSIDMERCHANT;

            public String getMOBILEPHONE() {
                return MOBILEPHONE;
            }

            public void setMOBILEPHONE(String MOBILEPHONE) {
                this.MOBILEPHONE = MOBILEPHONE;
            }

            public String getEMAIL() {
                return EMAIL;
            }

            public void setEMAIL(String EMAIL) {
                this.EMAIL = EMAIL;
            }

            public String getADDRESS() {
                return ADDRESS;
            }

            public void setADDRESS(String ADDRESS) {
                this.ADDRESS = ADDRESS;
            }

            public String getAMOUNT() {
                return AMOUNT;
            }

            public void setAMOUNT(String AMOUNT) {
                this.AMOUNT = AMOUNT;
            }

            public String getTRANSIDMERCHANT() {
                return TRANSIDMERCHANT;
            }

            public void setTRANSIDMERCHANT(String TRANSIDMERCHANT) {
                this.TRANSIDMERCHANT = TRANSIDMERCHANT;
            }

            @Override
            public String toString() {
                // Unlike the order's toString, this one prints every field, so logging an order
                // also shows the customer's phone, email and address.
                return "AndroidParamBean{MOBILEPHONE=" + MOBILEPHONE + ", EMAIL=" + EMAIL + ", ADDRESS=" + ADDRESS
                        + ", AMOUNT=" + AMOUNT + ", TRANSIDMERCHANT=" + TRANSIDMERCHANT + "}";
            }
        }
    }
}
