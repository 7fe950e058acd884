/*
 * Runs the first step of model registration: fills a ModelEntity received as DetailInfoKey with
 * nickname, gender, height, weight, measurements and location chosen through dialogs, then
 * forwards it to RegisterModelDetailActivity. One MenuDialog serves the gender, height and weight
 * pickers, and its selected index is set to a picker id before showing so onItemSelected can tell
 * which field the chosen item belongs to. Each nickname confirmation starts a server check whose
 * successful response sets nickAvailable, and validateInput refuses to continue until that flag
 * and the required fields are set. A static reference to the live instance lets other screens
 * close it through finishActivity.
 */
package com.tellania.activity.model;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
import com.tellania.dialog.MeasurementDialog;
import com.tellania.dialog.MenuDialog;
import com.tellania.dialog.MessageToast;
import com.tellania.entity.AddressEntity;
import com.tellania.entity.ModelEntity;
import com.tellania.photo.AppHelper;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.StringUtil;

import java.util.List;

public class RegisterModelActivity extends RegisterRoleBaseActivity implements
		AddressDialog.AddressSelectListener, MeasurementDialog.MeasurementListener,
		InputDialog.InputListener, MenuDialog.MenuListener {
	private ModelEntity modelInfo;
	private InputDialog nameDialog;
	private MenuDialog pickerDialog;
	private AddressDialog addressDialog;
	private MeasurementDialog measurementsDialog;
	private String[] genderOptions, heightOptions, weightOptions;
	/**
	 * Tags stored in the shared picker's selected index rather than list positions, so they must
	 * stay distinct.
	 */
	private final int genderPickerId = 1, heightPickerId = 2, weightPickerId = 3;
	/**
	 * Starts false, so Next stays blocked until a nickname check succeeds with a nonzero exist
	 * value.
	 */
	private boolean nickAvailable;
	/**
	 * Set in onCreate and cleared in onDestroy, so finishActivity has no effect once the screen is
	 * gone.
	 */
	private static RegisterModelActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_model_activity);
		instance = this;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.register_model_page);
	}

	@Override
	public void initViews() {
		super.initViews();
		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.setTitle(R.string.register_model);
		headerView.showBackButton();
		// Fails if the starting intent carries no extras, so callers must supply DetailInfoKey.
		modelInfo = (ModelEntity) getIntent().getExtras().getSerializable(
				"DetailInfoKey");
		// Gender defaults to index 0 of genderOptions, matching the girl label set on the gender
		// row below.
		modelInfo.setGender(0);
		SelectItemView nameView = (SelectItemView) this.findViewById(R.id.name_view);
		nameView.setRequireVisible(true);
		nameView.setTitle(R.string.model_nick);
		nameView.setContent(modelInfo.getName());

		SelectItemView genderView = (SelectItemView) this.findViewById(R.id.gender_view);
		genderView.setRequireVisible(true);
		genderView.setTitle(R.string.gender);
		genderView.setContent(getString(R.string.girl));

		SelectItemView heightView = (SelectItemView) this.findViewById(R.id.height_view);
		heightView.setRequireVisible(true);
		heightView.setTitle(R.string.height);

		SelectItemView measurementsView = (SelectItemView) this
				.findViewById(R.id.measurements_view);
		measurementsView.setRequireVisible(true);
		measurementsView.setTitle(R.string.measurements);

		SelectItemView weightView = (SelectItemView) this.findViewById(R.id.weight_view);
		weightView.setRequireVisible(true);
		weightView.setTitle(R.string.weight);

		SelectItemView addressView = (SelectItemView) this
				.findViewById(R.id.address_view);
		addressView.setRequireVisible(true);
		addressView.setTitle(R.string.location);

		genderOptions = new String[] { getString(R.string.girl),
				getString(R.string.boy) };
		// Picker items must be numeric strings, since onItemSelected parses the chosen text with
		// Integer.parseInt.
		heightOptions = AppHelper.createNumberRange(140, 198);

		nameDialog = new InputDialog(this);
		nameDialog.setListener(this);
		pickerDialog = new MenuDialog(this, this);
		measurementsDialog = new MeasurementDialog(this);
		measurementsDialog.setListener(this);

		if (StringUtil.isNotEmpty(modelInfo.getAvatar())) {
			AsyncLoadImageView loadImageView = (AsyncLoadImageView) this
					.findViewById(R.id.avatar_img);
			loadImageView.setImageUrl(modelInfo.getAvatar());
			loadImageView.loadImage();
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown; e.g. with no avatar and an
	 * empty name only the avatar message appears. The avatar counts as present if either the
	 * entity already has one or avatarPath holds a local pick, and measurements are judged by
	 * waist alone.
	 */
	private boolean validateInput() {
		int messageId = 0;
		if (!StringUtil.isNotEmpty(modelInfo.getAvatar())
				&& !StringUtil.isNotEmpty(avatarPath)) {
			messageId = R.string.please_select_avatar;
		} else if (!StringUtil.isNotEmpty(modelInfo.getName())) {
			messageId = R.string.please_input_name;
		} else if (modelInfo.getHeight() == 0) {
			messageId = R.string.please_select_height;
		} else if (!StringUtil.isNotEmpty(modelInfo.getCityName())) {
			messageId = R.string.please_select_address;
		} else if (!AppHelper.matchesRegex(modelInfo.getName(),
				"^[\u4e00-\u9fa5_a-zA-Z0-9]+$")) {
			messageId = R.string.nick_input_error;
		} else if (modelInfo.getWeight() == 0) {
			messageId = R.string.please_select_weight;
		} else if (modelInfo.getWaist() == 0) {
			messageId = R.string.please_select_measure;
		} else if (!nickAvailable) {
			messageId = R.string.model_nick_haved;
		}

		if (messageId != 0) {
			showToast(messageId);
			return false;
		}

		return true;
	}

	public void onNext(View view) {
		if (validateInput()) {
			Intent intent = new Intent(this,
					RegisterModelDetailActivity.class);
			intent.putExtra("DetailInfoKey", modelInfo);
			// The local avatar path is attached only when one was picked; otherwise the next
			// screen gets just the avatar URL inside the entity.
			if (StringUtil.isNotEmpty(avatarPath)) {
				intent.putExtra("userAvatarKey", avatarPath);
			}
			startActivity(intent);
		}
	}

	public void onEditName(View view) {
		nameDialog.setTitleText(((SelectItemView) view).getTitle());
		nameDialog.setInputText(modelInfo.getName());
		nameDialog.setMaxLength(14);
		nameDialog.show();
	}

	public void onEditGender(View view) {
		pickerDialog.setItems(genderOptions);
		// Marks the shared picker as the gender picker for onItemSelected.
		pickerDialog.setSelectedIndex(genderPickerId);
		pickerDialog.show();
	}

	public void onEditHeight(View view) {
		pickerDialog.setItems(heightOptions);
		pickerDialog.setSelectedIndex(heightPickerId);
		pickerDialog.show();
	}

	public void onEditWeight(View view) {
		// Rebuilt on every open, unlike heightOptions which is built once in initViews.
		weightOptions = AppHelper.createNumberRange(30, 98);
		pickerDialog.setItems(weightOptions);
		pickerDialog.setSelectedIndex(weightPickerId);
		pickerDialog.show();
	}

	public void onEditMeasurements(View view) {
		measurementsDialog.show();
	}

	public void onEditAddress(View view) {
		// The address dialog is built lazily from the application's cached provinces; if none are
		// loaded yet a request is started and the user must tap again after it completes.
		if (addressDialog == null) {
			List<AddressEntity> list = MMApplication.getInstance()
					.getProvinces();
			if (list == null || list.size() == 0) {
				super.requestProvinces();
				MessageToast.showResource(R.string.loading_address);
				return;
			} else {
				addressDialog = new AddressDialog(this, list, this);
			}
		}
		addressDialog.show();
	}

	@Override
	public void onInputConfirmed(InputDialog dialog, String text) {
		((SelectItemView) this.findViewById(R.id.name_view)).setContent(text);
		modelInfo.setName(text);
		// nickAvailable is not reset here, so it keeps the previous check's value until the new
		// response arrives.
		checkUserNick(1, text);
	}

	@Override
	protected void onRequestSuccess(AsyncHttpHandler asyncHttpHandler,
			PagedResponse response) {
		super.onRequestSuccess(asyncHttpHandler, response);
		if (asyncHttpHandler instanceof OnlyUserNickRequest) {
			// A nonzero exist value is what marks the nickname as usable on this screen.
			nickAvailable = ((ExistResponse) response).getExist() != 0;
			if (!nickAvailable)
				showToast(R.string.model_nick_haved);
		}
	}

	@Override
	public void onItemSelected(MenuDialog dialog, int position, String obj) {
		// Branches on the picker id stored in the dialog rather than on the items shown; position
		// is the list index, so for gender 0 is girl and 1 is boy.
		if (dialog.getSelectedIndex() == genderPickerId) {
			((SelectItemView) this.findViewById(R.id.gender_view))
					.setContent(obj);
			modelInfo.setGender(position);
		} else if (dialog.getSelectedIndex() == heightPickerId) {
			((SelectItemView) this.findViewById(R.id.height_view))
					.setContent(String.format("%scm", obj));
			modelInfo.setHeight(Integer.parseInt(obj));
		} else if (dialog.getSelectedIndex() == weightPickerId) {
			((SelectItemView) this.findViewById(R.id.weight_view))
					.setContent(String.format("%skg", obj));
			modelInfo.setWeight(Integer.parseInt(obj));
		}
	}

	@Override
	public void onAddressSelected(AddressDialog dialog, String address,
			AddressEntity province, AddressEntity city) {
		((SelectItemView) this.findViewById(R.id.address_view))
				.setContent(address);
		// Only the city's code is stored; the province contributes just its name.
		modelInfo.setCityName(city.getName());
		modelInfo.setProvinceName(province.getName());
		modelInfo.setCityCode(city.getCode());
	}

	@Override
	public void onMeasurementChosen(int bust, int waist, int hipline) {
		String measureText = String.format("%d - %d - %d", bust, waist, hipline);
		((SelectItemView) this.findViewById(R.id.measurements_view))
				.setContent(measureText);
		modelInfo.setBust(bust);
		modelInfo.setWaist(waist);
		modelInfo.setHipline(hipline);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so finishActivity cannot reach a destroyed activity.
		instance = null;
	}

	public static void finishActivity() {
		if (instance != null)
			instance.finish();
	}
}
