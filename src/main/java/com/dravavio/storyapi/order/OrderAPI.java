package com.dravavio.storyapi.order;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.BaseAPI;
import com.dravavio.qiwuservice.QiWuService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders for skill packs: create, get the pay info for WeChat or Alipay, and ask whether paid.
 */
public class OrderAPI extends BaseAPI {

    public OrderAPI(QiWuService qiWuService) {
        super(qiWuService);
    }

    /** Answers the new order's id. */
    public String createOrder(String skillId, String skillTypeId, String cardTime, APICallback<String> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("skillId", skillId);
        body.put("skillTypeId", skillTypeId);
        body.put("cardTime", cardTime);
        return request("POST", "/api/v2/order/create", null, body, String.class, callback);
    }

    /** Answers the WeChat pay info as JSON text. */
    public String prepayWX(String orderId, APICallback<String> callback) {
        return request("POST", "/api/v2/order/prepay/wx", null, Collections.singletonMap("orderId", orderId),
                String.class, callback);
    }

    /** Answers the Alipay order string. */
    public String prepayALi(String orderId, boolean sandbox, APICallback<String> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("sandbox", sandbox);
        return request("POST", "/api/v2/order/prepay/ali", null, body, String.class, callback);
    }

    public String confirmPay(String orderId, APICallback<OrderConfirm> callback) {
        return request("GET", "/api/v2/order/confirm", Collections.singletonMap("orderId", orderId), null,
                OrderConfirm.class, callback);
    }
}
