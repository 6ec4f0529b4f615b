/*
 * Holds the VIP price list as one entry per plan: its id, price and original price.
 */
package com.welrerel.picture.bean;

import java.util.List;

/**
 * The VIP price list.
 */
public class PriceEntity {
    /**
     * Null when the answer had no list; queryPriceList then answers queryError("502").
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int afpId;
        private double afpPrice;
        private double afpOriginalPrice;

        public int getAfpId() {
            return afpId;
        }

        public double getAfpPrice() {
            return afpPrice;
        }

        public double getAfpOriginalPrice() {
            return afpOriginalPrice;
        }
    }
}
