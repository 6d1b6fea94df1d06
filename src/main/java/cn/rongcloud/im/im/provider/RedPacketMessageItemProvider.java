/*
 * Renders red-packet chat messages and drives claiming them. A message's extra text holds three
 * parts split on "/&": the second is the packet id sent to the server, and the third is the
 * caption shown on the card. Tapping a card asks the server for the packet's status, saves that
 * status as the local message's extra, then opens the detail screen or a dialog from which
 * openRedPacket claims the packet. A translucent overlay dims a card whose saved status is set and
 * not "0", or whose id is in clickedIds.
 */
package cn.rongcloud.im.im.provider;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.im.R;
import cn.rongcloud.im.db.model.FriendDetailInfo;
import cn.rongcloud.im.im.message.RedPacketMessage;
import cn.rongcloud.im.net.NetworkService;
import cn.rongcloud.im.ui.activity.ConversationActivity;
import cn.rongcloud.im.ui.activity.RedPacketDetailActivity;
import cn.rongcloud.im.utils.MyTimeUtils;
import cn.rongcloud.im.utils.ToastUtils;
import cn.rongcloud.im.utils.UiUtils;

import com.bumptech.glide.Glide;

import io.rong.imkit.RongIM;
import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketMessageItemProvider extends BaseMessageItemProvider<RedPacketMessage> {

    /**
     * Ids of messages opened or resolved in this session. It lets bind dim a card before the saved
     * extra is read again, lives only as long as this provider, and may hold the same id more than
     * once, which contains tolerates.
     */
    private List<Integer> clickedIds = new ArrayList<>();

    public RedPacketMessageItemProvider() {
        // Turns off the standard bubble so only the message_red_packet layout is drawn.
        mConfig.showContentBubble = false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof RedPacketMessage;
    }


    @Override
    public Spannable getSummarySpannable(Context context, RedPacketMessage model) {
        // Conversation lists show this fixed summary for every red packet, whatever its caption.
        return new SpannableString("[星联红包]");
    }

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_red_packet, parent, false);

        return new ViewHolder(view.getContext(), view);
    }

    @Override
    protected boolean onItemClick(final ViewHolder holder, RedPacketMessage content, UiMessage item, int position, List<UiMessage> list, IViewProviderListener<UiMessage> iViewProviderListener) {
        // For an extra of "a/&b/&c" the parts are a, b and c. Any other count, such as a caption
        // that itself holds "/&", leaves the tap unhandled.
        String[] contents = content.getExtra().split("/&");
        if (contents.length != 3) {
            return false;
        }
        String conversationType;
        // The server gets "1" for a group and "2" for every other type, so any non-group
        // conversation is treated like a private one.
        if (item.getConversationType().equals(Conversation.ConversationType.GROUP)) {
            conversationType = "1";
        } else {
            conversationType = "2";
        }
        // getData runs the status request on a background thread, so the click returns at once.
        getData(contents[1], conversationType, holder.itemView.getContext(), content, item, holder.itemView);
        return true;
    }

    /**
     * 按红包状态弹出对话框：已过期、已派完、禁抢，或可拆开
     */
    private void showOpenRedPacket(final Context context, final RedPacketMessage message, final String senderId, final String status, final String id, final String conversationType, final int messageId, View itemView) {

        // Each tap builds a new dialog. The close icon only dismisses it and leaves the card
        // undimmed.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_show_red_packet);
        UiUtils.setCenterDialog(dialog);
        ImageView ivCancel = dialog.findViewById(R.id.iv_cancel);
        ivCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });
        UserInfo userInfo = message.getUserInfo();
        // Falls back to the cached user when the message carries no sender info. When the cache
        // has none either, the default portrait and the sender id are shown.
        if (userInfo == null) {
            userInfo = RongUserInfoManager.getInstance().getUserInfo(senderId);
        }
        ImageView imageView = dialog.findViewById(cn.huaxin.ims.R.id.iv_head_pic);
        Glide.with(context).load(userInfo == null ? null : userInfo.getPortraitUri()).placeholder(R.drawable.rc_default_portrait).into(imageView);
        TextView tvUserName = dialog.findViewById(cn.huaxin.ims.R.id.tv_describe);
        tvUserName.setText((userInfo == null ? senderId : userInfo.getName()) + "的红包");
        // Indexing part 2 relies on the three-part check in onItemClick, which runs before this
        // dialog can be reached.
        String[] contents = message.getExtra().split("/&");
        TextView tvBless = dialog.findViewById(cn.huaxin.ims.R.id.tv_red_packet_bless);
        tvBless.setText(contents[2]);
        TextView tvDetail = dialog.findViewById(R.id.tv_red_packet_detail);
        // Status "2" shows the expired text and dims the card at once. "3" and "4" show the
        // sold-out or forbidden text with a detail link. Any other value, including "0", shows the
        // open button.
        if ("2".equals(status)) {
            tvBless.setText("红包已过期");
            setRedPackageAlpha(itemView, messageId);
        } else if ("3".equals(status)) {
            tvBless.setText("手慢了，红包派完了");
            tvDetail.setVisibility(View.VISIBLE);
            tvDetail.setOnClickListener(view -> {
                RedPacketDetailActivity.Companion.startIntent(context, senderId, message.getExtra(), conversationType, "", "");
                dialog.dismiss();
                setRedPackageAlpha(itemView, messageId);
            });
        } else if ("4".equals(status)) {
            tvBless.setText("禁枪红包");
            tvDetail.setVisibility(View.VISIBLE);
            tvDetail.setOnClickListener(view -> {
                RedPacketDetailActivity.Companion.startIntent(context, senderId, message.getExtra(), conversationType, "", "");

                dialog.dismiss();
                setRedPackageAlpha(itemView, messageId);
            });

        } else {
            ImageView ivOpenRedPacket = dialog.findViewById(R.id.iv_open_red_packet);
            ivOpenRedPacket.setVisibility(View.VISIBLE);
            ivOpenRedPacket.setOnClickListener(view -> {
                // The card is dimmed and its id recorded as soon as the button is tapped, before
                // the claim reply arrives, whatever that reply turns out to be.
                openRedPacket(id, conversationType, context, senderId, message.getExtra(), messageId);

                dialog.dismiss();
                setRedPackageAlpha(itemView, messageId);
            });
        }
        dialog.show();

    }

    /**
     * 设置是否已经抢过红包
     */
    private void setRedPackageAlpha(View itemView, int messageId) {
        // Records the id for later binds and shows the overlay on the view at hand, so the current
        // row changes without waiting for a rebind.
        clickedIds.add(messageId);
        View view = itemView.findViewById(R.id.view_alpha);
        view.setVisibility(View.VISIBLE);
        view.setBackgroundColor(Color.parseColor("#99FFFFFF"));
    }

    /**
     * 打开抢红包
     */
    private void openRedPacket(String id, String conversationType, Context context, String senderId, String extra, int messageId) {
        // The claim request runs on a background thread; its reply is handled back on the UI thread.
        new Thread(() -> {
            ResponseBody response;
            try {
                // Type "2" claims through getSingleRedPacket with the type, and groups use
                // getRedPacket with only the user and packet id. blockingFirst waits for the
                // reply, and any runtime failure there, including a network error that RxJava
                // wraps, ends in an error toast.
                if (conversationType.equals("2")) {
                    response = NetworkService.INSTANCE.getApiService().getSingleRedPacket(RongIM.getInstance().getCurrentUserId(), id, conversationType).blockingFirst();
                } else {
                    response = NetworkService.INSTANCE.getApiService().getRedPacket(RongIM.getInstance().getCurrentUserId(), id).blockingFirst();
                }
            } catch (RuntimeException e) {
                ((Activity) context).runOnUiThread(() -> ToastUtils.showToast("领取出错"));
                return;
            }
            ((Activity) context).runOnUiThread(() -> {
                try {
                    JSONObject jsonObject = new JSONObject(response.string());
                    int code = jsonObject.getInt("code");
                    // Code 200 means claimed, and the local message extra becomes "1" so later
                    // binds dim the card; the result of that save is ignored. Code -5 gives its
                    // own toast, and every other code or unreadable reply gives the error toast.
                    if (code == 200) {
                        RongIMClient.getInstance().setMessageExtra(messageId, "1", new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {

                            }
                        });
                        // Private claims open the detail with the current user's name and portrait
                        // saved in the "userInfo" preferences, which are empty strings when
                        // absent. Group claims pass empty strings.
                        if (conversationType.equals("2")) {
                            SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            RedPacketDetailActivity.Companion.startIntent(context, senderId, extra, conversationType, sharedPreferences.getString("name", ""), sharedPreferences.getString("portraitUri", ""));
                        } else {
                            RedPacketDetailActivity.Companion.startIntent(context, senderId, extra, conversationType, "", "");
                        }

                    } else if (code == -5) {
                        ToastUtils.showToast("积分不足");
                    } else {
                        ToastUtils.showToast("领取出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("领取出错");
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("领取出错");
                }
            });
        }).start();

    }


    @Override
    protected void bindMessageContentViewHolder(ViewHolder holder,
                                                final ViewHolder parentHolder,
                                                final RedPacketMessage content,
                                                UiMessage message, int messagePosition,
                                                List<UiMessage> messages,
                                                IViewProviderListener<UiMessage> listener) {
        // The card background depends only on direction: sent messages use the from image and
        // received ones the to image.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.setImageResource(R.id.iv_red_packet, R.drawable.bg_from_red_packet);
        } else {
            holder.setImageResource(R.id.iv_red_packet, R.drawable.bg_to_red_packet);
        }


        String[] contents = content.getExtra().split("/&");
        // With any part count other than three, only the background is set; the caption, time and
        // overlay are left untouched.
        if (contents.length != 3) {
            return;
        }

        // The local extra holds the status saved by getData, or "1" after a claim. An empty value
        // or "0" counts as not yet taken.
        String status = message.getExtra();
        if (!TextUtils.isEmpty(status) && !"0".equals(status)) {
            holder.setVisible(R.id.view_alpha, true);
            holder.setBackgroundColor(R.id.view_alpha, Color.parseColor("#99FFFFFF"));

        } else if (clickedIds.contains(message.getMessageId())) {
            holder.setVisible(R.id.view_alpha, true);
            holder.setBackgroundColor(R.id.view_alpha, Color.parseColor("#99FFFFFF"));
        } else {
            // The overlay is hidden explicitly so a recycled row from a dimmed card does not carry
            // its overlay over.
            holder.setVisible(R.id.view_alpha, false);
        }
        holder.setText(cn.huaxin.ims.R.id.tv_red_packet_describe, contents[2]);
        holder.setText(cn.huaxin.ims.R.id.tv_time, MyTimeUtils.formatTime(message.getSentTime()));


    }


    /**
     * 获取红包直接或者不能领取的原因
     */
    private void getData(String id, String conversationType, Context context, RedPacketMessage content, UiMessage item, View itemView) {
        // The status request runs on a background thread; its reply is handled back on the UI
        // thread.
        new Thread(() -> {
            ResponseBody response;
            try {
                // Queries status for the current user, the packet id and the "1"/"2" type.
                // blockingFirst keeps this worker waiting, and a runtime failure becomes a toast
                // posted to the item view.
                response = NetworkService.INSTANCE.getApiService().redPacketDetail(RongIM.getInstance().getCurrentUserId(), id, conversationType).blockingFirst();
            } catch (RuntimeException e) {
                itemView.post(() -> ToastUtils.showToast("出现异常"));
                return;
            }
            itemView.post(() -> {
                try {
                    JSONObject jsonObject = new JSONObject(response.string());
                    int code = jsonObject.getInt("code");
                    // Any code other than 200 is dropped without feedback.
                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String status = data.getString("status");
                        // Saving the server status as the message extra lets later binds dim the
                        // card. The outcome of that save is not checked.
                        RongIMClient.getInstance().setMessageExtra(item.getMessageId(), status, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {

                            }
                        });
                        // Status "4" always shows the dialog, even for a private packet this user
                        // sent.
                        if ("4".equals(status)) {
                            showOpenRedPacket(
                                    context, content, item.getSenderUserId(), status,
                                    id, conversationType, item.getMessageId(), itemView);
                        } else {


                            // The sender of a private packet goes straight to the detail page,
                            // labelled with the friend data held by ConversationActivity, so
                            // context must be that activity. Without that data, the name and
                            // portrait are empty.
                            if (item.getConversationType().equals(Conversation.ConversationType.PRIVATE)
                                    && item.getMessageDirection() == Message.MessageDirection.SEND) {
                                FriendDetailInfo friendDetailInfo = ((ConversationActivity) (context)).mFriendDetailInfo;
                                if (friendDetailInfo != null) {
                                    RedPacketDetailActivity.Companion.startIntent(context, item.getSenderUserId(), content.getExtra(), conversationType, friendDetailInfo.getNickname(), friendDetailInfo.getPortraitUri());

                                } else {
                                    RedPacketDetailActivity.Companion.startIntent(context, item.getSenderUserId(), content.getExtra(), conversationType, "", "");

                                }

                                setRedPackageAlpha(itemView, item.getMessageId());
                            } else if ("1".equals(status)) {
                                // Status "1" opens the detail with the current user's saved name
                                // and portrait.
                                SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                                RedPacketDetailActivity.Companion.startIntent(context, item.getSenderUserId(), content.getExtra(), conversationType, sharedPreferences.getString("name", ""), sharedPreferences.getString("portraitUri", ""));
                                setRedPackageAlpha(itemView, item.getMessageId());
                            } else {
                                // Statuses such as "0", "2" and "3" go to the dialog, which picks
                                // its text from the value.
                                showOpenRedPacket(context, content, item.getSenderUserId(), status, id, conversationType, item.getMessageId(), itemView);

                            }
                        }


                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("出现异常");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("出现异常");
                }
            });
        }).start();


    }

}
