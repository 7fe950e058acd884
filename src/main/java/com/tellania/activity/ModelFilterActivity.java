/*
 * Collects search filters for models into a UserSearchEntity: region, model type, gender, height
 * range, tags and a name. When the user confirms, it returns the entity as the "ModelSearchKey"
 * extra with RESULT_OK. Each picker writes its choice into searchEntity and a label field, then
 * posts a message code to filterHandler, which initViews builds from FilterResultHandler. Types
 * and tags are picked in CommonTypeActivity and come back through onActivityResult. Region, gender
 * and height use dialogs that call back into this activity, and the header's right button starts
 * over with a fresh entity.
 */
package com.tellania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.customview.HeaderView;
import com.tellania.dialog.AddressDialog;
import com.tellania.dialog.HeightPickerDialog;
import com.tellania.dialog.InputDialog;
import com.tellania.dialog.MenuDialog;
import com.tellania.entity.AddressEntity;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.UserSearchEntity;
import com.tellania.photo.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class ModelFilterActivity extends BaseActivity implements View.OnClickListener, AddressDialog.AddressSelectListener,
        InputDialog.InputListener, HeightPickerDialog.HeightListener, MenuDialog.MenuListener, HeaderView.HeaderListener {
    /**
     * Last lists returned by CommonTypeActivity. They are sent back to it on the next open so
     * earlier picks start selected.
     */
    ArrayList<CommonTypeEntity> selectedTypes;
    ArrayList<CommonTypeEntity> selectedTags;
    TextView addressChoose, typeChoose, sexChoose, highChoose, tagChoose;
    EditText nickInput;
    private UserSearchEntity searchEntity;
    private HeaderView headerView;
    private MenuDialog sexPicker;
    private AddressDialog addressPicker;
    private HeightPickerDialog highPicker;
    private String[] genderNames;
    /**
     * Display labels, each set by its picker just before the matching message is posted.
     */
    String addressLabel, typeLabel, heightMinLabel, heightMaxLabel, tagLabel, sexLabel;

    //onActivityResult传递值
    public static final int REQUEST_TYPE = 100;
    /**
     * Request codes that select the branch in onActivityResult: 100 for model types, 200 for tags.
     */
    public static final int REQUEST_TAG = 200;
    private Handler filterHandler;

    /**Fragment/Activity 向 Handler 传递消息*/
    private final int MSG_DEFAULT = 1;
    private final int MSG_SEX_PICKED = 0;
    private final int MSG_ADDRESS_PICKED = 1;
    private final int MSG_TYPE_PICKED = 2;
    private final int MSG_TAG_PICKED = 3;
    private final int MSG_HEIGHT_PICKED = 4;
    private final int MSG_RESET = 5;

    @Override
    public void initViews() {
        // Sex 2 matches genderNames[2], the no-limit entry, so a fresh filter does not restrict
        // gender.
        this.searchEntity = new UserSearchEntity();
        this.searchEntity.setSex(2);
        addressChoose = (TextView) findViewById(R.id.address_choose);
        typeChoose = (TextView) findViewById(R.id.type_choose);
        sexChoose = (TextView) findViewById(R.id.sex_choose);
        highChoose = (TextView) findViewById(R.id.high_choose);
        tagChoose = (TextView) findViewById(R.id.tag_choose);
        nickInput = (EditText) findViewById(R.id.nick);
        nickInput.addTextChangedListener(new SearchTextWatcher(ModelFilterActivity.this));
        this.findViewById(R.id.model_address_filter).setOnClickListener(this);
        this.findViewById(R.id.model_high_filter).setOnClickListener(this);
        this.findViewById(R.id.model_type_filter).setOnClickListener(this);
        this.findViewById(R.id.model_sex_filter).setOnClickListener(this);
        this.findViewById(R.id.model_tag_filter).setOnClickListener(this);
        this.findViewById(R.id.clean_text).setOnClickListener(this);
        this.findViewById(R.id.ok).setOnClickListener(this);
        this.headerView = (HeaderView) this.findViewById(R.id.headerView);
        this.headerView.setHeaderListener(this);
        this.headerView.setTitle(R.string.model_filter_title);
        this.headerView.showBackButton();
        this.headerView.setRightText(R.string.model_filter_clean);

        // This order fixes the sex codes: index 0 girl, 1 boy, 2 no limit. onItemSelected stores
        // the index directly.
        this.genderNames = new String[]{getString(R.string.girl), getString(R.string.boy), getString(R.string.not_limit_gender)};
        // One dialog instance is reused; its items are set again on each open.
        this.sexPicker = new MenuDialog(this, this);
        this.highPicker = new HeightPickerDialog(this);

        filterHandler = new FilterResultHandler(ModelFilterActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.model_address_filter:
                // The address dialog is built once, on the first click where province data is
                // available.
                if (addressPicker == null) {
                    List<AddressEntity> provinces = AppHelper.loadAddressList();
                    // No cached provinces yet: request them and tell the user. break leaves
                    // addressPicker null, so the next click checks again.
                    if (provinces == null || provinces.size() == 0) {
                        super.requestProvinces();
                        Toast.makeText(this, R.string.loading_address, Toast.LENGTH_LONG).show();
                        break;
                    } else {
                        addressPicker = new AddressDialog(this, provinces, this);
                    }
                }
                addressPicker.show();
                break;
            case R.id.model_type_filter:
                Intent typeIntent = new Intent(this, CommonTypeActivity.class);
                // Earlier picks are passed only when non-empty. "CommonTypeKey" is 1 here and 2 in
                // the tag branch.
                if (selectedTypes != null && !selectedTypes.isEmpty()) {
                    typeIntent.putExtra("CommonTypedKey", selectedTypes);
                }
                typeIntent.putExtra("CommonTypeKey", 1);
                startActivityForResult(typeIntent, REQUEST_TYPE);
                break;
            case R.id.model_sex_filter:
                this.sexPicker.setItems(this.genderNames);
                // Index 1 is set before showing, and onItemSelected acts only while the dialog
                // reports index 1.
                this.sexPicker.setSelectedIndex(1);
                this.sexPicker.show();
                break;
            case R.id.model_high_filter:
                this.highPicker.show();
                this.highPicker.setListener(ModelFilterActivity.this);
                break;
            case R.id.model_tag_filter:
                Intent tagIntent = new Intent(this, CommonTypeActivity.class);
                if (selectedTags != null && !selectedTags.isEmpty()) {
                    tagIntent.putExtra("CommonTypedKey", selectedTags);
                }
                tagIntent.putExtra("CommonTypeKey", 2);
                startActivityForResult(tagIntent, REQUEST_TAG);
                break;
            case R.id.clean_text:
                nickInput.setText("");
                break;
            case R.id.ok:
                Editable nick = nickInput.getText();
                if (!TextUtils.isEmpty(nick)) {
                    // All spaces are removed, e.g. "Li Na" becomes "LiNa". An empty field clears
                    // any name already stored in searchEntity.
                    this.searchEntity.setName(nick.toString().replaceAll(" ", ""));
                } else {
                    this.searchEntity.setName(null);
                }

                // Only a non-empty name is checked. It must be one or more Chinese characters,
                // letters, digits or underscores. "LiNa" passes. "Li-Na" fails: a toast is shown,
                // the screen stays open, and the name is already stored in searchEntity.
                if (!TextUtils.isEmpty(this.searchEntity.getName()) && !AppHelper.matchesRegex(this.searchEntity.getName(), "^[\u4e00-\u9fa5_a-zA-Z0-9]+$")) {
                    Toast.makeText(ModelFilterActivity.this, R.string.no_input, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent();
                    // The other filters were written into searchEntity as each picker returned.
                    intent.putExtra("ModelSearchKey", this.searchEntity);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {
        // The reset message is posted first. The new entity then defaults sex to 2 (no limit), as
        // in initViews.
        this.filterHandler.sendEmptyMessage(MSG_RESET);
        this.searchEntity = new UserSearchEntity();
        this.searchEntity.setSex(2);
    }

    @Override
    public void onItemSelected(MenuDialog dialog, int index, String label) {
        // Checks the dialog's own selected index, which onClick sets to 1 before each show.
        if (dialog.getSelectedIndex() == 1) {
            this.sexLabel = label;
            this.filterHandler.sendEmptyMessage(MSG_SEX_PICKED);
            // index is the position in genderNames, so choosing "boy" stores 1.
            this.searchEntity.setSex(index);
        }
    }

    @Override
    public void onInputConfirmed(InputDialog dialog, String content) {
    }

    @Override
    public void onAddressSelected(AddressDialog dialog, String address, AddressEntity province, AddressEntity city) {
        this.addressLabel = address;
        // Only the city code is kept as regionCode; the province entity is not stored. city is
        // dereferenced, so the dialog must supply one.
        this.searchEntity.setRegionCode(city.getCode());
        this.filterHandler.sendEmptyMessage(MSG_ADDRESS_PICKED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or missing data leaves every filter as it was.
        if (data == null || resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_TYPE:
                // The type list comes back under "CommonTypeKey", the same key used to send the
                // list kind.
                selectedTypes = data.getParcelableArrayListExtra("CommonTypeKey");
                switch (selectedTypes.size()) {
                    case 0:
                        typeLabel = this.getString(R.string.no_filter);
                        // With no types selected, the label shows no filter and modelType is 0.
                        this.searchEntity.setModelType(0);
                        break;
                    case 1:
                        typeLabel = selectedTypes.get(0).getName();
                        this.searchEntity.setModelType(selectedTypes.get(0).getType());
                        break;
                    case 2:
                        typeLabel = new StringBuilder(String.valueOf(selectedTypes.get(0).getName())).append(" ").append(selectedTypes.get(1).getName()).toString();
                        // Two types are combined by adding their type values; for example, types 2
                        // and 4 give modelType 6.
                        this.searchEntity.setModelType(selectedTypes.get(0).getType() + selectedTypes.get(1).getType());
                        break;
                }
                this.filterHandler.sendEmptyMessage(MSG_TYPE_PICKED);
                break;
            case REQUEST_TAG:
        /*更改了tag标签*/
                selectedTags = data.getParcelableArrayListExtra("CommonTagKey");
                switch (selectedTags.size()) {
                    case 0:
                        tagLabel = this.getString(R.string.no_filter);
                        this.searchEntity.setModelLabel(0);
                        break;
                    case 1:
                        tagLabel = selectedTags.get(0).getName();
                        this.searchEntity.setModelLabel(selectedTags.get(0).getType());
                        break;
                    case 2:
                        tagLabel = new StringBuilder(String.valueOf(selectedTags.get(0).getName())).append(" ").append(selectedTags.get(1).getName()).toString();
                        this.searchEntity.setModelLabel(selectedTags.get(0).getType() + selectedTags.get(1).getType());
                        break;
                    case 3:
                        tagLabel = new StringBuilder(String.valueOf(selectedTags.get(0).getName())).append(" ").append(selectedTags.get(1).getName()).append(" ").append(selectedTags.get(2).getName()).toString();
                        // Three tags are summed the same way; for example, 1, 2 and 4 give
                        // modelLabel 7.
                        this.searchEntity.setModelLabel(selectedTags.get(0).getType()+selectedTags.get(1).getType()+selectedTags.get(2).getType());
                        break;
                }
                this.filterHandler.sendEmptyMessage(MSG_TAG_PICKED);
                break;
        }
    }


    @Override
    public void onHeightsChosen(int minHeight, int maxHeight) {
        // Labels keep the raw numbers, so 160 and 175 become "160" and "175".
        this.heightMinLabel = String.valueOf(minHeight);
        this.heightMaxLabel = String.valueOf(maxHeight);
        this.searchEntity.setMinHeight(minHeight);
        this.searchEntity.setMaxHeight(maxHeight);
        this.filterHandler.sendEmptyMessage(MSG_HEIGHT_PICKED);
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.model_fifter_page);
    }

    @Override
    public int getNetworkStatus() {
        return 0;
    }

}
