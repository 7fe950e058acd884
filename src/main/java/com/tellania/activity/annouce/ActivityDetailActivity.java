/*
 * Shows one published activity and lets the viewer enroll in it, cancel an enrollment or open the
 * publisher's home page. The data arrives in one of two ways: it is fetched by id given under
 * "DetailIdKey", or a serialized entity is passed under "DetailInfoKey" as a preview, with its
 * status forced to 9. onRequestSuccess dispatches on the request type. A detail response is
 * rendered by showActivityDetail. An enroll or cancel request first sets a local status, then
 * refetches the detail and refreshes the open search list. The status field alone drives
 * updateBottomButtons. A static instance lets other screens close the current page through
 * finishInstance.
 */
package com.tellania.activity.annouce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.R;
import com.tellania.activity.SquareFragment;
import com.tellania.activity.base.BaseActivity;
import com.tellania.activity.biz.BizHomeActivity;
import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.AnnouceDetailRequest;
import com.tellania.api.request.DisableActionEnrollRequest;
import com.tellania.api.request.SaveActionAltRequest;
import com.tellania.api.response.ActivityDetailResponse;
import com.tellania.application.MMApplication;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.customview.HeaderView;
import com.tellania.entity.ActivityEntity;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.NetworkUtil;
import net.ralrodex.frameworks.util.StringUtil;

public class ActivityDetailActivity extends BaseActivity{
	/**
	 * Holds the most recently created screen; set in onCreate and cleared in onDestroy.
	 */
	private static ActivityDetailActivity instance;
	
	ActivityEntity activity;
	private String activityId;
	/**
	 * Starts at -1, a value no case in updateBottomButtons handles. showActivityDetail replaces it
	 * with the server status before the bar is drawn.
	 */
	int status;
	
	/**
	 * When true, statuses 4 to 8 also refresh MyActivityActivity and the SquareFragment list after
	 * the bar is redrawn.
	 */
	boolean needRefreshList = false;
	
	/**
	 * One listener serves both bottom buttons.
	 */
	private View.OnClickListener clickListener = new ActivityDetailClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = -1;
		instance = this;
		setContentView(R.layout.activity_detail_activity);
	}

	@Override
	public void initViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.setTitle(R.string.activity_detail);
		headerView.showBackButton();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// An id takes priority over a passed entity. With neither extra, nothing is loaded and
			// the bottom bar keeps its layout defaults.
			if (bundle.containsKey("DetailIdKey")) {
				activityId = bundle.getString("DetailIdKey");
				loadActivityDetail();
			} else if (bundle.containsKey("DetailInfoKey")) {
				activity = (ActivityEntity)bundle.getSerializable("DetailInfoKey");
				// preview of an unpublished activity
				activity.setStatus(9);
				showActivityDetail();
			}
		}
		findViewById(R.id.detail_left_btn).setOnClickListener(clickListener);
		findViewById(R.id.detail_right_btn).setOnClickListener(clickListener);
		LinearLayout attendLayout = (LinearLayout) findViewById(R.id.attend_avatar_layout);
		// Every child of the avatar row is cast to AsyncLoadImageView. Each one is limited to its
		// layout width so the images load at the size they are shown.
		for (int i=0;i<attendLayout.getChildCount(); i++) {
			View childView = attendLayout.getChildAt(i);
			AsyncLoadImageView attendImage = (AsyncLoadImageView) childView;
			attendImage.hideProgressBar();
			attendImage.setScaleType(ScaleType.CENTER_CROP);
			attendImage.setLimitWidth(childView.getLayoutParams().width);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so later getIntent calls read the new extras. Only an id triggers a
		// reload; a preview entity is ignored here.
		setIntent(intent);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("DetailIdKey")) {
			activityId = bundle.getString("DetailIdKey");
			loadActivityDetail();
		}
	}

	private void loadActivityDetail() {
		AnnouceDetailRequest request = new AnnouceDetailRequest();
		request.setManager(this);
		CommonParams params = AppHelper.buildUserParams();
		params.putParam("annouce.id", activityId);
		// A visitor who is not logged in is sent as "0".
		params.putParam("visitUserId", MMApplication.getInstance().getCurrentUser()==null?"0":MMApplication.getInstance().getCurrentUser().getUid());
		getRequestManager().get(request.getUrl(), params, request);
	}

	@Override
	protected void onRequestSuccess(AsyncHttpHandler request, PagedResponse response) {
		super.onRequestSuccess(request, response);
		if (request instanceof AnnouceDetailRequest) {
			activity = ((ActivityDetailResponse)response).getActivity();
			showActivityDetail();
		} else if (request instanceof SaveActionAltRequest) {
			// The local status is set first, but the detail refetched next replaces it with the
			// server's status once it arrives. The search list is refreshed so it shows the new
			// enrollment.
			activity.setStatus(6);
			status = 6;
			Toast.makeText(this, R.string.already_enroll_success, Toast.LENGTH_SHORT).show();
			loadActivityDetail();
			if (SearchActivityActivity.getInstance() != null) {
				SearchActivityActivity.getInstance().onRefresh();
			}
		} else if (request instanceof DisableActionEnrollRequest) {
			// Same flow as enrolling, using status 8 and the cancel message.
			activity.setStatus(8);
			status = 8;
			Toast.makeText(this, R.string.already_cancel_enroll, Toast.LENGTH_SHORT).show();
			loadActivityDetail();
			if (SearchActivityActivity.getInstance() != null) {
				SearchActivityActivity.getInstance().onRefresh();
			}
		}
	}

	private void showActivityDetail() {
		if (activity != null) {
			UserEntity user = activity.getPublisher();
			AsyncLoadImageView logoImage = (AsyncLoadImageView) findViewById(R.id.logo_img);
			logoImage.hideProgressBar();
			logoImage.setScaleType(ScaleType.CENTER_CROP);
			logoImage.setLimitWidth(logoImage.getLayoutParams().width);
			// The default avatar is shown first. It is replaced only when the publisher has a
			// non-empty avatar URL, scaled to the view's layout size.
			logoImage.showImageResource(R.drawable.biz_default_avatar);
			if (StringUtil.isNotEmpty(user.getAvatar())) {
				logoImage.setImageUrl(AppHelper.buildThumbnailUrl(user.getAvatar(), 
						logoImage.getLayoutParams().width, logoImage.getLayoutParams().height));
				logoImage.loadImage();
			}
			TextView nameText = (TextView) findViewById(R.id.biz_name_txt);
			nameText.setText(user.getName());
			ImageView starImage = (ImageView) findViewById(R.id.cert_status_txt);
			// Only certification status 3 shows the approved icon; every other value shows the
			// not-approved one.
			starImage.setImageResource(user.getCertStatus()!=3?R.drawable.no_approve:R.drawable.sucess_app);
			TextView titleText = (TextView) findViewById(R.id.activity_title_txt);
			titleText.setText(activity.getTitle());
			TextView startText = (TextView) findViewById(R.id.start_time_txt);
			// Drops the last three characters of each time, so a value ending in ":45" seconds
			// shows without them. A string shorter than three characters makes substring throw.
			startText.setText(activity.getStartTime().substring(0, activity.getStartTime().length()-3));
			TextView endText = (TextView) findViewById(R.id.end_time_txt);
			endText.setText(activity.getEndTime().substring(0, activity.getEndTime().length()-3));
			TextView countText = (TextView) findViewById(R.id.person_count_txt);
			countText.setText(String.format("%d%s", activity.getCount(), getString(R.string.person_unit)));
			TextView genderText = (TextView) findViewById(R.id.gender_limit_txt);
			int limit_gender = R.string.not_limit_gender;
			// Gender 1 is male and 0 is female. Any other value, such as the 2 used by the search
			// screen, reads as not limited.
			if (activity.getGender() == 1) {
				limit_gender = R.string.boy;
			} else if (activity.getGender() == 0) {
				limit_gender = R.string.girl;
			}
			genderText.setText(String.format("(%s)", getString(limit_gender)));
			TextView addressText = (TextView) findViewById(R.id.address_txt);
			addressText.setText(String.format("%s%s%s",activity.getProvinceName(), activity.getCityName(), activity.getDetailAddress()));
			TextView summaryText = (TextView) findViewById(R.id.summary_txt);
			summaryText.setText(activity.getContent());
			TextView attendText = (TextView) findViewById(R.id.attend_count_txt);
			String attendString = getString(R.string.not_person_attend);
			// With 0 attendees a fixed text is shown; otherwise the count is formatted into the
			// already_attend_count string.
			if (activity.getAttendCount() > 0) {
				attendString = String.format(getString(R.string.already_attend_count), activity.getAttendCount());
			}
			attendText.setText(attendString);
			TextView priceText = (TextView) findViewById(R.id.price_txt);
			String priceString = getString(R.string.day_price_unit);
			// Price unit 1 is per hour; every other value is shown as per day.
			if (activity.getPriceUnit() == 1) {
				priceString = getString(R.string.hour_price_unit);
			}
			priceText.setText(String.format("%s%s", activity.getPrice(), priceString));
			LinearLayout logoLayout = (LinearLayout) findViewById(R.id.attend_avatar_layout);
			AppHelper.bindImageViews(activity.getAttendAvatar(), logoLayout);
			// The status is copied from the entity here, so the bar reflects the latest server
			// data, or 9 for a preview.
			status = activity.getStatus();
			updateBottomButtons();
		}
	}

	// Shows the bottom bar according to the activity status
	private void updateBottomButtons() {
		// All three sections are made visible before the switch. This stops a GONE set for an
		// earlier status from persisting after a refetch changes the status.
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		bottomLayout.setVisibility(View.VISIBLE);
		LinearLayout opLayout = (LinearLayout) findViewById(R.id.bottom_opt_layout);
		LinearLayout rightLayout = (LinearLayout) findViewById(R.id.right_btn_layout);
		Button leftButton = (Button) findViewById(R.id.detail_left_btn);
		Button rightButton = (Button) findViewById(R.id.detail_right_btn);
		TextView statusText = (TextView) findViewById(R.id.status_txt);
		opLayout.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		// The cases are: 0 under review, 1 hide the whole bar, 2 enroll details and group chat, 3
		// edit, 4 activity ended, 5 enrollment closed, 6 cancel enrollment, 7 enter group chat, 8
		// enroll again, 9 preview. Any other value, including -1, hides the bar.
		switch(status) {
			case 0:
				statusText.setText(R.string.detail_review);
				opLayout.setVisibility(View.GONE);
				break;
			case 1:
				bottomLayout.setVisibility(View.GONE);
				break;
			case 2:
				statusText.setVisibility(View.GONE);
				leftButton.setText(R.string.enroll_detail);
				rightButton.setText(R.string.talk_group);
				break;
			case 3:
				leftButton.setText(R.string.edit);
				rightLayout.setVisibility(View.GONE);
				break;
			case 4:
				statusText.setText(R.string.detail_activity_end);
				opLayout.setVisibility(View.GONE);
				if (needRefreshList) {
					MyActivityActivity.refreshIfVisible();
					if (SquareFragment.getInstance() != null) {
						SquareFragment.getInstance().onRefresh();
					}
				}
				break;
			case 5:
				statusText.setText(R.string.detail_enroll_end);
				opLayout.setVisibility(View.GONE);
				if (needRefreshList) {
					MyActivityActivity.refreshIfVisible();
					if (SquareFragment.getInstance() != null) {
						SquareFragment.getInstance().onRefresh();
					}
				}
				break;
			case 6:
				statusText.setVisibility(View.GONE);
				leftButton.setText(R.string.cancel_enroll);
				rightLayout.setVisibility(View.GONE);
				if (needRefreshList) {
					if (SquareFragment.getInstance() != null) {
						SquareFragment.getInstance().onRefresh();
					}
					MyActivityActivity.refreshIfVisible();
				}
				break;
			case 7:
				statusText.setVisibility(View.GONE);
				leftButton.setText(R.string.go_in_talk_group);
				rightLayout.setVisibility(View.GONE);
				if (needRefreshList) {
					MyActivityActivity.refreshIfVisible();
					if (SquareFragment.getInstance() != null) {
						SquareFragment.getInstance().onRefresh();
					}
				}
				break;
			case 8:
				statusText.setText(R.string.enroll_end_note);
				leftButton.setText(R.string.speed_enroll);
				rightLayout.setVisibility(View.GONE);
				if (needRefreshList) {
					if (SquareFragment.getInstance() != null) {
						SquareFragment.getInstance().onRefresh();
					}
					MyActivityActivity.refreshIfVisible();
				}
				break;
			case 9:
				statusText.setVisibility(View.GONE);
				leftButton.setText(R.string.back_to_edit);
				rightButton.setText(R.string.submit_to_review);
				break;
			default:
				bottomLayout.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Requires a logged-in user, since getUid is called on the current user without a null check.
	 * The request records an action of type 1 from that user to this activity, with the activity
	 * id as both group and target.
	 */
	final void enrollActivity() {
		SaveActionAltRequest request = new SaveActionAltRequest();
		request.setManager(this);
		CommonParams params = AppHelper.buildUserParams();
		params.putIntParam("action.enum_type_id", 1);
		params.putParam("action.action_from", MMApplication.getInstance().getCurrentUser().getUid());
		params.putParam("action.action_group", activityId);
		params.putParam("action.action_to", activityId);
		getRequestManager().post(request.getUrl(), params, request);
	}
	
	/**
	 * Requires a loaded activity, because the enrollment id comes from the entity.
	 */
	final void cancelEnroll() {
		DisableActionEnrollRequest request = new DisableActionEnrollRequest();
		request.setManager(this);
		CommonParams params = AppHelper.buildUserParams();
		params.putParam("action.id", activity.getEnrollId());
		getRequestManager().post(request.getUrl(), params, request);
	}
	
	public void showPublisherInfo(View anchorView) {
		if (activity != null && activity.getPublisher() != null) {
			UserEntity publisher = activity.getPublisher();
			Intent intent = null;
			// Publisher type 3 opens the business home page; every other type opens the model home
			// page.
			if (publisher.getUserType() == 3) {
				// biz
				intent = new Intent(this, BizHomeActivity.class);
			} else {
				// model
				intent = new Intent(this, ModelHomeActivity.class);
			}
			UserEntity currentUser = MMApplication.getInstance().getCurrentUser();
			// The user id and type are added only when the viewer is someone other than the
			// publisher. The home screen therefore gets no "userIDKey" when users view their own
			// page.
			if (currentUser == null || !activity.getPublisher().getUid().equals(currentUser.getUid())) {
				intent.putExtra("userIDKey", publisher.getUid());
				intent.putExtra("userTypeKey", publisher.getUserType());
			}
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the static reference keeps finishInstance from calling finish on a destroyed
		// screen.
		instance = null;
		super.onDestroy();
	}

	public static void finishInstance() {
		if (instance != null) {
			instance.finish();
		}
	}
	@Override
	public String getTitleText() {
		return getString(R.string.activity_detail_page);
	}

	@Override
	public int getNetworkStatus() {
		// Returns 0 when a network is available and 1 when it is not.
		return NetworkUtil.isNetworkAvailable(this)?0:1;
	}

	@Override
	public void onFailure(AsyncHttpHandler request, Throwable e) {
		super.onFailure(request, e);
		// A failed detail load closes the screen, since there is nothing to show. Failed enroll or
		// cancel requests leave it open.
		if (request instanceof AnnouceDetailRequest) {
			finish();
		}
	}
	
}
