/*
 * Lets a user fill a seven-slot model card with photos, upload each picked photo, and then save
 * which image sits in which slot. Each slot has an int state: 0 is empty, 1 is picked and
 * uploading, 2 holds a saved image, and 3 is a failed upload. These states decide what a slot tap,
 * the choose-all button and the done button do. Picked files come back through onActivityResult,
 * where they are compressed into the matching ImageEntity and queued by slot number. showUploading
 * takes one queued slot at a time through a preimage request and a token request; the uploads that
 * follow can overlap. In edit mode the card's existing images fill their slots first, and saveCard
 * posts an index-id list along with the card id.
 */
package com.tellania.activity.model;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.PagedResponse;
import com.tellania.api.request.SaveModelCardRequest;
import com.tellania.api.request.UploadPreimageRequest;
import com.tellania.api.request.UploadTokenRequest;
import com.tellania.api.base.CommonParams;
import com.tellania.api.response.ImageKeyResponse;
import com.tellania.api.response.TokenResponse;
import com.tellania.config.AppConfig;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.dialog.ConfirmDialog;
import com.tellania.dialog.MessageToast;
import com.tellania.entity.ImageEntity;
import com.tellania.entity.ModelEntity;
import com.tellania.entity.TextBundle;
import com.tellania.gallery.imageloader.LablePhotoSlelectActivity;
import com.tellania.photo.AppHelper;
import com.tellania.qiniu.upload.QiniuUploader;
import net.ralrodex.frameworks.http.AsyncHttpHandler;
import net.ralrodex.frameworks.util.ImageUrlUtil;
import net.ralrodex.frameworks.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ModelCardActivity extends BaseActivity {
	
	/**
	 * Slot one is sized with bigWidth and the other six with smallWidth; onEditPhoto expects each
	 * tapped slot view's tag to be its slot number, 1 to 7.
	 */
	private AsyncLoadImageView photoOne, photoTwo, photoThree, photoFour,
			photoFive, photoSix, photoSeven;
	/**
	 * Its label switches to all_choose_card_change once filledCount reaches 7.
	 */
	private TextView chooseAllView;
	/**
	 * It stays 0 outside edit mode and is sent with the save request only when isEditMode is true.
	 */
	private int modelCardId; // 模卡的ID，修改模卡用
	private ModelEntity model;
	/**
	 * Slot numbers "1" to "7" waiting for upload, oldest first; showUploading starts the head and
	 * then removes it.
	 */
	private List<String> uploadQueue;
	/**
	 * The slot tapped in onEditPhoto, read back in onActivityResult when a single-photo pick
	 * returns; it is 0 until the first tap.
	 */
	private int editPosition = 0;
	/**
	 * The 1-based slot of the upload started last; the token response reads
	 * images.get(currentUploadPos - 1), so this value must not change between the preimage request
	 * and its token, and uploadRequesting ensures that.
	 */
	private int currentUploadPos = 0;
	/**
	 * True from starting a slot's preimage request until its token arrives.
	 */
	private boolean uploadRequesting = false;
	/**
	 * Always seven entries, with index 1 to 7 held at list positions 0 to 6; url holds the
	 * compressed local file and id the server image id that saveCard sends.
	 */
	List<ImageEntity> images;
	/**
	 * Counts slots that have left state 0; it only grows, and only on a move out of state 0, so
	 * replacing a filled slot leaves it unchanged.
	 */
	private int filledCount = 0;
	/**
	 * State 1 blocks re-picking a slot, and a tap on a slot in state 3 queues it again for upload
	 * instead of opening the picker.
	 */
	int stateOne = 0; // 0表示空，1表示选图完成，2表示修改，3表示上传失败
	int stateTwo = 0;
	int stateThree = 0;
	int stateFour = 0;
	int stateFive = 0;
	int stateSix = 0;
	int stateSeven = 0;
	View doneLayout;
	/**
	 * showUploading makes the label of the slot being started visible.
	 */
	TextView oneLoadingView, twoLoadingView, threeLoadingView, fourLoadingView,
			fiveLoadingView, sixLoadingView, sevenLoadingView;
	/**
	 * Example: with a screen width of 1080, bigWidth is (int) 388.8 = 388 and smallWidth is (int)
	 * (691.2 * 0.34) = 235.
	 */
	private int bigWidth;
	private int smallWidth;
	private boolean isEditMode = false;
	/**
	 * Set after any picker result; while it is true, going back asks for confirmation first.
	 */
	private boolean changed = false;
	/**
	 * Holds the image id (key), the image key (extra) and the upload token (note) for the slot
	 * whose upload is being prepared.
	 */
	private TextBundle cardBundle;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
	 * after destruction.
	 */
	private static ModelCardActivity instance = null;

	public static ModelCardActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_card);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference stops it from keeping a destroyed activity alive.
		instance = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Requires a non-null ModelIdKey extra, because its fields are read directly to fill the
	 * profile text.
	 */
	@Override
	public void initViews() {
		// Cache screen size
		if (AppConfig.screenWidth == 0) {
			// Runs only while screenWidth is still 0, so the display metrics are read once.
			AppConfig.screenWidth = getResources().getDisplayMetrics().widthPixels; // 获取屏幕的宽
			AppConfig.screenHeight = getResources().getDisplayMetrics().heightPixels; // 获取屏幕的高
		}
		// The big slot takes 36% of the screen width, and each small slot takes 34% of the
		// remaining 64%.
		bigWidth = (int) (AppConfig.screenWidth * 0.36);
		smallWidth = (int) ((AppConfig.screenWidth * 0.64) * 0.34);

		// Without the IsEditModelCardKey extra the screen starts as a new card, with all seven
		// slots empty.
		isEditMode = getIntent().getBooleanExtra("IsEditModelCardKey", false);
		model = (ModelEntity) getIntent().getSerializableExtra("ModelIdKey");
		doneLayout = findViewById(R.id.done_layout);
		photoOne = (AsyncLoadImageView) findViewById(R.id.one);
		photoTwo = (AsyncLoadImageView) findViewById(R.id.two);
		photoThree = (AsyncLoadImageView) findViewById(R.id.three);
		photoFour = (AsyncLoadImageView) findViewById(R.id.four);
		photoFive = (AsyncLoadImageView) findViewById(R.id.five);
		photoSix = (AsyncLoadImageView) findViewById(R.id.six);
		photoSeven = (AsyncLoadImageView) findViewById(R.id.seven);
		chooseAllView = (TextView) findViewById(R.id.choose_all);
		photoOne.setScaleType(ScaleType.CENTER);
		photoTwo.setScaleType(ScaleType.CENTER);
		photoThree.setScaleType(ScaleType.CENTER);
		photoFour.setScaleType(ScaleType.CENTER);
		photoFive.setScaleType(ScaleType.CENTER);
		photoSix.setScaleType(ScaleType.CENTER);
		photoSeven.setScaleType(ScaleType.CENTER);
		photoOne.setLimitWidth(bigWidth);
		photoTwo.setLimitWidth(smallWidth);
		photoThree.setLimitWidth(smallWidth);
		photoFour.setLimitWidth(smallWidth);
		photoFive.setLimitWidth(smallWidth);
		photoSix.setLimitWidth(smallWidth);
		photoSeven.setLimitWidth(smallWidth);
		TextView name = (TextView) findViewById(R.id.name);
		TextView high = (TextView) findViewById(R.id.high);
		TextView wast = (TextView) findViewById(R.id.wast);
		TextView weight = (TextView) findViewById(R.id.weight);
		View layout = findViewById(R.id.profile);
		// An alpha of 180 out of 255 leaves the profile background partly see-through.
		layout.getBackground().setAlpha(180);

		name.setText(model.getName());
		// Example: a height of 170 shows as "170cm", and measures of 86, 60 and 88 show as
		// "86/60/88".
		high.setText(String.format("%dcm", model.getHeight()));
		wast.setText(String.format("%d/%d/%d", model.getBust(),
				model.getWaist(), model.getHipline()));
		weight.setText(String.format("%dkg", model.getWeight()));
		// The seven entries are created before edit-mode data is applied, so images.get(index - 1)
		// is valid for each slot.
		images = new ArrayList<ImageEntity>();
		uploadQueue = new ArrayList<String>();
		ImageEntity img1 = new ImageEntity();
		img1.setIndex(1);
		ImageEntity img2 = new ImageEntity();
		img2.setIndex(2);
		ImageEntity img3 = new ImageEntity();
		img3.setIndex(3);
		ImageEntity img4 = new ImageEntity();
		img4.setIndex(4);
		ImageEntity img5 = new ImageEntity();
		img5.setIndex(5);
		ImageEntity img6 = new ImageEntity();
		img6.setIndex(6);
		ImageEntity img7 = new ImageEntity();
		img7.setIndex(7);
		images.add(img1);
		images.add(img2);
		images.add(img3);
		images.add(img4);
		images.add(img5);
		images.add(img6);
		images.add(img7);
		oneLoadingView = (TextView) findViewById(R.id.oneLoading);
		twoLoadingView = (TextView) findViewById(R.id.twoLoading);
		threeLoadingView = (TextView) findViewById(R.id.threeLoading);
		fourLoadingView = (TextView) findViewById(R.id.fourLoading);
		fiveLoadingView = (TextView) findViewById(R.id.fiveLoading);
		sixLoadingView = (TextView) findViewById(R.id.sixLoading);
		sevenLoadingView = (TextView) findViewById(R.id.sevenLoading);

		// Each existing image goes to the slot named by its index and the slot is marked 2;
		// indexes outside 1 to 7 are ignored, and a repeated index reloads that slot and counts it
		// again in filledCount.
		if (isEditMode) {
			List<ImageEntity> models = getIntent().getParcelableArrayListExtra(
					"ModelCardListKey");
			modelCardId = getIntent().getIntExtra("ModelCardIDKey", 0);
			for (int i = 0; i < models.size(); i++) {
				ImageEntity item = models.get(i);
				if (item.getIndex() == 1) {
					photoOne.setScaleType(ScaleType.CENTER_CROP);
					photoOne.setImageUrl(item.getUrl());
					photoOne.loadImage();
					images.get(0).setId(item.getId());
					stateOne = 2;
					filledCount++;
					// Filled slots drop their background, and slots still empty get the
					// card_default placeholder further below.
					photoOne
							.setBackgroundDrawable(null);
				} else if (item.getIndex() == 2) {
					photoTwo.setScaleType(ScaleType.CENTER_CROP);
					photoTwo.setImageUrl(item.getUrl());
					photoTwo.loadImage();
					images.get(1).setId(item.getId());
					stateTwo = 2;
					filledCount++;
					photoTwo
							.setBackgroundDrawable(null);
				} else if (item.getIndex() == 3) {
					photoThree.setScaleType(ScaleType.CENTER_CROP);
					photoThree.setImageUrl(item.getUrl());
					photoThree.loadImage();
					images.get(2).setId(item.getId());
					stateThree = 2;
					filledCount++;
					photoThree
							.setBackgroundDrawable(null);
				} else if (item.getIndex() == 4) {
					photoFour.setScaleType(ScaleType.CENTER_CROP);
					photoFour.setImageUrl(item.getUrl());
					photoFour.loadImage();
					images.get(3).setId(item.getId());
					stateFour = 2;
					filledCount++;
					photoFour
							.setBackgroundDrawable(null);
				} else if (item.getIndex() == 5) {
					photoFive.setScaleType(ScaleType.CENTER_CROP);
					photoFive.setImageUrl(item.getUrl());
					photoFive.loadImage();
					images.get(4).setId(item.getId());
					stateFive = 2;
					photoFive
					.setBackgroundDrawable(null);
					filledCount++;
				} else if (item.getIndex() == 6) {
					photoSix.setScaleType(ScaleType.CENTER_CROP);
					photoSix.setImageUrl(item.getUrl());
					photoSix.loadImage();
					images.get(5).setId(item.getId());
					stateSix = 2;
					filledCount++;
					photoSix
							.setBackgroundDrawable(null);
				} else if (item.getIndex() == 7) {
					photoSeven.setScaleType(ScaleType.CENTER_CROP);
					photoSeven.setImageUrl(item.getUrl());
					photoSeven.loadImage();
					images.get(6).setId(item.getId());
					stateSeven = 2;
					filledCount++;
					photoSeven
							.setBackgroundDrawable(null);
				}
			}

			// When all seven slots were already saved, the choose-all label changes at once.
			if (filledCount == 7) {
				chooseAllView.setText(R.string.all_choose_card_change);
			}
			if (stateOne == 0) {
				photoOne.showImageResource(R.drawable.card_default);
			}
			if (stateTwo == 0) {
				photoTwo.showImageResource(R.drawable.card_default);
			}
			if (stateThree == 0) {
				photoThree.showImageResource(R.drawable.card_default);
			}
			if (stateFour == 0) {
				photoFour.showImageResource(R.drawable.card_default);
			}
			if (stateFive == 0) {
				photoFive.showImageResource(R.drawable.card_default);
			}
			if (stateSix == 0) {
				photoSix.showImageResource(R.drawable.card_default);
			}
			if (stateSeven == 0) {
				photoSeven.showImageResource(R.drawable.card_default);
			}
		} else {
			photoOne.showImageResource(R.drawable.card_default);
			photoTwo.showImageResource(R.drawable.card_default);
			photoThree.showImageResource(R.drawable.card_default);
			photoFour.showImageResource(R.drawable.card_default);
			photoFive.showImageResource(R.drawable.card_default);
			photoSix.showImageResource(R.drawable.card_default);
			photoSeven.showImageResource(R.drawable.card_default);
		}
	}

	@Override
	public String getTitleText() {
		return getString(R.string.model_card_edit_page);
	}

	@Override
	public int getNetworkStatus() {
		return 0;
	}

	/**
	 * Chooses among three actions from the tapped slot's state: a toast while it uploads, a new
	 * upload try after a failure, or the single-photo picker for an empty or saved slot.
	 */
	public void onEditPhoto(final View view) {
		// Throws if the view's tag is not an integer string.
		int pos = Integer.parseInt(view.getTag().toString());
		int uploadState = 0; // 0表示图片可选，1表示图片不可选,2表示重新上传
		switch (pos) {
		case 1:
			if (stateOne == 1) {
				uploadState = 1;
			} else if (stateOne == 3) {
				uploadState = 2;
			}
			break;
		case 2:
			if (stateTwo == 1) {
				uploadState = 1;
			} else if (stateTwo == 3) {
				uploadState = 2;
			}
			break;
		case 3:
			if (stateThree == 1) {
				uploadState = 1;
			} else if (stateThree == 3) {
				uploadState = 2;
			}
			break;
		case 4:
			if (stateFour == 1) {
				uploadState = 1;
			} else if (stateFour == 3) {
				uploadState = 2;
			}
			break;
		case 5:
			if (stateFive == 1) {
				uploadState = 1;
			} else if (stateFive == 3) {
				uploadState = 2;
			}
			break;
		case 6:
			if (stateSix == 1) {
				uploadState = 1;
			} else if (stateSix == 3) {
				uploadState = 2;
			}
			break;
		case 7:
			if (stateSeven == 1) {
				uploadState = 1;
			} else if (stateSeven == 3) {
				uploadState = 2;
			}
			break;
		}

		if (uploadState == 1) {
			MessageToast.showResource(R.string.model_card_photo_uploading);
		} else if (uploadState == 2) {
			// The slot stays in state 3 here; only its compressed file is queued again, and it
			// reuses the url already stored in images.
			uploadQueue.add(String.valueOf(pos));
			showUploading();
		} else {
			Intent intent = new Intent();
			intent.putExtra("ImageCountKey", 1);
			intent.setClass(this, LablePhotoSlelectActivity.class);
			// Request code 2 is shared with choose-all; onActivityResult tells the two apart by
			// the IsAllChooseKey extra.
			startActivityForResult(intent, 2);
			editPosition = pos;
		}
	}

	@Override
	public void onBackPressed() {
		// Without any picked photo, back closes the screen straight away; otherwise a two-button
		// dialog is shown with the finish listener.
		if (changed) {
			ConfirmDialog dialog = new ConfirmDialog(instance);
			dialog.setListener(new ModelCardFinishListener(this));
			dialog.showTwoButtons(getString(R.string.model_card_back));
		} else {
			finish();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.choose_all:
			// The picker opens whenever fewer than seven slots are filled; with all seven filled,
			// it opens only if no slot is in state 1.
			if ((stateOne != 1 && stateTwo != 1 && stateThree != 1
					&& stateFour != 1 && stateFive != 1 && stateSix != 1 && stateSeven != 1)
					|| filledCount != 7) {
				if (filledCount < 7) {
					Intent intent = new Intent();
					// Example: with 4 slots filled, the picker is asked for 7 - 4 = 3 images.
					intent.putExtra("ImageCountKey", 7 - filledCount);
					intent.setClass(this, LablePhotoSlelectActivity.class);
					intent.putExtra("IsAllChooseKey", true);
					startActivityForResult(intent, 2);
				} else {
					Intent intent = new Intent();
					intent.putExtra("IsAllChooseKey", true);
					// With every slot filled, up to seven images can be picked to replace the
					// whole card.
					intent.putExtra("ImageCountKey", 7);
					intent.setClass(this, LablePhotoSlelectActivity.class);
					startActivityForResult(intent, 2);
				}
			} else {
				MessageToast.showResource(R.string.model_card_photo_uploading);
			}
			break;
		case R.id.done:
			// Checks run in order: any upload in progress, then any failure, then any empty slot;
			// saveCard runs only when no slot is in state 0, 1 or 3.
			if (stateOne == 1 || stateTwo == 1 || stateThree == 1
					|| stateFour == 1 || stateFive == 1 || stateSix == 1 || stateSeven == 1) {
				MessageToast.showResource(R.string.model_card_photo_up);
			} else if (stateOne == 3 || stateTwo == 3 || stateThree == 3
					|| stateFour == 3 || stateFive == 3 || stateSix == 3 || stateSeven == 3) {
				MessageToast.showResource(R.string.model_card_photo_upfail);
			} else if (stateOne == 0 || stateTwo == 0 || stateThree == 0
					|| stateFour == 0 || stateFive == 0 || stateSix == 0 || stateSeven == 0) {
				// With empty slots left, a two-button dialog is shown with the refresh listener
				// instead of saving.
				ConfirmDialog dialog = new ConfirmDialog(instance);
				dialog.setListener(new ModelCardRefreshListener(this));
				dialog.showTwoButtons(getString(R.string.model_card_cancle));
			} else {
				saveCard();
			}
			break;
		}
	}

	/**
	 * Upload steps chain here: the preimage response triggers the token request, and the token
	 * response starts the file upload and frees the queue for the next slot.
	 */
	@Override
	protected void onRequestSuccess(AsyncHttpHandler request, PagedResponse response) {
		super.onRequestSuccess(request, response);
		if (request instanceof UploadPreimageRequest) {
			// 临时图片Id和临时key返回
			ImageKeyResponse imageResponse = (ImageKeyResponse) response;
			// A new bundle for each preimage response means the next slot does not overwrite the
			// bundle already handed to an earlier uploader.
			cardBundle = new TextBundle();
			cardBundle.setExtra(imageResponse.getImageKey());
			cardBundle.setKey(imageResponse.getImageId());
			requestUploadToken();
		} else if (request instanceof UploadTokenRequest) {
			// 图片上传token返回
			TokenResponse tokenResponse = (TokenResponse) response;
			cardBundle.setNote(tokenResponse.getToken());
			uploadCardImage(images.get(currentUploadPos - 1).getUrl(), cardBundle, currentUploadPos);
			// The flag is cleared only after the upload has started, so the next queued slot
			// begins its preimage request only now.
			uploadRequesting = false;
			showUploading();
		} else if (request instanceof SaveModelCardRequest) {
			// After a successful save, the screen that showed the card is closed, the home
			// screen's heartbeat is started if that screen is alive, and this screen finishes.
			ShowModelCardActivity.finishInstance();
			if (ModelHomeActivity.instance != null) {
				ModelHomeActivity.instance.startHeartbeat();
			}
			MessageToast.showResource(R.string.model_card_editing);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the picker count; a cancelled pick changes nothing, and changed stays
		// as it was.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			List<String> files = data
					.getStringArrayListExtra("ImageChooseKey");
			boolean isAllchoose = data.getBooleanExtra("IsAllChooseKey", false);
			if (isAllchoose) {
				// When all seven slots hold saved images, the files replace slots in order: file i
				// goes to slot i + 1, and files past the seventh are ignored; filledCount is
				// already 7 here.
				if (stateOne == 2 && stateTwo == 2 && stateThree == 2 && stateFour == 2 && stateFive == 2 && stateSix == 2 && stateSeven == 2) {
					for (int i = 0; i < files.size(); i++) {
						String path = files.get(i);
						if (i == 0) {
							photoOne.showLocalImage(
									ImageUrlUtil.buildLocalUrl(path, bigWidth));
							images.get(0).setUrl(
									AppHelper.compressImageFile(path));
							uploadQueue.add(String.valueOf(1));
							stateOne = 1;
						} else if (i == 1) {
							photoTwo.showLocalImage(
									ImageUrlUtil.buildLocalUrl(path, smallWidth));
							images.get(1).setUrl(
									AppHelper.compressImageFile(path));
							uploadQueue.add(String.valueOf(2));
							stateTwo = 1;
						} else if (i == 2) {
							photoThree.showLocalImage(
									ImageUrlUtil.buildLocalUrl(path, smallWidth));
							images.get(2).setUrl(
									AppHelper.compressImageFile(path));
							uploadQueue.add(String.valueOf(3));
							stateThree = 1;
						} else if (i == 3) {
							photoFour.showLocalImage(
									ImageUrlUtil.buildLocalUrl(path, smallWidth));
							images.get(3).setUrl(
									AppHelper.compressImageFile(path));
							uploadQueue.add(String.valueOf(4));
							stateFour = 1;
						} else if (i == 4) {
							photoFive.showLocalImage(
									ImageUrlUtil.buildLocalUrl(path, smallWidth));
							images.get(4).setUrl(
									AppHelper.compressImageFile(path));
							uploadQueue.add(String.valueOf(5));
							stateFive = 1;
						} else if (i == 5) {
							photoSix.showLocalImage(
									ImageUrlUtil.buildLocalUrl(path, smallWidth));
							images.get(5).setUrl(
									AppHelper.compressImageFile(path));
							uploadQueue.add(String.valueOf(6));
							stateSix = 1;
						} else if (i == 6) {
							photoSeven.showLocalImage(
									ImageUrlUtil.buildLocalUrl(path, smallWidth));
							images.get(6).setUrl(
									AppHelper.compressImageFile(path));
							uploadQueue.add(String.valueOf(7));
							stateSeven = 1;
						}
					}
					showUploading();
				} else {
					// Each file goes to the lowest-numbered empty slot. Example: with slots 1 and
					// 3 empty, two files land in slot 1 and then slot 3. When no slot is empty,
					// the files are skipped.
					for (int i = 0; i < files.size(); i++) {
						String path = files.get(i);
						if (stateOne == 0) {
							photoOne.setScaleType(ScaleType.CENTER_CROP);
							filledCount++;
							photoOne.showLocalImage(
									ImageUrlUtil.buildLocalUrl(path, bigWidth));
							images.get(0).setUrl(
									AppHelper.compressImageFile(path));
							uploadQueue.add(String.valueOf(1));
							stateOne = 1;
							photoOne
									.setBackgroundDrawable(null);
						} else if (stateTwo == 0) {
							filledCount++;
							photoTwo.setScaleType(ScaleType.CENTER_CROP);
							photoTwo.showLocalImage(
									ImageUrlUtil.buildLocalUrl(path,
											smallWidth));
							images.get(1).setUrl(
									AppHelper.compressImageFile(path));
							uploadQueue.add(String.valueOf(2));
							stateTwo = 1;
							photoTwo
									.setBackgroundDrawable(null);
						} else if (stateThree == 0) {
							filledCount++;
							photoThree.setScaleType(ScaleType.CENTER_CROP);
							photoThree.showLocalImage(
									ImageUrlUtil.buildLocalUrl(path,
											smallWidth));
							images.get(2).setUrl(
									AppHelper.compressImageFile(path));
							uploadQueue.add(String.valueOf(3));
							stateThree = 1;
							photoThree
									.setBackgroundDrawable(null);
						} else if (stateFour == 0) {
							filledCount++;
							photoFour.setScaleType(ScaleType.CENTER_CROP);
							photoFour.showLocalImage(
									ImageUrlUtil.buildLocalUrl(path,
											smallWidth));
							images.get(3).setUrl(
									AppHelper.compressImageFile(path));
							uploadQueue.add(String.valueOf(4));
							stateFour = 1;
							photoFour
									.setBackgroundDrawable(null);
						} else if (stateFive == 0) {
							filledCount++;
							photoFive.setScaleType(ScaleType.CENTER_CROP);
							photoFive.showLocalImage(
									ImageUrlUtil.buildLocalUrl(path,
											smallWidth));
							images.get(4).setUrl(
									AppHelper.compressImageFile(path));
							uploadQueue.add(String.valueOf(5));
							stateFive = 1;
							photoFive
							.setBackgroundDrawable(null);
						} else if (stateSix == 0) {
							filledCount++;
							photoSix.setScaleType(ScaleType.CENTER_CROP);
							photoSix.showLocalImage(
									ImageUrlUtil.buildLocalUrl(path,
											smallWidth));
							images.get(5).setUrl(
									AppHelper.compressImageFile(path));
							uploadQueue.add(String.valueOf(6));
							stateSix = 1;
							photoSix
									.setBackgroundDrawable(null);
						} else if (stateSeven == 0) {
							filledCount++;
							photoSeven.setScaleType(ScaleType.CENTER_CROP);
							photoSeven.showLocalImage(
									ImageUrlUtil.buildLocalUrl(path,
											smallWidth));
							images.get(6).setUrl(
									AppHelper.compressImageFile(path));
							uploadQueue.add(String.valueOf(7));
							stateSeven = 1;
							photoSeven
							.setBackgroundDrawable(null);
						}
					}
					showUploading();
				}
			} else {
				// A single pick uses only the first file, placed into the slot stored in
				// editPosition; filledCount grows only if that slot was empty.
				String path = files.get(0);
				switch (editPosition) {
				case 1:
					photoOne.setScaleType(ScaleType.CENTER_CROP);
					photoOne.showLocalImage(
							ImageUrlUtil.buildLocalUrl(path,
									bigWidth));
					if (stateOne == 0) {
						filledCount++;
						photoOne
								.setBackgroundDrawable(null);
					}
					stateOne = 1;
					break;
				case 2:
					photoTwo.setScaleType(ScaleType.CENTER_CROP);
					photoTwo.showLocalImage(ImageUrlUtil.buildLocalUrl(
							path, smallWidth));
					if (stateTwo == 0) {
						filledCount++;
						photoTwo
								.setBackgroundDrawable(null);
					}
					stateTwo = 1;
					break;
				case 3:
					photoThree.setScaleType(ScaleType.CENTER_CROP);
					photoThree.showLocalImage(
							ImageUrlUtil.buildLocalUrl(path,
									smallWidth));
					if (stateThree == 0) {
						filledCount++;
						photoThree.setBackgroundDrawable(null);
					}
					stateThree = 1;
					break;
				case 4:
					photoFour.setScaleType(ScaleType.CENTER_CROP);
					photoFour.showLocalImage(
							ImageUrlUtil.buildLocalUrl(path,
									smallWidth));
					if (stateFour == 0) {
						filledCount++;
						photoFour.setBackgroundDrawable(null);
					}
					stateFour = 1;
					break;
				case 5:
					photoFive.setScaleType(ScaleType.CENTER_CROP);
					photoFive.showLocalImage(ImageUrlUtil.buildLocalUrl(
							path, smallWidth));
					if (stateFive == 0) {
						filledCount++;
						photoFive.setBackgroundDrawable(null);
					}
					stateFive = 1;
					break;
				case 6:
					photoSix.setScaleType(ScaleType.CENTER_CROP);
					photoSix.showLocalImage(ImageUrlUtil.buildLocalUrl(
							path, smallWidth));
					if (stateSix == 0) {
						filledCount++;
						photoSix.setBackgroundDrawable(null);
					}
					stateSix = 1;
					break;
				case 7:
					photoSeven.setScaleType(ScaleType.CENTER_CROP);
					photoSeven.showLocalImage(ImageUrlUtil.buildLocalUrl(
							path, smallWidth));
					if (stateSeven == 0) {
						filledCount++;
						photoSeven.setBackgroundDrawable(null);
					}
					stateSeven = 1;
					break;
				}
				// The compressed copy, not the picked file, is what gets uploaded, and the slot
				// joins the queue after any slots already waiting.
				images.get(editPosition - 1).setUrl(
						AppHelper.compressImageFile(path));
				uploadQueue.add(String.valueOf(editPosition));
				showUploading();
			}
			// This check covers all three pick paths, so the label changes as soon as the seventh
			// slot is filled.
			if (filledCount == 7) {
				chooseAllView.setText(R.string.all_choose_card_change);
			}
			changed = true;
		}
	}
	
	/**
	 * Sends one entry per image with a non-empty id, as "index-id", joined by '|'; in edit mode
	 * the card id goes too, so the server can update that card.
	 */
	final void saveCard() {
		SaveModelCardRequest request = new SaveModelCardRequest();
		request.setCancelled(true);
		showLoading(R.string.model_card_saving);
		request.setManager(this);
		CommonParams params = AppHelper.buildUserParams();
		StringBuffer sb = new StringBuffer();
		if (isEditMode) {
			params.putIntParam("id", modelCardId);
		}
		for (int i = 0; i < images.size(); i++) {
			if (StringUtil.isNotEmpty(images.get(i).getId())) {
				// Example: ids "a" at slot 1 and "c" at slot 3 build "1-a|3-c|".
				sb = sb.append(String.format("%s-%s|", images.get(i).getIndex(),
						images.get(i).getId()));
			}
		}
		// Dropping the last character removes the trailing '|', so the example becomes "1-a|3-c".
		params.putParam("imagesStr", sb.toString().substring(0, sb.length() - 1));
		getRequestManager().post(request.getUrl(), params, request);
	}
	
	/**
	 * The uploader keeps the slot number and the callback keeps the bundle, so each upload result
	 * can be matched to its slot after later slots have started.
	 */
	private void uploadCardImage(String path, TextBundle bundle, int currentUploadPos) {
		QiniuUploader uploader = new QiniuUploader();
		uploader.setPosition(currentUploadPos);
		// The token stored in the bundle's note authorises the upload, and its key (the image id)
		// goes into the upload options.
		uploader.upload(path, null, bundle.getNote(),
				new CardUploadCallback(this, uploader, bundle),
				AppHelper.buildUploadOptions(null, bundle.getKey()));
	}
	
	/**
	 * Starts only the head of the queue. With an empty queue, nothing happens and currentUploadPos
	 * keeps its last value. While another slot still waits for its token, the head stays queued.
	 */
	private void showUploading() {
		// The head is taken only when no other slot is waiting for its token, which keeps
		// currentUploadPos and cardBundle tied to a single slot.
		if (!uploadRequesting && !uploadQueue.isEmpty()) {
			uploadRequesting = true;
			currentUploadPos = Integer.parseInt(uploadQueue.get(0));
			switch (currentUploadPos) {
			case 1:
				oneLoadingView.setVisibility(View.VISIBLE);
				oneLoadingView.setText(R.string.model_card_uploading);
				break;
			case 2:
				twoLoadingView.setVisibility(View.VISIBLE);
				twoLoadingView.setText(R.string.model_card_uploading);
				break;
			case 3:
				threeLoadingView.setVisibility(View.VISIBLE);
				threeLoadingView.setText(R.string.model_card_uploading);
				break;
			case 4:
				fourLoadingView.setVisibility(View.VISIBLE);
				fourLoadingView.setText(R.string.model_card_uploading);
				break;
			case 5:
				fiveLoadingView.setVisibility(View.VISIBLE);
				fiveLoadingView.setText(R.string.model_card_uploading);
				break;
			case 6:
				sixLoadingView.setVisibility(View.VISIBLE);
				sixLoadingView.setText(R.string.model_card_uploading);
				break;
			case 7:
				sevenLoadingView.setVisibility(View.VISIBLE);
				sevenLoadingView.setText(R.string.model_card_uploading);
				break;
			}
			// Its response comes back to onRequestSuccess as an UploadPreimageRequest, which leads
			// on to the token request; the head is removed only after this request has been sent.
			requestUploadPreimage();
			uploadQueue.remove(0);
		}
	}

}
