/*
 * Runs the first step of camera-man registration. A CameraManEntity passed in under DetailInfoKey
 * is filled in through nickname, address, gender and avatar dialogs that write straight into it.
 * Each confirmed nickname is sent for a server check whose answer sets nickAvailable. onNext
 * validates the fields in a fixed order, then hands the entity and any picked avatarPath to
 * RegisterCameraManDetailActivity. A static instance lets finishExisting close this screen from
 * elsewhere until onDestroy clears it.
 */
package com.tellania.activity.cameraman;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tellania.R;
import com.tellania.activity.account.RegisterRoleBaseActivity;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.OnlyUserNickRequest;
import com.tellania.api.response.ExistResponse;
import com.tellania.application.MMApplication;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.customview.HeaderView;
import com.tellania.customview.SelectItemView;
import com.tellania.dialog.AddressDialog;
import com.tellania.dialog.InputDialog;
import com.tellania.dialog.MenuDialog;
import com.tellania.entity.AddressEntity;
import com.tellania.entity.CameraManEntity;
import com.tellania.photo.AppHelper;
import com.tellania.photo.PhotoPicker;

import java.util.List;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.StringUtil;

/*****************************************************************************
 * 
 * 摄影师注册第一步
 ******************************************************************************/
public class RegisterCameraManActivity extends RegisterRoleBaseActivity
		implements AddressDialog.AddressSelectListener, InputDialog.InputListener, MenuDialog.MenuListener {

	/**
	 * Set only by a nickname check response. A name prefilled from the entity is never checked, so
	 * a name must be confirmed through the dialog before validateInput can pass.
	 */
	private boolean nickAvailable;

	/**
	 * Only onItemSelected sets this; a gender already on the passed-in entity does not count.
	 */
	private boolean genderSelected = false;

	private InputDialog nameEditDialog;// 昵称

	private MenuDialog genderDialog; // 选择性别

	private AddressDialog addressDialog;// 地址
	
	private static RegisterCameraManActivity instance;

	private CameraManEntity cameraMan;

	/**
	 * Finishes the live screen, if any. instance is set in onCreate and cleared in onDestroy.
	 */
	public static void finishExisting() {
		if(instance != null){
			instance.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_cameraman_activity);
		instance =this;
	}

	@Override
	public void initViews() {
		super.initViews();
		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.setTitle(R.string.register_cameraman);
		headerView.showBackButton();

		// The launching intent must carry extras holding the entity under DetailInfoKey; every
		// later step reads and writes it.
		cameraMan = (CameraManEntity) this.getIntent().getExtras()
				.getSerializable("DetailInfoKey");

		SelectItemView itemView = (SelectItemView) findViewById(R.id.name_view);
		itemView.setRequireVisible(true);
		itemView.setTitle(R.string.nick_name);

		itemView.setContent(cameraMan.getName());

		itemView = (SelectItemView) findViewById(R.id.address_view);
		itemView.setRequireVisible(true);
		itemView.setTitle(R.string.location);

		itemView = (SelectItemView) findViewById(R.id.gender_view);
		itemView.setRequireVisible(true);
		itemView.setTitle(R.string.gender);

		nameEditDialog = new InputDialog(this);
		nameEditDialog.setListener(this);

		if (StringUtil.isNotEmpty(cameraMan.getAvatar())) {
			AsyncLoadImageView avatarImg = (AsyncLoadImageView) findViewById(R.id.avatar_img);
			avatarImg.setImageUrl(cameraMan.getAvatar());
			avatarImg.loadImage();
		}
	}

	public void onNext(View v) {
		if (validateInput()) {
			Intent intent = new Intent(RegisterCameraManActivity.this,
					RegisterCameraManDetailActivity.class);
			intent.putExtra("DetailInfoKey", cameraMan);
			if(StringUtil.isNotEmpty(avatarPath)){
				intent.putExtra("userAvatarKey", avatarPath);
			}
			startActivity(intent);
		}
	}

	public void onEditName(View v) {
		nameEditDialog.setTitleText(((SelectItemView) v).getTitle());
		// Nicknames are capped at 14 characters in the dialog.
		nameEditDialog.setMaxLength(14);
		nameEditDialog.show();
	}

	public void onEditAddress(View v) {
		if (addressDialog == null) {
			List<AddressEntity> provinces = MMApplication.getInstance()
					.getProvinces();
			// When provinces are not loaded yet, it requests them and returns with a loading
			// toast. The user must tap again after they arrive. The dialog is then built once and
			// reused.
			if (provinces == null || provinces.size() == 0) {
				super.requestProvinces();
				Toast.makeText(RegisterCameraManActivity.this,
						R.string.loading_address, Toast.LENGTH_LONG).show();
				return;
			}
			addressDialog = new AddressDialog(this, provinces, this);
		}
		addressDialog.show();
	}

	public void onEditGender(View v) {
		if (genderDialog == null) {
			// The item index becomes the gender: 0 for girl and 1 for boy, matching the sex values
			// the search screen uses.
			genderDialog = new MenuDialog(this, this);
			genderDialog.setItems(new String[] { getString(R.string.girl),
					getString(R.string.boy) });
		}
		genderDialog.show();
	}

	@Override
	public void onInputConfirmed(InputDialog dialog, String input) {
		((SelectItemView) findViewById(R.id.name_view)).setContent(input);
		cameraMan.setName(input);
		// Starts the nickname check; its result arrives in onRequestSuccess as an
		// OnlyUserNickRequest.
		checkUserNick(2, input);
	}

	@Override
	protected void onRequestSuccess(AsyncHttpHandler handler, PagedResponse response) {
		super.onRequestSuccess(handler, response);
		if (handler instanceof OnlyUserNickRequest) {
			// getExist() of 0 leaves nickAvailable false. That shows camera_nick_haved now and
			// makes validateInput fail.
			nickAvailable = ((ExistResponse) response).getExist() == 0 ? false
					: true;
			if (!nickAvailable) {
				showToast(R.string.camera_nick_haved);
			}
		}
	}

	@Override
	public void onItemSelected(MenuDialog dialog, int which, String text) {
		cameraMan.setGender(which);
		((SelectItemView) findViewById(R.id.gender_view)).setContent(text);
		genderSelected = true;
	}

	@Override
	public void onAddressSelected(AddressDialog selector, String address,
			AddressEntity province, AddressEntity city) {
		((SelectItemView) findViewById(R.id.address_view)).setContent(address);
		// validateInput checks the city name set here to decide whether an address was chosen.
		cameraMan.setCityCode(city.getCode());
		cameraMan.setCityName(city.getName());
		cameraMan.setProvinceName(province.getName());
	}


	@Override
	public void onEditAvatar(View v) {
		// The picker is built once. Its sample size is taken from the avatar view's layout width.
		if (imageChooser == null) {
			imageChooser = new PhotoPicker(this, AppHelper.createScaledImagePath());
			
			int sampleSize = ((AsyncLoadImageView) findViewById(R.id.avatar_img)).getLayoutParams().width;
			imageChooser.setSampleSize(sampleSize);
		}
		imageChooser.showConfirmDialog(R.string.import_img_camera,
				R.string.import_img_albums, R.string.import_img_albums);

	}

	/**
	 * Checks are made in order and only the first failure is shown. For example, with both avatar
	 * and name missing, only please_select_avatar appears.
	 */
	private boolean validateInput() {
		int error = 0;
		// An avatar counts if the entity already has one or the user picked a local avatarPath.
		if (!StringUtil.isNotEmpty(cameraMan.getAvatar()) && !StringUtil.isNotEmpty(avatarPath)) {
			error = R.string.please_select_avatar;
		} else if (!StringUtil.isNotEmpty(cameraMan.getName())) {
			error = R.string.please_input_name;
		} else if (!StringUtil.isNotEmpty(cameraMan.getCityName())) {
			error = R.string.please_input_detail_address;
		}  else if (!genderSelected) {
			error = R.string.please_select_gender;
		} else if (!AppHelper.matchesRegex(cameraMan.getName(), "^[\u4e00-\u9fa5_a-zA-Z0-9]+$")) {
			error = R.string.nick_input_error;
		} else if (!nickAvailable) {
			error = R.string.camera_nick_haved;
		}
		if (error != 0) {
			showToast(error);
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so finishExisting does not act on a destroyed screen.
		instance  = null;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.register_camera_man_page);
	}

}
