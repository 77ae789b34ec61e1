/*
 * Offers to retry a payment that failed. On confirm it reads the last order's fields, which
 * PayTypeSelectDialog saved as a "#"-separated string, rebuilds the order request and sends it to
 * the Alipay or WeChat helper according to pay type. Cancel just closes the dialog.
 */
package com.renmelio.common.fastread.doudou.common.business.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.pay.bean.OrderRequestParams;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;

public class PayErrorDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;

    public PayErrorDialog(Context context) {
        super(context, R.style.dialog_style);
        // The cast means the dialog must be built from an Activity context, which the payment
        // helpers then use.
        mActivity = (Activity) context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_pay_error);

        DisplayUtils.setOnClickListener(this, this, R.id.tv_confirm, R.id.tv_cancel);
    }

    /**
     * The saved text is "coin#total_fee#payType#businessType#day". For example, "100#600#6#0#0" gives
     * coin 100, fee 600 and Alipay. A missing fourth or fifth field leaves business type or day at 0. Fewer than
     * three fields, or a non-numeric field, throws.
     */
    private void pay() {
        String payInfo = MMKVDefaultManager.getInstance().getPayInfo();
        // With nothing saved there is nothing to retry, and the dialog stays open.
        if (TextUtils.isEmpty(payInfo)) {
            return;
        }
        String[] infos = payInfo.split("#");
        int coin = Integer.parseInt(infos[0]);
        int total_fee = Integer.parseInt(infos[1]);
        int payType = Integer.parseInt(infos[2]);
        int businessType = 0;
        if (infos.length > 3) {
            businessType = Integer.parseInt(infos[3]);
        }
        int day = 0;
        if (infos.length > 4) {
            day = Integer.parseInt(infos[4]);
        }
        OrderRequestParams params = new OrderRequestParams();
        params.coin = coin;
        params.total_fee = total_fee;
        params.pay_type = payType;
        params.business_type = businessType;
        params.day = day;
        // The book id comes from the "config" preferences rather than from the saved string, so it
        // is the value current at retry time.
        params.book_id = StorageUtils.getPreference(getContext(), "config", "charge_book_id", "");

        // Type 6 goes to Alipay and 5 to WeChat; any other value sends nothing but still closes
        // the dialog.
        if (payType == 6) {
            new AliPayHelper(mActivity).payAction(params);
        } else if (payType == 5) {
            new WxPayHelper(mActivity).payAction(params);
        }
        dismiss();
    }

    public static PayErrorDialog show(Activity activity) {
        // Returns null instead of showing over an absent or finishing activity, so callers must
        // check the result.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        PayErrorDialog dialog = new PayErrorDialog(activity);
        // A tap outside doesn't close it; the buttons or the back key do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_confirm) {
            pay();
        } else if (id == R.id.tv_cancel) {
            dismiss();
        }
    }
}
