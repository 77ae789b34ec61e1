/*
 * Parses an Alipay result string. The text is split on ";", and each piece whose name matches
 * fills resultStatus, result or memo through getValue. An empty input leaves all three null.
 */
package com.renmelio.common.fastread.doudou.common.business.pay.bean;

import android.text.TextUtils;

/**
 * 支付宝返回结果："resultStatus={9000};memo={...};result={...}"
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // A name absent from the input leaves its field null, while a piece without well-formed
        // braces sets it to "".
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            }
            if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    /**
     * The value runs from just after "key={" to the last "}"; for example, in "memo={paid}" the
     * prefix ends at index 5 and "}" is at 10, so substring(6, 10) gives "paid".
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        int end = content.lastIndexOf("}");
        // A missing prefix, as in "memo=paid", or no closing brace, as in "memo={x", returns "".
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return content.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
