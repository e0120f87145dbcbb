package com.valtalia.net.model;

/** The reply of userPrivilege: the user's VIP state and the price of VIP. */
public class VoaUserInfo {
    public Data data;

    public static class Data {
        public String userId;
        /** True until the user has paid once. */
        private boolean isFirstTime;
        public long serverTime;
        /** End of VIP, ms since the epoch. */
        public long vipEndDate;
        public int price;
        public int origin_price;

        public boolean isIsFirstTime() {
            return isFirstTime;
        }
    }
}
