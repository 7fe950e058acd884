/*
 * Collects the fields for registering a biz profile, validates them and submits them, uploading a
 * newly picked avatar first. The entity from the intent's DetailInfoKey extra holds every value,
 * and each edit handler changes it along with its matching row. onDone validates, then either runs
 * the upload chain (preimage, token, upload through RegisterBizUploadListener) or calls
 * submitRegister directly; the SaveBizRequest reply signs the new user in and closes the
 * registration screens. The type list is requested in initViews and again from onEditType when it
 * is missing.
 */
package com.tellania.activity.biz;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import com.tellania.R;
import com.tellania.activity.InputActivity;
import com.tellania.activity.MainActivity;
import com.tellania.activity.account.LoginActivity;
import com.tellania.activity.account.RegisterRoleBaseActivity;
import com.tellania.activity.account.SelectRoleActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.EnumByTypeRequest;
import com.tellania.api.request.OnlyUserNickRequest;
import com.tellania.api.request.SaveBizRequest;
import com.tellania.api.request.UploadPreimageRequest;
import com.tellania.api.request.UploadTokenRequest;
import com.tellania.api.response.BizUserResponse;
import com.tellania.api.response.CommonTypeListResponse;
import com.tellania.api.response.ExistResponse;
import com.tellania.api.response.ImageKeyResponse;
import com.tellania.api.response.TokenResponse;
import com.tellania.application.MMApplication;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.customview.HeaderView;
import com.tellania.customview.SelectItemView;
import com.tellania.dialog.InputDialog;
import com.tellania.dialog.MenuDialog;
import com.tellania.entity.BizEntity;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;
import com.tellania.qiniu.upload.QiniuUploader;

import java.util.List;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.StringUtil;

/**
 * 经济人注册.
 */
public class RegisterBizActivity extends RegisterRoleBaseActivity implements
        InputDialog.InputListener, MenuDialog.MenuListener {

	/**
	 * Form state; it must be present in the intent extras, because initViews reads it without a
	 * null check.
	 */
	BizEntity bizEntity;
	private InputDialog inputDialog;
	private MenuDialog typePicker;
	private List<CommonTypeEntity> typeList;
	/**
	 * Last type list request, used by onEditType to avoid a second request while one is running;
	 * cleared on error.
	 */
	private EnumByTypeRequest typeRequest;
	private String[] typeNames;
	/**
	 * Written into the input dialog's min length and read back in onInputConfirmed to tell
	 * nickname edits from URL edits.
	 */
	private final int nickActionCode = 1;
	private final int urlActionCode = 2;
	/**
	 * Starts false and changes only when an OnlyUserNickRequest reply arrives, so a name that has
	 * never been checked fails validation.
	 */
	private boolean nickAvailable;
	/**
	 * Image id from the preimage reply, passed into the upload options.
	 */
	String avatarPath2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_biz_activity);

	}

	@Override
	public void initViews() {
		super.initViews();
		HeaderView headerView = (HeaderView) findViewById(R.id.headerView);
		headerView.setTitle(R.string.register_biz);
		headerView.showBackButton();
		bizEntity = (BizEntity) getIntent().getExtras().getSerializable(
	                    "DetailInfoKey");
		SelectItemView view = (SelectItemView) findViewById(R.id.name_view);
		view.setRequireVisible(true);
		view.setTitle(R.string.biz_name);
		view.setContent(bizEntity.getName());

		view = (SelectItemView) findViewById(R.id.type_view);
		view.setRequireVisible(true);
		view.setTitle(R.string.biz_type);

		view = (SelectItemView) findViewById(R.id.description_view);
		view.setRequireVisible(true);
		view.setTitle(R.string.biz_description);

		view = (SelectItemView) findViewById(R.id.url_view);
		view.setTitle(R.string.biz_url);

        inputDialog = new InputDialog(this);
        inputDialog.setListener(this);
        typePicker = new MenuDialog(this, this);
        // An existing avatar URL is shown directly, and validateForm accepts it in place of a
        // picked file.
        if(StringUtil.isNotEmpty(bizEntity.getAvatar())) {
        	AsyncLoadImageView photoView = (AsyncLoadImageView) findViewById(R.id.avatar_img);
        	photoView.setImageUrl(bizEntity.getAvatar());
        	photoView.loadImage();
        }
		requestTypeList();

	}

	public void onDone(View view) {
		if (!validateForm())
			return;
		// A picked local file goes through the upload chain before submitting; otherwise the form
		// is submitted with the existing avatar URL.
		if(StringUtil.isNotEmpty(avatarPath)) {
			showLoading(R.string.registing);
			requestUploadPreimage();
		}	else {
			showLoading(R.string.registing);
			submitRegister();
		}
	}

	private boolean validateForm() {
		// Checks run in order and the first failure wins: avatar, name, type, summary, name
		// pattern, then name availability. For example, an empty name with no type selected
		// reports please_input_name.
		int errorId = 0;
		if (!StringUtil.isNotEmpty(bizEntity.getAvatar()) && !StringUtil.isNotEmpty(avatarPath)) {
			errorId = R.string.please_select_avatar;
		} else if (!StringUtil.isNotEmpty(bizEntity.getName())) {
			errorId = R.string.please_input_name;
		} else if (bizEntity.getBizType() == null) {
			errorId = R.string.please_select_type;
		} else if (!StringUtil.isNotEmpty(bizEntity.getSummary())) {
			errorId = R.string.please_input_summary;
		} else if (!AppHelper.matchesRegex(bizEntity.getName(), "^[一-龥_a-zA-Z0-9]+$")) {
			errorId = R.string.nick_input_error;
		} else if (!nickAvailable) {
			errorId = R.string.biz_nick_haved;
		}
		if (errorId != 0) {
			showToast(errorId);
			return false;
		}
		return true;
	}
	public void onEditName(View view) {
		SelectItemView selectItem = (SelectItemView) view;
        inputDialog.setTitleText(selectItem.getTitle());
        inputDialog.setMinLength(nickActionCode);
        inputDialog.getInputEdit().setInputType(InputType.TYPE_CLASS_TEXT);
        inputDialog.setInputText(bizEntity.getName());
        inputDialog.setMaxLength(30);
        inputDialog.show();
	}

	public void onEditType(View view) {
		// While a request is running only the toast is shown; with no names and no request in
		// flight, a new request is sent before the toast.
		if ((typeRequest != null && typeRequest.isRunning()) || typeNames == null) {
            if (typeRequest == null || !typeRequest.isRunning()) {
                requestTypeList();
            }
            Toast.makeText(this, R.string.loading_type, Toast.LENGTH_LONG)
                    .show();
        } else {
        	typePicker.show();
        }
	}

	public void onEditDescripiton(View view) {
		SelectItemView selectItem = (SelectItemView) view;
		Intent intent = new Intent(this, InputActivity.class);
		intent.putExtra("InputTitleKey", selectItem.getTitle());
		intent.putExtra("MaxLengthKey", 50);
		intent.putExtra("InputLineKey", 4);
        intent.putExtra("InputDefaultValueKey", bizEntity.getSummary());
        // The summary returns under request code 9, handled in onActivityResult.
        startActivityForResult(intent, 9);
	}

	public void onEditUrl(View view) {
		SelectItemView selectItem = (SelectItemView) view;
        inputDialog.setTitleText(selectItem.getTitle());
		inputDialog.setMinLength(urlActionCode);
        inputDialog.setMaxLength(50);
        inputDialog.getInputEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        inputDialog.setInputText(bizEntity.getOfficialUrl());
        inputDialog.show();
	}

	@Override
	public void onInputConfirmed(InputDialog dialog, String inputText) {
		// The name is stored and shown before the availability check replies; the 3 is passed
		// through to checkUserNick as is.
		if (dialog.getMinLength() == nickActionCode) {
			bizEntity.setName(inputText);
			SelectItemView view = (SelectItemView) findViewById(R.id.name_view);
			view.setContent(inputText);
			checkUserNick(3, inputText);
		} else if (dialog.getMinLength() == urlActionCode) {
			bizEntity.setOfficialUrl(inputText);
			SelectItemView view = (SelectItemView) findViewById(R.id.url_view);
			view.setContent(inputText);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 9) {
				String inputResult = data
						.getStringExtra("InputResultKey");
				// Any returned text, even empty, replaces the summary; validateForm rejects an
				// empty one later.
				bizEntity.setSummary(inputResult);
				SelectItemView view = (SelectItemView) findViewById(R.id.description_view);
				view.setContent(inputResult);
			}
		}
	}

	/**
	 * Posts all fields, reading the type id directly, so bizEntity's type must already be set.
	 */
	final void submitRegister() {
		SaveBizRequest request = new SaveBizRequest();
        request.setManager(this);
        CommonParams params = AppHelper.buildUserParams();
        params.putParam("biz.user_id", bizEntity.getUid());
        params.putParam("biz.nick", bizEntity.getName());
        params.putParam("biz.sign", bizEntity.getSummary());
        params.putIntParam("biz.biz_type", bizEntity.getBizType().getType());
        params.putParam("biz.biz_website", bizEntity.getOfficialUrl());
        params.putParam("bizLogo", bizEntity.getAvatar());
        getRequestManager().post(request.getUrl(), params, request);
	}

	private void uploadAvatar(String imagePath, String key, String token) {
		QiniuUploader qiniuUploader = new QiniuUploader();
		qiniuUploader.upload(imagePath, null,
				token, new RegisterBizUploadListener(this),
				AppHelper.buildUploadOptions(key, avatarPath2));
	}

	private void requestTypeList() {
		EnumByTypeRequest request = new EnumByTypeRequest();
		request.setManager(this);
		request.setCancelled(false);
		CommonParams params = AppHelper.buildUserParams();
		params.putIntParam("enum_type_id", 6);
		typeRequest = request;
		getRequestManager().get(request.getUrl(), params, request);
	}
	
	@Override
	protected void onRequestSuccess(AsyncHttpHandler request, PagedResponse response) {
		super.onRequestSuccess(request, response);
		if( request instanceof EnumByTypeRequest) {
			CommonTypeListResponse tListResponse = (CommonTypeListResponse)response; 
			typeNames = tListResponse.getNames();
			typeList = tListResponse.getTypes();
			// Items are loaded into the picker as soon as the list arrives.
			typePicker.setItems(typeNames);
			
		} else if(request instanceof SaveBizRequest) {
			BizUserResponse userResponse = (BizUserResponse) response;
			UserEntity entity = userResponse.getUser();
	        // The token is copied from bizEntity onto the returned user before it becomes and is
	        // saved as the current user.
	        entity.setToken(bizEntity.getToken());
			MMApplication.getInstance().setCurrentUser(entity);
			MMApplication.getInstance().updateChatNickAsync(entity.getName());
	        AppHelper.saveUser(userResponse.getUser());
			SelectRoleActivity.finishIfRunning();
			LoginActivity.finishIfRunning();
			MainActivity.getInstance().refreshFragments();
			finish();
		} else if (request instanceof UploadPreimageRequest) {
			ImageKeyResponse keyResponse = (ImageKeyResponse) response;
			avatarPath2 = keyResponse.getImageId();
			requestUploadToken();
		} else if (request instanceof UploadTokenRequest) {
			TokenResponse  tokenResponse = (TokenResponse) response;
			// The preimage id stored in avatarPath2 travels with this upload through the upload
			// options.
			uploadAvatar(avatarPath, null, tokenResponse.getToken());
		} else if (request instanceof OnlyUserNickRequest) {
			ExistResponse existResponse = (ExistResponse) response;
			// nickAvailable is true only when exist is non-zero; a false result also shows a
			// toast.
			nickAvailable = existResponse.getExist() == 0 ? false : true;
			if(!nickAvailable)
				showToast(R.string.biz_nick_haved);
		}
	}

	@Override
	protected void onRequestError(AsyncHttpHandler request, Throwable t) {
		super.onRequestError(request, t);
		// A failed type list request is sent again when the type picker is next opened.
		if(request instanceof EnumByTypeRequest) {
			typeRequest = null;
		} else if (request instanceof UploadPreimageRequest ||
				request instanceof UploadTokenRequest ||
				request instanceof SaveBizRequest
				) {
			showToast(R.string.register_failed);
		}
	}


	@Override
	public void onFinish(AsyncHttpHandler request) {
		super.onFinish(request);
		if(request instanceof EnumByTypeRequest) {
			// The loading indicator is hidden when the type request ends, on success or failure.
			dismissLoading();
		}
	}

	@Override
	public void onItemSelected(MenuDialog dialog, int position, String title) {
		// Picks by position, so typeList must be in the same order as the typeNames given to the
		// picker.
		CommonTypeEntity e = typeList.get(position);
		bizEntity.setBizType(e);
		SelectItemView view = (SelectItemView) findViewById(R.id.type_view);
		view.setContent(title);
	}

	@Override
	public String getTitleText() {
		return getString(R.string.register_biz_page);
	}
}
