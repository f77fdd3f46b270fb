// Stand-in for the UC (Aligames) game SDK: order data carried by the pay events (7, 8).
package cn.gundam.sdk.shell.open;

/**
 * This stand-in has no payment flow, so it never sends pay events; the class exists because
 * the app's receiver declares handlers that take it.
 */
public class OrderInfo {

    private float orderAmount;
    private String orderId;
    private int payWay;

    public float getOrderAmount() {
        return orderAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPayWay() {
        return payWay;
    }
}
