/*
 * Shows a non-cancelable dialog that fills the read_overtime_tips text with a given total time and
 * offers a play button, and optionally a continue-reading button. Instances come only from the
 * static show method. Callers attach a ReaderAdListener afterwards to receive the button choices.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.StringUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

public class ReaderAdDialog extends Dialog implements View.OnClickListener
{
    /**
     * When showStyle equals this value, only the play button remains; any other value, including
     * null, also shows the continue button and the divider.
     */
    public static final String PLAY_AD = "1";
    TextView mReadOvertimeTips;
    TextView mContinueRead;
    View     mVerticalDivider;
    TextView mOkay;

    private ReaderAdListener mListener;

    private ReaderAdDialog(@NonNull Context context, String totalTime, String showStyle)
    {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_reader_video_ad);
        mReadOvertimeTips = findViewById(R.id.read_overtime_tips);
        mContinueRead = findViewById(R.id.continue_read);
        mVerticalDivider = findViewById(R.id.vertical_divider);
        mOkay = findViewById(R.id.okay);

        mReadOvertimeTips.setText(StringUtils.getString(R.string.read_overtime_tips, totalTime));

        if (TextUtils.equals(showStyle, PLAY_AD))
        {
            mContinueRead.setVisibility(View.GONE);
            mVerticalDivider.setVisibility(View.GONE);
        }
        else
        {
            mContinueRead.setVisibility(View.VISIBLE);
            mVerticalDivider.setVisibility(View.VISIBLE);
        }

        DisplayUtils.setOnClickListener(this, mContinueRead, mOkay);

    }

    @Override
    public void onClick(View v)
    {
        // The play button keeps the dialog open and hands its own TextView to the listener as the
        // countdown view. Continue reading always dismisses, even when no listener is set.
        int i = v.getId();
        if (i == R.id.okay)
        {
            if (mListener != null) {
                mListener.playAdVideo(mOkay);
            }
        } else if (i == R.id.continue_read) {
            if (mListener != null) {
                mListener.continueRead();
            }
            dismiss();
        }
    }

    public static ReaderAdDialog show(Activity context, String totalTime, String showStyle)
    {
        if (context != null && (!context.isFinishing()))
        {
            ReaderAdDialog dialog = new ReaderAdDialog(context, totalTime, showStyle);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        }
        return null;
    }

    public interface ReaderAdListener {
        void playAdVideo(TextView countDownView);
        void continueRead();
    }

    public void setReadAdListener(ReaderAdListener listener){
        this.mListener = listener;
    }
}
