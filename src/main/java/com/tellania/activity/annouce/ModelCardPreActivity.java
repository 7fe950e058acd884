/*
 * Pages through model cards full screen, one fragment per model, with an "n/total" label, a
 * single-chat action and, outside group mode, an invite action. The card list is borrowed from the
 * launching screen: the custom group detail in group mode, or the enrollment detail's selected
 * cards otherwise. The preview finishes at once if that source screen is gone. Each page's invite
 * state comes from the enrollment adapter's checked map keyed by uid, and a successful invite
 * records the uid there. The static `instance` is set in initViews and cleared in onDestroy; the
 * card tap listeners use it to toggle `header`.
 */
package com.tellania.activity.annouce;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.SaveActionRequest;
import com.tellania.application.MMApplication;
import com.tellania.chat.CustomGroupDetailActivity;
import com.tellania.customview.MyViewPager;
import com.tellania.dialog.MessageToast;
import com.tellania.entity.ModelEntity;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.http.AsyncHttpHandler;

import java.util.ArrayList;

public class ModelCardPreActivity extends BaseActivity {

    private MyViewPager pager;
    /**
     * currentIndex follows the selected page. invitingIndex records the page an invite was sent
     * from, so the response updates the right card even after the user swipes on.
     */
    private int currentIndex = 0;
    private int invitingIndex = 0;
    private TextView backButton;
    private String detailId;
    private TextView inviteButton;
    private ArrayList<ModelEntity> modelList;
    private View header;
    /**
     * False while the current card's uid is already in the checked map or has just been invited;
     * onClick ignores invite taps while it is false.
     */
    private boolean canInvite = false;
    private boolean isGroupMode = false;
    public static ModelCardPreActivity instance = null;

    public View getHeader() {
        return header;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_card_pre);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void initViews() {
        // Assigned before the source checks, so a screen that finishes early still sets instance;
        // onDestroy clears it.
        instance = this;
        header = findViewById(R.id.header);
        pager = (MyViewPager) findViewById(R.id.pager);
        backButton = (TextView) findViewById(R.id.back);
        inviteButton = (TextView) findViewById(R.id.invite);
        // When "GroupModelCardKey" is true, the invite button is hidden and detailId stays null.
        isGroupMode = getIntent().getBooleanExtra("GroupModelCardKey", false);

        if (isGroupMode) {
            inviteButton.setVisibility(View.GONE);
            if (CustomGroupDetailActivity.getInstance() != null) {
                modelList = CustomGroupDetailActivity.getInstance().getModelList();
            } else {
                finish();
                return;
            }
        } else {
            if (EnrollDetailActivity.getInstance() != null) {
                modelList = EnrollDetailActivity.getInstance().getSelectedModelCards();
            } else {
                finish();
                return;
            }
            // Sent as action.action_group when inviting.
            detailId = getIntent().getStringExtra("DetailIdKey");

            // Sets the invite state for page 0. An empty selected list makes get(0) throw
            // IndexOutOfBoundsException.
            if (EnrollDetailActivity.getInstance().getAdapter().getCheckedMap() != null &&
                    EnrollDetailActivity.getInstance().getAdapter().getCheckedMap().containsKey(modelList.get(currentIndex).getUid())) {
                inviteButton.setTextColor(Color.GRAY);
                inviteButton.setText(R.string.already_in_gourp);
                canInvite = false;
                inviteButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.invite_press), null, null, null);
            } else {
                // Unlike onPageSelected, this branch leaves the button text as laid out.
                inviteButton.setTextColor(Color.WHITE);
                canInvite = true;
                inviteButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.invite_selector), null, null, null);
            }
        }
        //添加头部当前页目
        backButton.setText(String.format("%d/%d", currentIndex + 1, modelList.size()));
        //绑定适配器
        ModelCardPagerAdapter mPagerAdapter = new ModelCardPagerAdapter(getSupportFragmentManager(), modelList);
        // The pager creates a fragment per index through ModelCardPagerAdapter.getItem.
        pager.setAdapter(mPagerAdapter);
        //绑定监听
        pager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public String getTitleText() {
        return getString(R.string.model_card_pre_page);
    }

    @Override
    public int getNetworkStatus() {
        return 0;
    }

    /**
     * Handles the back, sing_chat and invite buttons by view id; other ids do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.sing_chat:
                ModelEntity model = modelList.get(currentIndex);
                // Builds a chat user from the current card: type 1, and chat name "mmuser_" plus
                // the uid, so uid 42 gives mmuser_42. The preview closes after the chat opens.
                UserEntity user = new UserEntity();
                user.setUserType(1);
                user.setChatName(String.format("mmuser_%s", model.getUid()));
                user.setAvatar(model.getAvatar());
                user.setName(model.getName());
                user.setUid(model.getUid());
                AppHelper.openSingleChat(this, user.getChatName(), user.getName(), user);
                finish();
                break;
            case R.id.invite:
                if (canInvite) {
                    inviteUser();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts a save action of type 3 from the current user's uid to the current card's uid within
     * group detailId; getCurrentUser must be non-null.
     */
    private void inviteUser() {
        SaveActionRequest request = new SaveActionRequest();
        request.setTag(getString(R.string.invitationing));
        request.setManager(this);
        CommonParams params = AppHelper.buildUserParams();
        params.putIntParam("action.enum_type_id", 3);
        params.putParam("action.action_from", MMApplication.getInstance().getCurrentUser().getUid());
        params.putParam("action.action_group", detailId);
        invitingIndex = currentIndex;
        params.putParam("actionToArr", modelList.get(invitingIndex).getUid());
        getRequestManager().post(request.getUrl(), params, request);
    }

    /**
     * After a successful invite, the uid is stored in the enrollment adapter's checked map, the
     * enrollment screen is flagged invited and set to select mode, its right action runs, and
     * common types reload. The button greys only if the invited page is still shown; otherwise
     * onPageSelected greys it on return, because the uid is now checked.
     */
    @Override
    protected void onRequestSuccess(AsyncHttpHandler requestHandler, PagedResponse response) {
        super.onRequestSuccess(requestHandler, response);
        if (requestHandler instanceof SaveActionRequest) {
            MessageToast.showResource(R.string.invitation_sucess);
            EnrollDetailActivity.getInstance().getAdapter().putChecked(modelList.get(invitingIndex).getUid(), invitingIndex);
            EnrollDetailActivity.getInstance().setInvited(true);
            EnrollDetailActivity.getInstance().setSelectMode(true);
            EnrollDetailActivity.getInstance().onRightClick();
            MMApplication.getInstance().loadCommonTypes();
            if (invitingIndex == currentIndex) {
                inviteButton.setTextColor(Color.GRAY);
                canInvite = false;
                inviteButton.setText(R.string.already_in_gourp);
                inviteButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.invite_press), null, null, null);
            }
        }
    }

    /**
     * Only onPageSelected acts; scroll callbacks are empty.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Invite state is recomputed for every newly selected page, then the "n/total" label,
            // e.g. page index 2 of 5 shows 3/5.
            currentIndex = position;
            if (!isGroupMode) {
                if (EnrollDetailActivity.getInstance().getAdapter().getCheckedMap() != null &&
                        EnrollDetailActivity.getInstance().getAdapter().getCheckedMap().containsKey(modelList.get(currentIndex).getUid())) {
                    inviteButton.setTextColor(Color.GRAY);
                    canInvite = false;
                    inviteButton.setText(R.string.already_in_gourp);
                    inviteButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.invite_press), null, null, null);
                } else {
                    inviteButton.setTextColor(Color.WHITE);
                    inviteButton.setText(R.string.model_invite);
                    canInvite = true;
                    inviteButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.invite_selector), null, null, null);
                }
            }
            backButton.setText(String.format("%d/%d", currentIndex + 1, modelList.size()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Builds one ModelCardImageFragment per entry from its model card URL; a null list gives zero
     * pages.
     */
    private class ModelCardPagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<ModelEntity> entities;

        public ModelCardPagerAdapter(FragmentManager fm, ArrayList<ModelEntity> entities) {
            super(fm);
            this.entities = entities;
        }

        @Override
        public Fragment getItem(int i) {
            return ModelCardImageFragment.newInstance(entities.get(i).getModelCardUrl());
        }

        @Override
        public int getCount() {
            return entities == null ? 0 : entities.size();
        }
    }
}
