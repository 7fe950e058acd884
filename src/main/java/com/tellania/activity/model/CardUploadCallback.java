/*
 * Reports one card image upload back to ModelCardActivity, which tracks seven image slots, each
 * with its own state field and loading view. The uploader's position names the slot. A non-empty
 * payload.extra.image_url marks the slot as done, hides its loading view, shows the done layout
 * and stores the upload key as the id of the matching images entry. An empty URL or any exception
 * marks the slot as failed and puts the failure text on its loading view, which stays visible.
 */
package com.tellania.activity.model;

import android.view.View;

import com.tellania.R;
import com.tellania.entity.ImageEntity;
import com.tellania.entity.TextBundle;
import com.tellania.qiniu.http.HttpResponse2;
import com.tellania.qiniu.upload.QiniuUploader;
import com.tellania.qiniu.upload.UploadCallback;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONObject;

/**
 * 单张卡片图片上传回调
 */
class CardUploadCallback implements UploadCallback {

	final ModelCardActivity activity;
	
	/**
	 * This is read only for getPosition(), which selects the slot in every branch of the callback.
	 */
	private final QiniuUploader uploader;
	/**
	 * Its key, not the returned URL, becomes the image id on success.
	 */
	private final TextBundle imageEntity;

	CardUploadCallback(ModelCardActivity activity,
					   QiniuUploader uploader, TextBundle imageEntity) {
		this.activity = activity;
		this.uploader = uploader;
		this.imageEntity = imageEntity;
	}

	/**
	 * The value of uploader.getPosition() picks which of the seven state and loading-view pairs changes.
	 * Success writes 2 and failure writes 3; values outside 1 to 7 change no pair.
	 */
	@Override
	public void onUploadSuccess(String key, HttpResponse2 info, JSONObject response) {
		try {
			JSONObject payload = response.getJSONObject("payload");
			JSONObject extra = payload.getJSONObject("extra");
			String url = extra.getString("image_url");

			if (StringUtil.isNotEmpty(url)) {
				// The done layout is shown on any successful slot and is not hidden again here,
				// even if later slots fail.
				activity.doneLayout.setVisibility(View.VISIBLE);
				
				// 返回成功, 更新成功的状态
				switch (uploader.getPosition()) {
				case 1:
					activity.stateOne = 2;
					activity.oneLoadingView.setVisibility(View.GONE);
					break;

				case 2:
					activity.stateTwo = 2;
					activity.twoLoadingView.setVisibility(View.GONE);
					break;

				case 3:
					activity.stateThree = 2;
					activity.threeLoadingView.setVisibility(View.GONE);
					break;

				case 4:
					activity.stateFour = 2;
					activity.fourLoadingView.setVisibility(View.GONE);
					break;

				case 5:
					activity.stateFive = 2;
					activity.fiveLoadingView.setVisibility(View.GONE);
					break;

				case 6:
					activity.stateSix = 2;
					activity.sixLoadingView.setVisibility(View.GONE);
					break;

				case 7:
					activity.stateSeven = 2;
					activity.sevenLoadingView.setVisibility(View.GONE);
					break;

				// A position outside 1 to 7 still reaches the images lookup below. For example,
				// position 0 gives images.get(-1), which throws into the catch, where the default
				// case again changes nothing.
				default:
					break;
				}
				
				// The index is uploader.getPosition() minus one, so 1 maps to images[0] and 7 to images[6].
				// If this get throws, the catch sets the same state to 3 after it was already set
				// to 2.
				ImageEntity item =
						activity.images.get(uploader.getPosition() - 1);
				// This overwrites the id of an existing entry in place and does not resize the
				// list, so images must already hold at least position entries.
				item.setId(imageEntity.getKey());
			} else {
				// With an empty URL the loading view keeps its visibility and only its text
				// changes to the failure string.
				switch (uploader.getPosition()) {
				case 1:
					activity.oneLoadingView.setText(R.string.model_card_upload_fail);
					activity.stateOne = 3;
					break;

				case 2:
					activity.twoLoadingView.setText(R.string.model_card_upload_fail);
					activity.stateTwo = 3;
					break;

				case 3:
					activity.threeLoadingView.setText(R.string.model_card_upload_fail);
					activity.stateThree = 3;
					break;

				case 4:
					activity.fourLoadingView.setText(R.string.model_card_upload_fail);
					activity.stateFour = 3;
					break;

				case 5:
					activity.fiveLoadingView.setText(R.string.model_card_upload_fail);
					activity.stateFive = 3;
					break;

				case 6:
					activity.sixLoadingView.setText(R.string.model_card_upload_fail);
					activity.stateSix = 3;
					break;

				case 7:
					activity.sevenLoadingView.setText(R.string.model_card_upload_fail);
					activity.stateSeven = 3;
					break;

				default:
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.error(e.getMessage());
			// JSON lookups that fail also land here. For example, a response without the payload
			// key at position 4 sets stateFour to 3 and puts the failure text on fourLoadingView.
			switch (uploader.getPosition()) {
			case 1:
				activity.oneLoadingView.setText(R.string.model_card_upload_fail);
				activity.stateOne = 3;
				break;

			case 2:
				activity.twoLoadingView.setText(R.string.model_card_upload_fail);
				activity.stateTwo = 3;
				break;

			case 3:
				activity.threeLoadingView.setText(R.string.model_card_upload_fail);
				activity.stateThree = 3;
				break;

			case 4:
				activity.fourLoadingView.setText(R.string.model_card_upload_fail);
				activity.stateFour = 3;
				break;

			case 5:
				activity.fiveLoadingView.setText(R.string.model_card_upload_fail);
				activity.stateFive = 3;
				break;

			case 6:
				activity.sixLoadingView.setText(R.string.model_card_upload_fail);
				activity.stateSix = 3;
				break;

			case 7:
				activity.sevenLoadingView.setText(R.string.model_card_upload_fail);
				activity.stateSeven = 3;
				break;

			default:
				break;
			}
		}
	}

}
