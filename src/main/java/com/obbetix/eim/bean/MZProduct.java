package com.obbetix.eim.bean;

/**
 * A coin pack for sale: how many coins, the price of one coin, and the product number sent as the
 * order id. desc is the order description.
 */
public class MZProduct extends MZObject {
    private String no; // 商品编号
    private int count; // 金币数
    /**
     * Price of a single coin, so the pack costs count times price: 100 coins at 0.1 yuan come to
     * 10 yuan.
     */
    private double price; // 单价(元)

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
