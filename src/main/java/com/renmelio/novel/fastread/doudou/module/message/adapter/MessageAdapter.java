/*
 * Binds stored MessageBean items to list rows for the message center. Item types 1 and 2 and
 * unknown types use the "big" layout, which has a banner image, a title and up to five sub-message
 * rows. Type 3 uses the chat layout. Every row gets a date header that is hidden when the row
 * falls on the same day as the row above it. Clicks on the banner or a sub-row jump through
 * BookUtils.processJump and send the click position to ClickReporter, where 0 means the banner and
 * 1–5 mean the sub-rows.
 */
package com.renmelio.novel.fastread.doudou.module.message.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dl7.recycler.entity.MultiItemEntity;
import com.dl7.recycler.adapter.BaseMultiItemQuickAdapter;
import com.dl7.recycler.adapter.BaseViewHolder;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageConfig;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.novel.fastread.doudou.R;
import com.renmelio.novel.fastread.doudou.module.message.service.ClickReporter;

import java.util.List;

public class MessageAdapter extends BaseMultiItemQuickAdapter {
    /**
     * One empty Glide config is shared by the banner and sub-row image loads; the chat avatar asks
     * for its own.
     */
    private GlideImageConfig imageConfig = GlideImageLoader.getEmptyConfig();

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.item_msg_type_one_layout;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity t, int position) {
        // The data list is typed MessageBean, so the cast holds; any other MultiItemEntity placed
        // in mData would throw ClassCastException here.
        bindItem(holder, MessageBean.class.cast(t), position);
    }

    public MessageAdapter(Context context, List<MessageBean> data) {
        super(context, data);
    }

    @Override
    protected void attachItemType() {
        addItemType(1, R.layout.item_msg_type_one_layout);
        addItemType(2, R.layout.item_msg_type_one_layout);
        addItemType(3, R.layout.item_msg_type_three_layout);
    }

    protected void bindItem(BaseViewHolder holder, MessageBean t, int position) {
        switch (t.getItemType()) {
            case 1:
                bindBigMessage(holder, position, t);
                break;
            case 2:
                bindBigMessage(holder, position, t);
                break;
            case 3:
                bindChatMessage(holder, position, t);
                break;
            default:
                bindBigMessage(holder, position, t);
                break;
        }
    }

    /**
     * Reads the message and the row above it from mData by position, so position must be the
     * item's index in the adapter data.
     */
    private void bindTime(int position, TextView timeTxt) {
        MessageBean message = (MessageBean) mData.get(position);
        timeTxt.setText(BookUtils.formatServerTime(message.createtime, "yyyy年M月d日 HH:mm"));
        if (position == 0) {
            DisplayUtils.visible(timeTxt);
        } else {
            //有消息的话，再去检查上一个消息的时间
            MessageBean preMsg = (MessageBean) mData.get(position - 1);
            CharSequence currentTimeStr = BookUtils.formatServerTime(message.createtime, "yyyy年M月d日 HH:mm");
            CharSequence preTimeStr = BookUtils.formatServerTime(preMsg.createtime, "yyyy年M月d日 HH:mm");
            Log.d("MsgDebug", "msg1:" + currentTimeStr);
            Log.d("MsgDebug", "msg2:" + preTimeStr);
            // The header is compared by day only, though it prints hour and minute. For example,
            // messages at 09:00 and 18:00 on the same date show the header only on the first one.
            if (Utils.isSameDay(message.createtime, preMsg.createtime)) {
                DisplayUtils.gone(timeTxt);
            } else {
                DisplayUtils.visible(timeTxt);
            }
        }
    }

    private void bindBigMessage(BaseViewHolder holder, int position, MessageBean message) {
        TextView msgTimeTxt = holder.getView(R.id.msg_time);
        bindTime(position, msgTimeTxt);

        ImageView bigImg = holder.getView(R.id.big_img);
        // link_type is passed through Integer.parseInt when the user clicks, so it must hold an
        // integer string. The banner reports position 0.
        bigImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookUtils.processJump(mContext, Integer.parseInt(message.link_type), message.url);
                ClickReporter.report(message.message_id, 0);
            }
        });
        TextView bigDescTxt = holder.getView(R.id.big_desc);
        LinearLayout listContainer = holder.getView(R.id.list_container);
        GlideImageLoader.load(message.img_url, bigImg, imageConfig);
        bigDescTxt.setText(message.title);

        // With no sub-messages the whole sub-row container is hidden, so only the banner and title
        // show.
        if (Utils.isEmptyList(message.messages)) {
            listContainer.setVisibility(View.GONE);
        } else {
            TextView msgOneTxt, msgTwoTxt, msgThreeTxt, msgFourTxt, msgFiveTxt;
            ImageView msgOneImg, msgTwoImg, msgThreeImg, msgFourImg, msgFiveImg;
            msgOneTxt = holder.getView(R.id.one_msg_txt);
            msgTwoTxt = holder.getView(R.id.two_msg_txt);
            msgThreeTxt = holder.getView(R.id.three_msg_txt);
            msgFourTxt = holder.getView(R.id.four_msg_txt);
            msgFiveTxt = holder.getView(R.id.five_msg_txt);

            msgOneImg = holder.getView(R.id.one_msg_img);
            msgTwoImg = holder.getView(R.id.two_msg_img);
            msgThreeImg = holder.getView(R.id.three_msg_img);
            msgFourImg = holder.getView(R.id.four_msg_img);
            msgFiveImg = holder.getView(R.id.five_msg_img);
            listContainer.setVisibility(View.VISIBLE);

            // At most five sub-rows exist in the layout. For example, 7 sub-messages give
            // childCount 5.
            int childCount = message.messages.size() > 5 ? 5 : message.messages.size();
            if (message.messages.size() > 5) {
                message.messages.subList(0, 5);
            }

            // The loop walks the container's children rather than the data. Rows past childCount
            // are hidden explicitly, because a reused holder may still show rows from an earlier
            // item, and each bind replaces the old click listeners.
            for (int index = 0; index < listContainer.getChildCount(); index++) {
                if (index < childCount) {
                    listContainer.getChildAt(index).setVisibility(View.VISIBLE);
                    final MessageBean.SubMessageBean subMessageBean = message.messages.get(index);
                    // Sub-rows report 1-based positions, so they never clash with the banner's 0.
                    final int finalPos = index + 1;
                    listContainer.getChildAt(index).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BookUtils.processJump(mContext, Integer.parseInt(subMessageBean.link_type), subMessageBean.url);
                            ClickReporter.report(message.message_id, finalPos);
                        }
                    });
                } else {
                    listContainer.getChildAt(index).setVisibility(View.GONE);
                }
            }

            // This loop runs over every sub-message, but only indices 0–4 have a case. With 7
            // entries, j = 5 and 6 match nothing and are skipped.
            for (int j = 0; j < message.messages.size(); j++) {
                switch (j) {
                    case 0:
                        msgOneTxt.setText(message.messages.get(j).title);
                        GlideImageLoader.load(message.messages.get(j).img_url,
                                msgOneImg,
                                imageConfig);
                        break;
                    case 1:
                        msgTwoTxt.setText(message.messages.get(j).title);
                        GlideImageLoader.load(message.messages.get(j).img_url,
                                msgTwoImg,
                                imageConfig);
                        break;
                    case 2:
                        msgThreeTxt.setText(message.messages.get(j).title);
                        GlideImageLoader.load(message.messages.get(j).img_url,
                                msgThreeImg,
                                imageConfig);
                        break;
                    case 3:
                        msgFourTxt.setText(message.messages.get(j).title);
                        GlideImageLoader.load(message.messages.get(j).img_url,
                                msgFourImg,
                                imageConfig);
                        break;
                    case 4:
                        msgFiveTxt.setText(message.messages.get(j).title);
                        GlideImageLoader.load(message.messages.get(j).img_url,
                                msgFiveImg,
                                imageConfig);
                        break;
                }
            }
        }
    }

    /**
     * Chat rows get the same date-header rule as big rows. The title becomes the chat text and
     * img_url loads into the one_msg_img view as the avatar.
     */
    private void bindChatMessage(BaseViewHolder holder, int position, MessageBean message) {
        TextView msgTimeTxt = holder.getView(R.id.msg_time);
        bindTime(position, msgTimeTxt);

        TextView chatTxt;
        ImageView avatarImg;
        chatTxt = holder.getView(R.id.chat_msg);
        avatarImg = holder.getView(R.id.one_msg_img);

        chatTxt.setText(message.title);
        GlideImageLoader.load(message.img_url, avatarImg, GlideImageLoader.getEmptyConfig());
    }
}
