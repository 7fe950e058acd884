/*
 * Lists the user's conversations and fills in names and avatars from the server. onResume calls
 * loadConversations, which collects every conversation with messages, sorts them by last message
 * time and refills the list the adapter draws. The chat names of the single chats are sent in one
 * UserByEaseMobNameRequest, and onRequestSuccess gives the returned users to the adapter. Typing
 * in the query field filters the adapter's list.
 */
package com.tellania.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.UserByEaseMobNameRequest;
import com.tellania.api.response.EaseMobUsersResponse;
import com.tellania.customview.HeaderView;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.http.AsyncHttpHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * My conversations, newest first, filtered by the typed name; single chats show the names and
 * avatars the server gives for their chat names.
 */
public class ChatAllHistoryActivity extends BaseActivity implements TextWatcher
{

    ConversationListAdapter adapter;
    /** The list the adapter draws, refilled on every resume. */
    private List<EMConversation> conversations = new ArrayList<EMConversation>();
    private EditText queryEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_conversation_history);
    }

    @Override
    public void initViews()
    {
        HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
        headerView.setTitle(R.string.my_message);
        headerView.showBackButton();

        queryEdit = (EditText) findViewById(R.id.query);
        queryEdit.addTextChangedListener(this);

        adapter = new ConversationListAdapter(this, R.layout.row_chat_history, conversations);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ConversationItemClickListener(this));
        listView.setOnTouchListener(new HistoryTouchListener(this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloaded on every resume, so new messages and emptied chats show when the user returns.
        loadConversations();
    }

    /**
     * Conversations that hold messages, sorted by their last message, newest first.
     */
    private void loadConversations()
    {
        List<Pair<Long, EMConversation>> sorted = new ArrayList<Pair<Long, EMConversation>>();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values())
        {
            // Conversations without messages are left out, so each one kept has a last message to
            // sort by.
            if (conversation.getMsgCount() != 0)
            {
                // The key is the last message's time, which ConversationTimeComparator orders by.
                sorted.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
            }
        }
        Collections.sort(sorted, new ConversationTimeComparator(this));

        // The same list object the adapter was built with is cleared and refilled, so the adapter
        // sees the new contents.
        conversations.clear();
        StringBuilder names = new StringBuilder();
        for (Pair<Long, EMConversation> pair : sorted)
        {
            conversations.add(pair.second);
            if (!pair.second.isGroup())
            {
                // Only single chats are named; for example two chats with "mmuser_7" and
                // "mmuser_9" give "mmuser_7,mmuser_9".
                names.append(names.length() > 0 ? "," : "").append(pair.second.getUserName());
            }
        }
        adapter.notifyDataSetChanged();
        // A typed name applies again to the refilled list.
        if (queryEdit.length() > 0)
        {
            adapter.getFilter().filter(queryEdit.getText());
        }

        // With only group chats, or none at all, no user request is sent.
        if (names.length() > 0)
        {
            UserByEaseMobNameRequest request = new UserByEaseMobNameRequest();
            request.setManager(this);
            request.setCancelled(true);
            CommonParams params = AppHelper.buildUserParams();
            params.putParam("easeMobNames", names.toString());
            getRequestManager().get(request.getUrl(), params, request);
        }
    }

    @Override
    protected void onRequestSuccess(AsyncHttpHandler handler, PagedResponse entity)
    {
        super.onRequestSuccess(handler, entity);
        if (handler instanceof UserByEaseMobNameRequest)
        {
            // The adapter gets the users for the names it draws, then redraws the rows.
            adapter.setUsers(((EaseMobUsersResponse) entity).getUsers());
            adapter.notifyDataSetChanged();
        }
    }

    void hideKeyboard()
    {
        if (getCurrentFocus() != null)
        {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Filters on every change of the query field, keystroke by keystroke.
        adapter.getFilter().filter(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public String getTitleText()
    {
        return getString(R.string.chat_history_page);
    }

    @Override
    public int getNetworkStatus()
    {
        return 0;
    }
}
