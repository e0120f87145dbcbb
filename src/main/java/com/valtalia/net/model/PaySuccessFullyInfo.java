package com.valtalia.net.model;

/** The reply of queryOrderStatus. */
public class PaySuccessFullyInfo {
    public Data data;

    public static class Data {
        /** FINISHED, CANCELLED or PROCESSING. */
        public String status;
    }
}
