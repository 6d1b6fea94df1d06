// Stands in for a payment SDK's payment call (com.alipay.sdk.app.PayTask): the payment is not made, so it
// answers as when the user leaves the cashier unpaid. Only test code may make it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    /** Set by tests only (same package, or reflection): pay succeeds. */
    static boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /** orderInfo: the signed order string; a paid answer echoes its out_trade_no. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!paidForTest) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
            return result;
        }
        String order;
        try {
            order = URLDecoder.decode(orderInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        Matcher m = Pattern.compile("\"out_trade_no\"\\s*:\\s*\"([^\"]*)\"").matcher(order);
        String outTradeNo = m.find() ? m.group(1) : "";
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\",\"out_trade_no\":\""
                + outTradeNo + "\"}}");
        return result;
    }
}
