/*
 * Shows a model's or a photographer's home page. It is the signed-in user's own page when no
 * "userIDKey" extra is given, and another user's page otherwise, with a two-page pager for photos
 * and profile. initViews works out which case applies, sets up the header and pager, and loads the
 * profile; onRequestSuccess then dispatches server replies by request class to the bind,
 * field-update, upload, praise, collect, chat and model-card branches. On one's own page, profile
 * items open dialogs or child activities whose results come back through onInputConfirmed,
 * onItemSelected, onAddressSelected, onMeasurementChosen and onActivityResult; each of these
 * updates the local entity and the view, then posts an update request. Photos upload one file at a
 * time through an image-key request, a token request and a Qiniu upload, driven by uploadQueue,
 * uploadPath and uploadInfo. A static instance lets other screens reach or close the live page,
 * and an optional 2-second heartbeat polls for a new model card.
 */
package com.tellania.activity.model;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.R;
import com.tellania.activity.AvatorActivity;
import com.tellania.activity.CollectionActivity;
import com.tellania.activity.CommonTypeActivity;
import com.tellania.activity.InputActivity;
import com.tellania.activity.adapter.ImageCache;
import com.tellania.activity.adapter.MyPagerAdapter;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.CameramanByUserIdRequest;
import com.tellania.api.request.CancelCollectRequest;
import com.tellania.api.request.IsChatRequest;
import com.tellania.api.request.ModelCardRequest;
import com.tellania.api.request.ModelInfoByIdRequest;
import com.tellania.api.request.OnlyUserNickRequest;
import com.tellania.api.request.PraiseModelRequest;
import com.tellania.api.request.SaveCameramanPhotoRequest;
import com.tellania.api.request.SaveCollectRequest;
import com.tellania.api.request.UpdateCameramanRequest;
import com.tellania.api.request.UpdateModelRequest;
import com.tellania.api.request.UploadModelPhotoRequest;
import com.tellania.api.request.UploadPreimageRequest;
import com.tellania.api.request.UploadTokenRequest;
import com.tellania.api.response.CameraManDetailResponse;
import com.tellania.api.response.ChatStatusResponse;
import com.tellania.api.response.ExistResponse;
import com.tellania.api.response.ImageKeyResponse;
import com.tellania.api.response.ModelCardResponse;
import com.tellania.api.response.ModelDetailResponse;
import com.tellania.api.response.TokenResponse;
import com.tellania.application.MMApplication;
import com.tellania.config.AppConfig;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.customview.HeaderView;
import com.tellania.customview.ScrollListView;
import com.tellania.customview.ShowInfoItemView;
import com.tellania.dialog.AddressDialog;
import com.tellania.dialog.ConfirmDialog;
import com.tellania.dialog.InputDialog;
import com.tellania.dialog.MeasurementDialog;
import com.tellania.dialog.MenuDialog;
import com.tellania.dialog.MessageToast;
import com.tellania.dialog.PopupMenu;
import com.tellania.dialog.ShareDialog;
import com.tellania.entity.AddressEntity;
import com.tellania.entity.CameraManEntity;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.ImageEntity;
import com.tellania.entity.ItemEntity;
import com.tellania.entity.MenuItem;
import com.tellania.entity.ModelEntity;
import com.tellania.entity.TextBundle;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;
import com.tellania.photo.PhotoPicker;
import com.tellania.qiniu.upload.QiniuUploader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.NetworkUtil;
import net.ralrodex.frameworks.util.PreferenceUtil;
import net.ralrodex.frameworks.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing these listener interfaces lets the address, measurement, input, popup and picker
 * dialogs, the avatar loader and the header call back into this activity, which passes itself when
 * it creates them.
 */
public class ModelHomeActivity extends BaseActivity implements
		AddressDialog.AddressSelectListener,
		MeasurementDialog.MeasurementListener, InputDialog.InputListener,
		PopupMenu.MenuSelectListener, MenuDialog.MenuListener,
		AsyncLoadImageView.ImageLoadListener, HeaderView.HeaderListener {

	/**
	 * Compared with the "userTypeKey" extra and with the signed-in user's getUserType. Any other
	 * value, including the extra's default of 0, matches no case in initViews, so no profile is
	 * loaded.
	 */
	private static final int USER_TYPE_MODEL = 1;
	private static final int USER_TYPE_CAMERA_MAN = 2;

	/**
	 * Request codes matched in onActivityResult. Each one selects which entity field and which
	 * profile view the returned extra updates, and which update request follows.
	 */
	private static final int REQUEST_AVATAR_PICK = 1;
	private static final int ALBUM_BATCH = 2;
	private static final int REQUEST_CAMERA_TYPE = 10;
	private static final int REQUEST_MODEL_TYPE = 11;
	private static final int REQUEST_MODEL_SUMMERY = 12;
	private static final int REQUEST_CAMERA_SUMMERY = 13;
	private static final int REQUEST_MODEL_TAG = 15;
	private static final int REQUEST_IMAGE_DELETED = 18;

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this page exists.
	 * finishActivity, the share dialog, the popup menu and the heartbeat request all go through
	 * it.
	 */
	public static ModelHomeActivity instance;

	// 相片上传队列
	private List<String> uploadQueue = new ArrayList<String>();
	/**
	 * Path of the file now in the upload chain. uploadNextPhoto sets it, and the token reply reads
	 * it, so only one file is in flight at any time.
	 */
	private String uploadPath;
	/**
	 * Built when the image-key reply arrives: the key holds the image id and the extra holds the
	 * image key. The note is filled with the upload token just before uploadAvatar runs.
	 */
	private TextBundle uploadInfo;
	private AsyncLoadImageView avatarView;
	private TextView nameText;
	private ImageView certStatusView;
	private ImageView sexView;
	private TextView summaryText;
	private TextView praiseText;
	private ViewPager pager;
	private MyPagerAdapter pagerAdapter;
	private List<View> pageViews;
	private TextView tagText;

	private HeaderView headerView;
	private TextView showPhotoButton;

	private TextView showProfileButton;

	private View indicatorView;
	/**
	 * Half the screen width, which is the distance the tab indicator slides. On a 1080 px wide
	 * screen the indicator is 540 px wide and moves 540 px between the tabs.
	 */
	private int indicatorOffset;
	/**
	 * 0 while the photo page is shown and 1 for the profile page; PageChangeListener reads it to
	 * choose the slide direction.
	 */
	private int tabIndex = 0;
	/**
	 * Assigned only by bindModelInfo, so it stays null on a photographer's page. The
	 * nickname-check reply and the avatar click rely on that null to tell the two kinds of page
	 * apart.
	 */
	ModelEntity modelInfo;
	CameraManEntity cameraManInfo;
	int userType;
	/**
	 * Nickname that is waiting for server confirmation. It is written to the entity and the views
	 * only in an update-success branch while pendingAction is 2.
	 */
	private String pendingValue;
	/**
	 * 2 marks a nickname change and 1 an avatar change; every other update clears it, so a
	 * refused nickname is not applied by a later update's response.
	 */
	int pendingAction;

	private View modelProfileView;
	private View cameraManProfileView;
	private View praiseView;

	private View profileView;
	private View photoView;
	/**
	 * Created only on one's own page and null otherwise; the avatar click and the album-batch
	 * result both check it before use.
	 */
	private PhotoPicker imagePicker;

	// /// 以下是详细信息编辑对话框 ////
	// 昵称
	private InputDialog nickDialog;
	// ============= 某一级联选择视图
	private AddressDialog addressDialog;

	// 基本选择列表框
	private MenuDialog pickerDialog;

	// 三围尺寸选择框
	private MeasurementDialog measurementsDialog;
	/**
	 * Current type selection. It is rebuilt from the stored number in the bind methods or taken
	 * from CommonTypeActivity's result, and is passed back to that activity as the preselection.
	 * Model and photographer types share it because a page shows only one kind.
	 */
	private ArrayList<CommonTypeEntity> selectedTypes;
	private ArrayList<CommonTypeEntity> selectedTags;
	// 是否为当前登录用户的主页
	private boolean isSelfHome = false;
	/**
	 * Two entries, share and collect. Entry 1 has its icon and text switched by collectStatus
	 * before each show.
	 */
	private List<MenuItem> menuItems;
	private PopupMenu actionMenu;
	private final int OPTION_ONE = 1;
	private final int OPTION_TWO = 2;
	private final int OPTION_THREE = 3;
	private final int OPTION_FOUR = 4;
	private final int OPTION_FIVE = 5;
	/**
	 * Like OPTION_SIX, matched in onInputConfirmed against the input dialog's minimum length,
	 * which serves as the dialog's mode.
	 */
	private final int OPTION_SIX = 6;
	private final int OPTION_EIGHT = 8;

	/**
	 * The same list object is handed to each new ImageCache. Binds and the image-deleted result
	 * clear and refill it in place, so the adapter always sees it.
	 */
	ArrayList<ImageEntity> photos = new ArrayList<ImageEntity>();
	ImageCache photoAdapter;
	/**
	 * Set when the picker opens from the avatar on one's own page.
	 */
	boolean isUploadingAvatar = false;
	/**
	 * 1 means the viewer has collected this user and 0 means not. It starts from the entity's
	 * getIsCollect and flips on a collect or cancel success.
	 */
	private int collectStatus;
	String userId;

	private UMSocialService shareService;
	/**
	 * The avatar bitmap as loaded, before the square crop and rounding, passed to AvatorActivity
	 * so the full image can show without a new download.
	 */
	private Bitmap avatarCache;

	private Handler handler;
	/**
	 * The handler and runnable stay null until startHeartbeat runs, which is why onDestroy checks
	 * the handler before removing callbacks.
	 */
	private HeartbeatRunnable heartbeat;
	ModelCardRequest heartbeatRequest;
	/**
	 * Starts from the "InGroupKey" extra. When that is false on another user's page, the
	 * IsChatRequest reply overwrites it with the server's flag and stores its explanation in
	 * chatMessage.
	 */
	boolean canChat = false;
	String chatMessage;
	/**
	 * When true, the right header button opens sharing directly; when false, it opens the
	 * share-and-collect popup menu.
	 */
	private boolean isSelfShare = false;
	IsChatRequest followRequest;
	Bitmap cardBitmap;

	/**
	 * Built once with this activity and attached to the talk button by showTalkButton.
	 */
	private View.OnClickListener talkClickListener = new TalkButtonClickListener(
			this);

	/**
	 * Returns the adapter made by the latest profile bind; it is null before the first profile
	 * reply.
	 */
	public ImageCache getPhotoAdapter() {
		return photoAdapter;
	}

	public int getUserType() {
		return userType;
	}

	public Bitmap getCardBitmap() {
		return cardBitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_home_activity);
		// Published so other screens can reach or close this page through the static field; it is
		// cleared again in onDestroy.
		instance = this;
	}

	@Override
	public void initViews() {
		// Obtained first because onActivityResult reads its configuration to forward
		// single-sign-on callbacks.
		shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
		headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.getChildAt(0).setBackgroundDrawable(null);
		headerView.setHeaderListener(this);
		headerView.showBackButton();

		// 顶部按钮
		showPhotoButton = (TextView) findViewById(R.id.show_photo);
		showProfileButton = (TextView) findViewById(R.id.show_profile);

		// Stored globally as the screen width; bindCardView also uses it as the model card's width
		// limit.
		AppConfig.maxImageWidth = getResources().getDisplayMetrics().widthPixels;
		indicatorOffset = AppConfig.maxImageWidth / 2;
		indicatorView = this.findViewById(R.id.image_parent);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicatorView
				.getLayoutParams();
		// The indicator covers half the width, one tab out of two.
		layoutParams.width = AppConfig.maxImageWidth / 2;
		indicatorView.setLayoutParams(layoutParams);

		nameText = (TextView) findViewById(R.id.name_txt);
		certStatusView = (ImageView) findViewById(R.id.cert_status_img);
		sexView = (ImageView) findViewById(R.id.user_sex);

		summaryText = (TextView) findViewById(R.id.summary_txt);
		praiseView = findViewById(R.id.pra);
		praiseText = (TextView) findViewById(R.id.praise_txt);

		pager = (ViewPager) findViewById(R.id.pager);
		profileView = LayoutInflater.from(this).inflate(
				R.layout.profile_view, null);
		photoView = LayoutInflater.from(this)
				.inflate(R.layout.photo_view, null);
		modelProfileView = profileView.findViewById(R.id.model_profile);
		cameraManProfileView = profileView.findViewById(R.id.camera_man_profile);

		tagText = (TextView) findViewById(R.id.tag_txt);

		pageViews = new ArrayList<View>();

		// With no user id extra this is one's own page. The picker and the two dialogs are made
		// only here because every edit item becomes clickable only on one's own page.
		if (getIntent().getStringExtra("userIDKey") == null) {
			// 我的界面，不存在外部传入的userId和userType
			isSelfHome = true;
			imagePicker = new PhotoPicker(this,
					AppHelper.createScaledImagePath());

			nickDialog = new InputDialog(this);
			nickDialog.setListener(this);

			pickerDialog = new MenuDialog(this, this);

		} else {
			userId = getIntent().getStringExtra("userIDKey");
			// The default of 0 makes the type switch below take its empty default case.
			userType = getIntent().getIntExtra("userTypeKey",
					0);
			isSelfHome = false;
		}

		// Set by the enrolment grid for a model already invited into the group.
		canChat = getIntent().getBooleanExtra("InGroupKey", false);

		if (isSelfHome) {
			// Restores the signed-in user from storage when the application holds none, because
			// the next lines read its type and uid.
			if (MMApplication.getInstance().getCurrentUser() == null) {
				UserEntity user = AppHelper.loadCurrentUser();
				MMApplication.getInstance().setCurrentUser(user);
			}
			userType = MMApplication.getInstance().getCurrentUser()
					.getUserType();
			userId = MMApplication.getInstance().getCurrentUser().getUid();

			headerView.setRightImage(R.drawable.model_self_share);
			isSelfShare = true;
		} else {
			// The collect menu is offered only to a signed-in viewer of someone else's page, since
			// collecting sends the viewer's uid. Signed-out viewers and a user viewing their own
			// uid get the share button instead, and the chat status is requested only when the
			// extra did not already allow chatting.
			if (MMApplication.getInstance().getCurrentUser() != null
					&& !MMApplication.getInstance().getCurrentUser().getUid()
							.equals(userId)) {
				headerView.setRightImage(R.drawable.model_home_menu);
				isSelfShare = false;
				if (!canChat)
					followRequest = requestChatUser(userId);
			} else {
				headerView.setRightImage(R.drawable.model_self_share);
				isSelfShare = true;
			}
		}

		// The certification badge reacts only on one's own page, where onClick opens the approval
		// screen.
		certStatusView.setClickable(isSelfHome);

		showPhotoButton.setSelected(true);

		switch (userType) {
		case USER_TYPE_MODEL:
			if (isSelfHome)
				headerView.setTitle(R.string.me);
			else
				headerView.setTitle(R.string.model_home);
			modelProfileView.setVisibility(View.VISIBLE);
			cameraManProfileView.setVisibility(View.GONE);

			// super.requestModelLabels() is called only while the second type map is null;
			// bindModelInfo reads that map to name the labels.
			if (MMApplication.getInstance().getSecondCommonTypeMap() == null) {
				super.requestModelLabels();
			}

			// The first type map is needed by bindModelInfo to name the model types, so it is
			// requested only when it is missing.
			if (MMApplication.getInstance().getCommonTypeMap() == null) {
				super.requestModelTypes();
			}

			// Page order is photos then profile, matching showPhoto's index 0, showProfile's index
			// 1 and tabIndex.
			pageViews.add(photoView);
			pageViews.add(profileView);
			pagerAdapter = new MyPagerAdapter(pageViews);
			pager.setAdapter(pagerAdapter);

			pager.setOnPageChangeListener(new PageChangeListener());

			loadModelInfo(userId);

			break;
		case USER_TYPE_CAMERA_MAN:
			if (isSelfHome)
				headerView.setTitle(R.string.me);
			else
				headerView.setTitle(R.string.camera_man_home);

			modelProfileView.setVisibility(View.GONE);
			cameraManProfileView.setVisibility(View.VISIBLE);

			if (MMApplication.getInstance().getThirdCommonTypeMap() == null) {
				super.requestPhotoTypes();
			}

			pageViews.add(photoView);
			pageViews.add(profileView);

			pagerAdapter = new MyPagerAdapter(pageViews);
			pager.setAdapter(pagerAdapter);

			pager.setOnPageChangeListener(new PageChangeListener());

			// A photographer's photo page hides the model card block and the photo block, leaving
			// the photo list.
			photoView.findViewById(R.id.model_card_layout).setVisibility(
					View.GONE);
			photoView.findViewById(R.id.photo).setVisibility(View.GONE);

			loadCameraManInfo(userId);

			break;
		default:
			break;
		}

	}

	// 获取用户资料
	private void loadModelInfo(String userId) {

		// The reply reaches bindModelInfo through onRequestSuccess, and a failure closes the page
		// through onFailure.
		ModelInfoByIdRequest request = new ModelInfoByIdRequest();
		request.setManager(this);

		CommonParams params = AppHelper.buildUserParams();
		params.putParam("model.user_id", userId);

		getRequestManager().post(request.getUrl(), params, request);

	}

	// 获取用户资料
	private void loadCameraManInfo(String userId) {

		// Photographer counterpart of loadModelInfo. Its reply goes to bindCameraManInfo, and a
		// failure also closes the page.
		CameramanByUserIdRequest request = new CameramanByUserIdRequest();
		request.setManager(this);

		CommonParams params = AppHelper.buildUserParams();

		params.putParam("cameraman.user_id", userId);

		getRequestManager().post(request.getUrl(), params, request);

	}

	@Override
	protected void onRequestSuccess(AsyncHttpHandler request,
			PagedResponse response) {
		// The base class handles the reply first; then this method picks a branch by request
		// class, and replies of other classes fall through unhandled.
		super.onRequestSuccess(request, response);

		if (request instanceof ModelInfoByIdRequest) {
			// 获取用户资料
			bindModelInfo((ModelDetailResponse) response);
		} else if (request instanceof CameramanByUserIdRequest) {
			bindCameraManInfo((CameraManDetailResponse) response);
		}

		else if (request instanceof UpdateCameramanRequest) {

			// A nickname change is applied only after the server accepts it. The new name goes to
			// the entity, both name views and the signed-in user, and is then saved to storage.
			if (pendingAction == 2) {
				cameraManInfo.setName(pendingValue);

				((ShowInfoItemView) findViewById(R.id.camera_nick_name))
						.setContent(pendingValue);
				nameText.setText(pendingValue);

				// 更新当前用户信息
				MMApplication.getInstance().getCurrentUser()
						.setName(cameraManInfo.getName());
				AppHelper.saveUser(MMApplication.getInstance()
						.getCurrentUser());
			} else if (pendingAction == 1) {

				// Avatar change: the loading indicator shown for the upload is dismissed, and the
				// entity's avatar address is copied into the saved signed-in user.
				dismissLoading();

				// 更新当前用户信息
				MMApplication.getInstance().getCurrentUser()
						.setAvatar(cameraManInfo.getAvatar());
				AppHelper.saveUser(MMApplication.getInstance()
						.getCurrentUser());
			}

		} else if (request instanceof UpdateModelRequest) {

			if (pendingAction == 2) {
				modelInfo.setName(pendingValue);

				nameText.setText(pendingValue);

				((ShowInfoItemView) findViewById(R.id.model_nick_name))
						.setContent(pendingValue);

				// 更新当前用户信息
				MMApplication.getInstance().getCurrentUser()
						.setName(modelInfo.getName());
				AppHelper.saveUser(MMApplication.getInstance()
						.getCurrentUser());
			} else if (pendingAction == 1) {

				dismissLoading();

				// 更新当前用户信息
				MMApplication.getInstance().getCurrentUser()
						.setAvatar(modelInfo.getAvatar());
				AppHelper.saveUser(MMApplication.getInstance()
						.getCurrentUser());
			}
		}

		// 取得图片key后再请求上传凭证
		else if (request instanceof UploadPreimageRequest) {
			// Step one of the upload chain. The image-key reply creates a fresh bundle, so any
			// earlier bundle is replaced, and then the token is requested.
			ImageKeyResponse result = (ImageKeyResponse) response;
			uploadInfo = new TextBundle();
			uploadInfo.setExtra(result.getImageKey());
			uploadInfo.setKey(result.getImageId());

			requestUploadToken();
		}

		else if (request instanceof UploadTokenRequest) {
			TokenResponse result = (TokenResponse) response;
			uploadInfo.setNote(result.getToken());

			// Step three: the token is now in the bundle's note, so the file at uploadPath can be
			// uploaded.
			uploadAvatar(uploadPath, uploadInfo);
		}

		else if (request instanceof PraiseModelRequest) {

			// Toggles locally from the praise status held before the request. With a status of 1
			// and a count of 10 the count becomes 9 and the status 0; with a status of 0 it
			// becomes 11 and 1.
			if (modelInfo.getPraiseStatus() == 1) {
				praiseText.setText(String.valueOf(modelInfo.getPraiseCount() - 1));
				modelInfo.setPraiseCount(modelInfo.getPraiseCount() - 1);
				modelInfo.setPraiseStatus(0);
			} else {
				praiseText.setText(String.valueOf(modelInfo.getPraiseCount() + 1));
				modelInfo.setPraiseCount(modelInfo.getPraiseCount() + 1);
				modelInfo.setPraiseStatus(1);
			}
		}

		else if (request instanceof UploadModelPhotoRequest
				|| request instanceof SaveCameramanPhotoRequest) {

			// Replies for earlier files in the queue do nothing here. The loading indicator and
			// success toast appear only once the queue is empty.
			if (uploadQueue.isEmpty()) {

				dismissLoading();

				MessageToast.showResource(R.string.update_photo_sucess);
			}
		}

		else if (request instanceof SaveCollectRequest) {

			MessageToast.showResource(R.string.collected);
			// An open collection screen is reloaded so it reflects the change.
			collectStatus = 1;
			if (CollectionActivity.instance != null)
				CollectionActivity.instance.reload();
		}

		else if (request instanceof CancelCollectRequest) {
			MessageToast.showResource(R.string.uncollect);
			collectStatus = 0;
			if (CollectionActivity.instance != null)
				CollectionActivity.instance.reload();
		}

		else if (request instanceof IsChatRequest) {
			canChat = ((ChatStatusResponse) response).isChat();
			chatMessage = ((ChatStatusResponse) response).getExplain();
		}

		else if (request instanceof ModelCardRequest) {
			// Ignored once the page is finishing, and only a state of 0 is handled. A card whose
			// title differs from the local card address stops the polling, marks the card as
			// present and rebinds the card view with its progress bar showing.
			if (!isFinishing())
				if (((ModelCardResponse) response).getState() == 0) {
					ItemEntity newCard = ((ModelCardResponse) response)
							.getModelCard();

					// 心跳请求获取到的模卡id与本地不同时才进行更新
					if (!newCard.getTitle().equals(modelInfo.getModelCardUrl())) {
						handler.removeCallbacks(heartbeat);

						// 更新本地模卡ID
						modelInfo.setModelCardStatus(1);
						modelInfo.setModelCardUrl(newCard.getTitle());

						bindCardView(true);
					}
				}
		}

		else if (request instanceof OnlyUserNickRequest) {
			// An exist value of 0 reopens the nickname dialog with the entity's current name and a
			// toast. Its minimum length of 1 or 2 sets the model or photographer mode used by
			// onInputConfirmed. Any other value sends the entity's current name as the nickname
			// update.
			if (((ExistResponse) response).getExist() == 0) {

				if (modelInfo != null) {
					nickDialog.setMinLength(1);
					nickDialog.setTitleResId(R.string.nick_name);
					nickDialog.setMaxLength(14);
					nickDialog.setInputText(modelInfo.getName());

					nickDialog.show();

					MessageToast.showResource(R.string.model_nick_haved);

				} else {

					nickDialog.setMinLength(2);
					nickDialog.setTitleResId(R.string.nick_name);
					nickDialog.setMaxLength(14);
					nickDialog.setInputText(cameraManInfo.getName());

					nickDialog.show();

					MessageToast.showResource(R.string.camera_nick_haved);
				}
			} else {
				if (modelInfo != null)
					updateModelField("model.nick", modelInfo.getName());
				else
					updateCameraManField("cameraman.nick",
							cameraManInfo.getName());
			}
		}

	}

	@SuppressWarnings("deprecation")
	private void bindModelInfo(ModelDetailResponse response) {

		// A reply without a model leaves the page as it was, and modelInfo stays null.
		modelInfo = response.getModel();

		// 从请求中获取用户信息对象
		if (modelInfo != null) {
			collectStatus = modelInfo.getIsCollect();

			// The avatar view is set up before loading, with a default image, a center crop and a
			// width limit. Its load listener is this activity, so onImageLoaded crops and rounds
			// the result.
			avatarView = (AsyncLoadImageView) findViewById(R.id.model_avatar);
			avatarView.hideProgressBar();
			avatarView
					.setDefaultImage(AppHelper.getDefaultAvatarResId(USER_TYPE_MODEL));
			avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			avatarView.setLimitWidth(avatarView.getLayoutParams().width);
			avatarView.setImageLoadListener(this);

			avatarView.setImageUrl(AppHelper.buildThumbnailUrl(
					modelInfo.getAvatar(), avatarView.getLayoutParams().width,
					avatarView.getLayoutParams().height));
			avatarView.loadImage();

			// On one's own page a server avatar that differs from the stored one replaces it, both
			// in memory and in preferences. This reads the signed-in user, which initViews made
			// sure exists.
			if (isSelfHome
					&& !MMApplication.getInstance().getCurrentUser().getAvatar()
							.equals(modelInfo.getAvatar())) {
				MMApplication.getInstance().getCurrentUser()
						.setAvatar(modelInfo.getAvatar());

				PreferenceUtil.put("userInfo",
						"userAvatarKey", modelInfo.getAvatar());
			}

			nameText.setText(modelInfo.getName());

			// Newlines become spaces so the summary fits one line; an empty summary shows the
			// not-filled-in text.
			summaryText.setText(StringUtil.isNotEmpty(modelInfo.getSummary()) ? modelInfo
					.getSummary().replaceAll("\n", " ") : getString(R.string.no_write));

			// A gender of 0 shows the girl icon, and any other value the boy icon.
			sexView.setImageDrawable(modelInfo.getGender() == 0 ? getResources()
					.getDrawable(R.drawable.icon_girl) : getResources()
					.getDrawable(R.drawable.icon_boy));

			praiseText.setText(String.valueOf(modelInfo.getPraiseCount()));

			// Praising is possible only for a signed-in visitor, because praise() sends the
			// viewer's uid.
			if (isSelfHome
					|| MMApplication.getInstance().getCurrentUser() == null)
				praiseView.setClickable(false);
			else
				praiseView.setClickable(true);

			// A certification status of 3 shows the success badge, and every other value the other
			// badge.
			certStatusView
					.setBackgroundResource(modelInfo.getCertStatus() == 3 ? R.xml.sucess_app
							: R.xml.no_app);

			if (isSelfHome)
				MMApplication.getInstance().getCurrentUser()
						.setCertStatus(modelInfo.getCertStatus());

			ScrollListView listView = (ScrollListView) photoView
					.findViewById(R.id.listView);
			listView.setFocusable(false);

			// Binds the model card without forcing the progress bar, because this is the first
			// load.
			bindCardView(false);

			photos.clear();

			if (modelInfo.getImageList() != null)
				photos.addAll(modelInfo.getImageList());

			// The empty placeholder is shown only to visitors; one's own empty page keeps the
			// list.
			if (photos.size() <= 0 && !isSelfHome) {
				photoView.findViewById(R.id.no_content).setVisibility(
						View.VISIBLE);
			} else
				photoView.findViewById(R.id.no_content).setVisibility(
						View.GONE);

			// A new adapter is built on every bind with the shared photo list, the own-page flag,
			// the picker, which is null for visitors, and the profile's uid.
			photoAdapter = new ImageCache(this, photos, isSelfHome,
					imagePicker, modelInfo.getUid());
			listView.setAdapter(photoAdapter);

			ShowInfoItemView nickItem = (ShowInfoItemView) profileView
					.findViewById(R.id.model_nick_name);
			nickItem.setTitle(R.string.model_nick);

			if (isSelfHome) {
				nickItem.setNextVisible(true);
				nickItem.setClickable(true);
			} else {
				nickItem.setNextVisible(false);
				nickItem.setClickable(false);
			}

			// Visitors do not see the nickname row; the name is already shown in the header.
			if (isSelfHome)
				nickItem.setVisibility(View.VISIBLE);
			else
				nickItem.setVisibility(View.GONE);

			nickItem.setContent(modelInfo.getName());

			ShowInfoItemView sexItem = (ShowInfoItemView) profileView
					.findViewById(R.id.model_nick_sex);
			sexItem.setTitle(R.string.gender);

			if (isSelfHome) {
				sexItem.setNextVisible(true);
				sexItem.setClickable(true);
				sexItem.setVisibility(View.VISIBLE);
			} else {
				sexItem.setNextVisible(false);
				sexItem.setClickable(false);
				sexItem.setVisibility(View.GONE);
			}

			sexItem.setContent(modelInfo.getGender() == 0 ? getString(R.string.girl)
					: getString(R.string.boy));

			ShowInfoItemView heightItem = (ShowInfoItemView) profileView
					.findViewById(R.id.height_info);

			if (isSelfHome) {
				heightItem.setNextVisible(true);
				heightItem.setClickable(true);
			} else {
				heightItem.setNextVisible(false);
				heightItem.setClickable(false);
			}

			heightItem.setTitle(R.string.height);

			// Number followed by the unit string, for example a height of 170 shows as 170 with
			// the height unit.
			heightItem.setContent(String.format("%d%s", modelInfo.getHeight(),
					getString(R.string.height_unit)));

			ShowInfoItemView weightItem = (ShowInfoItemView) profileView
					.findViewById(R.id.weight_info);
			if (isSelfHome) {
				weightItem.setNextVisible(true);
				weightItem.setClickable(true);
			} else {
				weightItem.setNextVisible(false);
				weightItem.setClickable(false);
			}
			weightItem.setTitle(R.string.weight);
			weightItem.setContent(String.format("%d%s", modelInfo.getWeight(),
					getString(R.string.weight_unit)));

			// 模特个人标签
			ShowInfoItemView tagItem = (ShowInfoItemView) profileView
					.findViewById(R.id.model_tag);

			if (isSelfHome) {
				tagItem.setNextVisible(true);
				tagItem.setClickable(true);
				tagItem.setLineVisible(true);
			} else {
				tagItem.setNextVisible(false);
				tagItem.setClickable(false);
				tagItem.setLineVisible(false);
			}

			tagItem.setTitle(R.string.model_tag);

			// A label of 0 means no tags. Otherwise AppHelper.selectTypesByBitmask maps the stored
			// number to entries of the second type map, and setLabel stores
			// AppHelper.sumTypeValues of a new selection.
			if (modelInfo.getLabel() == 0)
				tagItem.setContent(getString(R.string.no_write));
			else {
				selectedTags = AppHelper
						.selectTypesByBitmask(modelInfo.getLabel(),
								MMApplication.getInstance()
										.getSecondCommonTypeMap());

				tagItem.setContent(AppHelper.joinTypeNames(selectedTags));

				// The header tag line joins names with " | " while the profile row uses the
				// default joiner, so the same tags read differently in the two places.
				tagText.setText(AppHelper
						.joinTypeNames(selectedTags, " | "));
			}

			ShowInfoItemView summaryItem = (ShowInfoItemView) profileView
					.findViewById(R.id.model_summery);

			if (isSelfHome) {
				summaryItem.setNextVisible(true);
				summaryItem.setClickable(true);
			} else {
				summaryItem.setNextVisible(false);
				summaryItem.setClickable(false);
			}

			summaryItem.setTitle(R.string.summery);
			summaryItem.setContent(StringUtil.isNotEmpty(modelInfo.getSummary()) ? modelInfo
					.getSummary().replaceAll("\n", " ") : getString(R.string.no_write));
			summaryItem.setLineVisible(false);

			if (isSelfHome)
				summaryItem.setVisibility(View.VISIBLE);
			else
				summaryItem.setVisibility(View.GONE);

			ShowInfoItemView measurementsItem = (ShowInfoItemView) profileView
					.findViewById(R.id.measurements_info);

			if (isSelfHome) {
				measurementsItem.setNextVisible(true);
				measurementsItem.setClickable(true);
			} else {
				measurementsItem.setNextVisible(false);
				measurementsItem.setClickable(false);
			}

			measurementsItem.setTitle(R.string.measurements);
			// Shown as bust-waist-hipline, for example 86-60-88.
			measurementsItem.setContent(String.format("%d-%d-%d",
					modelInfo.getBust(), modelInfo.getWaist(), modelInfo.getHipline()));

			ShowInfoItemView typeItem = (ShowInfoItemView) profileView
					.findViewById(R.id.model_type_info);

			if (isSelfHome) {
				typeItem.setNextVisible(true);
				typeItem.setClickable(true);
			} else {
				typeItem.setNextVisible(false);
				typeItem.setClickable(false);
			}
			typeItem.setTitle(R.string.model_type);
			// A type of 0 means none chosen; otherwise the number is decoded against the first
			// type map.
			if (modelInfo.getType() == 0)
				typeItem.setContent(getString(R.string.no_write));
			else {
				selectedTypes = AppHelper
						.selectTypesByBitmask(modelInfo.getType(),
								MMApplication.getInstance()
										.getCommonTypeMap());
				typeItem.setContent(AppHelper.joinTypeNames(selectedTypes));
			}

			ShowInfoItemView addressItem = (ShowInfoItemView) profileView
					.findViewById(R.id.address_info);

			if (isSelfHome) {
				addressItem.setNextVisible(true);
				addressItem.setClickable(true);
			} else {
				addressItem.setNextVisible(false);
				addressItem.setClickable(false);
			}
			addressItem.setTitle(R.string.location);

			// Builds "province-city", or only the province when the city is empty. When the
			// province is empty the city is ignored and the not-filled-in text stays.
			String location = getString(R.string.no_write);

			if (StringUtil.isNotEmpty(modelInfo.getProvinceName())) {
				location = modelInfo.getProvinceName();

				if (StringUtil.isNotEmpty(modelInfo.getCityName()))
					location = String.format("%s-%s", location,
							modelInfo.getCityName());
			}
			
			addressItem.setContent(location);
			addressItem.setLineVisible(false);

			// 主页不是当前登录用户时显示聊天按钮
			UserEntity currUser = MMApplication.getInstance().getCurrentUser();
			// The talk button appears when nobody is signed in, or when the page's user id differs
			// from the signed-in uid.
			if (currUser == null
					|| (userId != null && currUser != null && !userId
							.equals(currUser.getUid())))
				showTalkButton(false);
		}
	}

	private void bindCameraManInfo(CameraManDetailResponse response) {
		// Same flow as bindModelInfo but for a photographer. The praise area is hidden, and the
		// rows cover photo age, device and preferred photo types. A null entity leaves the page as
		// it was.
		cameraManInfo = response.getCameraMan();

		// 从请求中获取用户信息对象
		if (cameraManInfo != null) {
			collectStatus = cameraManInfo.getIsCollect();

			avatarView = (AsyncLoadImageView) findViewById(R.id.model_avatar);
			avatarView.hideProgressBar();
			avatarView
					.setDefaultImage(AppHelper.getDefaultAvatarResId(USER_TYPE_CAMERA_MAN));
			avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			avatarView.setLimitWidth(avatarView.getLayoutParams().width);
			avatarView.setImageLoadListener(this);

			avatarView.setImageUrl(AppHelper.buildThumbnailUrl(
					cameraManInfo.getAvatar(), avatarView.getLayoutParams().width,
					avatarView.getLayoutParams().height));
			avatarView.loadImage();

			if (isSelfHome
					&& !MMApplication.getInstance().getCurrentUser().getAvatar()
							.equals(cameraManInfo.getAvatar())) {
				MMApplication.getInstance().getCurrentUser()
						.setAvatar(cameraManInfo.getAvatar());

				PreferenceUtil.put("userInfo",
						"userAvatarKey", cameraManInfo.getAvatar());
			}

			nameText.setText(cameraManInfo.getName());

			summaryText.setText(StringUtil.isNotEmpty(cameraManInfo
					.getSummary()) ? cameraManInfo.getSummary().replaceAll("\n", " ") : getString(R.string.no_write));

			// Photographers have no praise count, so the whole praise area is hidden.
			praiseView.setVisibility(View.GONE);
			sexView.setImageDrawable(cameraManInfo.getGender() == 0 ? getResources()
					.getDrawable(R.drawable.icon_girl) : getResources()
					.getDrawable(R.drawable.icon_boy));

			certStatusView
					.setBackgroundResource(cameraManInfo.getCertStatus() == 3 ? R.xml.sucess_app
							: R.xml.no_app);

			if (isSelfHome)
				MMApplication.getInstance().getCurrentUser()
						.setCertStatus(cameraManInfo.getCertStatus());

			if (isSelfHome)
				certStatusView.setClickable(true);
			else
				certStatusView.setClickable(false);

			ScrollListView listView = (ScrollListView) photoView
					.findViewById(R.id.listView);
			listView.setFocusable(false);

			photos.clear();

			if (cameraManInfo.getImageList() != null)
				photos.addAll(cameraManInfo.getImageList());

			if (photos.size() <= 0 && !isSelfHome) {
				photoView.findViewById(R.id.no_content).setVisibility(
						View.VISIBLE);
			} else
				photoView.findViewById(R.id.no_content).setVisibility(
						View.GONE);

			photoAdapter = new ImageCache(this, photos, isSelfHome,
					imagePicker, cameraManInfo.getUid());
			listView.setAdapter(photoAdapter);

			ShowInfoItemView nickItem = (ShowInfoItemView) profileView
					.findViewById(R.id.camera_nick_name);
			// On visitors' pages only the click is turned off here; the next-arrow visibility is
			// left as the layout sets it.
			if (isSelfHome) {
				nickItem.setNextVisible(true);
				nickItem.setClickable(true);
			} else {
				nickItem.setClickable(false);
			}

			nickItem.setTitle(R.string.nick_name);

			nickItem.setContent(cameraManInfo.getName());

			if (isSelfHome)
				nickItem.setVisibility(View.VISIBLE);
			else
				nickItem.setVisibility(View.GONE);

			ShowInfoItemView sexItem = (ShowInfoItemView) profileView
					.findViewById(R.id.camera_man_sex);
			if (isSelfHome) {
				sexItem.setNextVisible(true);
				sexItem.setClickable(true);
			} else {
				sexItem.setClickable(false);
			}

			sexItem.setTitle(R.string.gender);
			sexItem.setContent(cameraManInfo.getGender() == 0 ? getString(R.string.girl)
					: getString(R.string.boy));

			ShowInfoItemView ageItem = (ShowInfoItemView) profileView
					.findViewById(R.id.camera_man_age);
			if (isSelfHome) {
				ageItem.setNextVisible(true);
				ageItem.setClickable(true);
			} else {
				ageItem.setClickable(false);
			}

			ageItem.setTitle(R.string.cameraman_age);

			ageItem.setContent(String.format("%d%s", cameraManInfo.getPhotoAge(),
					getString(R.string.cameraman_age_unit)));

			ShowInfoItemView summaryItem = (ShowInfoItemView) profileView
					.findViewById(R.id.camera_man_sunmmery);
			if (isSelfHome) {
				summaryItem.setNextVisible(true);
				summaryItem.setClickable(true);
			} else {
				summaryItem.setClickable(false);
			}

			summaryItem.setTitle(R.string.summery);
			summaryItem.setLineVisible(false);
			summaryItem.setContent(StringUtil.isNotEmpty(cameraManInfo.getSummary()) ? cameraManInfo
					.getSummary().replaceAll("\n", " ") : getString(R.string.no_write));

			ShowInfoItemView deviceItem = (ShowInfoItemView) profileView
					.findViewById(R.id.camera_man_divce);

			if (isSelfHome) {
				deviceItem.setNextVisible(true);
				deviceItem.setClickable(true);
			} else {
				deviceItem.setClickable(false);
			}

			deviceItem.setTitle(R.string.cameraman_device);

			// An empty device shows the not-filled-in text instead of a blank.
			deviceItem.setContent(!StringUtil.isNotEmpty(cameraManInfo.getPhotoDevice()) ? getString(R.string.no_write)
					: cameraManInfo.getPhotoDevice());

			ShowInfoItemView typeItem = (ShowInfoItemView) profileView
					.findViewById(R.id.camera_man_type);
			if (isSelfHome) {
				typeItem.setNextVisible(true);
				typeItem.setClickable(true);
			} else {
				typeItem.setClickable(false);
			}

			typeItem.setTitle(R.string.cameraman_like_type);
			typeItem.setLineVisible(false);

			// A type of 0 means none; otherwise the number is decoded against the third type map,
			// which initViews requests for photographers when it is missing.
			if (cameraManInfo.getCameraType() == 0)
				typeItem.setContent(getString(R.string.no_write));
			else {
				selectedTypes = AppHelper
						.selectTypesByBitmask(cameraManInfo.getCameraType(),
								MMApplication.getInstance()
										.getThirdCommonTypeMap());

				typeItem.setContent(AppHelper.joinTypeNames(selectedTypes));
			}

			ShowInfoItemView addressItem = (ShowInfoItemView) profileView
					.findViewById(R.id.camera_man_address);
			if (isSelfHome) {
				addressItem.setClickable(true);
				addressItem.setNextVisible(true);
			} else {
				addressItem.setClickable(false);
			}
			addressItem.setTitle(R.string.location);

			String location = getString(R.string.no_write);

			if (StringUtil.isNotEmpty(cameraManInfo.getProvinceName())) {
				location = cameraManInfo.getProvinceName();

				if (StringUtil.isNotEmpty(cameraManInfo.getCityName()))
					location = String.format("%s-%s", location,
							cameraManInfo.getCityName());
			}

			addressItem.setContent(location);

			UserEntity currUser = MMApplication.getInstance().getCurrentUser();
			// 主页不是当前登录用户时显示聊天按钮
			if (currUser == null
					|| (userId != null && currUser != null && !userId
							.equals(currUser.getUid())))
				showTalkButton(false);
		}
	}

	public void showProfile(View view) {

		// Index 1 is the profile page; the pager's listener then updates the tabs and the
		// indicator.
		pager.setCurrentItem(1);

	}

	public void showPhoto(View view) {
		pager.setCurrentItem(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded before the result-code check so a sharing platform's login can finish even
		// when this screen's own result is not OK.
		UMSsoHandler ssoHandler = shareService.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null)
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);

		// Cancelled or failed results change nothing.
		if (resultCode == RESULT_OK) {

			if (requestCode == REQUEST_AVATAR_PICK) {
				if (imagePicker != null) {
					// 获取自己编辑的图片的位图
					Bitmap bmp = imagePicker.loadBitmapFromResult(requestCode,
							resultCode, data);

					// The queue is reset to the single picked avatar file. The bitmap is recycled
					// because only the compressed file on disk is uploaded.
					if (bmp != null) {
						uploadQueue.clear();
						uploadQueue.add(AppHelper.compressImageFile(imagePicker.getImagePath()));

						uploadNextPhoto();

						bmp.recycle();
						// The loading indicator stays up until the avatar-update reply or the end
						// of the upload chain dismisses it.
						showLoading();
					}
				}
			} else if (requestCode == REQUEST_MODEL_SUMMERY) {
				// The header gets the raw text, while the profile row gets newlines replaced by
				// spaces; the update request sends the raw text.
				String summery = data.getStringExtra("InputResultKey");

				summaryText.setText(summery);
				modelInfo.setSummary(summery);

				((ShowInfoItemView) findViewById(R.id.model_summery))
						.setContent(StringUtil.isNotEmpty(summery) ? summery.replaceAll("\n", " ")
								: getString(R.string.no_write));

				updateModelField("model.sign", summery);
			}

			else if (requestCode == REQUEST_CAMERA_SUMMERY) {
				String summery = data.getStringExtra("InputResultKey");

				summaryText.setText(summery);

				cameraManInfo.setSummary(summery);

				((ShowInfoItemView) findViewById(R.id.camera_man_sunmmery))
						.setContent(StringUtil.isNotEmpty(summery) ? summery.replaceAll("\n", " ")
								: getString(R.string.no_write));

				updateCameraManField("cameraman.sign", summery);
			}

			else if (requestCode == REQUEST_MODEL_TYPE) {
				// An empty selection shows the not-filled-in text. The selection's sum from
				// AppHelper.sumTypeValues is stored and sent as the new type.
				selectedTypes = data
						.getParcelableArrayListExtra("CommonTypeKey");

				((ShowInfoItemView) findViewById(R.id.model_type_info))
						.setContent(selectedTypes.size() == 0 ? getString(R.string.no_write)
								: AppHelper.joinTypeNames(selectedTypes));

				modelInfo.setType(AppHelper.sumTypeValues(selectedTypes));

				updateModelField("model.type",
						String.valueOf(AppHelper.sumTypeValues(selectedTypes)));
			}

			else if (requestCode == REQUEST_MODEL_TAG) {
				selectedTags = data
						.getParcelableArrayListExtra("CommonTagKey");

				((ShowInfoItemView) findViewById(R.id.model_tag))
						.setContent(selectedTags.size() == 0 ? getString(R.string.no_write)
								: AppHelper.joinTypeNames(selectedTags));

				// The label is stored the same way as the type, as the sum of the selected
				// entries' values.
				modelInfo.setLabel(AppHelper.sumTypeValues(selectedTags));

				// This joins with "|" without spaces, unlike bindModelInfo's " | ", so the header
				// line changes format until the next bind.
				tagText.setText(AppHelper.joinTypeNames(
						selectedTags, "|"));

				updateModelField("model.label",
						String.valueOf(AppHelper.sumTypeValues(selectedTags)));
			}

			else if (requestCode == REQUEST_CAMERA_TYPE) {
				selectedTypes = data
						.getParcelableArrayListExtra("CommonTypeKey");

				((ShowInfoItemView) findViewById(R.id.camera_man_type))
						.setContent(selectedTypes.size() == 0 ? getString(R.string.no_write)
								: AppHelper.joinTypeNames(selectedTypes));

				cameraManInfo.setCameraType(AppHelper.sumTypeValues(selectedTypes));

				updateCameraManField("cameraman.photo_special",
						String.valueOf(cameraManInfo.getCameraType()));
			}

			else if (requestCode == REQUEST_IMAGE_DELETED) {
				// The returned list replaces the photos in place, so the existing adapter only
				// needs notifying.
				ArrayList<ImageEntity> temp = data
						.getParcelableArrayListExtra("photoListKey");
				photos.clear();
				photos.addAll(temp);
				photoAdapter.notifyDataSetChanged();
			}

			else if (requestCode == ALBUM_BATCH && imagePicker != null) {

				// Each chosen path is compressed before it is queued, with the time per image and
				// in total logged. The queue is replaced, not appended, so a new batch drops any
				// files still waiting.
				List<String> selectedPaths = data
						.getStringArrayListExtra("ImageChooseKey");

				if (selectedPaths != null) {
					showLoading();
					uploadQueue.clear();
					long time = System.currentTimeMillis();
					for (int i = 0; i < selectedPaths.size(); i++) {
						long time2 = System.currentTimeMillis();
						uploadQueue.add(AppHelper.compressImageFile(selectedPaths.get(i)));
						LogUtil.debug("--->cut item image time:%d",
								Long.valueOf(System.currentTimeMillis() - time2));
					}

					LogUtil.debug("--->cut all image time:%d",
							Long.valueOf(System.currentTimeMillis() - time));

					uploadNextPhoto();
				}
			}

		}
	}

	@Override
	public void onInputConfirmed(InputDialog dialog, String text) {

		// The dialog's minimum length serves as its mode: 1 is the model nickname, 2 the
		// photographer nickname, 3 the device, and 6 or 8 the web row. onClick and the
		// nickname-check reply set it before showing the dialog.
		switch (dialog.getMinLength()) {
		case 1:
			// 模特昵称
			if (StringUtil.isNotEmpty(text)) {
				// Names may contain only the characters allowed by the regex; anything else shows
				// an input error and sends nothing.
				if (AppHelper.matchesRegex(text, "^[\u4e00-\u9fa5_a-zA-Z0-9]+$")) {
					// An unchanged name sends no request.
					if (!modelInfo.getName().equals(text))
					{
						pendingValue = text;
						updateModelField("model.nick", text);
						// Must come after updateModelField, because that call resets pendingAction
						// to 0; the reverse order would lose the nickname marker.
						pendingAction = 2;
					}
				} else
					showToast(R.string.nick_input_error);
			}
			break;

		case 2:
			// 摄影师昵称
			if (StringUtil.isNotEmpty(text)) {
				if (AppHelper.matchesRegex(text, "^[\u4e00-\u9fa5_a-zA-Z0-9]+$")) {
					if (!cameraManInfo.getName().equals(text))
					{
						pendingValue = text;
						updateCameraManField("cameraman.nick", text);
						pendingAction = 2;
					}
				} else
					showToast(R.string.nick_input_error);
			}
			break;

		// An empty device is accepted and sent; non-empty text must pass the same regex as
		// nicknames.
		case 3:
			// 摄影设备
			if (StringUtil.isNotEmpty(text)
					&& !AppHelper.matchesRegex(text, "^[\u4e00-\u9fa5_a-zA-Z0-9]+$")) {
				showToast(R.string.nick_input_error);
				break;
			}
			((ShowInfoItemView) findViewById(R.id.camera_man_divce))
					.setContent(text);
			cameraManInfo.setPhotoDevice(text);
			updateCameraManField("cameraman.photo_device", text);
			break;

		case OPTION_SIX:
			((ShowInfoItemView) findViewById(R.id.biz_web)).setContent(text);
			break;
		case OPTION_EIGHT:
			((ShowInfoItemView) findViewById(R.id.biz_web)).setContent(text);
			break;
		}
	}

	public void onClick(View view) {

		Intent intent;

		// Click handler, switched on the clicked view's id. The edit cases read the picker and
		// dialogs created on one's own page, the only case where those rows are clickable.
		switch (view.getId()) {

		// On one's own page this opens the photo picker; otherwise it opens the full avatar,
		// passing the cached bitmap when one exists.
		case R.id.model_avatar:

			if (isSelfHome) {
				if (imagePicker != null) {

					// The picker's sample size follows the avatar view's width.
					imagePicker.setSampleSize(avatarView.getLayoutParams().width);
					imagePicker.showConfirmDialog(R.string.import_img_camera, R.string.import_img_albums, R.string.import_img_albums);

					isUploadingAvatar = true;
				}
			} else {
				intent = new Intent(this, AvatorActivity.class);
				// A null modelInfo means this is a photographer's page, so the photographer's
				// avatar is used.
				intent.putExtra("AvatorKey",
						modelInfo == null ? cameraManInfo.getAvatar()
								: modelInfo.getAvatar());

				if (avatarCache != null)
					intent.putExtra("AvatorCacheKey", avatarCache);

				startActivity(intent);
			}
			break;

		case R.id.pra:

			praise();

			break;

		case R.id.cert_status_img:
			AppHelper.openActivity(this, CommonApproveActivity.class);
			break;

		case R.id.model_nick_name:
			// A minimum length of 1 marks model-nickname mode for onInputConfirmed.
			nickDialog.setMinLength(1);
			nickDialog.setTitleResId(R.string.nick_name);
			nickDialog.setMaxLength(14);
			nickDialog.setInputText(modelInfo.getName());

			nickDialog.show();

			break;

		case R.id.model_nick_sex:
			// Index 1 marks model-gender mode for onItemSelected.
			pickerDialog.setSelectedIndex(1);
			pickerDialog.setItems(new String[] { getString(R.string.girl),
					getString(R.string.boy) });
			pickerDialog.show();
			break;

		case R.id.height_info:
			// Index 4 marks height mode; the choices come from AppHelper.createNumberRange with
			// 140 and 198.
			pickerDialog.setSelectedIndex(4);
			pickerDialog.setItems(AppHelper.createNumberRange(
					140, 198));
			pickerDialog.show();
			break;

		case R.id.address_info:
			// The address dialog is built once. If provinces are not loaded yet, they are
			// requested and a toast shown without opening anything, so the next tap tries again.
			if (addressDialog == null) {
				List<AddressEntity> addresses = MMApplication
						.getInstance().getProvinces();
				if (addresses == null || addresses.size() == 0) {
					super.requestProvinces();
					Toast.makeText(this, R.string.loading_address,
							Toast.LENGTH_LONG).show();
					return;
				}
				addressDialog = new AddressDialog(this, addresses,
						this);
			}
			// City index 1 routes the chosen address to the model in onAddressSelected; index 2
			// routes it to the photographer.
			addressDialog.setCityIndex(1);
			addressDialog.show();
			break;

		case R.id.model_type_info:
			intent = new Intent(this, CommonTypeActivity.class);
			// The key value chooses the list: 1 for model types, 2 for model tags, 3 for
			// photographer types. Any current selection is passed for preselection.
			intent.putExtra("CommonTypeKey", 1);

			if (selectedTypes != null && !selectedTypes.isEmpty())
				intent.putExtra("CommonTypedKey", selectedTypes);

			startActivityForResult(intent, REQUEST_MODEL_TYPE);
			break;

		case R.id.model_tag:
			intent = new Intent(this, CommonTypeActivity.class);
			intent.putExtra("CommonTypeKey", 2);

			if (selectedTags != null && !selectedTags.isEmpty())
				intent.putExtra("CommonTypedKey", selectedTags);

			startActivityForResult(intent, REQUEST_MODEL_TAG);
			break;

		case R.id.measurements_info:
			// Created on first use and reused, so it keeps the listener set here.
			if (measurementsDialog == null) {
				measurementsDialog = new MeasurementDialog(
						this);
				measurementsDialog.setListener(this);
			}
			measurementsDialog.show();
			break;

		case R.id.weight_info:
			// Index 5 marks weight mode; the choices come from AppHelper.createNumberRange with 30
			// and 98.
			pickerDialog.setItems(AppHelper.createNumberRange(30, 98));
			pickerDialog.setSelectedIndex(5);
			pickerDialog.show();
			break;

		case R.id.model_summery:
			intent = new Intent(this, InputActivity.class);
			intent.putExtra("InputTitleKey",
					getString(R.string.summery));
			// The summary is limited to 50 characters over 4 lines and starts from the current
			// summary, or empty text.
			intent.putExtra("MaxLengthKey", 50);
			intent.putExtra("InputLineKey", 4);
			intent.putExtra("InputDefaultValueKey", !StringUtil.isNotEmpty(modelInfo.getSummary()) ? ""
					: modelInfo.getSummary());
			startActivityForResult(intent, REQUEST_MODEL_SUMMERY);
			break;

		case R.id.camera_nick_name:

			// A minimum length of 2 marks photographer-nickname mode.
			nickDialog.setMinLength(2);
			nickDialog.setTitleResId(R.string.nick_name);
			nickDialog.setMaxLength(14);
			nickDialog.setInputText(cameraManInfo.getName());

			nickDialog.show();

			break;

		case R.id.camera_man_sex:
			pickerDialog.setSelectedIndex(2);
			pickerDialog.setItems(new String[] { getString(R.string.girl),
					getString(R.string.boy) });
			pickerDialog.show();
			break;

		case R.id.camera_man_address:
			if (addressDialog == null) {
				List<AddressEntity> addresses = MMApplication
						.getInstance().getProvinces();
				if (addresses == null || addresses.size() == 0) {
					super.requestProvinces();
					MessageToast.showResource(R.string.loading_address);
					return;
				}
				addressDialog = new AddressDialog(this, addresses,
						this);
			}
			addressDialog.setCityIndex(2);
			addressDialog.show();
			break;

		case R.id.camera_man_sunmmery:
			intent = new Intent(this, InputActivity.class);
			intent.putExtra("InputTitleKey",
					getString(R.string.summery));
			intent.putExtra("MaxLengthKey", 50);
			intent.putExtra("InputLineKey", 4);
			intent.putExtra("InputDefaultValueKey", !StringUtil.isNotEmpty(cameraManInfo.getSummary()) ? ""
					: cameraManInfo.getSummary());
			startActivityForResult(intent, REQUEST_CAMERA_SUMMERY);
			break;

		case R.id.camera_man_age:
			// Index 3 marks photo-age mode, with choices from 1 to 99 as passed to
			// AppHelper.createNumberRange.
			pickerDialog.setItems(AppHelper.createNumberRange(1, 99));
			pickerDialog.setSelectedIndex(3);
			pickerDialog.show();
			break;

		case R.id.camera_man_divce:
			// A minimum length of 3 marks device mode, with a maximum of 20.
			nickDialog.setMinLength(3);
			nickDialog.setTitleResId(R.string.cameraman_device);
			nickDialog.setMaxLength(20);
			nickDialog.setInputText(!StringUtil.isNotEmpty(cameraManInfo.getPhotoDevice()) ? ""
					: cameraManInfo.getPhotoDevice());

			nickDialog.show();
			break;

		case R.id.camera_man_type:
			intent = new Intent(this, CommonTypeActivity.class);
			intent.putExtra("CommonTypeKey", 3);

			if (selectedTypes != null && !selectedTypes.isEmpty())
				intent.putExtra("CommonTypedKey", selectedTypes);

			startActivityForResult(intent, REQUEST_CAMERA_TYPE);
			break;
		}
	}

	/**
	 * Sends one field per request, keyed by the model's user id. The response is handled in the
	 * UpdateModelRequest branch of onRequestSuccess.
	 */
	void updateModelField(String key, String value) {
		pendingAction = 0;
		UpdateModelRequest request = new UpdateModelRequest();
		request.setManager(this);

		CommonParams params = AppHelper.buildUserParams();

		params.putParam("model.user_id", userId);
		// Each call sends the user id plus exactly one field, for example "model.height" with
		// "170".
		params.putParam(key, value);

		getRequestManager().post(request.getUrl(), params,
				request);
	}

	/**
	 * Photographer counterpart of updateModelField. It also clears pendingAction, and its reply
	 * goes to the UpdateCameramanRequest branch.
	 */
	void updateCameraManField(String key, String value) {
		pendingAction = 0;
		UpdateCameramanRequest request = new UpdateCameramanRequest();
		request.setManager(this);

		CommonParams params = AppHelper.buildUserParams();

		params.putParam("cameraman.user_id", userId);
		params.putParam(key, value);

		getRequestManager().post(request.getUrl(), params,
				request);
	}

	@Override
	public void onAddressSelected(AddressDialog dialog, String title,
			AddressEntity province, AddressEntity city) {

		// The city index set in onClick picks the entity. Province and city names are kept only
		// locally; the request sends just the city code as the region.
		if (dialog.getCityIndex() == 1) {
			((ShowInfoItemView) findViewById(R.id.address_info))
					.setContent(title);
			modelInfo.setCityCode(city.getCode());
			modelInfo.setCityName(city.getName());
			modelInfo.setProvinceName(province.getName());

			updateModelField("model.region", String.valueOf(city.getCode()));

		} else if (dialog.getCityIndex() == 2) {

			cameraManInfo.setCityCode(city.getCode());
			cameraManInfo.setCityName(city.getName());
			cameraManInfo.setProvinceName(province.getName());

			((ShowInfoItemView) findViewById(R.id.camera_man_address))
					.setContent(title);

			updateCameraManField("cameraman.region",
					String.valueOf(city.getCode()));
		}
	}

	private void uploadAvatar(String imagePath, TextBundle bundle) {

		// Uploads with the token taken from the bundle's note and options built from the bundle's
		// key, the image id. AvatarUploadCallback receives the same bundle for the next step.
		new QiniuUploader().upload(imagePath, null, bundle.getNote(),
				new AvatarUploadCallback(this, bundle), AppHelper
						.buildUploadOptions((String) null, bundle.getKey()));

	}

	@Override
	public void onItemSelected(MenuDialog picker, int value, String item) {

		// The picker's selected index, set in onClick, is the mode: 1 model gender, 2 photographer
		// gender, 3 photo age, 4 height, 5 weight.
		switch (picker.getSelectedIndex()) {
		case 1:
			modelInfo.setGender(value);

			((ShowInfoItemView) findViewById(R.id.model_nick_sex))
					.setContent(item);

			// The header's gender icon follows the choice at once, with 0 for girl.
			sexView.setImageDrawable(value == 0 ? getResources().getDrawable(
					R.drawable.icon_girl) : getResources().getDrawable(
					R.drawable.icon_boy));

			updateModelField("model.sex", String.valueOf(value));

			break;

		case 2:
			cameraManInfo.setGender(value);

			((ShowInfoItemView) findViewById(R.id.camera_man_sex))
					.setContent(item);

			sexView.setImageDrawable(value == 0 ? getResources().getDrawable(
					R.drawable.icon_girl) : getResources().getDrawable(
					R.drawable.icon_boy));

			updateCameraManField("cameraman.sex", String.valueOf(value));
			break;

		case 3:
			// The picked text is parsed as an integer, which works because these choices come from
			// AppHelper.createNumberRange; the text itself is what is sent.
			cameraManInfo.setPhotoAge(Integer.parseInt(item));

			((ShowInfoItemView) findViewById(R.id.camera_man_age))
					.setContent(String.format("%s%s", item,
							getString(R.string.cameraman_age_unit)));

			updateCameraManField("cameraman.photo_age", item);
			break;

		case 4:
			modelInfo.setHeight(Integer.parseInt(item));

			((ShowInfoItemView) findViewById(R.id.height_info))
					.setContent(String.format("%s%s", item,
							getString(R.string.height_unit)));

			updateModelField("model.height", item);

			break;

		case 5:
			modelInfo.setWeight(Integer.parseInt(item));

			((ShowInfoItemView) findViewById(R.id.weight_info))
					.setContent(String.format("%s%s", item,
							getString(R.string.weight_unit)));

			updateModelField("model.weight", item);
			break;
		}

	}

	@Override
	public void onMeasurementChosen(int bust, int waist, int hipline) {
		// Unlike the single-field updates, all three sizes go in one request under the keys chest,
		// waist and hip.
		modelInfo.setBust(bust);
		modelInfo.setWaist(waist);
		modelInfo.setHipline(hipline);
		((ShowInfoItemView) findViewById(R.id.measurements_info))
				.setContent(String.format("%d-%d-%d", bust, waist, hipline));

		// Reset like in updateModelField so a pending nickname is not applied by this reply.
		pendingAction = 0;
		UpdateModelRequest request = new UpdateModelRequest();
		request.setManager(this);

		CommonParams params = AppHelper.buildUserParams();

		params.putParam("model.user_id", userId);

		params.putParam("model.chest", String.valueOf(bust));
		params.putParam("model.hip", String.valueOf(hipline));
		params.putParam("model.waist", String.valueOf(waist));

		getRequestManager().post(request.getUrl(), params,
				request);
	}

	final void uploadNextPhoto() {
		// Takes the head of the queue into uploadPath and starts the key request. With three
		// queued paths this runs three times, and the next call finds the queue empty and
		// dismisses loading.
		if (!uploadQueue.isEmpty()) {
			uploadPath = uploadQueue.get(0);
			uploadQueue.remove(0);
			requestUploadPreimage();
		} else {
			dismissLoading();
		}
	}

	public void reloadUserInfo() {
		// Any type other than photographer reloads as a model.
		if (userType == USER_TYPE_CAMERA_MAN)
			loadCameraManInfo(userId);
		else
			loadModelInfo(userId);
	}

	/**
	 * Sends the praise from the signed-in uid to the page's user; the reply toggles the local
	 * count.
	 */
	private void praise() {
		PraiseModelRequest request = new PraiseModelRequest();
		request.setManager(this);
		request.setCancelled(false);

		CommonParams params = AppHelper.buildUserParams();

		params.putParam("modelPraise.praise_to", userId);
		params.putParam("modelPraise.praise_from", MMApplication
				.getInstance().getCurrentUser().getUid());

		getRequestManager().post(request.getUrl(), params, request);
	}

	private void showTalkButton(boolean enable) {
		// Shows the bottom bar and attaches the shared talk listener.
		findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.talk_btn).setOnClickListener(talkClickListener);
	}

	final void deletePhotos(String ids) {

		// The ids are sent under different key names for the two kinds of user, and both replies
		// go to the shared photo branch of onRequestSuccess.
		if (userType == USER_TYPE_MODEL) {
			UploadModelPhotoRequest photosRequest = new UploadModelPhotoRequest();
			photosRequest.setManager(this);
			photosRequest.setCancelled(false);

			CommonParams params = AppHelper.buildUserParams();

			params.putParam("model.user_id", userId);
			params.putParam("modelPhotoIdArr", ids);

			getRequestManager().post(photosRequest.getUrl(), params,
					photosRequest);
		} else {
			SaveCameramanPhotoRequest photosRequest = new SaveCameramanPhotoRequest();

			photosRequest.setManager(this);
			photosRequest.setCancelled(false);

			CommonParams params = AppHelper.buildUserParams();
			params.putParam("user_id", userId);
			params.putParam("photoStr", ids);

			getRequestManager().post(photosRequest.getUrl(), params,
					photosRequest);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onImageLoaded(Bitmap loadedImage) {


		// The uncropped bitmap is kept for the full-size avatar view.
		this.avatarCache = loadedImage;

		int w = loadedImage.getWidth();
		int h = loadedImage.getHeight();

		// 裁成正方形后再转成圆形头像
		if (w > h) {
			loadedImage = Bitmap.createBitmap(loadedImage, (w - h) / 2, 0, h, h);
		} else if (w < h) {
			loadedImage = Bitmap.createBitmap(loadedImage, 0, (h - w) / 2, w, w);
		}
		avatarView.setAvactor(AppHelper.toRoundBitmap(loadedImage));

	}

	@Override
	public String getTitleText() {
		return userType == USER_TYPE_MODEL ? getString(R.string.model_home_page)
				: getString(R.string.camera_man_home_page);
	}

	@Override
	public int getNetworkStatus() {
		// Reports 1 when no network is available and 0 otherwise.
		return (!NetworkUtil.isNetworkAvailable(this)) ? 1
				: 0;
	}

	@Override
	public void onFailure(AsyncHttpHandler request,
			Throwable error) {
		super.onFailure(request, error);
		// If the profile itself fails to load, the page closes; other failed requests keep it
		// open.
		if (request instanceof ModelInfoByIdRequest
				|| request instanceof CameramanByUserIdRequest)
			finish();
	}

	@Override
	protected void onDestroy() {
		instance = null;

		// 在销毁该Activity时，停止心跳
		if (handler != null)
			handler.removeCallbacks(heartbeat);

		super.onDestroy();
	}

	public static void finishActivity() {
		// Lets other screens close the live page; it does nothing when no page exists.
		if (instance != null)
			instance.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the page belongs to the signed-in user, the badge is refreshed from the stored
		// user's certification status on return, with 3 showing the success badge.
		if (MMApplication.getInstance().getCurrentUser() != null
				&& MMApplication.getInstance().getCurrentUser().getUid()
						.equals(userId))
			certStatusView.setBackgroundResource(MMApplication.getInstance()
					.getCurrentUser().getCertStatus() == 3 ? R.xml.sucess_app
					: R.xml.no_app);
	}

	@Override
	public void onLeftClick() {
	}

	@Override
	public void onRightClick() {
		// The share title is the user's name followed by the home-page suffix string, and the link
		// is built from the page's user id.
		if (isSelfShare) {
			ShareDialog shareDialog = new ShareDialog(instance,
					shareService);

			if (userType == USER_TYPE_MODEL) {
				shareDialog.shareToPlatforms(String.format("%s%s",
						modelInfo.getName(),
						getString(R.string.whos_model_home)), String.format(
						"%s%s", "http://share.example:8080/server/",
						"share/shareUser?user_id=" + userId));
			} else
				shareDialog.shareToPlatforms(String.format("%s%s",
						cameraManInfo.getName(),
						getString(R.string.whos_model_home)), String.format(
						"%s%s", "http://share.example:8080/server/",
						"share/shareUser?user_id=" + userId));
			shareDialog.showDialog(shareDialog);
		}

		else {
			// The popup is built once; later clicks only refresh entry 1 for the current collect
			// state.
			if (actionMenu == null) {
				menuItems = new ArrayList<MenuItem>();

				MenuItem itemOne = new MenuItem(R.drawable.share,
						R.string.share);
				MenuItem itemTwo = new MenuItem(R.drawable.collect,
						R.string.collected);

				menuItems.add(itemOne);
				menuItems.add(itemTwo);

				actionMenu = new PopupMenu(instance, menuItems);
				actionMenu.setOnMenuSelectListener(instance);
			}

			// 更新收藏状态
			if (collectStatus == 1) {
				menuItems.get(1).setIconResId(R.drawable.colected);
				menuItems.get(1).setTextResId(R.string.collected);
			} else {
				menuItems.get(1).setIconResId(R.drawable.collect);
				menuItems.get(1).setTextResId(R.string.collect);
			}

			// Refreshed before showing so the collect entry matches collectStatus, then anchored
			// below the header's right button.
			actionMenu.refresh();

			actionMenu.showBelow(headerView.getmRightButton());
		}

	}

	@Override
	public void onConfirm(ConfirmDialog dialog) {
		super.onConfirm(dialog);

	}

	private void collectModel() {
		// Sends the signed-in uid as collector and the page's user as target; the menu offering
		// this exists only for signed-in visitors.
		SaveCollectRequest request = new SaveCollectRequest();
		request.setCancelled(false);
		request.setManager(this);
		CommonParams params = AppHelper.buildUserParams();
		params.putParam("collect.collect_from",
				MMApplication.getInstance().getCurrentUser()
						.getUid());
		params.putParam("collect.collect_to", userId);
		getRequestManager().post(request.getUrl(), params, request);
	}

	private void uncollectModel() {
		CancelCollectRequest request = new CancelCollectRequest();
		request.setCancelled(false);
		request.setManager(this);
		CommonParams params = AppHelper.buildUserParams();
		params.putParam("collect.collect_from", MMApplication
				.getInstance().getCurrentUser().getUid());
		params.putParam("collect.collect_to", userId);
		getRequestManager().post(request.getUrl(), params, request);
	}

	@Override
	public void onMenuItemSelected(int itemIndex) {

		// Entry 0 shares; any other entry toggles collection according to collectStatus.
		if (itemIndex == 0) {
			ShareDialog shareDialog = new ShareDialog(instance,
					shareService);

			if (userType == USER_TYPE_MODEL) {
				shareDialog.shareToPlatforms(String.format("%s%s",
						modelInfo.getName(),
						getString(R.string.whos_model_home)), String.format(
						"%s%s", "http://share.example:8080/server/",
						"share/shareUser?user_id=" + userId));
			} else
				shareDialog.shareToPlatforms(String.format("%s%s",
						cameraManInfo.getName(),
						getString(R.string.whos_model_home)), String.format(
						"%s%s", "http://share.example:8080/server/",
						"share/shareUser?user_id=" + userId));
			shareDialog.showDialog(shareDialog);
		} 
		else {
			if (collectStatus == 1) { // 已经收藏，这一步为取消收藏
				uncollectModel();
			}

			else
				// 没收藏，则收藏
				collectModel();
		}
	}

	public void startHeartbeat() {
		// The handler binds to the calling thread's looper. The first poll runs 2 seconds later
		// and then keeps re-posting itself.
		handler = new Handler();
		heartbeat = new HeartbeatRunnable();
		handler.postDelayed(heartbeat, 2000);
	}

	// 绑定模卡视图
	private void bindCardView(boolean force) {
		// Three states are possible. A card that exists is shown; one's own page without a card
		// shows the create button; a visitor sees the no-card placeholder.
		AsyncLoadImageView cardView = (AsyncLoadImageView) photoView
				.findViewById(R.id.model_card);

		TextView newCardBtn = (TextView) photoView
				.findViewById(R.id.edit_model_card);

		if (modelInfo.getModelCardStatus() == 1) {

			newCardBtn.setVisibility(View.GONE);
			cardView.setVisibility(View.VISIBLE);

			photoView.findViewById(R.id.no_model_card).setVisibility(View.GONE);

			cardView.setLimitWidth(AppConfig.maxImageWidth);
			cardView.setImageUrl(AppHelper.buildThumbnailUrl(
					modelInfo.getModelCardUrl(), AppConfig.maxImageWidth, 0));

			// Forced binds come from the heartbeat finding a new card, so the progress bar shows
			// while the new image loads.
			if (force)
				cardView.getLoadingProgressBar().setVisibility(View.VISIBLE);

			cardView.setImageLoadListener(new AvatarLoadCallback(this,
					cardView));

			cardView.loadImage();

			return;
		}
		if (isSelfHome) {
			newCardBtn.setVisibility(View.VISIBLE);
			cardView.setVisibility(View.GONE);
			photoView.findViewById(R.id.no_model_card).setVisibility(View.GONE);
			newCardBtn.setOnClickListener(new CreateCardClickListener(this));
			return;
		}
		cardView.setVisibility(View.GONE);
		newCardBtn.setVisibility(View.GONE);
		photoView.findViewById(R.id.no_model_card).setVisibility(View.VISIBLE);
	}

	/**
	 * Shows cardBitmap full screen and appears as soon as it is constructed. Tapping outside, or
	 * on the root view through its click listener, closes it.
	 */
	class ModelCardDialog extends Dialog {

		final ModelHomeActivity activity = ModelHomeActivity.this;

		public ModelCardDialog(Context context) {
			super(context, R.style.loading_dialog_bg_style);

			setContentView(R.layout.mode_card_dialog);

			ImageButton menu = (ImageButton) findViewById(R.id.check);

			menu.setOnClickListener(new ShowCardMenuClickListener(this));

			((ImageView) findViewById(R.id.image)).setImageBitmap(cardBitmap);

			this.setCanceledOnTouchOutside(true);

			findViewById(R.id.dialog_view).setOnClickListener(
					new DismissClickListener(this));

			this.show();
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@SuppressLint("NewApi")
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Moving between the two pages slides the indicator by indicatorOffset, from the tab
			// recorded in tabIndex to the new one.
			Animation animation = null;
			switch (index) {
			case 0:
				if (tabIndex == 1) {
					animation = new TranslateAnimation(indicatorOffset, 0, 0, 0);
				}
				tabIndex = 0;

				showPhotoButton.setSelected(true);
				showProfileButton.setSelected(false);
				break;
			case 1:
				if (tabIndex == 0) {
					animation = new TranslateAnimation(0, indicatorOffset, 0, 0);
				}
				tabIndex = 1;

				showPhotoButton.setSelected(false);
				showProfileButton.setSelected(true);
				break;

			}
			// setFillAfter keeps the indicator at the end of the 300 ms slide, since the animation
			// does not move the view itself.
			animation.setFillAfter(true);
			animation.setDuration(300);
			indicatorView.startAnimation(animation);
		}

	}

	/**
	 * Polls for the model card every 2 s. When the previous request is still running, nothing is
	 * sent at that tick and the next one comes 2 s later.
	 */
	private class HeartbeatRunnable implements Runnable {
		@Override
		public void run() {

			if (heartbeatRequest == null || !heartbeatRequest.isRunning()) {
				heartbeatRequest = new ModelCardRequest();
				heartbeatRequest.setManager(instance);
				heartbeatRequest.setCancelled(false);

				CommonParams params = AppHelper.buildUserParams();
				params.putParam("userId", userId);

				getRequestManager().post(heartbeatRequest.getUrl(), params,
						heartbeatRequest);
			}
			// Re-posts itself on every tick; removeCallbacks in onRequestSuccess or onDestroy stops
			// the chain.
			handler.postDelayed(heartbeat, 2000);
		}

	}
}
