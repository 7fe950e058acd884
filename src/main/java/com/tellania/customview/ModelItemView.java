/*
 * Shows one user card: an image sized from half the screen width, name, city, gender icon, up to
 * two type labels and a certification icon. init inflates the layout and fixes the image size
 * once, and bindUser fills every field from a UserEntity. bindUser relies on init having run,
 * because the thumbnail URL is built from the image's layout size.
 */
package com.tellania.customview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tellania.R;
import com.tellania.application.MMApplication;
import com.tellania.config.AppConfig;
import com.tellania.entity.CameraManEntity;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.ModelEntity;
import com.tellania.entity.UserEntity;
import com.tellania.photo.AppHelper;

import java.util.List;

/**
 * 显示用户信息的自定义view
 *
 */
public class ModelItemView extends LinearLayout {

	private FrameLayout.LayoutParams layoutParams;

	public ModelItemView(Context context) {
		this(context, null);
	}

	public ModelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.model_item_view, this);
		
		float margin = getResources().getDimension(R.dimen.model_item_margin);
		// The cast binds to margin only, so a fractional margin is truncated before doubling.
		// Example: screenWidth 720 and margin 10.5 give w = 360 - 20 = 340 and h = (int)(1.15 *
		// 340) = 391.
		int w = (AppConfig.screenWidth/2)-(int)margin*2;
		// The image is 1.15 times as tall as it is wide, with the width taken from the line above.
		int h = (int) (1.15f*w);
		layoutParams = new FrameLayout.LayoutParams(w, h);
		SimpleDraweeView img = (SimpleDraweeView) findViewById(R.id.model_img);
		img.setLayoutParams(layoutParams);
	}

	/**
	 * 将用户信息显示到视图上
	 */
	public void bindUser(UserEntity user) {
		TextView name = (TextView) findViewById(R.id.model_name_txt);
		name.setText(user.getName());
		TextView cityName = (TextView) findViewById(R.id.address_txt);
		cityName.setText(user.getCityName());
		ImageView genderImg = (ImageView) findViewById(R.id.gender_img);
		// Gender 0 gets the girl icon; any other value gets the boy icon.
		int genderResId = user.getGender() == 0 ? R.drawable.icon_girl : R.drawable.icon_boy;
		genderImg.setImageResource(genderResId);
		SimpleDraweeView modelImg = (SimpleDraweeView) findViewById(R.id.model_img);

        // The width and height set in init are passed to the thumbnail URL builder.
        modelImg.setImageURI(Uri.parse(AppHelper.buildThumbnailUrl(
                user.getAvatar(),
                modelImg.getLayoutParams().width,
                modelImg.getLayoutParams().height)
        ));

        cityName.setText(user.getCityName());

		TextView type_1 = (TextView) findViewById(R.id.type_1);
		TextView type_2 = (TextView) findViewById(R.id.type_2);
		int type=0;
		// User type 1 is cast to ModelEntity and any other type to CameraManEntity, so the object
		// passed in must be the matching subclass or the cast throws ClassCastException.
		if(user.getUserType()==1){//模特
			ModelEntity mdEntity=(ModelEntity)user;
			type=mdEntity.getType();
		}else{//摄影师
			CameraManEntity cameraManEntity=(CameraManEntity)user;
			type=cameraManEntity.getCameraType();
		}
		// A type of 0 means no categories are set, so both labels are hidden.
		if(type==0){
			type_1.setVisibility(View.GONE);
			type_2.setVisibility(View.GONE);
		}else{
			List<CommonTypeEntity> list=null;
			if(user.getUserType()==1){//模特
				// The type value is a bitmask. Models look it up in the common type map and
				// everyone else in the third type map.
				list=AppHelper.selectTypesByBitmask(type, MMApplication.getInstance().getCommonTypeMap());
			}else{
				list=AppHelper.selectTypesByBitmask(type, MMApplication.getInstance().getThirdCommonTypeMap());
			}
			if(list!=null&&list.isEmpty()==false){
				type_1.setVisibility(View.VISIBLE);
				type_2.setVisibility(View.VISIBLE);
				// The loop leaves type_1 with the first name and type_2 with the last. With one
				// entry type_2 stays hidden; with entries A, B and C the labels show A and C.
				for (int i = 0; i < list.size(); i++) {
					if(i==0){
						type_1.setText(list.get(i).getName());
						type_2.setVisibility(View.GONE);
					}else{
						type_2.setText(list.get(i).getName());
						type_2.setVisibility(View.VISIBLE);
					}
				}

			}else{
				type_1.setVisibility(View.GONE);
				type_2.setVisibility(View.GONE);
			}

		}
		ImageView cerStatus=(ImageView) findViewById(R.id.cer_status);
		// Only cert status 3 shows the approved icon; every other value shows the not-approved
		// one.
		int cerStatueRes=user.getCertStatus() == 3 ? R.drawable.sucess_app : R.drawable.no_approve;
		cerStatus.setImageResource(cerStatueRes);
	}
}
