/*
 * Shows one user's model card image full screen, fetched by user id. While it loads, the card
 * bitmap cached by ModelHomeActivity is displayed, and once the image loads pinch zoom is
 * attached. A menu built on first use offers editing (own card only), viewing the card's pictures,
 * saving the image to the album and sharing through the Umeng social service. onActivityResult
 * passes results to Umeng's single sign-on handler, so a share that needs a login can finish.
 */
package com.tellania.activity.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tellania.R;
import com.tellania.activity.PictureViewActivity;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.ModelCardRequest;
import com.tellania.api.response.ModelCardResponse;
import com.tellania.application.MMApplication;
import com.tellania.chat.view.photoview.PhotoViewAttacher;
import com.tellania.config.AppConfig;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.dialog.MessageToast;
import com.tellania.dialog.PopupMenu;
import com.tellania.dialog.ShareDialog;
import com.tellania.entity.ImageEntity;
import com.tellania.entity.ItemEntity;
import com.tellania.entity.MenuItem;
import com.tellania.entity.ModelEntity;
import com.tellania.photo.AppHelper;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 模特卡展示
 */
public class ShowModelCardActivity extends BaseActivity implements
		PopupMenu.MenuSelectListener, AsyncLoadImageView.ImageLoadListener {

	// 判断是否是自己
	private boolean isSelf = false;
	/**
	 * Built on the first menu click and reused afterwards.
	 */
	private PopupMenu popupMenu;
	/**
	 * The order is edit (own card only), then picture, save and share. onMenuItemSelected depends
	 * on this order.
	 */
	private List<MenuItem> menuItems;
	/**
	 * Static so other screens can close this one through finishInstance; it is set in initViews and
	 * not cleared here.
	 */
	private static ShowModelCardActivity instance = null;
	/**
	 * Read from the "userIDKey" extra. It is compared with the current user to set isSelf, sent as
	 * "userId" in the card request and put into the share link.
	 */
	private String userId;
	/**
	 * Stays null until the card request succeeds; editing and sharing check for it. getTitle
	 * supplies the image URL and getKind the card id.
	 */
	private ItemEntity modelCard;
	private ArrayList<ImageEntity> pictures;
	/**
	 * Read from the "ModelIdKey" extra. It gives the name used in the share title and is passed on
	 * to the edit screen.
	 */
	private ModelEntity model;
	View topView;
	private UMSocialService shareService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_fragment);
	}

	@Override
	public void initViews() {
		shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
		instance = this;
		topView = findViewById(R.id.top);
		AsyncLoadImageView loadImageView = (AsyncLoadImageView) findViewById(R.id.load_image);
		loadImageView.setLimitWidth(AppConfig.screenHeight);
		loadImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		userId = getIntent().getStringExtra("userIDKey");
		model = (ModelEntity) getIntent().getSerializableExtra("ModelIdKey");
		if (MMApplication.getInstance().getCurrentUser() != null
				&& MMApplication.getInstance().getCurrentUser().getUid().equals(userId)) {
			isSelf = true;
		}
		loadModelCard();
	}

	@Override
	protected void onRequestSuccess(AsyncHttpHandler networkRequest, PagedResponse pagedResponse) {
		super.onRequestSuccess(networkRequest, pagedResponse);
		if (networkRequest instanceof ModelCardRequest) {
			modelCard = ((ModelCardResponse) pagedResponse).getModelCard();
			AsyncLoadImageView light = (AsyncLoadImageView) findViewById(R.id.load_image);
			// If ModelHomeActivity is present and holds a card bitmap, that bitmap is shown as a
			// placeholder until the URL finishes loading.
			if (ModelHomeActivity.instance != null
					&& ModelHomeActivity.instance.getCardBitmap() != null) {
				light.getImageView().setImageBitmap(
						ModelHomeActivity.instance.getCardBitmap());
			}
			light.setImageUrl(modelCard.getTitle());
			light.setImageLoadListener(this);
			light.loadImage();
			// The pictures come from the same response; the edit and picture-view items pass them
			// on.
			pictures = ((ModelCardResponse) pagedResponse).getImages();
		}

	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.menu:
			// isSelf is fixed in initViews, so reusing the built menu cannot show a stale edit
			// item.
			if (popupMenu == null) {
				menuItems = new ArrayList<MenuItem>();
			} else {
				popupMenu.showBelow(findViewById(R.id.menu));
				break;
			}
			if (isSelf) {
				MenuItem item = new MenuItem(R.drawable.model_card_edit_menu,
						R.string.model_edit_card);
				menuItems.add(item);
			}
			MenuItem pictureMenu = new MenuItem(R.drawable.big_model_card,
					R.string.look_picture);
			MenuItem cameraMenu = new MenuItem(R.drawable.save_to_phone,
					R.string.load_phone);
			MenuItem shareMenu = new MenuItem(R.drawable.share, R.string.share);
			menuItems.add(pictureMenu);
			menuItems.add(cameraMenu);
			menuItems.add(shareMenu);
			popupMenu = new PopupMenu(this, menuItems);
			popupMenu.setOnMenuSelectListener(this);
			popupMenu.showBelow(findViewById(R.id.menu));
			break;
		default:
			break;
		}

	}

	@Override
	public String getTitleText() {
		return getString(R.string.show_model_card_page);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}

	@Override
	public void onMenuItemSelected(int index) {
		// 非本人时没有编辑项，序号向后顺延
		if (!isSelf) {
			// For example, a visitor picks the first item, index 0. It becomes 1 and opens the
			// picture view.
			index += 1;
		}
		// Editing needs the loaded card, because its pictures and its card id are passed to
		// ModelCardActivity.
		if (index == 0 && modelCard != null) {
			Intent intent = new Intent(this, ModelCardActivity.class);
			intent.putExtra("IsEditModelCardKey", true);
			intent.putExtra("ModelCardListKey", pictures);
			intent.putExtra("ModelCardIDKey", modelCard.getKind());
			intent.putExtra("ModelIdKey", model);
			startActivity(intent);
		} else if (index == 1) {
			Intent intent = new Intent(instance, PictureViewActivity.class);
			intent.putExtra("PictureUrlsKey", pictures);
			startActivity(intent);
		} else if (index == 2) {
			final AsyncLoadImageView loadImageView = (AsyncLoadImageView) findViewById(R.id.load_image);
			// Saving needs the image's cache path. An empty path means the image has not been
			// downloaded yet, so a loading toast is shown.
			if (StringUtil.isNotEmpty(loadImageView.getCachePath())) {
				AppHelper.saveImageToAlbum(instance,
						loadImageView.getCachePath());
			} else {
				MessageToast.showResource(R.string.image_loading);
			}
		}else if (index == 3 && modelCard != null) {
			ShareDialog sharedialog = new ShareDialog(instance, shareService);
			// The title is the model's name followed by a fixed suffix. The link adds user_id and
			// model_card_id as query parameters, so model and modelCard must both be non-null.
			sharedialog.shareToPlatforms(String.format("%s%s", model.getName(), getString(R.string.whos_model_card)), String.format("%s%s&%s", "http://www.app.example:8080/server/", "share/shareModelCard?user_id=" + userId, "model_card_id=" + modelCard.getKind()));
			sharedialog.show();
		}

	}

	@Override
	public void onImageLoaded(Bitmap bitmap) {
		// A new zoom attacher is created after each image load, and taps on the photo go to
		// PhotoTapListener.
		PhotoViewAttacher mAttacher = new PhotoViewAttacher(
				((AsyncLoadImageView) findViewById(R.id.load_image))
						.getImageView());
		mAttacher.update();
		mAttacher
				.setOnPhotoTapListener(new PhotoTapListener(this));
	}

	private void loadModelCard() {
		ModelCardRequest request = new ModelCardRequest();
		request.setManager(this);
		CommonParams params = AppHelper.buildUserParams();
		params.putParam("userId", userId);
		getRequestManager().get(request.getUrl(), params, request);
	}

	public static void finishInstance() {
		if (instance != null) {
			instance.finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // shareService is set in initViews. A handler exists only for request codes started by an
		 // SSO login, so other results pass through unchanged.
		 UMSsoHandler ssoHandler = shareService.getConfig()
                 .getSsoHandler(requestCode);
         if (ssoHandler != null) {
             ssoHandler.authorizeCallBack(requestCode,
                     resultCode, data);
         }
	}
}
