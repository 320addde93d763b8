/*
 * Order fields as the web page sends them, mostly passed to signing and payment unchanged. Only
 * pay_channel can be changed after parsing, and the two checks below read it.
 */
package com.ralrolin.biz.model.pay;

/**
 * An order as the web page hands it to the JS bridge; pay_channel is set from pay_method
 * (2001 WeChat, 1003 Alipay).
 */
public class OrderParam {
    private String partner;
    private String input_charset;
    private String notify_url;
    private String order_no;
    private String subject;
    private String seller_id;
    private String seller_name;
    /**
     * Kept as a string, so no number parsing or rounding happens here.
     */
    private String total_fee;
    private String sign_type;
    private String sign;
    private String extra;
    /**
     * The payment method as sent by the page. The two checks below read pay_channel, not this
     * field.
     */
    private String pay_method;
    private String pay_channel;
    private String return_url;

    public String getPartner() {
        return partner;
    }

    public String getInput_charset() {
        return input_charset;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getSubject() {
        return subject;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getSign_type() {
        return sign_type;
    }

    public String getSign() {
        return sign;
    }

    public String getExtra() {
        return extra;
    }

    public String getPay_method() {
        return pay_method;
    }

    public String getPay_channel() {
        return pay_channel;
    }

    public void setPay_channel(String pay_channel) {
        this.pay_channel = pay_channel;
    }

    public String getReturn_url() {
        return return_url;
    }

    /**
     * The constant comes first so a null pay_channel gives false. With pay_channel "2001" this
     * returns true and isAliPay false. Until setPay_channel is called both return false.
     */
    public boolean isWXPay() {
        return "2001".equals(pay_channel);
    }

    public boolean isAliPay() {
        return "1003".equals(pay_channel);
    }
}
