/*
 * Shows a biz profile page and, when the viewer owns the profile, lets them edit nickname, type,
 * website, summary and avatar; for other viewers it offers collect/uncollect and a talk button
 * instead. initViews decides self versus other from the intent, loads the type list from a
 * preferences cache or the server, then requests the profile, whose reply fills the views in
 * onConfirm. Every server reply arrives in onRequestSuccess, which dispatches on the request
 * class, so chained flows such as the avatar upload (preimage, then token, then file upload)
 * advance one reply at a time.
 */
package com.tellania.activity.biz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.AvatorActivity;
import com.tellania.activity.CollectionActivity;
import com.tellania.activity.InputActivity;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.BizByUserIdRequest;
import com.tellania.api.request.CancelCollectRequest;
import com.tellania.api.request.EnumByTypeRequest;
import com.tellania.api.request.IsChatRequest;
import com.tellania.api.request.SaveCollectRequest;
import com.tellania.api.request.UpdateBizRequest;
import com.tellania.api.request.UploadPreimageRequest;
import com.tellania.api.request.UploadTokenRequest;
import com.tellania.api.response.BizInfoResponse;
import com.tellania.api.response.ChatStatusResponse;
import com.tellania.api.response.CommonTypeListResponse;
import com.tellania.api.response.ImageKeyResponse;
import com.tellania.api.response.TokenResponse;
import com.tellania.application.MMApplication;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.customview.HeaderView;
import com.tellania.customview.ShowInfoItemView;
import com.tellania.dialog.InputDialog;
import com.tellania.dialog.MenuDialog;
import com.tellania.dialog.MessageToast;
import com.tellania.entity.BizEntity;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.TextBundle;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;
import com.tellania.photo.PhotoPicker;
import com.tellania.qiniu.upload.QiniuUploader;

import java.util.ArrayList;
import java.util.List;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.NetworkUtil;
import net.ralrodex.frameworks.util.PreferenceUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经济人主页.
 */
public class BizHomeActivity extends BaseActivity implements InputDialog.InputListener, MenuDialog.MenuListener,
        AsyncLoadImageView.ImageLoadListener, HeaderView.HeaderListener {

    /**
     * Assigned only in onConfirm, after the profile arrives; onImageLoaded draws the rounded
     * avatar into it.
     */
    private AsyncLoadImageView photoView;
    private HeaderView headerView;
    /**
     * Uncropped bitmap from the last image load, handed to AvatorActivity so it can show the
     * avatar without reloading it.
     */
    private Bitmap avatarBitmap;
    /**
     * Created only on the own-profile path in initViews and null otherwise, so the edit views that
     * use it are made unclickable for other viewers.
     */
    private MenuDialog typePicker;
    private InputDialog inputDialog;
    /**
     * In the cached-JSON path of initViews, typeNames[i] is the name of typeList's i-th entry.
     */
    private List<CommonTypeEntity> typeList;
    BizEntity bizEntity;
    /**
     * Whose profile is shown: the intent's userIDKey, or the signed-in user's id when that extra
     * is absent.
     */
    String userId;
    /**
     * Filled from the explain field of the IsChatRequest reply.
     */
    String chatId;
    private PhotoPicker imagePicker;
    private String imagePath;
    /**
     * Carries one avatar upload: extra holds the image key and key the image id from the preimage
     * reply, and note holds the token from the token reply.
     */
    private TextBundle userEntity;
    private String[] typeNames;
    private boolean isSelf = false;
    /**
     * nickAction and urlAction are also written into the input dialog's min length, and
     * onInputConfirmed reads that value back to tell which field was edited.
     */
    private int nickAction = 1;
    private int urlAction = 2;
    int summaryAction = 3;
    /**
     * Nickname sent in the last nick update; it is copied into bizEntity and the views only after
     * the UpdateBizRequest succeeds.
     */
    private String pendingNick;
    /**
     * Read by the UpdateBizRequest reply to choose which change to apply locally.
     */
    int pendingAction;
    /**
     * 1 after a successful collect or when the profile reports isCollect 1, 0 after a successful
     * cancel; onRightClick picks the next request from it.
     */
    private int collectState = 0;
    /**
     * Current instance, set in onCreate and cleared in onDestroy, so finishIfShowing can close
     * this page from elsewhere.
     */
    static BizHomeActivity instance;
    IsChatRequest targetUser;
    /**
     * Seeded from the IsCanChatKey extra and overwritten when the IsChatRequest reply arrives.
     */
    boolean canChat = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biz_home);
        instance = this;
    }

    @Override
    public void initViews() {
        headerView = (HeaderView) findViewById(R.id.headerView);
        headerView.showBackButton();
        headerView.setTitle(R.string.biz_home);
        headerView.setHeaderListener(this);

        // A missing userIDKey means the viewer's own profile; this path reads the current user's
        // uid directly, so a signed-in user is required.
        if (getIntent().getStringExtra("userIDKey") == null) {
            isSelf = true;
            userId = MMApplication.getInstance().getCurrentUser().getUid();
            typePicker = new MenuDialog(this, this);
            inputDialog = new InputDialog(this);
            inputDialog.setListener(this);
        } else {
            userId = getIntent().getStringExtra("userIDKey");
            canChat = getIntent().getBooleanExtra("IsCanChatKey", false);
           
            // Chat status is fetched only for a signed-in viewer looking at someone else, and only
            // when the caller did not already pass IsCanChatKey as true. The answer arrives in the
            // IsChatRequest branch of onRequestSuccess.
            if(MMApplication.getInstance().getCurrentUser() != null && !MMApplication.getInstance().getCurrentUser().getUid().equals(userId)) {
            	if(!canChat)
            	this.targetUser = this.requestChatUser(userId);
            }
        }

		// The cache is read with "Biz_Type" as both key and default; a blank value falls back to
		// fetching the list from the server, whose reply then requests the profile.
		String typeSource = PreferenceUtil.getString("Biz_Type",
				"Biz_Type");
		if (!StringUtil.isNotEmpty(typeSource)) {
            requestTypeList();
            return;
        }
		try {
			// Cached JSON keeps the types under extra.list, each item's enum_name becoming the
			// name and id the type. With an empty list no profile request is made, and a parse
			// error is only printed.
			JSONObject jsonObj = new JSONObject(typeSource);
			JSONArray list = jsonObj.getJSONObject("extra").getJSONArray("list");
			if (list != null && list.length() != 0) {
                typeNames = new String[list.length()];
                typeList = new ArrayList<CommonTypeEntity>();
                for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
                    CommonTypeEntity entity = new CommonTypeEntity();
                    entity.setName(item.getString("enum_name"));
                    entity.setType(item.getInt("id"));
                    typeNames[i] = entity.getName();
                    typeList.add(entity);
                }
                // The profile is requested only after the types are known, so the type picker and
                // onItemSelected have data to work with.
                requestBizDetail();
            }
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
    }

    /**
     * Fetches the profile for userId; the reply goes to onConfirm, and a failure finishes the
     * activity through onFailure.
     */
    private void requestBizDetail() {
        BizByUserIdRequest request = new BizByUserIdRequest();
        request.setManager(this);
        CommonParams params = AppHelper.buildUserParams();
        params.putParam("biz.user_id", userId);
        getRequestManager().get(request.getUrl(), params, request);
    }

    @Override
    protected void onRequestSuccess(AsyncHttpHandler request, PagedResponse response) {
        super.onRequestSuccess(request, response);
        if (request instanceof BizByUserIdRequest) {
            onConfirm((BizInfoResponse) response);
        } else if (request instanceof UploadPreimageRequest) {
            // First upload step: keep the image key and id, then ask for an upload token.
            ImageKeyResponse keyResponse = (ImageKeyResponse) response;
            userEntity = new TextBundle();
            userEntity.setExtra(keyResponse.getImageKey());
            userEntity.setKey(keyResponse.getImageId());
            requestUploadToken();
        } else if (request instanceof UploadTokenRequest) {
            // Second step: store the token on the same bundle and start the file upload, with
            // BizHeaderUploadListener receiving the bundle.
            TokenResponse tokenResponse = (TokenResponse) response;
            userEntity.setNote(tokenResponse.getToken());
            uploadAvatar(imagePath, userEntity);
        } else if (request instanceof EnumByTypeRequest) {
            // The server's type list replaces both arrays and then triggers the profile request,
            // as the cached path does.
            CommonTypeListResponse tListResponse = (CommonTypeListResponse) response;
            typeNames = tListResponse.getNames();
            typeList = tListResponse.getTypes();
            requestBizDetail();
        } else if (request instanceof UpdateBizRequest) {
            // A nickname change updates the row, the header name and the saved current user; when
            // pendingAction equals summaryAction, loading is hidden and bizEntity's avatar is
            // copied to the saved current user. Any other action changes nothing here.
            if (pendingAction == nickAction) {
                bizEntity.setName(pendingNick);
                ((ShowInfoItemView) findViewById(R.id.biz_nick)).setContent(bizEntity.getName());
                ((TextView) findViewById(R.id.name)).setText(bizEntity.getName());
                MMApplication.getInstance().getCurrentUser().setName(bizEntity.getName());
                AppHelper.saveUser(MMApplication.getInstance().getCurrentUser());
            } else if (pendingAction == summaryAction) {
                dismissLoading();
                MMApplication.getInstance().getCurrentUser().setAvatar(bizEntity.getAvatar());
                AppHelper.saveUser(MMApplication.getInstance().getCurrentUser());
            }
        } else if (request instanceof SaveCollectRequest) {
            // Swaps the header icon, records the new state and reloads the collection screen if it
            // is alive.
            MessageToast.showResource(R.string.collected);
            headerView.setRightImage(R.drawable.biz_collected);
            collectState = 1;
            if(CollectionActivity.instance != null)
            	CollectionActivity.instance.reload();
        } else if (request instanceof CancelCollectRequest) {
            MessageToast.showResource(R.string.uncollect);
            headerView.setRightImage(R.drawable.biz_collect);
            collectState = 0;
            if(CollectionActivity.instance != null)
            	CollectionActivity.instance.reload();
        }else if (request instanceof IsChatRequest) {
        	// The chat permission and chat id from this reply replace the values taken from the
        	// intent.
        	ChatStatusResponse ChatStatusResponse = (ChatStatusResponse) response;
        	this.canChat = ChatStatusResponse.isChat();
        	this.chatId = ChatStatusResponse.getExplain();
        }
    }

    /**
     * The upload uses the token stored in the bundle's note and the image id stored in its key for
     * the upload options.
     */
    private void uploadAvatar(String imagePath, TextBundle bundle) {
        QiniuUploader qiniuUploader = new QiniuUploader();
        qiniuUploader.upload(imagePath, null, bundle.getNote(), new BizHeaderUploadListener(this,
                bundle), AppHelper.buildUploadOptions(null, bundle.getKey()));
    }

    /**
     * Returns early when the reply has no biz, leaving the views unfilled.
     */
    private void onConfirm(BizInfoResponse response) {

        bizEntity = response.getBiz();

        if (bizEntity == null)
            return;
        // The collect icon is set only when a signed-in viewer looks at another user's profile.
        collectState = bizEntity.getIsCollect();
        if (MMApplication.getInstance().getCurrentUser() != null && !MMApplication.getInstance().getCurrentUser().getUid().equals(userId)) {
            if (collectState == 1)
                headerView.setRightImage(R.drawable.biz_collected);
            else {
                headerView.setRightImage(R.drawable.biz_collect);
            }
        }
        photoView = (AsyncLoadImageView) findViewById(R.id.biz_photo);
        photoView.hideProgressBar();
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoView.setDefaultImage(AppHelper.getDefaultAvatarResId(3));
        photoView.setLimitWidth(photoView.getLayoutParams().width);
        photoView.setImageLoadListener(this);
        // The thumbnail URL is sized to the photo view's layout width and height; clicking is
        // enabled only on the own profile, where it opens the picker.
        String url = AppHelper.buildThumbnailUrl(bizEntity.getAvatar(),
                photoView.getLayoutParams().width, photoView.getLayoutParams().height);
        photoView.setImageUrl(url);
        photoView.loadImage();
        if (isSelf)
            photoView.setClickable(true);
        else
            photoView.setClickable(false);

        ((TextView) findViewById(R.id.name)).setText(bizEntity.getName());

        ImageView app = (ImageView) findViewById(R.id.biz_app);
        if (isSelf)
            app.setClickable(true);
        else
            app.setClickable(false);
        // A cert status of 3 selects the sucess_app background and any other value no_app; on the
        // own profile the status is copied to the current user so onResume shows the same state.
        app.setBackgroundResource(bizEntity.getCertStatus() == 3 ? R.xml.sucess_app
                : R.xml.no_app);
        if (isSelf) {
            MMApplication.getInstance().getCurrentUser().setCertStatus(bizEntity.getCertStatus());
        }
        if (isSelf)
            app.setClickable(true);
        else
            app.setClickable(false);

        {
            ShowInfoItemView nick = (ShowInfoItemView) findViewById(R.id.biz_nick);
            nick.setLineVisible(false);
            nick.setTitle(R.string.nick_name);
            if (isSelf) {
                nick.setNextVisible(true);
                nick.setClickable(true);
            } else {
                nick.setNextVisible(false);
                nick.setClickable(false);
            }
            // The nickname row is hidden entirely for other viewers, while the name text above
            // still shows the name.
            if (isSelf)
                nick.setVisibility(View.VISIBLE);
            else
                nick.setVisibility(View.GONE);
            nick.setContent(bizEntity.getName());
        }
        {
            ShowInfoItemView type = (ShowInfoItemView) findViewById(R.id.biz_type);
            type.setLineVisible(false);
            type.setTitle(R.string.biz_type);
            if (isSelf) {
                type.setNextVisible(true);
                type.setClickable(true);
            } else {
                type.setNextVisible(false);
                type.setClickable(false);
            }
            // A type id of 0 is shown as the no_write text instead of a type name.
            type.setContent(bizEntity.getBizType().getType() != 0 ? bizEntity.getBizType().getName()
                    : getString(R.string.no_write));
        }
        {
            TextView summary = (TextView) findViewById(R.id.biz_summery);
            if (isSelf)
                summary.setClickable(true);
            else
                summary.setClickable(false);
            // Line breaks in the summary are replaced by spaces for one-line display; an empty or
            // missing summary shows no_write.
            summary.setText(StringUtil.isNotEmpty(bizEntity.getSummary()) ? bizEntity.getSummary()
                    .replaceAll("\n", " ") : getString(R.string.no_write));
        }
        {
            ShowInfoItemView web = (ShowInfoItemView) findViewById(R.id.biz_web);
            if (isSelf) {
                web.setNextVisible(true);
                web.setClickable(true);
            } else {
                web.setNextVisible(false);
                web.setClickable(false);
            }
            web.setLineVisible(false);
            web.setTitle(R.string.biz_home_url);
            web.setContent(StringUtil.isNotEmpty(bizEntity.getOfficialUrl()) ? bizEntity.getOfficialUrl()
                    : getString(R.string.no_write));
        }

        // The talk button is shown when nobody is signed in or the viewer is not the profile
        // owner; on the own profile it stays as laid out.
        UserEntity current = MMApplication.getInstance().getCurrentUser();
        if (current == null
                || (userId != null && current != null && !userId.equals(current
                        .getUid()))) {
            showTalkButton(false);
        }
    }

    /**
     * Makes the bottom bar visible and attaches talkClickListener to the talk button.
     */
    private void showTalkButton(boolean show) {

        findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.talk_btn).setOnClickListener(talkClickListener);
    }

    /**
     * Built once per activity, with this activity passed to the listener.
     */
    private View.OnClickListener talkClickListener = new TalkButtonClickListener(this);

    /**
     * Sends one field change keyed by userId; the reply is handled in the UpdateBizRequest branch
     * of onRequestSuccess.
     */
    void updateBizField(String name, String value) {
        UpdateBizRequest request = new UpdateBizRequest();
        request.setManager(this);
        CommonParams params = AppHelper.buildUserParams();
        params.putParam("biz.user_id", userId);
        params.putParam(name, value);
        getRequestManager().get(request.getUrl(), params, request);
    }

    @Override
    public void onItemSelected(MenuDialog dialog, int position, String title) {
        // Matches by name rather than position: if several entries share the name the last one
        // wins, and with no match the previous type is kept and sent again.
        for (CommonTypeEntity e : typeList) {
            if (title.equals(e.getName()))
                bizEntity.setBizType(e);
        }
        ((ShowInfoItemView) findViewById(R.id.biz_type)).setContent(title);
        updateBizField("biz.biz_type", String.valueOf(bizEntity.getBizType().getType()));
    }

    @Override
    public void onInputConfirmed(InputDialog dialog, String inputText) {
        // The min length set in onClick tells the fields apart: nickAction (1) for the nickname,
        // any other value for the website.
        if (dialog.getMinLength() == nickAction) {
            // Empty input is ignored; a name with characters outside CJK, underscore, ASCII
            // letters and digits shows an error; an unchanged name sends nothing.
            if (StringUtil.isNotEmpty(inputText)) {
                if (!AppHelper.matchesRegex(inputText, "^[一-龥_a-zA-Z0-9]+$")) {
                    showToast(R.string.nick_input_error);
                } else {
                    if (!bizEntity.getName().equals(inputText)) {
                        pendingNick = inputText;
                        pendingAction = nickAction;
                        updateBizField("biz.nick", inputText);
                    }
                }
            }
        } else {
            ((ShowInfoItemView) findViewById(R.id.biz_web)).setContent(inputText);
            bizEntity.setOfficialUrl(inputText);
            updateBizField("biz.biz_website", inputText);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.biz_photo:

                // On the own profile the photo opens a camera/albums picker; for other viewers it
                // opens the full avatar view, adding the cached bitmap when one has loaded.
                if (isSelf) {
                    if (imagePicker == null)
                        imagePicker = new PhotoPicker(this, AppHelper.createScaledImagePath());
                    imagePicker.showConfirmDialog(R.string.import_img_camera,
                            R.string.import_img_albums, R.string.import_img_albums);
                } else {
                    final Intent intent = new Intent(this, AvatorActivity.class);
                    intent.putExtra("AvatorKey", bizEntity.getAvatar());
                    if (avatarBitmap != null)
                        intent.putExtra("AvatorCacheKey", avatarBitmap);
                    startActivity(intent);
                }
                break;
            case R.id.biz_app:
                AppHelper.openActivity(this, BizApproveActivity.class);
                break;
            case R.id.biz_nick:
                // Nickname editing allows up to 30 characters with plain text input.
                inputDialog.setTitleResId(R.string.nick_name);
                inputDialog.setMinLength(nickAction);
                inputDialog.setMaxLength(30);
                inputDialog.getInputEdit().setInputType(InputType.TYPE_CLASS_TEXT);
                inputDialog.setInputText(bizEntity.getName());
                inputDialog.show();
                break;
            case R.id.biz_type:
                // Items are set on every open so the picker reflects the latest type list.
                typePicker.setItems(typeNames);
                typePicker.show();
                break;
            case R.id.biz_web:
                // Website editing allows 50 characters with a URI keyboard, prefilled with the
                // current URL or empty.
                inputDialog.setTitleResId(R.string.biz_home_url);
                inputDialog.setMinLength(urlAction);
                inputDialog.setMaxLength(50);
                inputDialog.getInputEdit().setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                inputDialog.setInputText(StringUtil.isNotEmpty(bizEntity.getOfficialUrl()) ? bizEntity
                        .getOfficialUrl() : "");
                inputDialog.show();
                break;
            case R.id.biz_summery:
                // The summary is edited in InputActivity with four lines and 50 characters and
                // returns under request code 14.
                Intent intent = new Intent(this, InputActivity.class);
                intent.putExtra("InputTitleKey", getString(R.string.summery));
                intent.putExtra("MaxLengthKey", 50);
                intent.putExtra("InputLineKey", 4);
                intent.putExtra("InputDefaultValueKey",
                        !StringUtil.isNotEmpty(bizEntity.getSummary()) ? "" : bizEntity.getSummary());
                startActivityForResult(intent, 14);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // An empty summary is refused with a toast; otherwise the view, the current user and
            // the server are all updated.
            if (requestCode == 14) {
                String inputResult = data.getStringExtra("InputResultKey");
                if (StringUtil.isNotEmpty(inputResult)) {
                    bizEntity.setSummary(inputResult);
                    ((TextView) findViewById(R.id.biz_summery))
                            .setText(StringUtil.isNotEmpty(inputResult) ? inputResult.replaceAll("\n", " ")
                                    : getString(R.string.no_write));
                    MMApplication.getInstance().getCurrentUser()
                            .setSummary(data.getStringExtra("InputResultKey"));
                    updateBizField("biz.sign", inputResult);
                } else {
                    showToast(R.string.input_summary_error);
                }
            } else if (requestCode == 1) {
                // For request code 1 the bitmap only confirms a result and is recycled; the
                // compressed file at the picker's image path is what gets uploaded.
                if (imagePicker != null) {
                    Bitmap bm = imagePicker.loadBitmapFromResult(requestCode, resultCode, data);
                    if (bm != null) {
                        imagePath = AppHelper.compressImageFile(imagePicker.getImagePath());
                        bm.recycle();
                        showLoading();
                        requestUploadPreimage();
                    }
                }
            } else if (requestCode == 2) {
                // Request code 2 carries a list of chosen paths; only the first one is compressed
                // and uploaded.
                List<String> targetImages = data.getStringArrayListExtra("ImageChooseKey");
                if (targetImages != null) {
                    imagePath = AppHelper.compressImageFile(targetImages.get(0));
                    showLoading();
                    requestUploadPreimage();
                }
            }
        }
    }

    private void requestTypeList() {
        EnumByTypeRequest request = new EnumByTypeRequest();
        request.setManager(this);
        CommonParams params = AppHelper.buildUserParams();
        // Enum type id 6 is requested here, the same id the registration screen uses.
        params.putIntParam("enum_type_id", 6);
        getRequestManager().get(request.getUrl(), params, request);
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
        // Collect actions apply only to other users' profiles; each click sends the opposite of
        // collectState, which changes only when the reply succeeds.
        if (!isSelf)
            if (collectState == 1)
                cancelCollectBiz();
            else
                collectBiz();
    }

    @Override
    @SuppressLint("NewApi")
    public void onImageLoaded(Bitmap bitmap) {
        avatarBitmap = bitmap;
        try {
            // Crops the centre square before rounding: for a 300x200 bitmap x is (300-200)/2 = 50,
            // so a 200x200 square starting at x 50 is used. An OutOfMemoryError leaves the view's
            // image unchanged.
            int x = 0, y = 0;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                x = (bitmap.getWidth() - bitmap.getHeight()) / 2;
                bitmap = Bitmap.createBitmap(bitmap, x, 0, bitmap.getHeight(), bitmap.getHeight());
            } else if (bitmap.getWidth() < bitmap.getHeight()) {
                y = (bitmap.getHeight() - bitmap.getWidth()) / 2;
                bitmap = Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), bitmap.getWidth());
            }
            photoView.setAvactor(AppHelper.toRoundBitmap(bitmap));

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.biz_home_page);
    }

    @Override
    public int getNetworkStatus() {
        // 0 means a network is available, 1 means none.
        return NetworkUtil.isNetworkAvailable(this) ? 0 : 1;
    }

    @Override
    public void onFailure(AsyncHttpHandler request, Throwable t) {
        super.onFailure(request, t);
        // Without the profile the page has nothing to show, so a failed detail request closes it.
        if (request instanceof BizByUserIdRequest) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    public static void finishIfShowing() {
        if (instance != null)
            instance.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the certification background from the current user on every resume, picking up
        // the status copied in onConfirm.
        if (MMApplication.getInstance().getCurrentUser() != null) {
            ImageView app = (ImageView) findViewById(R.id.biz_app);
            app.setBackgroundResource(MMApplication.getInstance().getCurrentUser()
                    .getCertStatus() == 3 ? R.xml.sucess_app : R.xml.no_app);
        }
    }

    /**
     * Both collect requests send the signed-in user as collect_from and the shown user as
     * collect_to, so a current user is required.
     */
    private void collectBiz() {
        SaveCollectRequest request = new SaveCollectRequest();
        request.setCancelled(false);
        request.setManager(this);
        CommonParams params = AppHelper.buildUserParams();
        params.putParam("collect.collect_from", MMApplication.getInstance().getCurrentUser()
                .getUid());
        params.putParam("collect.collect_to", userId);
        getRequestManager().get(request.getUrl(), params, request);
    }

    private void cancelCollectBiz() {
        CancelCollectRequest request = new CancelCollectRequest();
        request.setCancelled(false);
        request.setManager(this);
        CommonParams params = AppHelper.buildUserParams();
        params.putParam("collect.collect_from", MMApplication.getInstance().getCurrentUser()
                .getUid());
        params.putParam("collect.collect_to", userId);
        getRequestManager().get(request.getUrl(), params, request);
    }
	
}
