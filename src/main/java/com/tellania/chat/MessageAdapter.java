/*
 * Feeds a chat ListView with one conversation's messages. refresh replaces the list with the
 * conversation's messages and resets its unread count; load does the same, then jumps to the last
 * row. getItemViewType sorts each message into one of four row layouts by direction and by whether
 * it is a picture. getView fills the row with a time line after long gaps, an avatar, the failure
 * marker on sent rows, the sender's name in groups, and then the picture or the emoji text. It
 * reads the peer and groupChat fields of the owning ChatActivity.
 */
package com.tellania.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.tellania.R;
import com.tellania.application.MMApplication;
import com.tellania.chat.util.SmileUtils;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.photo.AppHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The messages of one conversation, oldest first: text (with emoji) and pictures, sent on the
 * right and received on the left. Showing them marks the conversation read.
 */
class MessageAdapter extends BaseAdapter
{

    /**
     * These values index the layouts array in getView, so their order must match it.
     */
    private static final int TYPE_SENT_TEXT = 0;
    private static final int TYPE_RECEIVED_TEXT = 1;
    private static final int TYPE_SENT_PICTURE = 2;
    private static final int TYPE_RECEIVED_PICTURE = 3;
    /** A time line shows above a message that comes this long after the one before it. */
    private static final long TIME_GAP = 5 * 60 * 1000;

    private final ChatActivity activity;
    private final EMConversation conversation;
    private final ListView listView;
    /**
     * Starts empty so getCount is 0 until the first refresh.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();

    MessageAdapter(ChatActivity activity, EMConversation conversation, ListView listView)
    {
        this.activity = activity;
        this.conversation = conversation;
        this.listView = listView;
    }

    /**
     * Reads the messages again and shows the newest.
     */
    void load()
    {
        refresh();
        // refresh must run first so the count, and thus the last position, is current.
        listView.setSelection(getCount() - 1);
    }

    /**
     * Reads the messages again and redraws; the list follows new ones while it shows the end.
     */
    void refresh()
    {
        // getCount and getItem read whatever list the conversation returns here.
        messages = conversation.getAllMessages();
        // Showing the messages counts as reading them, so every refresh clears the conversation's
        // unread count.
        conversation.resetUnreadMsgCount();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return messages.size();
    }

    @Override
    public EMMessage getItem(int position)
    {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Must equal the number of TYPE_ constants and layouts.
        return 4;
    }

    @Override
    public int getItemViewType(int position)
    {
        EMMessage message = getItem(position);
        boolean sent = message.direct == EMMessage.Direct.SEND;
        // Any type other than IMAGE is treated as text, and getView then reads its body as a
        // TextMessageBody.
        if (message.getType() == EMMessage.Type.IMAGE)
        {
            return sent ? TYPE_SENT_PICTURE : TYPE_RECEIVED_PICTURE;
        }
        return sent ? TYPE_SENT_TEXT : TYPE_RECEIVED_TEXT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        EMMessage message = getItem(position);
        int type = getItemViewType(position);
        ViewHolder holder;

        // The list reuses a view only for a row of the same view type, so a recycled holder always
        // fits this layout.
        if (convertView == null)
        {
            int[] layouts = {R.layout.row_sent_message, R.layout.row_received_message,
                    R.layout.row_sent_picture, R.layout.row_received_picture};
            convertView = LayoutInflater.from(activity).inflate(layouts[type], parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.timestamp);
            holder.avatar = (AsyncLoadImageView) convertView.findViewById(R.id.iv_userhead);
            // Avatar settings are applied once, when the view is inflated.
            holder.avatar.hideProgressBar();
            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.avatar.setDefaultImage(R.drawable.default_avatar);
            holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.picture = (AsyncLoadImageView) convertView.findViewById(R.id.iv_sendPicture);
            holder.status = convertView.findViewById(R.id.msg_status);
            holder.sender = (TextView) convertView.findViewById(R.id.tv_userid);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Example: row 0 always shows a time; a message 360000 ms after the previous one exceeds
        // the 300000 ms gap and shows it, while one exactly 300000 ms later does not.
        if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > TIME_GAP)
        {
            holder.time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            holder.time.setVisibility(View.VISIBLE);
        } else
        {
            holder.time.setVisibility(View.GONE);
        }

        // Sent rows show the current user's avatar, received rows the single chat partner's.
        String avatar = null;
        if (message.direct == EMMessage.Direct.SEND)
        {
            if (MMApplication.getInstance().getCurrentUser() != null)
            {
                avatar = MMApplication.getInstance().getCurrentUser().getAvatar();
            }
            // Set on every bind because a recycled row may have shown a failed message before.
            holder.status.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
        } else
        {
            if (activity.peer != null)
            {
                avatar = activity.peer.getAvatar();
            }
            // In a group the sender's chat name tells the members apart.
            holder.sender.setText(message.getFrom());
            // In a single chat the name is still set but hidden.
            holder.sender.setVisibility(activity.groupChat ? View.VISIBLE : View.GONE);
        }
        // The thumbnail is requested at the avatar view's layout size.
        holder.avatar.setImageUrl(AppHelper.buildThumbnailUrl(avatar,
                holder.avatar.getLayoutParams().width, holder.avatar.getLayoutParams().height));
        // Loaded on every bind because a recycled row may hold another message's avatar.
        holder.avatar.loadImage();

        if (message.getType() == EMMessage.Type.IMAGE)
        {
            holder.picture.setLimitWidth(holder.picture.getLayoutParams().width);
            // Pictures are shown from the local file path of the image body.
            holder.picture.showLocalImage(((ImageMessageBody) message.getBody()).getLocalUrl());
        } else
        {
            TextMessageBody body = (TextMessageBody) message.getBody();
            // The SPANNABLE buffer type keeps the emoji image spans that SmileUtils adds.
            holder.content.setText(SmileUtils.getSmiledText(activity, body.getMessage()),
                    TextView.BufferType.SPANNABLE);
        }

        return convertView;
    }

    /**
     * Child views are looked up once per inflated row; which of them exist depends on the row's
     * layout.
     */
    private static class ViewHolder
    {
        TextView time;
        AsyncLoadImageView avatar;
        TextView content;
        AsyncLoadImageView picture;
        View status;
        TextView sender;
    }
}
