/*
 * Renders a red-packet chat message and runs the tap flow for claiming it. The message extra is
 * split on "/&" into four parts: index 1 is the packet id, 2 the blessing text and 3 the sender
 * id. Binding picks one of two card layouts by comparing the sender id with the current user, and
 * greys the card once a status is stored. A tap goes to getData, which asks the server for the
 * packet status and then opens either the detail screen or the dialog built by showOpenRedPacket.
 * That dialog's open button calls openRedPacket. Both network calls run on new threads and hand
 * their replies back to the UI thread, and each successful reply writes a status into the local
 * message extra.
 */
package cn.rongcloud.im.im.provider;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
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
import cn.rongcloud.im.im.IMManager;
import cn.rongcloud.im.im.message.RedPacketMessage1;
import cn.rongcloud.im.net.NetworkService;
import cn.rongcloud.im.ui.activity.ConversationActivity;
import cn.rongcloud.im.ui.activity.RedPacketDetailActivity;
import cn.rongcloud.im.ui.activity.UserDetailActivity;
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

public class RedPacketMessageItemProvider1 extends BaseMessageItemProvider<RedPacketMessage1> {

    /**
     * Message ids that bind treats as already viewed, checked in addition to the stored message
     * extra.
     */
    private List<Integer> clickedIds = new ArrayList<>();

    public RedPacketMessageItemProvider1() {
        // The item layout draws its own avatar and card, so the kit's bubble and portrait are
        // turned off, and list summaries show without the sender name.
        mConfig.showContentBubble = false;
        mConfig.showPortrait = false;
        mConfig.showSummaryWithName = false;
    }

    @Override
    protected void bindMessageContentViewHolder(
            final ViewHolder holder,
            final ViewHolder parentHolder,
            final RedPacketMessage1 content,
            final UiMessage uiMessage,
            final int position,
            final List<UiMessage> list,
            final IViewProviderListener<UiMessage> listener) {
        // The split takes a regular expression, but "/&" has no special characters, so it splits
        // on that literal text. For example, "x/&p1/&Happy/&u9" gives packet id p1, blessing Happy
        // and sender u9. A blessing that itself contains "/&" yields more than four parts, and the
        // holder is then left untouched.
        String[] res = content.getExtra().split("/&");
        if (res.length != 4) {
            // extra 格式：.../&红包id/&祝福语/&发送者id
            return;
        }

        // May return null for a user not cached yet. Both branches below check it before use.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(res[3]);
        // Own packets use the cl_1 layout and the own avatar opens the current user's detail page.
        // Packets from anyone else use cl_2.
        if (res[3].equals(IMManager.getInstance().getCurrentId())) {
            holder.setVisible(R.id.cl_2, false);
            holder.setVisible(R.id.cl_1, true);
            holder.setImageResource(R.id.iv_red_packet, R.drawable.bg_from_red_packet);
            holder.setImageUri(cn.huaxin.ims.R.id.iv_head_pic, userInfo == null ? null : userInfo.getPortraitUri());
            Context context = holder.itemView.getContext();
            holder.getView(cn.huaxin.ims.R.id.iv_head_pic).setOnClickListener(view -> {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("target_id", IMManager.getInstance().getCurrentId());
                if (uiMessage.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                    intent.putExtra("group_id", uiMessage.getTargetId());
                }
                context.startActivity(intent);
            });
            // && binds tighter than ||, so the card is greyed when the stored extra is non-empty
            // and not "0", or when the id is in clickedIds. For example, an extra of "2" (expired)
            // greys it, while an extra of "0" or an empty extra leaves it bright.
            if (!TextUtils.isEmpty(uiMessage.getExtra()) && !"0".equals(uiMessage.getExtra()) || clickedIds.contains(uiMessage.getMessageId())) {
                //查看过了
                holder.setVisible(R.id.view_alpha, true);
                // The overlay is white with alpha 0x99, about 60% opaque, laid over the card.
                holder.setBackgroundColor(R.id.view_alpha, Color.parseColor("#99FFFFFF"));
            } else {
                holder.setVisible(R.id.view_alpha, false);
            }

            // Shows the blessing part of the extra and the formatted send time.
            holder.setText(cn.huaxin.ims.R.id.tv_red_packet_describe, res[2]);
            holder.setText(cn.huaxin.ims.R.id.tv_time, MyTimeUtils.formatTime(uiMessage.getSentTime()));
        } else {
            holder.setVisible(R.id.cl_2, true);
            holder.setVisible(R.id.cl_1, false);
            holder.setImageResource(R.id.iv_red_packet1, R.drawable.bg_to_red_packet);
            // When the sender is not cached yet, a fixed default portrait is used and the name
            // stays empty.
            Uri iv = null;
            String name = "";
            if (userInfo == null) {
                iv = Uri.parse("http://203.0.113.10/img/useravatar/20201216203638.jpg");
            } else {
                iv = userInfo.getPortraitUri();
                name = userInfo.getName();
            }
            holder.setImageUri(R.id.iv_head_pic1, iv);
            holder.setText(R.id.tv_name1, name);
            Context context = holder.itemView.getContext();
            holder.getView(R.id.iv_head_pic1).setOnClickListener(view -> {
                Intent intent = new Intent(context, UserDetailActivity.class);
                // The avatar of someone else's packet opens that sender's detail page.
                intent.putExtra("target_id", res[3]);
                if (uiMessage.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                    intent.putExtra("group_id", uiMessage.getTargetId());
                }
                context.startActivity(intent);
            });
            // Same greying rule as the own-packet branch, applied to the cl_2 overlay.
            if (!TextUtils.isEmpty(uiMessage.getExtra()) && !"0".equals(uiMessage.getExtra()) || clickedIds.contains(uiMessage.getMessageId())) {
                //查看过了
                holder.setVisible(R.id.view_alpha1, true);
                holder.setBackgroundColor(R.id.view_alpha1, Color.parseColor("#99FFFFFF"));
            } else {
                holder.setVisible(R.id.view_alpha1, false);
            }

            holder.setText(cn.huaxin.ims.R.id.tv_red_packet_describe1, res[2]);
            holder.setText(R.id.tv_time1, MyTimeUtils.formatTime(uiMessage.getSentTime()));
        }
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof RedPacketMessage1;
    }

    @Override
    public Spannable getSummarySpannable(Context context, RedPacketMessage1 content) {
        // Every red packet gets the same fixed summary text, whatever its content.
        return new SpannableString("[青禾红包]");
    }

    @Override
    protected boolean onItemClick(
            ViewHolder holder,
            RedPacketMessage1 content,
            UiMessage uiMessage,
            int position,
            List<UiMessage> list,
            IViewProviderListener<UiMessage> listener) {
        // Uses the same four-part check as binding. Returning false reports the tap as unhandled.
        String[] res = content.getExtra().split("/&");
        if (res.length != 4) {
            // extra 格式：.../&红包id/&祝福语/&发送者id
            return false;
        }

//        要求上传"2"或
//        "1"(即PRIVATE为2和GROUP为1)
        String type = uiMessage.getConversationType().equals(Conversation.ConversationType.GROUP) ? "1" : "2";
        //如果是单聊，要拿到用户昵称和头像，方便在红包界面显示

            getData(res[1], type, holder.itemView.getContext(), content, uiMessage, holder.itemView, res[3]);

        // The tap is reported as handled at once, before the status reply arrives.
        return true;
    }

    //红包弹窗：状态为“2”过期，“3”派完，“4”禁枪，其它显示拆红包
    private void showOpenRedPacket(Context context, RedPacketMessage1 content, String userId, String status, String packetId, String type, int messageId,
                                   View view) {
        // Builds a centred dialog showing the sender's portrait, the sender's name and the
        // blessing. Its lower part depends on the server status.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_show_red_packet);
        UiUtils.setCenterDialog(dialog);
        dialog.findViewById(R.id.iv_cancel).setOnClickListener(v -> dialog.dismiss());
        UserInfo userInfo = content.getUserInfo();
        if (userInfo == null) {
            // Uses the sender info embedded in the message first, then the cache. When neither
            // has it, the default portrait and the sender id are shown.
            userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
        }
        Glide.with(context).load(userInfo == null ? null : userInfo.getPortraitUri()).placeholder(R.drawable.rc_default_portrait).
                into((ImageView) dialog.findViewById(cn.huaxin.ims.R.id.iv_head_pic));
        ((TextView) dialog.findViewById(cn.huaxin.ims.R.id.tv_describe)).setText((userInfo == null ? userId : userInfo.getName()) + "的红包");
        // Indexing result[2] relies on the caller having already checked that the extra has four
        // parts.
        String[] result = content.getExtra().split("/&");

        TextView tvBless = dialog.findViewById(cn.huaxin.ims.R.id.tv_red_packet_bless);
        tvBless.setText(result[2]);

        //点击详情
        TextView detail = dialog.findViewById(R.id.tv_red_packet_detail);
        // Status "2" (expired) only changes the text and greys the card, with no detail link.
        // Statuses "3" and "4" add a link to the detail screen. Any other status shows the open
        // button.
        if ("2".equals(status)) {
            tvBless.setText("红包已过期");  //status:2
            setRedPackageAlpha(view, messageId);
        } else if ("3".equals(status)) {
            tvBless.setText("手慢了，红包派完了");  //status:3
            detail.setVisibility(View.VISIBLE);
            detail.setOnClickListener(v -> {
                // Opens the detail screen with an empty name and portrait, unlike the claim path,
                // which may pass profile data.
                RedPacketDetailActivity.Companion.startIntent(context, userId, content.getExtra(), type, "", "");
                dialog.dismiss();
                setRedPackageAlpha(view, messageId);
            });
        } else if ("4".equals(status)) {
            tvBless.setText("禁枪红包");   //status:4
            detail.setVisibility(View.VISIBLE);
            detail.setOnClickListener(v -> {
                RedPacketDetailActivity.Companion.startIntent(context, userId, content.getExtra(), type, "", "");
                dialog.dismiss();
                setRedPackageAlpha(view, messageId);
            });
        } else {     //点击”领取“
            // The button claims the packet, then closes the dialog and greys the card straight
            // away, without waiting for the claim reply.
            ImageView ivOpenRedPacket = dialog.findViewById(R.id.iv_open_red_packet);
            ivOpenRedPacket.setVisibility(View.VISIBLE);
            ivOpenRedPacket.setOnClickListener(v -> {
                //调领取接口 status变成1，显示领取后的详情界面， 在界面上显示红包详情，
                openRedPacket(packetId, type, context, userId, content.getExtra(), messageId);
                dialog.dismiss();
                setRedPackageAlpha(view, messageId);
            });
        }
        dialog.show();
    }

    //设置红包置灰
    private void setRedPackageAlpha(View view, int messageId) {
        View view_alpha = null;
        // A visible cl_2 means the card shows someone else's packet, so its own overlay
        // (view_alpha1) is chosen. Otherwise the own-packet overlay is used.
        if (view.findViewById(R.id.cl_2).getVisibility() == View.VISIBLE) {
            view_alpha = view.findViewById(R.id.view_alpha1);
        } else {
            view_alpha = view.findViewById(R.id.view_alpha);
        }
        view_alpha.setVisibility(View.VISIBLE);
        view_alpha.setBackgroundColor(Color.parseColor("#99FFFFFF"));
    }

    //领取红包
    private void openRedPacket(String packetId, String type, Context context, String userId, String data, int messageId) {
        // The claim request runs on a background thread; its reply is handled back on the UI thread.
        new Thread(() -> {
            ResponseBody responseBody;
            try {
                // Non-group claims ("2") use the single-packet endpoint with the type, and group
                // claims use the group endpoint. blockingFirst blocks this worker thread until the
                // first reply, and a failure surfaces as a RuntimeException that the catch turns
                // into a toast.
                if (type.equals("2")) {
                    responseBody = NetworkService.INSTANCE.getApiService().getSingleRedPacket(RongIM.getInstance().getCurrentUserId(), packetId, type).blockingFirst();
                } else {
                    responseBody = NetworkService.INSTANCE.getApiService().getRedPacket(RongIM.getInstance().getCurrentUserId(), packetId).blockingFirst();
                }
            } catch (RuntimeException e) {
                ((Activity) context).runOnUiThread(() -> ToastUtils.showToast("领取出错"));
                return;
            }
            ((Activity) context).runOnUiThread(() -> {
                try {
                    JSONObject json = new JSONObject(responseBody.string());
                    int code = json.getInt("code");

                    // Code 200 means the claim succeeded. The extra "1" is stored locally, so
                    // later binds grey the card.
                    if (code == 200) {
                        //保存领取状态
                        RongIMClient.getInstance().setMessageExtra(messageId, "1", new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }

                            @Override
                            public void onSuccess(Boolean aBoolean) {

                            }
                        });
                        // In non-group chats the claimer's own name and portrait, read from the
                        // "userInfo" preferences, are passed to the detail screen. Group claims
                        // pass empty values.
                        if (type.equals("2")) {
                            SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            RedPacketDetailActivity.Companion.startIntent(context, userId, data, type, sp.getString("name", ""), sp.getString("portraitUri", ""));

                        } else {
                            RedPacketDetailActivity.Companion.startIntent(context, userId, data, type, "", "");
                        }

                    } else if (code == -5) {
                        ToastUtils.showToast("积分不足");
                    } else {
                        ToastUtils.showToast("领取出错");
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    ToastUtils.showToast("领取出错");
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    ToastUtils.showToast("领取出错");
                }
            });
        }).start();
    }

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup group, int viewType) {
        // Inflates the card layout, which holds both the cl_1 and cl_2 variants. Binding shows one
        // of them.
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.message_red_packet3, group, false);
        return new ViewHolder(view.getContext(), view);
    }

    //更新红包状态，状态为“1”显示详情，其它显示红包弹窗
    private void getData(String redId, String type, Context context, RedPacketMessage1 content, UiMessage uiMessage, View view, String userId) {
        // Fetches the packet status on a background thread and handles the reply back on the UI
        // thread. If the code is not 200, the tap does nothing at all.
        new Thread(() -> {
            ResponseBody responseBody;
            try {
                // Asks the server for this user's view of the packet. blockingFirst blocks the
                // worker thread, and failures arrive as a RuntimeException.
                responseBody = NetworkService.INSTANCE.getApiService().redPacketDetail(RongIM.getInstance().getCurrentUserId(), redId, type).blockingFirst();
            } catch (RuntimeException e) {
                view.post(() -> ToastUtils.showToast("出现异常"));
                return;
            }
            // view.post runs the reply handling on the UI thread, because the dialog and the
            // activity starts below need it.
            view.post(() -> {
                try {
                    JSONObject json = new JSONObject(responseBody.string());
                    int code = json.getInt("code");
                    // When the code is not 200, the tap does nothing further and shows no message.
                    if (code == 200) {
                        JSONObject data = json.getJSONObject("data");
                        String status = data.getString("status");
                        // The server status becomes the message extra, so the next bind greys the
                        // card for any status other than "0". For example, a stored "3" (all
                        // taken) shows the card greyed.
                        RongIMClient.getInstance().setMessageExtra(uiMessage.getMessageId(), status, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }

                            @Override
                            public void onSuccess(Boolean aBoolean) {
                            }
                        });

                        //禁枪红包直接显示弹窗
                        if ("4".equals(status)) {
                            showOpenRedPacket(context, content, userId, status, redId, type, uiMessage.getMessageId(), view);
                            return;
                        }
                        // A sender in a private chat always goes to the detail screen, with the
                        // friend's nickname and portrait taken from ConversationActivity. This
                        // requires the context to be that activity.
                        if (uiMessage.getConversationType().equals(Conversation.ConversationType.PRIVATE)
                                && uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                            FriendDetailInfo mFriendDetailInfo = ((ConversationActivity) context).mFriendDetailInfo;
                            if (mFriendDetailInfo != null) {
                                RedPacketDetailActivity.Companion.startIntent(context, userId, content.getExtra(), type, mFriendDetailInfo.getNickname(), mFriendDetailInfo.getPortraitUri());

                            } else {
                                RedPacketDetailActivity.Companion.startIntent(context, userId, content.getExtra(), type, "", "");
                            }
                            setRedPackageAlpha(view, uiMessage.getMessageId());
                        } else if ("1".equals(status)) {
                            SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            RedPacketDetailActivity.Companion.startIntent(context, userId, content.getExtra(), type, preferences.getString("name", ""), preferences.getString("portraitUri", ""));
                            setRedPackageAlpha(view, uiMessage.getMessageId());
                        } else {
                            // Any remaining status, such as expired, all taken or still open, goes
                            // to the dialog, which handles each case.
                            showOpenRedPacket(context, content, userId, status, redId, type, uiMessage.getMessageId(), view);
                        }
                    }
                } catch (IOException | JSONException ioException) {
                    ioException.printStackTrace();
                    ToastUtils.showToast("出现异常");
                }
            });
        }).start();
    }
}
