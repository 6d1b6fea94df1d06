/*
 * Shows a RemoveMessage as a plain text row and, as a side effect, starts TransparentActivity with
 * values parsed from the message extra. The extra is split on commas: part 0 is passed as "id",
 * part 1 as "targetId", and an optional part 2 is the text shown. Binding and summary building
 * share the started set, so each distinct extra launches the activity at most once per provider
 * instance.
 */
package cn.rongcloud.im.im.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.huaxin.ims.R;
import cn.rongcloud.im.SealApp;
import cn.rongcloud.im.im.message.RemoveMessage;
import cn.rongcloud.im.ui.activity.ConversationActivity;
import cn.rongcloud.im.ui.activity.TransparentActivity;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProviderListener;
import io.rong.imkit.widget.adapter.ViewHolder;
import io.rong.imlib.model.MessageContent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Renders RemoveMessage as a text item, and also launches TransparentActivity the first time one is
 * bound or summarised.
 */
public class RemoveMessageItemProvider extends BaseMessageItemProvider<RemoveMessage> {

    /**
     * Captured when a view holder is created and used by binding to start the activity.
     */
    private Context context;

    /** Extras of the removal requests that TransparentActivity was already started for. */
    private final Set<String> started = new HashSet<>();

    @Override
    protected void bindMessageContentViewHolder(ViewHolder holder, ViewHolder parentHolder, RemoveMessage message, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Clears the text first, so a recycled holder shows nothing when binding returns early or
        // the extra has no third part.
        holder.setText(R.id.tv_content, "");
        String extra = message.getExtra();
        if (extra == null) {
            return;
        }
        // For example, "m1,t1,hello" starts the activity with id m1 and targetId t1 and shows
        // hello. "m1,t1" starts it but shows empty text, and "m1" does nothing.
        String[] split = extra.split(",");
        if (split.length < 2) {
            return;
        }
        // The activity starts only for a request that no bind or summary has started yet, so a
        // rebind does not launch it again.
        Intent intent = new Intent(context, TransparentActivity.class);
        intent.putExtra("targetId",split[1]);
        intent.putExtra("id",split[0]);
        // NEW_TASK lets the start work from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Set.add returns false for an extra already present, so a duplicate does not start the
        // activity again.
        if (started.add(extra)) {
            context.startActivity(intent);
        }

        if (split.length > 2) {
            holder.setText(R.id.tv_content,split[2]);
        }
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof RemoveMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, RemoveMessage removeMessage) {
        // The activity is launched from the summary only while the top activity is not a
        // ConversationActivity. The summary itself is always empty text.
        if (!(SealApp.getApplication().topActivity instanceof ConversationActivity)){
            String extra = removeMessage.getExtra();
            String[] split = extra == null ? new String[0] : extra.split(",");

            // Needs at least id and targetId, and uses the same set as binding, so bind and
            // summary never both launch for one extra.
            if (split.length >= 2 && started.add(extra)) {
                Intent intent = new Intent(context, TransparentActivity.class);
                intent.putExtra("targetId",split[1]);
                intent.putExtra("id",split[0]);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        return new SpannableString("");
    }

    @Override
    protected ViewHolder onCreateMessageContentViewHolder(ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(cn.rongcloud.im.R.layout.item_text, viewGroup, false);
        return new ViewHolder(context,view);
    }

    @Override
    protected boolean onItemClick(ViewHolder holder, RemoveMessage content, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        return false;
    }
}
