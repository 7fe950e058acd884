/*
 * Chat screen shared by single and group chats; the "chatType" extra picks which, and the id comes
 * from "userId" or "groupId". initViews reads the extras, wires the input bar, the emoji grid and
 * the message list, and registers ChatActivityHandle with the chat service; onDestroy unregisters
 * it. One extra panel holds either the emoji grid or the options row, and onClick and toggleMore
 * switch the panel, the two emoji buttons and the keyboard together. Text and pictures go through
 * send, which marks group messages and reloads the list; picked pictures arrive in
 * onActivityResult.
 */
package com.tellania.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.chat.GroupChangeListener;
import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.customview.HeaderView;
import com.tellania.dialog.ConfirmDialog;
import com.tellania.entity.UserEntity;
import com.tellania.gallery.imageloader.PhotoSelectActivity;
import com.tellania.photo.PhotoPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen for one user (chatType 1, "userId") or one activity group (chatType 2,
 * "groupId"): text with emoji, and pictures. ChatSingActivity and ChatGroupActivity open it.
 */
public abstract class ChatActivity extends BaseActivity implements HeaderView.HeaderListener
{

    /**
     * Compared with the "chatType" extra; any other value, including the default 1, opens a single
     * chat.
     */
    static final int CHAT_TYPE_GROUP = 2;

    /**
     * The user id for a single chat or the group id for a group chat; it is the conversation key
     * and every message's receiver.
     */
    String chatId;
    /**
     * Only set for group chats; it stays null in a single chat.
     */
    EMGroup group;
    MessageAdapter messageAdapter;
    View moreButton;
    View sendButton;
    /** Voice input is not offered, so this stays hidden and emoji input always applies. */
    View voiceButton;
    EditText editText;
    /**
     * Holds both the emoji grid and the options row; at most one of them is shown while it is
     * visible.
     */
    View extraPanel;
    View emojiContainer;
    View optionsContainer;
    ImageView emojiNormalButton;
    ImageView emojiCheckedButton;
    View inputBarLayout;
    /** The other side of a single chat when the opener passed it, else null. */
    UserEntity peer;
    boolean groupChat;
    private ListView listView;
    private ChatActivityHandle handle;
    /**
     * Replaced on every picture button tap, so onActivityResult always reads the picker made last.
     */
    private PhotoPicker picker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
    }

    @Override
    public void initViews()
    {
        groupChat = getIntent().getIntExtra("chatType", 1) == CHAT_TYPE_GROUP;
        chatId = getIntent().getStringExtra(groupChat ? "groupId" : "userId");
        peer = (UserEntity) getIntent().getSerializableExtra("DetailInfoKey");
        String chatName = getIntent().getStringExtra("ChatNameKey");

        HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
        headerView.setTitle(chatName);
        headerView.showBackButton();
        headerView.setHeaderListener(this);
        if (groupChat)
        {
            headerView.setRightImage(R.drawable.group_icon);
            // A group the chat service does not know yet is created locally with the given name,
            // so the conversation can open.
            group = EMGroupManager.getInstance().getGroup(chatId);
            // The backend hands out the group with its activity; the chat service learns it here.
            if (group == null)
            {
                group = new EMGroup(chatId);
                group.setGroupName(chatName);
                EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
            }
        } else
        {
            headerView.setRightText(R.string.clear_records);
        }

        listView = (ListView) findViewById(R.id.list);
        moreButton = findViewById(R.id.btn_more);
        sendButton = findViewById(R.id.btn_send);
        voiceButton = findViewById(R.id.btn_press_to_speak);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        extraPanel = findViewById(R.id.more);
        emojiContainer = findViewById(R.id.ll_face_container);
        optionsContainer = findViewById(R.id.ll_btn_container);
        emojiNormalButton = (ImageView) findViewById(R.id.iv_emoticons_normal);
        emojiCheckedButton = (ImageView) findViewById(R.id.iv_emoticons_checked);
        inputBarLayout = findViewById(R.id.edittext_layout);

        editText.addTextChangedListener(new InputTextWatcher(this));
        editText.setOnClickListener(new InputBarClickListener(this));
        editText.setOnFocusChangeListener(new InputBarFocusListener(this));
        listView.setOnTouchListener(new PanelHideTouchListener(this));

        // The grid items are SmileUtils field names, then the delete key.
        List<String> smiles = new ArrayList<String>();
        // Builds "ee_1" to "ee_35" and then the delete key, 36 grid items in all.
        for (int i = 1; i <= 35; i++)
        {
            smiles.add("ee_" + i);
        }
        smiles.add("delete_expression");
        SmileGridAdapter smileAdapter = new SmileGridAdapter(this, R.layout.row_expression, smiles);
        GridView smileGrid = (GridView) findViewById(R.id.gridview);
        smileGrid.setAdapter(smileAdapter);
        smileGrid.setOnItemClickListener(new SmileItemClickListener(this, smileAdapter));

        // The groupChat flag tells the chat service which kind of conversation chatId names.
        messageAdapter = new MessageAdapter(this,
                EMChatManager.getInstance().getConversation(chatId, groupChat), listView);
        listView.setAdapter(messageAdapter);
        // Posted to the list's queue, so it runs after initViews has returned.
        listView.post(new ChatLoadRunnable(this));

        handle = new ChatActivityHandle(this);
        // The same handle is removed in onDestroy; without that the listeners would keep this
        // destroyed screen alive.
        EMChatManager.getInstance().addMessageListener(handle);
        EMGroupManager.getInstance().addGroupChangeListener(handle);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The history may have been cleared on the group detail screen.
        messageAdapter.refresh();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EMChatManager.getInstance().removeMessageListener(handle);
        EMGroupManager.getInstance().removeGroupChangeListener(handle);
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_send:
                String content = editText.getText().toString();
                // Empty text sends nothing; the field is cleared only after a message was sent.
                if (content.length() > 0)
                {
                    send(EMMessage.createTxtSendMessage(content, chatId));
                    editText.setText("");
                }
                break;
            case R.id.btn_more:
                toggleMore();
                break;
            case R.id.iv_emoticons_normal:
                // The keyboard is hidden first so the emoji grid takes its place instead of both
                // showing.
                hideKeyboard();
                extraPanel.setVisibility(View.VISIBLE);
                optionsContainer.setVisibility(View.GONE);
                emojiContainer.setVisibility(View.VISIBLE);
                emojiNormalButton.setVisibility(View.INVISIBLE);
                emojiCheckedButton.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_emoticons_checked:
                extraPanel.setVisibility(View.GONE);
                emojiContainer.setVisibility(View.GONE);
                emojiNormalButton.setVisibility(View.VISIBLE);
                emojiCheckedButton.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_picture:
                // A new picker is made for each tap and kept in the field for onActivityResult.
                picker = new PhotoPicker(this);
                picker.onPictureChosen(1);
                break;
            case R.id.btn_take_picture:
                picker = new PhotoPicker(this);
                picker.onPictureChosen(0);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the options panel, switches from the emoji panel to it, or closes it.
     */
    private void toggleMore()
    {
        // Example: panel closed opens it on options; panel showing emoji switches to options and
        // resets the emoji buttons; panel already on options closes it.
        if (extraPanel.getVisibility() == View.GONE)
        {
            hideKeyboard();
            extraPanel.setVisibility(View.VISIBLE);
            optionsContainer.setVisibility(View.VISIBLE);
            emojiContainer.setVisibility(View.GONE);
        } else if (emojiContainer.getVisibility() == View.VISIBLE)
        {
            emojiContainer.setVisibility(View.GONE);
            optionsContainer.setVisibility(View.VISIBLE);
            emojiNormalButton.setVisibility(View.VISIBLE);
            emojiCheckedButton.setVisibility(View.INVISIBLE);
        } else
        {
            extraPanel.setVisibility(View.GONE);
        }
    }

    private void send(EMMessage message)
    {
        if (groupChat)
        {
            // Only group messages get a chat type set here; single messages keep the type they
            // were created with.
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMChatManager.getInstance().sendMessage(message);
        // The list is reloaded after each send, so the new message shows at once.
        messageAdapter.load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no picker made on this screen, sends nothing.
        if (resultCode != RESULT_OK || picker == null)
        {
            return;
        }
        if (requestCode == PhotoPicker.CAMERA_REQUEST_CODE)
        {
            // A camera picture is sent from the picker's file path.
            send(EMMessage.createImageSendMessage(picker.getImagePath(), chatId));
        } else if (requestCode == PhotoPicker.GALLERY_REQUEST_CODE && data != null)
        {
            List<String> paths = data.getStringArrayListExtra(PhotoSelectActivity.IMAGE_CHOOSE_KEY);
            if (paths != null)
            {
                // Each picked image goes as its own message, in the order of the returned list.
                for (String path : paths)
                {
                    send(EMMessage.createImageSendMessage(path, chatId));
                }
            }
        }
    }

    void hideKeyboard()
    {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null)
        {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Confirmed "empty this chat" (single chats): the conversation's messages are removed.
     */
    void onDialogConfirm()
    {
        EMChatManager.getInstance().clearConversation(chatId);
        // Refreshed so the emptied conversation shows at once.
        messageAdapter.refresh();
    }

    @Override
    public void onLeftClick()
    {
    }

    @Override
    public void onRightClick()
    {
        // In a group chat the right button loads the group with LoadGroupTask; in a single chat it
        // asks before clearing the history.
        if (groupChat)
        {
            new LoadGroupTask(this).execute();
        } else
        {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setListener(new ChatReadyListener(this));
            dialog.showTwoButtons(getString(R.string.Whether_to_empty_all_chats));
        }
    }

    @Override
    public int getNetworkStatus()
    {
        return 0;
    }

    /**
     * Hears the chat service for this screen: new messages redraw the list, and the end of this
     * group (dissolved, or the user out of it) closes the group's screens.
     */
    static class ChatActivityHandle implements EMMessageListener, GroupChangeListener
    {
        final ChatActivity chatActivity;

        ChatActivityHandle(ChatActivity chatActivity)
        {
            this.chatActivity = chatActivity;
        }

        @Override
        public void onMessageReceived(EMMessage message)
        {
            // The redraw runs on the UI thread whatever thread delivers the callback.
            chatActivity.runOnUiThread(new ChatRefreshRunnable(chatActivity));
        }

        @Override
        public void onGroupDestroy(String groupId, String groupName)
        {
            // The groupId is handed on, so the runnable can check it against this screen's group.
            chatActivity.runOnUiThread(new GroupDismissRunnable(this, groupId));
        }

        @Override
        public void onUserRemoved(String groupId, String groupName)
        {
            chatActivity.runOnUiThread(new GroupExitRunnable(this, groupId));
        }
    }
}
