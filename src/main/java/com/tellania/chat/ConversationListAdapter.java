package com.tellania.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.tellania.R;
import com.tellania.chat.util.SmileUtils;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the conversation history rows with name filtering. conversations is the list shown,
 * and allConversations is the snapshot restored when the filter is cleared.
 */
public class ConversationListAdapter extends ArrayAdapter<EMConversation>
{

    private List<EMConversation> conversations;
    private LayoutInflater inflater;
    private List<EMConversation> allConversations;
    private ConversationFilter filter;
    private boolean filtering;
    private Map<String, UserEntity> users;

    public ConversationListAdapter(Context context, int resource, List<EMConversation> conversationList)
    {
        super(context, resource, conversationList);
        // Kept by reference, because the filter rewrites this same list that ArrayAdapter draws.
        conversations = conversationList;
        // A separate copy, so clearing the filter can bring back every conversation.
        allConversations = new ArrayList<>();
        allConversations.addAll(conversationList);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Maps a user name to a profile; when it is null, single chats show the raw name and the
     * default avatar.
     */
    public void setUsers(Map<String, UserEntity> users)
    {
        this.users = users;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
        }

        // The holder is built once per row view, stored in the tag, then reused.
        holder = (ViewHolder) convertView.getTag();
        if (holder == null)
        {
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.unreadCount = (TextView) convertView.findViewById(R.id.unread_msg_number);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.avatar = (AsyncLoadImageView) convertView.findViewById(R.id.avatar);
            holder.msgState = convertView.findViewById(R.id.msg_state);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);
            holder.avatar.hideProgressBar();
            holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The thumbnail width limit matches the avatar's layout width.
            holder.avatar.setLimitWidth(holder.avatar.getLayoutParams().width);

            convertView.setTag(holder);
        }

        // Rows alternate backgrounds, e.g. row 0 is plain and row 1 is grey.
        if (position % 2 == 0)
        {
            holder.itemLayout.setBackgroundResource(R.drawable.mm_listitem);
        } else
        {
            holder.itemLayout.setBackgroundResource(R.drawable.mm_listitem_grey);
        }
        EMConversation conversation = getItem(position);
        String username = conversation.getUserName();
        EMGroup group = null;
        boolean isGroup = false;

        // A conversation counts as a group when its user name equals a loaded group id; this scan
        // runs on every row bind.
        for (EMGroup v : EMGroupManager.getInstance().getAllGroups())
        {
            if (v.getGroupId().equals(username))
            {
                group = v;
                isGroup = true;
                break;
            }
        }

        if (isGroup)
        {
            holder.avatar.showImageResource(R.drawable.group_icon);
            // A null nick falls back to the group id.
            holder.name.setText(group.getNick() != null ? group.getNick() : username);
        } else
        {
            holder.avatar.showImageResource(R.drawable.default_avatar);
            // Without a profile entry the row shows the default avatar and the raw user name.
            if (users != null && users.containsKey(username))
            {
                UserEntity user = users.get(username);
                holder.avatar.setDefaultImage(R.drawable.default_avatar);

                // The URL is reset only when it changes, so a reused row view does not fetch the
                // same thumbnail again.
                if (holder.avatar.getImageUrl() == null ||
                        !holder.avatar.getImageUrl().equals(AppHelper.buildThumbnailUrl(user.getAvatar(),
                                holder.avatar.getLayoutParams().width,
                                holder.avatar.getLayoutParams().height)))
                {
                    holder.avatar.setImageUrl(AppHelper.buildThumbnailUrl(
                            user.getAvatar(),
                            holder.avatar.getLayoutParams().width,
                            holder.avatar.getLayoutParams().height));
                }

                holder.avatar.loadImage();

                // The display name replaces the user name only after a profile was found.
                username = user.getName();
            }

            holder.name.setText(username);
        }

        // With no unread messages the badge is INVISIBLE, which still reserves its space in the
        // row.
        if (conversation.getUnreadMsgCount() > 0)
        {
            // 显示与此用户的消息未读数
            holder.unreadCount.setText(String.valueOf(conversation.getUnreadMsgCount()));
            holder.unreadCount.setVisibility(View.VISIBLE);
        } else
        {
            holder.unreadCount.setVisibility(View.INVISIBLE);
        }

        // With no messages, the message, time and state views are left as the recycled view last
        // showed them.
        if (conversation.getMsgCount() != 0)
        {
            EMMessage lastMessage = conversation.getLastMessage();
            holder.message.setText(SmileUtils.getSmiledText(getContext(), getMessageSummary(lastMessage, getContext())),
                    TextView.BufferType.SPANNABLE);
            holder.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
            // The failure marker shows only for outgoing messages whose send failed.
            if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL)
            {
                holder.msgState.setVisibility(View.VISIBLE);
            } else
            {
                holder.msgState.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Builds a one-line preview of a message for the list; an unknown type gives an empty string.
     */
    private String getMessageSummary(EMMessage message, Context context)
    {
        String digest = "";

        switch (message.getType())
        {
            case LOCATION:
                if (message.direct == EMMessage.Direct.RECEIVE)
                {
                    digest = getResourceString(context, R.string.location_recv);
                } else
                {
                    digest = getResourceString(context, R.string.location_prefix);
                }
                break;

            case IMAGE:
                ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
                // An image preview is the picture label followed by the file name.
                digest = getResourceString(context, R.string.picture) + imageBody.getFileName();
                break;

            case TXT:
            {
                // Text marked as a voice call gets the voice call label before it; a missing
                // attribute counts as false.
                if (!message.getBooleanAttribute(ChatKeys.IS_VOICE_CALL, false))
                {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = txtBody.getMessage();
                } else
                {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = getResourceString(context, R.string.voice_call) + txtBody.getMessage();
                }

                break;
            }

            case VOICE:
                digest = getResourceString(context, R.string.voice);
                break;

            case VIDEO:
                digest = getResourceString(context, R.string.video);
                break;

            case FILE:
                digest = getResourceString(context, R.string.file);
                break;

            default:
                System.err.println("error, unknow type");
        }

        return digest;
    }

    /**
     * Resolves a string resource through the given context.
     */
    String getResourceString(Context context, int resId)
    {
        return context.getResources().getString(resId);
    }

    @Override
    public Filter getFilter()
    {
        // The filter is created once and always works on the shown list.
        if (filter == null)
        {
            filter = new ConversationFilter(conversations);
        }

        return filter;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        // The snapshot refresh is skipped while the filter publishes results, so filtered rows
        // never replace the full list.
        if (!filtering)
        {
            allConversations.clear();
            allConversations.addAll(conversations);
            filtering = false;
        }
    }

    private static class ViewHolder
    {
        TextView name;
        TextView unreadCount;
        TextView message;
        TextView time;
        AsyncLoadImageView avatar;
        View msgState;
        LinearLayout itemLayout; // 整个list中每一行总布局
    }

    /**
     * Keeps conversations whose display name, or any space-separated word of it, starts with the
     * typed text.
     */
    private class ConversationFilter extends Filter
    {
        List<EMConversation> conversations = null;

        public ConversationFilter(List<EMConversation> conversations)
        {
            this.conversations = conversations;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();

            // A null source list is treated as empty.
            if (null == conversations)
            {
                conversations = new ArrayList<EMConversation>();
            }

            // Null or empty text restores the full snapshot.
            if (constraint == null || constraint.length() == 0)
            {
                results.values = allConversations;
                results.count = allConversations.size();

                return results;
            } else
            {
                String prefixString = constraint.toString();
                final int cnt = conversations.size();
                final List<EMConversation> newValues = new ArrayList<EMConversation>();

                for (int i = 0; i < cnt; i++)
                {
                    EMConversation conversation = conversations.get(i);
                    String username = conversation.getUserName();
                    // Groups are matched by group name rather than by id.
                    EMGroup group = EMGroupManager.getInstance().getGroup(username);

                    if (group != null)
                    {
                        username = group.getGroupName();
                    } else if (users != null && users.containsKey(username))
                    {
                        // Single chats by the name the row shows.
                        username = users.get(username).getName();
                    }
                    // The prefix match is case sensitive, e.g. "ab" matches "abc" and "x abc" but
                    // not "Abc".
                    if (username.startsWith(prefixString))
                    {
                        newValues.add(conversation);
                    } else
                    {
                        final String[] words = username.split(" ");
                        final int wordCount = words.length;
                        for (int k = 0; k < wordCount; k++)
                        {
                            if (words[k].startsWith(prefixString))
                            {
                                newValues.add(conversation);
                                break;
                            }
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Results replace the shown list in place, so the adapter keeps the same list object.
            ConversationListAdapter.this.conversations.clear();
            ConversationListAdapter.this.conversations.addAll((List<EMConversation>) results.values);
            // filtering is raised around the notify so the snapshot stays whole; no matches
            // invalidates the list instead.
            if (results.count > 0)
            {
                filtering = true;
                notifyDataSetChanged();
                filtering = false;
            } else
            {
                notifyDataSetInvalidated();
            }
        }
    }

}
