// Stand-in for the UC (Aligames) game SDK: order data carried by the pay events (7, 8).
package cn.gundam.sdk.shell.open;

/** The order of a UC pay: made by UCGameSdk.pay and sent with event 7 (created) or 8 (player left). */
public class OrderInfo {

    private final float orderAmount;
    private final String orderId;
    private final int payWay;

    public OrderInfo(String orderId, float orderAmount, int payWay) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
        this.payWay = payWay;
    }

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
