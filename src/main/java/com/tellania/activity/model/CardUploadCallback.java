package com.tellania.activity.model;

import android.view.View;

import com.tellania.R;
import com.tellania.entity.ImageEntity;
import com.tellania.entity.TextBundle;
import com.tellania.qiniu.b.l;
import com.tellania.qiniu.b.n;
import com.tellania.qiniu.http.m;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONObject;

/**
 * 单张卡片图片上传回调
 */
class CardUploadCallback implements l {

	final ModelCardActivity activity;
	
	private final n uploader;
	private final TextBundle imageEntity;

	CardUploadCallback(ModelCardActivity activity,
					   n uploader, TextBundle imageEntity) {
		this.activity = activity;
		this.uploader = uploader;
		this.imageEntity = imageEntity;
	}

	/**
	 * The value of uploader.a() picks which of the seven uploadState and uploadHint pairs changes.
	 * Success writes 2 and failure writes 3; values outside 1 to 7 change no pair.
	 */
	@Override
	public void a(String key, m info, JSONObject response) {
		try {
			JSONObject payload = response.getJSONObject("payload");
			JSONObject extra = payload.getJSONObject("extra");
			String url = extra.getString("image_url");

			if (StringUtil.isNotEmpty(url)) {
				// The save view is shown as soon as any one upload succeeds.
				activity.saveView.setVisibility(View.VISIBLE);
				
				// 返回成功, 更新成功的状态
				switch (uploader.a()) {
				case 1:
					activity.uploadState1 = 2;
					activity.uploadHint1.setVisibility(View.GONE);
					break;

				case 2:
					activity.uploadState2 = 2;
					activity.uploadHint2.setVisibility(View.GONE);
					break;

				case 3:
					activity.uploadState3 = 2;
					activity.uploadHint3.setVisibility(View.GONE);
					break;

				case 4:
					activity.uploadState4 = 2;
					activity.uploadHint4.setVisibility(View.GONE);
					break;

				case 5:
					activity.uploadState5 = 2;
					activity.uploadHint5.setVisibility(View.GONE);
					break;

				case 6:
					activity.uploadState6 = 2;
					activity.uploadHint6.setVisibility(View.GONE);
					break;

				case 7:
					activity.uploadState7 = 2;
					activity.uploadHint7.setVisibility(View.GONE);
					break;

				default:
					break;
				}
				
				// The index is uploader.a() minus one, so 1 maps to images[0] and 7 to images[6].
				// If this get throws, the catch sets the same state to 3 after it was already set
				// to 2.
				ImageEntity item =
						activity.images.get(uploader.a() - 1);
				// The entity keeps the upload key as its id, not the url.
				item.setId(imageEntity.getKey());
			} else {
				// An empty image_url counts as a failure, the same as an exception.
				switch (uploader.a()) {
				case 1:
					activity.uploadHint1.setText(R.string.model_card_upload_fail);
					activity.uploadState1 = 3;
					break;

				case 2:
					activity.uploadHint2.setText(R.string.model_card_upload_fail);
					activity.uploadState2 = 3;
					break;

				case 3:
					activity.uploadHint3.setText(R.string.model_card_upload_fail);
					activity.uploadState3 = 3;
					break;

				case 4:
					activity.uploadHint4.setText(R.string.model_card_upload_fail);
					activity.uploadState4 = 3;
					break;

				case 5:
					activity.uploadHint5.setText(R.string.model_card_upload_fail);
					activity.uploadState5 = 3;
					break;

				case 6:
					activity.uploadHint6.setText(R.string.model_card_upload_fail);
					activity.uploadState6 = 3;
					break;

				case 7:
					activity.uploadHint7.setText(R.string.model_card_upload_fail);
					activity.uploadState7 = 3;
					break;

				default:
					break;
				}
			}
		} catch (Exception e) {
			// Missing JSON keys and any throw above land here and mark the matching pair as
			// failed.
			LogUtil.error(e.getMessage());
			switch (uploader.a()) {
			case 1:
				activity.uploadHint1.setText(R.string.model_card_upload_fail);
				activity.uploadState1 = 3;
				break;

			case 2:
				activity.uploadHint2.setText(R.string.model_card_upload_fail);
				activity.uploadState2 = 3;
				break;

			case 3:
				activity.uploadHint3.setText(R.string.model_card_upload_fail);
				activity.uploadState3 = 3;
				break;

			case 4:
				activity.uploadHint4.setText(R.string.model_card_upload_fail);
				activity.uploadState4 = 3;
				break;

			case 5:
				activity.uploadHint5.setText(R.string.model_card_upload_fail);
				activity.uploadState5 = 3;
				break;

			case 6:
				activity.uploadHint6.setText(R.string.model_card_upload_fail);
				activity.uploadState6 = 3;
				break;

			case 7:
				activity.uploadHint7.setText(R.string.model_card_upload_fail);
				activity.uploadState7 = 3;
				break;

			default:
				break;
			}
		}
	}

}
