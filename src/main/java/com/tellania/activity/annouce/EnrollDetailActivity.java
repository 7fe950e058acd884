/*
 * Lists the people enrolled in an announcement group, identified by the "DetailIdKey" extra, as
 * model cards, and lets the user invite some of them into the group. loadModelCards requests the
 * list, and bindActivity builds the ModelCardAdapter from the reply. The header's right button
 * either leaves select mode or collects the enrollees that have a model card image and opens a
 * confirm dialog about them. invite sends the adapter's pending ids. On success the pending
 * choices are applied, select mode is left, and the invited flag makes the screen return RESULT_OK
 * when closed.
 */
package com.tellania.activity.annouce;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.adapter.ModelCardAdapter;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.AnnouceEnrollDetailListRequest;
import com.tellania.api.request.SaveActionRequest;
import com.tellania.api.response.ActivityDetailResponse2;
import com.tellania.application.MMApplication;
import com.tellania.customview.CustomListView;
import com.tellania.customview.HeaderView;
import com.tellania.dialog.ConfirmDialog;
import com.tellania.dialog.MessageToast;
import com.tellania.entity.ActivityEntity;
import com.tellania.entity.ModelEntity;
import com.tellania.photo.AppHelper;

import java.util.ArrayList;
import java.util.List;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.NetworkUtil;
import net.ralrodex.frameworks.util.StringUtil;

public class EnrollDetailActivity extends BaseActivity implements
		HeaderView.HeaderListener {

	/**
	 * 当前实例
	 */
	static EnrollDetailActivity currentInstance = null;

	/**
	 * Null until the enroll list arrives; bindActivity creates it.
	 */
	ModelCardAdapter adapter;
	/**
	 * True while the list lets the user pick invitees. onRightClick resets it and passes it to the
	 * adapter.
	 */
	boolean selectMode;
	HeaderView headerView;
	View rightButtonLayout;
	String detailId;
	String activityTitle;
	/**
	 * Set once an invitation succeeds, so that closing with the header's left button or the back
	 * key returns RESULT_OK.
	 */
	boolean invited;
	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new EnrollDetailClickListener(
			this);
	/**
	 * 模卡列表
	 */
	private List<ModelEntity> modelCards;
	/**
	 * 电子模卡界面选中的项目
	 */
	private ArrayList<ModelEntity> selectedModelCards;

	public ModelCardAdapter getAdapter() {
		return adapter;
	}

	public ArrayList<ModelEntity> getSelectedModelCards() {
		return selectedModelCards;
	}

	public static EnrollDetailActivity getInstance() {
		return currentInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enroll_detail_activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentInstance = null;
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public boolean isInvited() {
		return invited;
	}

	public void setInvited(boolean invited) {
		this.invited = invited;
	}

	@Override
	public void initViews() {
		// Set here rather than in onCreate, so getInstance returns null until the views are built.
		currentInstance = this;
		headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.setTitle(R.string.enroll_detail);
		headerView.setHeaderListener(this);
		headerView.setLeftImage(R.drawable.back_btn);
		headerView.setRightText(R.string.all_model_card);

		findViewById(R.id.left_btn).setOnClickListener(clickListener);
		findViewById(R.id.right_btn).setOnClickListener(clickListener);
		rightButtonLayout = findViewById(R.id.right_btn_layout);

		// getExtras() is dereferenced directly, so the screen must be started with extras.
		detailId = getIntent().getExtras().getString("DetailIdKey");
		invited = false;
		loadModelCards();
	}

	private void loadModelCards() {
		AnnouceEnrollDetailListRequest req = new AnnouceEnrollDetailListRequest();
		req.setManager(this);
		CommonParams params = AppHelper.buildUserParams();
		// detailId names the group whose enrollees are listed; invite sends the same id as the
		// action group.
		params.putParam("annouce.easemob_action_group", detailId);
		getRequestManager().get(req.getUrl(), params, req);
	}

	@Override
	protected void onRequestSuccess(AsyncHttpHandler reqHandler,
			PagedResponse httpResponse) {
		super.onRequestSuccess(reqHandler, httpResponse);
		if (reqHandler instanceof AnnouceEnrollDetailListRequest) {
			bindActivity((ActivityDetailResponse2) httpResponse);

		} else if (reqHandler instanceof SaveActionRequest) {
			// Commits the pending choices in the adapter. onRightClick then leaves select mode and
			// clears what is still pending. This relies on selectMode being true here; otherwise
			// onRightClick would open the model card dialog instead.
			adapter.applyPending();
			onRightClick();
			invited = true;
			MMApplication.getInstance().loadCommonTypes();
		}
	}

	@Override
	protected void onRequestError(AsyncHttpHandler reqHandler, Throwable error) {
		super.onRequestError(reqHandler, error);
	}

	/**
	 * 载入报名信息
	 */
	private void bindActivity(ActivityDetailResponse2 activityResponse) {
		ActivityEntity activity = activityResponse.getActivity();
		// A reply without an activity binds nothing and leaves adapter null.
		if (activity != null) {
			activityTitle = activity.getTitle();
			((TextView) findViewById(R.id.title_txt)).setText(activity
					.getTitle());
			modelCards = activityResponse.getModels();
			adapter = new ModelCardAdapter(this, modelCards,
					activityResponse.getModelIndex());

			// A null or empty list shows the no_content view instead.
			if (modelCards == null || modelCards.size() <= 0) {
				findViewById(R.id.no_content).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.no_content).setVisibility(View.GONE);
			}

			CustomListView listView = (CustomListView) findViewById(R.id.listView);
			// The whole list comes in one reply, so paging and pull-to-refresh are turned off.
			listView.setLoadMoreEnable(false);
			listView.setRefreshEnable(false);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onLeftClick() {
		if (invited) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	@Override
	public void onRightClick() {
		// In select mode the button restores the normal header text and buttons, turns selection
		// off in the adapter and drops pending choices.
		if (this.selectMode) {
			headerView.setRightText(R.string.all_model_card);
			((Button) findViewById(R.id.left_btn))
					.setText(R.string.invitation_in_group);
			rightButtonLayout.setVisibility(View.VISIBLE);
			selectMode = false;
			adapter.setSelectable(selectMode);
			adapter.clearPending();
			adapter.notifyDataSetChanged();
		} else {
			this.selectedModelCards = new ArrayList<ModelEntity>();

			// Only enrollees with a non-empty model card URL are collected. For example, three
			// enrollees of whom one has a card give a one-item list.
			if (this.modelCards != null && !this.modelCards.isEmpty()) {
				for (int i = 0; i < this.modelCards.size(); i++) {
					ModelEntity modelEntity = this.modelCards.get(i);
					if (StringUtil.isNotEmpty(modelEntity
							.getModelCardUrl())) {
						this.selectedModelCards.add(modelEntity);
					}
				}

				// If none had a card, a single-button notice is shown. Otherwise a hint dialog
				// opens, with EnrollDetailItemListener handling its buttons.
				if (this.selectedModelCards.isEmpty()) {
					// 活动报名者没有添加电子模卡，暂无全部电子模卡图片显示
					ConfirmDialog dialog = new ConfirmDialog(currentInstance);
					dialog.setListener(currentInstance);
					dialog.showSingleButton(getString(R.string.no_all_model_card));
				} else {
					ConfirmDialog dialog = new ConfirmDialog(currentInstance);
					dialog.setListener(new EnrollDetailItemListener(this));
					dialog.showColoredContent(Html
							.fromHtml(getString(R.string.model_card_look_hint)));
				}

			} else {
				// With no enrollees at all, the user gets a toast and no dialog.
				MessageToast.showResource(R.string.not_person_attend);
			}

		}
	}

	/**
	 * 邀请进群
	 */
	final void invite() {
		// An empty id string means nothing was picked, so no request is sent.
		String uids = adapter.getPendingIds();
		if (!StringUtil.isNotEmpty(uids)) {
			showToast(R.string.not_invitation_object);
		} else {
			SaveActionRequest reqHandler = new SaveActionRequest();
			reqHandler.setTag(getString(R.string.invitationing));
			reqHandler.setManager(this);
			CommonParams params = AppHelper.buildUserParams();
			params.putIntParam("action.enum_type_id",
					3);
			params.putParam("action.action_from",
					MMApplication.getInstance().getCurrentUser().getUid());
			params.putParam("action.action_group", detailId);
			// All picked ids go in one request, as the single string from getPendingIds.
			params.putParam("actionToArr", uids);
			getRequestManager().post(reqHandler.getUrl(),
					params, reqHandler);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result before the base class handles the key, so a back press after inviting
		// reports RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK && invited) {
			setResult(Activity.RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getTitleText() {
		return getString(R.string.enroll_activity_page);
	}

	@Override
	public int getNetworkStatus() {
		// Reports 1 when no network is available, and 0 otherwise.
		return !NetworkUtil.isNetworkAvailable(this) ? 1 : 0;
	}
}
