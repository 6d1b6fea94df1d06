/*
 * Renders a transfer message as a self-drawn card in the chat list, with the amount, a fixed "转账"
 * label, the sent time and a tappable portrait. One layout holds both an outgoing half (cl_2, ids
 * ending in 1) and an incoming half (cl_1, unsuffixed ids). Binding shows one half by message
 * direction and fills it. A portrait tap opens the user detail screen, passing the group id when
 * the chat is a group.
 */
package cn.rongcloud.im.im.provider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.im.R;
import cn.rongcloud.im.im.IMManager;
import cn.rongcloud.im.im.message.TransferMessage1;
import cn.rongcloud.im.ui.activity.UserDetailActivity;
import cn.rongcloud.im.utils.MyTimeUtils;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class TransferMessageItemProvider1 extends BaseMessageItemProvider<TransferMessage1> {

    public TransferMessageItemProvider1() {
        // The layout draws its own portrait and background, so the kit's bubble and portrait are
        // turned off, and summaries carry no sender-name prefix.
        mConfig.showContentBubble = false;
        mConfig.showPortrait = false;
        mConfig.showSummaryWithName = false;
    }


    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        // Both direction variants come from this single inflated layout; the bind step decides
        // which half is visible.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_red_packet3, parent, false);
        return new ViewHolder(view.getContext(), view);
    }

    @Override
    protected boolean onItemClick(ViewHolder holder, TransferMessage1 content, UiMessage message, int position, List<UiMessage> messageList, IViewProviderListener<UiMessage> libListener) {
        // Returning false means the card itself has no tap action here; only the portrait
        // listeners set during binding react to taps.
        return false;
    }

    @Override
    protected void bindMessageContentViewHolder(ViewHolder holder, ViewHolder parentHolder, TransferMessage1 content, UiMessage message, int position, List<UiMessage> messageList, IViewProviderListener<UiMessage> libListener) {

        // Holders are reused across rows, so each branch sets both halves' visibility explicitly;
        // otherwise a recycled row could show both or the wrong half.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.setVisible(R.id.cl_2, true);
            holder.setVisible(R.id.cl_1, false);
            holder.setImageResource(R.id.iv_red_packet1, R.drawable.bg_to_red_packet);
            // The amount comes from the content's extra field, so an extra of "50" displays as
            // "转账：50元"; a null extra would show as "null".
            holder.setText(cn.huaxin.ims.R.id.tv_red_packet_describe1, "转账："+content.getExtra()+"元");
            holder.setText(R.id.tv_type1,"转账");
            // The timestamp is the message's sent time in milliseconds, formatted by the app's
            // time helper.
            holder.setText(R.id.tv_time1, MyTimeUtils.formatTime(message.getSentTime()));
            Context context = holder.itemView.getContext();
            SharedPreferences sp = context.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
            // A sent card shows the locally stored user's portrait, read under "portraitUri"; when
            // absent, an empty Uri is set.
            String userHeadPic = sp.getString("portraitUri","");
            holder.setImageUri(R.id.iv_head_pic1, Uri.parse(userHeadPic));
            holder.getView(R.id.iv_head_pic1).setOnClickListener(v -> {
                Intent intent = new Intent(context, UserDetailActivity.class);
                // The detail screen opens for the current user, who sent this card.
                intent.putExtra("target_id", IMManager.getInstance().getCurrentId());
                // Only group chats add the conversation's target id as the group id; in private
                // chats the detail screen gets just the user id.
                if(message.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                    intent.putExtra("group_id", message.getTargetId());
                }
                context.startActivity(intent);
            });
        } else {
            holder.setVisible(R.id.cl_2, false);
            holder.setVisible(R.id.cl_1, true);
            holder.setImageResource(R.id.iv_red_packet, R.drawable.bg_from_red_packet);
            holder.setText(cn.huaxin.ims.R.id.tv_red_packet_describe, "转账："+content.getExtra()+"元");
            holder.setText(R.id.tv_type,"转账");
            holder.setText(cn.huaxin.ims.R.id.tv_time, MyTimeUtils.formatTime(message.getSentTime()));
            Context context = holder.itemView.getContext();
            // A received card shows the sender's portrait, from the user cache, which may not hold
            // the sender yet.
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
            // A cache miss yields a null portrait Uri rather than an exception, so the image view
            // gets no portrait until the user info is available.
            holder.setImageUri(cn.huaxin.ims.R.id.iv_head_pic, userInfo == null ? null : userInfo.getPortraitUri());
            holder.getView(cn.huaxin.ims.R.id.iv_head_pic).setOnClickListener(v -> {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("target_id", message.getSenderUserId());
                if(message.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                    intent.putExtra("group_id", message.getTargetId());
                }
                context.startActivity(intent);
            });
        }

    }

    @Override
    public Spannable getSummarySpannable(Context context, TransferMessage1 content) {
        // The conversation-list preview is the message's content text as is, with no styling.
        return new SpannableString(content.getContent());
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Only TransferMessage1 instances are routed to this provider.
        return messageContent instanceof TransferMessage1;
    }
}
