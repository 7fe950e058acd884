/*
 * Collects the optional details of a model registration (model types, tags and a short
 * description) and then saves the registration. Each detail is picked on another screen, and the
 * result comes back through onActivityResult, which writes it into the model entity passed in by
 * the previous screen. Submitting shows a loading state. Without an avatar path it posts
 * SaveModelRequest at once. With an avatar path it first requests a preimage, keeps the returned
 * image id in the token field, requests an upload token and uploads the file with QiniuUploader. A
 * successful save stores the returned user, closes the earlier registration and login screens and
 * refreshes or opens the main screen.
 */
package com.tellania.activity.model;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellania.R;
import com.tellania.activity.CommonTypeActivity;
import com.tellania.activity.InputActivity;
import com.tellania.activity.MainActivity;
import com.tellania.activity.account.LoginActivity;
import com.tellania.activity.account.SelectRoleActivity;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.SaveModelRequest;
import com.tellania.api.request.UploadPreimageRequest;
import com.tellania.api.request.UploadTokenRequest;
import com.tellania.api.response.ImageKeyResponse;
import com.tellania.api.response.ModelUserResponse;
import com.tellania.api.response.TokenResponse;
import com.tellania.application.MMApplication;
import com.tellania.customview.HeaderView;
import com.tellania.customview.SelectItemView;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.ModelEntity;
import com.tellania.photo.AppHelper;
import com.tellania.qiniu.upload.QiniuUploader;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.StringUtil;

import java.util.ArrayList;

public class RegisterModelDetailActivity extends BaseActivity {

	/**
	 * Last model-type selection returned for request 11; it is sent back to the picker as the
	 * preselection.
	 */
	private ArrayList<CommonTypeEntity> modelTypes;
	/**
	 * Last tag selection returned for request 15; it is sent back to the picker as the
	 * preselection.
	 */
	private ArrayList<CommonTypeEntity> tags;
	/**
	 * Entity from the previous registration step, read from the "DetailInfoKey" extra. The result
	 * handlers change it and registerModel reads it, so the launching intent must carry this
	 * extra.
	 */
	ModelEntity model;
	/**
	 * Holds the image id from the UploadPreimageRequest response, not the upload token.
	 * uploadAvatar passes it to buildUploadOptions.
	 */
	String token;
	private String userAvatar; // 头像
	/**
	 * Set by onDone (false) or onSkip (true) before submit. When true, registerModel leaves out
	 * type, label and summary.
	 */
	private boolean skipped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_model_detail_activity);
	}

	@Override
	public void initViews() {
		HeaderView header = (HeaderView) findViewById(R.id.headerView);
		header.setTitle(R.string.register_model);
		header.showBackButton();
		Bundle bundle = getIntent().getExtras();
		model = (ModelEntity) bundle.getSerializable("DetailInfoKey");
		if (bundle.containsKey("userAvatarKey")) {
			userAvatar = bundle.getString("userAvatarKey");
		}
		((SelectItemView) findViewById(R.id.model_type_view))
				.setTitle(R.string.model_type);
		((SelectItemView) findViewById(R.id.tag_view)).setTitle(R.string.tag);
		((SelectItemView) findViewById(R.id.description_view))
				.setTitle(R.string.person_description);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the earlier selection and the model unchanged.
		if (resultCode == RESULT_OK) {
			// These request codes match the launchers: 9 comes from onEditDescription, 11 from
			// onEditModelType and 15 from onEditTag.
			if (requestCode == 9) {
				String text = data.getStringExtra("InputResultKey");
				((SelectItemView) findViewById(R.id.description_view))
						.setContent(text);
				model.setSummary(text);
			} else if (requestCode == 11) {
				// On the way back, "CommonTypeKey" holds the selected list. When the picker is
				// launched, the same key carries an int mode.
				modelTypes = data
						.getParcelableArrayListExtra("CommonTypeKey");
				updateSelection(false, modelTypes);
			} else if (requestCode == 15) {
				tags = data.getParcelableArrayListExtra("CommonTagKey");
				updateSelection(true, tags);
			}
		}
	}

	/**
	 * 显示选中的标签或模特类型，并写入模特信息
	 */
	private void updateSelection(boolean isTags, ArrayList<CommonTypeEntity> list) {
		// The list is shown as joined names. The model stores a single int computed by
		// AppHelper.sumTypeValues over the chosen entries.
		String selections = AppHelper.joinTypeNames(list);
		int ids = AppHelper.sumTypeValues(list);
		if (isTags) {
			((SelectItemView) findViewById(R.id.tag_view))
					.setContent(selections);
			model.setLabel(ids);
		} else {
			((SelectItemView) findViewById(R.id.model_type_view))
					.setContent(selections);
			model.setType(ids);
		}
	}

	@Override
	protected void onRequestSuccess(AsyncHttpHandler request, PagedResponse response) {
		super.onRequestSuccess(request, response);
		// The user returned by the server becomes the current user. The token is copied over from
		// the entity this screen started with.
		if (request instanceof SaveModelRequest) {
			ModelUserResponse muResponse = (ModelUserResponse) response;
			ModelEntity model = muResponse.getUser();
			model.setToken(this.model.getToken());
			MMApplication.getInstance().setCurrentUser(model);
			MMApplication.getInstance().updateChatNickAsync(model.getName());
			AppHelper.saveUser(muResponse.getUser());
			// Closes the earlier role, registration and login screens, so that after registering
			// the back stack does not lead back into them.
			SelectRoleActivity.finishIfRunning();
			RegisterModelActivity.finishActivity();
			LoginActivity.finishIfRunning();
			// Refreshes an existing main screen in place; if none exists, a new one is opened.
			if (MainActivity.getInstance() != null) {
				MainActivity.getInstance().refreshFragments();
			} else {
				AppHelper.openMainActivity(this);
			}
			finish();
		} else if (request instanceof UploadPreimageRequest) {
			token = ((ImageKeyResponse) response).getImageId();
			requestUploadToken();
		} else if (request instanceof UploadTokenRequest) {
			// This local variable shadows the token field. The field still holds the image id that
			// uploadAvatar reads.
			TokenResponse token = ((TokenResponse) response);
			uploadAvatar(userAvatar, null, token.getToken());
		}
	}

	public void onDone(View view) {
		skipped = false;
		submit();
	}

	public void onSkip(View view) {
		skipped = true;
		submit();
	}

	private void submit() {
		// Both branches show the loading state. With an avatar, registration waits for the upload
		// chain to finish.
		if (StringUtil.isNotEmpty(userAvatar)) {
			showLoading(R.string.registing);
			requestUploadPreimage();
		} else {
			showLoading(R.string.registing);
			registerModel();
		}
	}

	public void onEditModelType(View view) {
		Intent intent = new Intent(this, CommonTypeActivity.class);
		// The earlier selection is passed only when it is non-empty. Mode 1 asks the picker for
		// model types, and onEditTag uses mode 2 for tags.
		if (modelTypes != null && !modelTypes.isEmpty()) {
			intent.putExtra("CommonTypedKey", modelTypes);
		}
		intent.putExtra("CommonTypeKey", 1);
		startActivityForResult(intent, 11);
	}

	public void onEditTag(View view) {
		Intent intent = new Intent(this, CommonTypeActivity.class);
		if (tags != null && !tags.isEmpty()) {
			intent.putExtra("CommonTypedKey", tags);
		}
		intent.putExtra("CommonTypeKey", 2);
		startActivityForResult(intent, 15);
	}

	public void onEditDescription(View view) {
		// The clicked view must be a SelectItemView. Its title and current content prefill an
		// input limited to 50 characters and 4 lines.
		Intent intent = new Intent(this, InputActivity.class);
		String title = ((SelectItemView) view).getTitle();
		intent.putExtra("InputTitleKey", title);
		intent.putExtra("MaxLengthKey", 50);
		intent.putExtra("InputLineKey", 4);
		intent.putExtra("InputDefaultValueKey",
				((SelectItemView) view).getContent());
		startActivityForResult(intent, 9);
	}

	/** Uploads the avatar to Qiniu */
	private void uploadAvatar(String path, String key, String token) {
		// The file at path is uploaded with the upload token, and RegisterUploadCallback receives
		// the outcome. Both the key argument and the image id kept in the field go into
		// buildUploadOptions.
		new QiniuUploader().upload(path, null, token,
				new RegisterUploadCallback(this), AppHelper.buildUploadOptions(key, this.token));
	}

	/**
	 * Sends the identity and measurements in every case, with the avatar under "modelHeader".
	 * Type, label and signature are sent only when the user pressed done.
	 */
	final void registerModel() {
		SaveModelRequest request = new SaveModelRequest();
		request.setManager(this);
		CommonParams params = AppHelper.buildUserParams();
		params.putIntParam("model.sex", model.getGender());
		params.putIntParam("model.height", model.getHeight());
		params.putIntParam("model.region", model.getCityCode());
		params.putParam("model.nick", model.getName());
		params.putParam("model.user_id", model.getUid());
		params.putParam("modelHeader", model.getAvatar());
		params.putIntParam("model.weight", model.getWeight());
		params.putIntParam("model.chest", model.getBust());
		params.putIntParam("model.waist", model.getWaist());
		params.putIntParam("model.hip", model.getHipline());

		// When the user skipped, anything chosen on this screen is left out of the request, even
		// if it was selected.
		if (!skipped) {
			params.putIntParam("model.type", model.getType());
			params.putIntParam("model.label", model.getLabel());
			params.putParam("model.sign", model.getSummary());
		}
		getRequestManager().post(request.getUrl(), params, request);
	}

	@Override
	public String getTitleText() {
		return getString(R.string.register_model_detail_page);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}
}
