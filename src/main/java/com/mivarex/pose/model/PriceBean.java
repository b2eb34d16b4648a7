/*
 * Holds the price list as plain fields: each entry has an id, two titles, a price and a time.
 * There are no setters, so the values come only from the parsed JSON.
 */
package com.mivarex.pose.model;

import java.util.List;

/**
 * The price list carried as JSON in Version.data for channel "price".
 */
public class PriceBean {
    /**
     * Null when the JSON has no prices array.
     */
    private List<PricesBean> prices;

    public List<PricesBean> getPrices() {
        return prices;
    }

    public static class PricesBean {
        private int id;
        private String title;
        private String title2;
        /** In cents: 9800 is 98.0 yuan. */
        private int price;
        private long time;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle2() {
            return title2;
        }

        public int getPrice() {
            return price;
        }

        public long getTime() {
            return time;
        }
    }
}
