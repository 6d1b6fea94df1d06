/*
 * Renders a TransferMessage as a card that reuses the red-packet layout, with the message extra as
 * the amount. The direction of the message picks the card background and the wording on the detail
 * screen. A tap opens TransferDetailActivity with the send time, the amount and that wording.
 */
package cn.rongcloud.im.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.im.R;
import cn.rongcloud.im.im.message.TransferMessage;
import cn.rongcloud.im.ui.activity.TransferDetailActivity;
import cn.rongcloud.im.utils.MyTimeUtils;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class TransferMessageItemProvider extends BaseMessageItemProvider<TransferMessage> {

    public TransferMessageItemProvider() {
        // The layout draws its own card, so the kit's content bubble is turned off.
        mConfig.showContentBubble= false;
    }


    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_red_packet, viewGroup, false);
        return new ViewHolder(view.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder holder, ViewHolder parentHolder, TransferMessage message, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Sent transfers use the outgoing card background and received transfers the incoming one.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.setImageResource(R.id.iv_red_packet, R.drawable.bg_from_red_packet);
        } else {
            holder.setImageResource(R.id.iv_red_packet, R.drawable.bg_to_red_packet);
        }

        final String extras = message.getExtra();
        // The extra is shown as the amount. For example, an extra of "50" produces "转账：50元".
        String content = "转账：" + extras + "元";
        holder.setText(cn.huaxin.ims.R.id.tv_red_packet_describe, content);
        // Relabels the shared red-packet layout so the card reads as a transfer.
        holder.setText(R.id.tv_type, "转账");

        holder.setText(cn.huaxin.ims.R.id.tv_time, MyTimeUtils.formatTime(uiMessage.getSentTime()));

        // The tap is handled by this listener on the item view, and onItemClick returns false.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String describe;
                // The sender sees "you transferred" and the receiver sees "transfer received" on
                // the detail screen.
                if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                    describe = "你已转账";
                } else {
                    describe = "收到转账";
                }
                TransferDetailActivity.Companion.startIntent(holder.itemView.getContext(),
                        MyTimeUtils.formatTime(uiMessage.getSentTime()),
                        extras,
                        describe);
            }
        });

    }

    @Override
    public Spannable getSummarySpannable(Context context, TransferMessage transferMessage) {
        // The summary uses the message's content field, not the amount in the extra.
        return new SpannableString(transferMessage.getContent());
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof TransferMessage;
    }

    @Override
    protected boolean onItemClick(ViewHolder holder, TransferMessage content, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        return false;
    }

}
