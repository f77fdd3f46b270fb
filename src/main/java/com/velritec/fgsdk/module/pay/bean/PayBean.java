/*
 * Holds one payment order: order id, amount, goods name, goods count and goods description. The
 * setters store values unchecked, so zero, negative or unset values pass through unchanged.
 */
package com.velritec.fgsdk.module.pay.bean;

/**
 * 支付订单参数
 */
public class PayBean {
    private String orderid;
    /**
     * Stored as a double, so a decimal amount such as 0.1 is held only approximately.
     */
    private double money;
    private String goodsname;
    private int goodsnum;
    private String goodsdesc;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public int getGoodsnum() {
        return goodsnum;
    }

    public void setGoodsnum(int goodsnum) {
        this.goodsnum = goodsnum;
    }

    public String getGoodsdesc() {
        return goodsdesc;
    }

    public void setGoodsdesc(String goodsdesc) {
        this.goodsdesc = goodsdesc;
    }
}
