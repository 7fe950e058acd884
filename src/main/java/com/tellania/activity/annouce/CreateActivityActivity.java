/*
 * Collects the fields of an announcement in a form and either creates it or, when started with an
 * "ActivityIdKey" extra, loads an existing one and updates it. Each field is edited through a
 * dialog or InputActivity whose callback writes into activityEntity and the matching
 * SelectItemView, while the detail address and price are read from their EditTexts only during
 * validation. validateInput must run before submitActivity, because it fills detailAddress and
 * price, which the request reads. Server replies arrive in onRequestSuccess, which either fills
 * the form from a loaded entity or closes the screen after saving. A static reference to the live
 * instance is set in onCreate and cleared in onDestroy.
 */
package com.tellania.activity.annouce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.tellania.R;
import com.tellania.activity.InputActivity;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.AnnouceDetailRequest;
import com.tellania.api.request.SaveAnnouceRequest;
import com.tellania.api.request.UpdateAnnouceRequest;
import com.tellania.api.response.ActivityDetailResponse;
import com.tellania.application.MMApplication;
import com.tellania.customview.HeaderView;
import com.tellania.customview.SelectItemView;
import com.tellania.dialog.AddressDialog;
import com.tellania.dialog.DateTimePickerDialog;
import com.tellania.dialog.InputDialog;
import com.tellania.dialog.MenuDialog;
import com.tellania.entity.ActivityEntity;
import com.tellania.entity.AddressEntity;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

public class CreateActivityActivity extends BaseActivity 
implements AddressDialog.AddressSelectListener, InputDialog.InputListener, DateTimePickerDialog.DateTimeListener, MenuDialog.MenuListener {

	/**
	 * Created lazily in onEditCity, once the province list is available, and then reused.
	 */
	private AddressDialog cityPicker;
	private InputDialog textInputDialog;
	private MenuDialog optionPicker;
	private DateTimePickerDialog timePicker;
	
	/**
	 * These are tags, not option values: TYPE_GENDER and TYPE_COUNT mark which list the shared
	 * optionPicker is showing, and the two time tags mark which time the shared timePicker is
	 * setting. The callbacks route by comparing against them.
	 */
	private final int TYPE_GENDER = 1;
	private final int TYPE_COUNT = 2;
	private final int TYPE_START_TIME = 3;
	private final int TYPE_END_TIME = 4;
	/**
	 * Upper bound of the person count menu, which offers "1" through "99".
	 */
	private final int MAX_COUNT = 99;
	
	/**
	 * 当前实例
	 */
	private static CreateActivityActivity currentInstance;
	/**
	 * Trimmed text of the detail address field, captured by validateInput and sent by
	 * submitActivity.
	 */
	private String detailAddress;
	/**
	 * Whole-number price parsed in validateInput. It starts at 0, and text that fails to parse
	 * leaves the last parsed value in place.
	 */
	private int price;
	private ActivityEntity activityEntity;
	/**
	 * Non-null only in edit mode. It selects the update request and is sent as annouce.id.
	 */
	private String activityId;
	
	/**
	 * 性别选项
	 */
	private String[] genderOptions;
	/**
	 * 人数选项
	 */
	private String[] countOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentInstance = this;
		setContentView(R.layout.create_activity_activity);
	}
	
	public static CreateActivityActivity getInstance(){
		return currentInstance;
	}
	
	@Override
	public void initViews() {
		HeaderView headerView = ((HeaderView)findViewById(R.id.headerView));
		headerView.showBackButton();
		
		((SelectItemView)findViewById(R.id.title_view)).setTitle(R.string.activity_title);
		((SelectItemView)findViewById(R.id.gender_view)).setTitle(R.string.gender);
		((SelectItemView)findViewById(R.id.count_view)).setTitle(R.string.person_count);
		((SelectItemView)findViewById(R.id.city_view)).setTitle(R.string.activity_address);
		((SelectItemView)findViewById(R.id.start_time_view)).setTitle(R.string.start_time);
		((SelectItemView)findViewById(R.id.end_time_view)).setTitle(R.string.end_time);
		((SelectItemView)findViewById(R.id.require_detail_view)).setTitle(R.string.require_detail);
		
		
		// A blank entity for the create flow, with the current user recorded as publisher.
		activityEntity = new ActivityEntity();
		// The form starts with price unit 1, which shows the hour icon. onSwtichPriceUnit flips
		// between 1 and 2.
		activityEntity.setPriceUnit(1);
		activityEntity.setPublisher(MMApplication.getInstance().getCurrentUser());
		// A non-null id means edit mode. The blank entity is replaced when the AnnouceDetailRequest
		// response arrives in onRequestSuccess.
		if (getIntent().getStringExtra("ActivityIdKey") != null) {
			activityId = getIntent().getStringExtra("ActivityIdKey");
			loadActivity(activityId);
			headerView.setTitle(R.string.change_activity);
		} else {
			headerView.setTitle(R.string.create_activity);
		}
		
		textInputDialog = new InputDialog(this);
		textInputDialog.setListener(this);
		
		timePicker = new DateTimePickerDialog(this);
		timePicker.setListener(this);
		
		optionPicker = new MenuDialog(this, this);
		
		// The order defines the stored gender code: position 0 is girl, 1 is boy and 2 is not
		// limited. The switch in onRequestSuccess maps these codes back to text.
		genderOptions = new String[]{ getString(R.string.girl),getString(R.string.boy),getString(R.string.not_limit_gender)  };
		countOptions = new String[MAX_COUNT];
		// Fills index i-1 with the text of i, so index 0 holds "1" and index 98 holds "99".
		for (int i = 1; i <= MAX_COUNT; i++) {
			countOptions[i - 1] = String.valueOf(i);
		}
	}
	
	public void onEditTitle(View view) {
		textInputDialog.setTitleText(((SelectItemView) view).getTitle());
		textInputDialog.setInputText(activityEntity.getTitle());
		// Caps the title at 30 characters in the dialog.
		textInputDialog.setMaxLength(30);
		textInputDialog.show();
	}
	
	public void onEditGender(View view) {
		optionPicker.setItems(genderOptions);
		// The 1 equals TYPE_GENDER. onItemSelected reads it back through getSelectedIndex to know
		// the gender list is open, so it must stay equal to that constant.
		optionPicker.setSelectedIndex(1);
		optionPicker.show();
	}
	
	public void onEditCity(View view) {
		if(cityPicker == null) {
			List<AddressEntity> addressList = MMApplication.getInstance().getProvinces();
			// Without provinces no picker is built: a province request is started and the user is
			// told to wait, and a later tap tries again.
			if (addressList == null || addressList.size() == 0) {
				super.requestProvinces();
				Toast.makeText(this, R.string.loading_address, Toast.LENGTH_LONG).show();
				return;
			}
			cityPicker = new AddressDialog(this, addressList, this);
		}
		cityPicker.show();
	}
	
	public void onEditCount(View view) {
		optionPicker.setItems(countOptions);
		// The 2 equals TYPE_COUNT, which onItemSelected checks to treat the choice as a person
		// count.
		optionPicker.setSelectedIndex(2);
		optionPicker.show();
	}
	
	public void onEditStartTime(View view) {
		// The tag tells onDateTimeSet which field to fill, since one picker serves both times.
		timePicker.setSelection(TYPE_START_TIME);
		timePicker.show();
	}
	
	public void onEditEndTime(View view) {
		timePicker.setSelection(TYPE_END_TIME);
		timePicker.show();
	}
	
	public void onEditDetail(View view) {
		Intent intent = new Intent(this, InputActivity.class);
		intent.putExtra("InputTitleKey", ((SelectItemView) view).getTitle());
		intent.putExtra("MaxLengthKey", 100);
		intent.putExtra("InputLineKey", 4);
		intent.putExtra("InputDefaultValueKey", ((SelectItemView) view).getContent());
		// Request code 9 is the one onActivityResult checks to take the returned text as the
		// requirement detail. The current content is passed as the default, so editing starts from
		// it.
		startActivityForResult(intent, 9);
	}
	
	public void onSwtichPriceUnit(View view) {
		ImageButton img = (ImageButton) view;
		// Toggles between unit 1, shown with the hour icon, and unit 2, shown with the day icon.
		activityEntity.setPriceUnit(activityEntity.getPriceUnit() == 1 ? 2 : 1);
		img.setImageResource(activityEntity.getPriceUnit() == 2 ? R.drawable.price_unit_day : R.drawable.price_unit_hour);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Only RESULT_OK results are read, and they are expected to carry an Intent with the
			// "InputResultKey" text.
			String val = data.getStringExtra("InputResultKey");
			if (requestCode == 9) {//更新需求详情
				((SelectItemView)findViewById(R.id.require_detail_view)).setContent(val);
				activityEntity.setContent(val);
			}
		}
	}

	@Override
	public void onInputConfirmed(InputDialog dialog, String content) {
		activityEntity.setTitle(content);
		((SelectItemView)findViewById(R.id.title_view)).setContent(content);
	}

	@Override
	public void onItemSelected(MenuDialog dialog, int position, String content) {
		// Routes by the tag set when the menu was opened, not by the chosen position.
		if (dialog.getSelectedIndex() == TYPE_GENDER) {
			((SelectItemView)findViewById(R.id.gender_view)).setContent(content);
			// position is the index into genderOptions, so picking the second item stores 1 (boy).
			activityEntity.setGender(position);
		} else if (dialog.getSelectedIndex() == TYPE_COUNT) {
			// Choosing "12" shows "12" followed by the person unit string and stores count 12.
			// Parsing succeeds because every count option is a plain number.
			String text = String.format("%s%s", content, getString(R.string.person_unit));
			((SelectItemView)findViewById(R.id.count_view)).setContent(text);
			activityEntity.setCount(Integer.parseInt(content));
		}
	}
	
	@Override
	public void onAddressSelected(AddressDialog aDialog, String regionText,
			AddressEntity province, AddressEntity city) {
		// Only the city code is sent to the server. The names are kept for display and for
		// validation, which checks the city name.
		activityEntity.setCityCode(city.getCode());
		activityEntity.setCityName(city.getName());
		activityEntity.setProvinceName(province.getName());
		((SelectItemView)findViewById(R.id.city_view)).setContent(regionText);
	}

	@Override
	public void onDateTimeSet(DateTimePickerDialog dialog, String dateString,
			int year, int month, int day, int hour, int minute) {
		
		// Tag values other than the two time tags are ignored.
		if (dialog.getSelection() == TYPE_START_TIME) {
			((SelectItemView)findViewById(R.id.start_time_view)).setContent(dateString);
			activityEntity.setStartTime(dateString);
		} else if (dialog.getSelection() == TYPE_END_TIME) {
			((SelectItemView)findViewById(R.id.end_time_view)).setContent(dateString);
			activityEntity.setEndTime(dateString);
		}
		LogUtil.log("%s", dateString);
	}
	
	private boolean validateInput() {
		// Both EditTexts are read here rather than on each change, so the entity holds their
		// values only after validation.
		detailAddress = ((EditText) findViewById(R.id.detail_address_edt)).getText().toString().trim();
		String priceText = ((EditText) findViewById(R.id.price_edit)).getText().toString().trim();
		// An empty or non-numeric price leaves price unchanged. The emptiness check and the price
		// < 1 check below decide what the user is told.
		try {
			price = Integer.parseInt(priceText);
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		// The entity keeps the raw price text, while the request sends the parsed number.
		activityEntity.setDetailAddress(detailAddress);
		activityEntity.setPrice(priceText);
		
		String gender = ((SelectItemView)findViewById(R.id.gender_view)).getContent();
		
		Date now = null, endTime = null;
		// Both times are parsed with this pattern. If either is missing or does not match, its
		// variable stays null and the ordering check below is skipped.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			// Despite its name, now holds the start time.
			now = format.parse(activityEntity.getStartTime());
			endTime = format.parse(activityEntity.getEndTime());
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		
		// Checks run in a fixed order and only the first failure is reported; 0 means every check
		// passed. For example, with a title but no gender, the user sees please_select_gender even
		// if other fields are also empty.
		int msgRes = 0;
		if (!StringUtil.isNotEmpty(activityEntity.getTitle())) {//标题
			msgRes = R.string.please_input_activity_title;
		} else if (!StringUtil.isNotEmpty(gender)) {//性别
			msgRes = R.string.please_select_gender;
		} else if (activityEntity.getCount() < 1) {//人数
			msgRes = R.string.please_select_person_count;
		} else if (!StringUtil.isNotEmpty(activityEntity.getCityName())) {//地址
			msgRes = R.string.please_select_address;
		} else if (!StringUtil.isNotEmpty(detailAddress)) {//详址
			msgRes = R.string.please_input_detail_address;
		} else if (!StringUtil.isNotEmpty(activityEntity.getStartTime())) {//开始时间
			msgRes = R.string.please_select_activity_start_time;
		} else if (!StringUtil.isNotEmpty(activityEntity.getEndTime())) {//结束时间
			msgRes = R.string.please_select_activity_end_time;
		} else if (!StringUtil.isNotEmpty(priceText)) {//价格
			msgRes = R.string.please_input_price;
		} else if (price < 1) {//价格
			msgRes = R.string.input_price_error;
		} else if (!StringUtil.isNotEmpty(activityEntity.getContent())) {//需求
			msgRes = R.string.please_input_activity_require;
		} else if (endTime != null && now != null && endTime.getTime() <= now.getTime()) {
			msgRes = R.string.time_filter;
		} else if (!AppHelper.matchesRegex(activityEntity.getTitle(), "^[\u4e00-\u9fa5_a-zA-Z0-9]+$")) {
			msgRes = R.string.no_input;
		} else if (!AppHelper.matchesRegex(activityEntity.getDetailAddress(), "^[\u4e00-\u9fa5_a-zA-Z0-9]+$")) {
			msgRes = R.string.no_input;
		}
		boolean validateResult = true;
		if (msgRes != 0) {
			showToast(msgRes);
			validateResult = false;
		}
		return validateResult;
	}

	public void onSubmit(View view) {
		if (validateInput()) {
			submitActivity(false);
		}
	}

	/**
	 * 提交活动
	 */
	public void submitActivity(boolean checkConflict) {
		// The request type follows activityId: update in edit mode, save otherwise.
		// onRequestSuccess tells the two apart by class.
		AsyncHttpHandler reqHandler = null;
		if (activityId != null) {
			reqHandler = new UpdateAnnouceRequest();
		} else {
			reqHandler = new SaveAnnouceRequest();
		}
		reqHandler.setTag(getString(R.string.publish_activity));
		reqHandler.setCancelled(checkConflict);
		reqHandler.setManager(this);
		
		CommonParams params = AppHelper.buildUserParams();
		params.putParam("annouce.title", activityEntity.getTitle());
		params.putIntParam("annouce.sex",activityEntity.getGender());
		params.putIntParam("annouce.count", activityEntity.getCount());
		params.putIntParam("annouce.region", activityEntity.getCityCode());
		params.putParam("annouce.address", detailAddress);
		// Time strings from the pickers are converted to seconds before sending.
		params.putParam("annouce.start_time", String.valueOf(AppHelper.parseTimeToSeconds(activityEntity.getStartTime())));
		params.putParam("annouce.end_time",String.valueOf(AppHelper.parseTimeToSeconds(activityEntity.getEndTime())));
		// price and detailAddress are the values captured by the latest validateInput call.
		params.putIntParam("annouce.pay_amount", price);
		if(activityId != null) {
			params.putParam("annouce.id", activityId);
		}
		params.putIntParam("annouce.pay_unit", activityEntity.getPriceUnit());
		params.putParam("annouce.content", activityEntity.getContent());
		// Unlike loadActivity, this reads the uid and user type of the current user without a null
		// check.
		UserEntity user = MMApplication.getInstance().getCurrentUser();
		params.putIntParam("annouce.annouce_type", user.getUserType());
		params.putParam("annouce.user_id", user.getUid());
		
		getRequestManager().post(reqHandler.getUrl(), params, reqHandler);
	}
	
	public void onPreview(View view) {
		// Validates first, so the detail screen receives an entity with the address and price
		// already filled in.
		if (validateInput()) {
			Intent intent = new Intent(this, ActivityDetailActivity.class);
			intent.putExtra("DetailInfoKey", activityEntity);
			startActivity(intent);
		}
	}

	@Override
	protected void onRequestSuccess(AsyncHttpHandler reqHandler,PagedResponse httpResponse) {
		super.onRequestSuccess(reqHandler, httpResponse);
		
		if (reqHandler instanceof UpdateAnnouceRequest) {
			Toast.makeText(this, R.string.create_activity_success, Toast.LENGTH_SHORT).show();
			// Only the update path asks MyActivityActivity to refresh. Both paths close any open
			// ActivityDetailActivity and then this screen.
			MyActivityActivity.refreshIfVisible();
			ActivityDetailActivity.finishInstance();
			finish();
			
		} else if (reqHandler instanceof SaveAnnouceRequest) {
			Toast.makeText(this, R.string.create_activity_success, Toast.LENGTH_SHORT).show();
			ActivityDetailActivity.finishInstance();
			finish();
			
		} else if (reqHandler instanceof AnnouceDetailRequest) {
			// The loaded entity replaces the blank one from initViews, including its price unit
			// and publisher, so the icon and every field view are refreshed from it.
			activityEntity = ((ActivityDetailResponse) httpResponse).getActivity();
			ImageButton img = (ImageButton) findViewById(R.id.price_right_icon_img);
			img.setImageResource(activityEntity.getPriceUnit() == 2 ? R.drawable.price_unit_day : R.drawable.price_unit_hour);
			
			((SelectItemView)findViewById(R.id.city_view)).setContent(String.format("%s-%s", activityEntity.getProvinceName(),activityEntity.getCityName() ));
			((SelectItemView)findViewById(R.id.title_view)).setContent(activityEntity.getTitle());
			((SelectItemView)findViewById(R.id.start_time_view)).setContent(activityEntity.getStartTime());
			((SelectItemView)findViewById(R.id.end_time_view)).setContent(activityEntity.getEndTime());
			// Gender codes follow the genderOptions order. A code outside 0 to 2 leaves the gender
			// view as it was.
			switch (activityEntity.getGender()) {
			case 0:
				((SelectItemView)findViewById(R.id.gender_view)).setContent(getString(R.string.girl));
				break;
			case 1:
				((SelectItemView)findViewById(R.id.gender_view)).setContent(getString(R.string.boy));
				break;
			case 2:
				((SelectItemView)findViewById(R.id.gender_view)).setContent(getString(R.string.not_limit_gender));
				break;
			}
			((SelectItemView)findViewById(R.id.count_view)).setContent(String.format("%d%s",activityEntity.getCount(),getString(R.string.person_unit)));
			((EditText) findViewById(R.id.detail_address_edt)).setText(activityEntity.getDetailAddress());
			((EditText) findViewById(R.id.price_edit)).setText(activityEntity.getPrice());
			((SelectItemView)findViewById(R.id.require_detail_view)).setContent(activityEntity.getContent());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentInstance = null;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.create_activity_page);
	}

	@Override
	public int getNetworkStatus() {
		// Reports 0, the value EnrollDetailActivity returns when a network is available, without
		// checking connectivity.
		return 0;
	}
	
	private void loadActivity(String activityId) {
		AnnouceDetailRequest reqHandler = new AnnouceDetailRequest();
		reqHandler.setManager(this);
		CommonParams params = AppHelper.buildUserParams();
		params.putParam("annouce.id", activityId);
		UserEntity user = MMApplication.getInstance().getCurrentUser();
		
		// A visitor id of "0" is sent when nobody is logged in.
		params.putParam("visitUserId", user != null ? user.getUid() : "0");
		getRequestManager().get(reqHandler.getUrl(), params, reqHandler);
	}
}
