package com.bravalio.platform.android.model;

/**
 * A goods the game sells through a store: its id, the name and price shown, and extra, the
 * store's own product code.
 */
public class Goods {
    private final String goodsId;
    private final String name;
    private final String price;
    private final String extra;

    public Goods(String goodsId, String name, String price, String extra) {
        this.goodsId = goodsId;
        this.name = name;
        this.price = price;
        this.extra = extra;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "Goods{id=" + goodsId + ", name=" + name + ", price=" + price + ", extra=" + extra + "}";
    }
}
