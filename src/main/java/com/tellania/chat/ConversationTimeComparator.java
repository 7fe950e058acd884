/*
 * Orders (timestamp, conversation) pairs by timestamp, newest first; the stored activity reference
 * is not read by the comparison.
 */
package com.tellania.chat;

import android.util.Pair;

import com.easemob.chat.EMConversation;

import java.util.Comparator;

class ConversationTimeComparator implements Comparator
{
    final ChatAllHistoryActivity activity;

    ConversationTimeComparator(ChatAllHistoryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        return compareByTime((Pair<Long, EMConversation>) o1, (Pair<Long, EMConversation>) o2);
    }

    public int compareByTime(Pair<Long, EMConversation> con1, Pair<Long, EMConversation> con2)
    {
        // Equal timestamps give 0, and a larger second timestamp gives 1 so it sorts first; e.g.
        // 100 vs 200 gives 1, putting 200 ahead.
        if (con1.first == con2.first || con1.first.longValue() == con2.first.longValue())
        {
            return 0;
        } else if (con2.first.longValue() > con1.first.longValue())
        {
            return 1;
        } else
        {
            return -1;
        }
    }
}
