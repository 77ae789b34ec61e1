/*
 * Binds each FeedbackBean to an item_my_feedback row, showing the user's text and time and then
 * either the reply or a pending state, depending on whether suggest_reply is present.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.content.Context

import com.dl7.recycler.adapter.BaseQuickAdapter
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.FeedbackBean

class MyFeedbackAdapter(val context: Context, val list: MutableList<FeedbackBean>) : BaseQuickAdapter<FeedbackBean>(context, list) {

    override fun convert(helper: BaseViewHolder?, item: FeedbackBean?, position: Int) {
        if (helper == null) return
        helper.setText(R.id.feedback_content, item?.content)
        helper.setText(R.id.feedback_time, item?.createtime)
        // Inside apply the receiver is suggest_reply, so content and createtime below come from
        // the reply, not from the feedback item.
        item?.suggest_reply?.apply {
            helper.setText(R.id.reply_text, "回复")
            helper.setTextColor(R.id.reply_text, context.resources.getColor(R.color.other_word_color))
            // The views must be made visible again because a recycled row may have been hidden by
            // the pending branch.
            DisplayUtils.visible(helper.getView(R.id.reply_content), helper.getView(R.id.reply_time), helper.getView(R.id.split_line))
            helper.setText(R.id.reply_content, content)
            helper.setText(R.id.reply_time, createtime)
        } ?: kotlin.run {
            helper.setText(R.id.reply_text, "待回复")
            helper.setTextColor(R.id.reply_text, context.resources.getColor(R.color.theme))
            DisplayUtils.gone(helper.getView(R.id.reply_content), helper.getView(R.id.reply_time), helper.getView(R.id.split_line))
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.item_my_feedback
    }
}
