/*
 * Shows an activity group's members in a grid and lets the user see model cards, clear the chat
 * history, and leave or dissolve the group. initViews looks up the chat group by the "groupId"
 * extra, and refreshGroup asks the server for its members. onRequestSuccess hands them to
 * showMembers, which rebuilds members and modelList, sets owner when the current user is the first
 * member, and writes owner and member names into the chat service's local group. The owner flag
 * then picks the exit button's label, its confirmation text and what exitGroup does.
 */
package com.tellania.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.tellania.R;
import com.tellania.activity.adapter.GroupGridAdapter;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.DisableDiscussionGroupRequest;
import com.tellania.api.request.DiscussionGroupListRequest;
import com.tellania.api.response.BizUserMapResponse;
import com.tellania.application.MMApplication;
import com.tellania.customview.HeaderView;
import com.tellania.dialog.ConfirmDialog;
import com.tellania.entity.ModelEntity;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.http.AsyncHttpHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The members of an activity group (the publisher, then the invited models), their model cards,
 * clearing the group's chat history, and leaving the group (the publisher dissolves it).
 */
public class CustomGroupDetailActivity extends BaseActivity
{

    /**
     * Set in initViews and cleared in onDestroy only while it still points here; finishInstance
     * closes this screen from other code.
     */
    static CustomGroupDetailActivity instance;

    EMGroup group;
    /** Grid order; the publisher also gets the add tile (uid "-1") that invites more models. */
    List<UserEntity> members = new ArrayList<UserEntity>();
    private ArrayList<ModelEntity> modelList = new ArrayList<ModelEntity>();
    private GroupGridAdapter adapter;
    private Button exitButton;
    /**
     * True when the current user is the first member the server returned; it stays false until
     * showMembers runs, so until then exit leaves instead of dissolving.
     */
    private boolean owner;

    public static CustomGroupDetailActivity getInstance()
    {
        return instance;
    }

    public static void finishInstance()
    {
        if (instance != null)
        {
            instance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_group_detail_activity);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (instance == this)
        {
            instance = null;
        }
    }

    @Override
    public void initViews()
    {
        instance = this;
        HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
        headerView.setTitle(R.string.Group_chat_information);
        headerView.showBackButton();

        // Every later method reads group without a null check, so the "groupId" extra must name a
        // group the chat service already holds.
        group = EMGroupManager.getInstance().getGroup(getIntent().getStringExtra("groupId"));
        ((TextView) findViewById(R.id.name)).setText(group.getGroupName());
        exitButton = (Button) findViewById(R.id.exit_btn);

        adapter = new GroupGridAdapter(this, members);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new GroupMemberClickListener(this));

        // The grid stays empty until the member request answers, through onRequestSuccess or
        // onRequestError.
        refreshGroup();
    }

    /**
     * Asks the server for the group's members.
     */
    void refreshGroup()
    {
        DiscussionGroupListRequest request = new DiscussionGroupListRequest();
        request.setManager(this);
        request.setTag(getString(R.string.requesting_group_detail));
        CommonParams params = AppHelper.buildUserParams();
        // The chat group's id names the group to the server; exitGroup sends the same parameter
        // for dissolving.
        params.putParam("annouce.easemob_action_group", group.getGroupId());
        getRequestManager().get(request.getUrl(), params, request);
    }

    /**
     * The publisher dissolves the group on the server; a member leaves it in the chat service.
     */
    void exitGroup()
    {
        if (owner)
        {
            DisableDiscussionGroupRequest request = new DisableDiscussionGroupRequest();
            request.setManager(this);
            CommonParams params = AppHelper.buildUserParams();
            params.putParam("annouce.easemob_action_group", group.getGroupId());
            // The chat-service group is deleted only after the server confirms, in
            // onRequestSuccess.
            getRequestManager().post(request.getUrl(), params, request);
        } else
        {
            // A member leaves in the chat service directly, with no server request, so
            // onRequestSuccess is not involved.
            EMGroupManager.getInstance().exitFromGroup(group.getGroupId());
        }
    }

    /**
     * Returns the live list, which each showMembers clears and refills, so holders see later
     * changes.
     */
    public ArrayList<ModelEntity> getModelList()
    {
        return modelList;
    }

    @Override
    protected void onRequestSuccess(AsyncHttpHandler handler, PagedResponse entity)
    {
        super.onRequestSuccess(handler, entity);
        // Both requests share this callback; the handler's type tells which one answered.
        if (handler instanceof DiscussionGroupListRequest)
        {
            showMembers(((BizUserMapResponse) entity).getUsers());
        } else if (handler instanceof DisableDiscussionGroupRequest)
        {
            EMGroupManager.getInstance().exitAndDeleteGroup(group.getGroupId());
        }
    }

    @Override
    protected void onRequestError(AsyncHttpHandler handler, Throwable error)
    {
        super.onRequestError(handler, error);
        // Only a failed member request shows a dialog; a failed dissolve gets only the base class
        // handling.
        if (handler instanceof DiscussionGroupListRequest)
        {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setListener(new GroupRefreshListener(this));
            dialog.showTwoButtons(getString(R.string.Failed_to_get_group_chat_information));
        }
    }

    /**
     * Shows the members (keyed by chat name, the publisher first) and tells the chat service
     * the group's owner and members.
     */
    private void showMembers(Map<String, UserEntity> users)
    {
        // Both lists are cleared first so a refresh replaces the old members instead of appending
        // to them.
        members.clear();
        modelList.clear();
        // With a null or empty map the lists stay empty and owner keeps its earlier value, so a
        // former owner still sees only the add tile.
        if (users != null && !users.isEmpty())
        {
            // Grid order follows the map's iteration order, which must put the publisher first
            // because index 0 decides owner.
            for (UserEntity user : users.values())
            {
                members.add(user);
                if (user instanceof ModelEntity)
                {
                    modelList.add((ModelEntity) user);
                }
            }
            List<String> names = new ArrayList<String>(users.keySet());
            // The first key is taken as the publisher's chat name, the same user as
            // members.get(0).
            group.setOwner(names.get(0));
            group.setMembers(names);
            EMGroupManager.getInstance().createOrUpdateLocalGroup(group);

            UserEntity currentUser = MMApplication.getInstance().getCurrentUser();
            // Example: if the first member's uid equals the logged-in user's uid, owner becomes
            // true; with no logged-in user it is false.
            owner = currentUser != null && members.get(0).getUid().equals(currentUser.getUid());
        }
        if (owner)
        {
            // Appended last, after any refresh, so the add tile is always the final grid cell and
            // only the owner sees it.
            UserEntity addTile = new UserEntity();
            addTile.setUid("-1");
            members.add(addTile);
        }
        adapter.notifyDataSetChanged();
        exitButton.setText(owner ? R.string.dissolve_group : R.string.exit_group);
        // The model card row is hidden when no member is a ModelEntity.
        findViewById(R.id.model_card).setVisibility(modelList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void onClick(View v)
    {
        ConfirmDialog dialog;
        switch (v.getId())
        {
            case R.id.model_card:
                // Only asks for confirmation; GroupCardListener handles the answer.
                dialog = new ConfirmDialog(this);
                dialog.setListener(new GroupCardListener(this));
                dialog.showTwoButtons(getString(R.string.look_members_model_card));
                break;
            case R.id.clear_txt:
                // Clearing the history starts at once, without a confirmation dialog.
                new ClearHistoryTask(this).execute();
                break;
            case R.id.exit_btn:
                dialog = new ConfirmDialog(this);
                dialog.setListener(new GroupExitListener(this));
                dialog.showTwoButtons(getString(owner ? R.string.dissolution_group_hint : R.string.exit_group_hint));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the enrolment list that the add tile opens: invited models join the group.
        if (requestCode == 17)
        {
            // Reloads so that newly invited models appear; the result code is not checked.
            refreshGroup();
        }
    }

    @Override
    public String getTitleText()
    {
        return getString(R.string.custom_group_detail_page);
    }

    @Override
    public int getNetworkStatus()
    {
        return 0;
    }
}
