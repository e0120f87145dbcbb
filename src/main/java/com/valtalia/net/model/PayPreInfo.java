package com.valtalia.net.model;

/** The reply of createOrder: the order and what WeChat Pay needs for it. */
public class PayPreInfo {
    public Data data;

    public static class Data {
        public String orderId;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public long timestamp;
        public String sign;
    }
}
