/*
 * The data field is public and has no getter.
 */
package com.ralrolin.biz.model.pay;

import com.ralrolin.biz.model.BaseResult;

/**
 * Reply to an order: data is the signed pay string handed to the pay SDK.
 */
public class OrderResult extends BaseResult {
    public String data;
}
