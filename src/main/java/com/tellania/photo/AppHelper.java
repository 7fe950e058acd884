/*
 * Static helpers shared across the app: opening screens through intents, saving and restoring the
 * logged-in user and cached lookup lists in named preference stores, preparing photos before
 * upload, and building the option lists for filter pickers. Photo preparation runs
 * compressImageFile, which asks getScaledPathIfNeeded for an output path, writes through
 * resizeImageTo and can fall back to createScaledImagePath. Those outputs go under the same scale
 * folder that createImageDir and clearUserData delete. saveUser writes the "userInfo" keys that
 * loadCurrentUser reads back and that loginChat also draws on, so the key names must match across
 * all three. Recent addresses are kept as a comma-separated key list plus one entry per code.
 */
package com.tellania.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import com.tellania.R;
import com.tellania.activity.MainActivity;
import com.tellania.activity.annouce.EnrollDetailActivity;
import com.tellania.activity.base.BaseActivity;
import com.tellania.api.base.CommonParams;
import com.tellania.application.MMApplication;
import com.tellania.chat.ChatGroupActivity;
import com.tellania.chat.ChatSingActivity;
import com.tellania.common.TypeEntity;
import com.tellania.customview.AsyncLoadImageView;
import com.tellania.dialog.MessageToast;
import com.tellania.entity.ActivityConditionEntity;
import com.tellania.entity.AddressEntity;
import com.tellania.entity.BizEntity;
import com.tellania.entity.CameraManEntity;
import com.tellania.entity.CommonTypeEntity;
import com.tellania.entity.ConditionEnitity;
import com.tellania.entity.ModelEntity;
import com.tellania.entity.UserEntity;
import com.tellania.qiniu.b.r;
import com.tellania.qiniu.c.f;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.ralrodex.frameworks.util.BitmapUtil;
import net.ralrodex.frameworks.util.DateUtils;
import net.ralrodex.frameworks.util.FileUtil;
import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.PreferenceUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; every member is static and works only on its arguments, preferences,
 * external storage and the application singleton.
 */
public class AppHelper {

	/**
	 * Starts cls with a bare intent carrying no extras and no flags.
	 */
	public static void openActivity(Context from,Class<?> cls){
		Intent intent = new Intent(from,cls);
		from.startActivity(intent);
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the front and
	 * finishes the activities above it.
	 */
	public static void openMainActivity(BaseActivity from){
		Intent intent = new Intent(from,MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		from.startActivity(intent);
		// The caller is finished so it does not stay in the back stack, but MainActivity is never
		// finished by itself.
		if(!(from instanceof MainActivity)){
			from.finish();
		}

		// A reused MainActivity gets no new onCreate, so its fragments are refreshed here directly
		// when an instance is live.
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().refreshFragments();
		}
	}
	
	public static void openEnrollDetail(BaseActivity from,String aid){
		Intent intent = new Intent(from,EnrollDetailActivity.class);			
		intent.putExtra("DetailIdKey", aid);			
		// Request code 17 is what the caller's onActivityResult receives when the detail screen
		// returns.
		from.startActivityForResult(intent, 17);
	}
	
	public static void openGroupChat(BaseActivity from,String chatNameOrUserNameKey,String chatName,boolean group){
		Intent intent = new Intent(from,ChatGroupActivity.class);
		// chatType is 2 for a group and 1 for a single chat, and the id key switches to match. For
		// example, group=false sends chatType 1 with the id under "userId", so the receiver must
		// read the key that fits chatType.
		intent.putExtra("chatType", group ? 2 : 1);
		intent.putExtra(group ? "groupId" : "userId", chatNameOrUserNameKey);
		intent.putExtra("ChatNameKey", chatName);
		from.startActivity(intent);
	}
	
	public static void openSingleChat(BaseActivity from,String userKey,String chatName,UserEntity entity){
		Intent intent = new Intent(from,ChatSingActivity.class);
		intent.putExtra("chatType", 1);
		intent.putExtra("userId", userKey);
		// The user entity is attached only when present, so the chat screen must cope with
		// "DetailInfoKey" being absent.
		if (entity != null) {
			intent.putExtra("DetailInfoKey", entity);				
		}
		intent.putExtra("ChatNameKey", chatName);
		from.startActivity(intent);
	}
	
	public static void loginChat(){
		String pwd = PreferenceUtil.getString("userInfo", "HxPwdKey");
		// The stored value passes through b.a, and the returned bytes become a String in the
		// platform default charset.
		String password = new String(com.umeng.socialize.net.utils.b.a(pwd));
		String chatName = PreferenceUtil.getString("userInfo", "chatNameKey");
		
		// Login is attempted only when both the stored and the converted password are non-empty;
		// chatName is not checked.
		if(StringUtil.isNotEmpty(pwd) && StringUtil.isNotEmpty(password)){
			MMApplication.getInstance().loginChat(chatName, password);
		}
	}
	
	/**
	 * Maps user type 1, 2 or 3 to its default avatar drawable. Any other type returns 0, which is
	 * not a valid resource id, so callers must check it before use.
	 */
	public static int getDefaultAvatarResId(int type){
		int defaultRes = 0;
    	switch (type) {
		case 1:
			defaultRes = R.drawable.model_default_avatar;
			break;
		case 2:
			defaultRes = R.drawable.camera_default_avatar;
			break;
		case 3:
			defaultRes = R.drawable.biz_default_avatar;
			break;
		default:
			break;
		}
    	return defaultRes;
	}
	
	/**
	 * 构建上传文件的相关选项信息
	 */
	public static r buildUploadOptions(String key,String imageId){
		// The image id goes under the "x:image_id" parameter name; the other r constructor
		// arguments are fixed.
		Map<String,String> params = new HashMap<String, String>();
		params.put("x:image_id", imageId);
		return new r(params, null, true, null, null);
	}
	
	public static String[] createNumberRange(int start,int end){
		// Both ends are inclusive. For example, start 3 and end 5 give length 3 and {"3","4","5"}.
		// end equal to start-1 gives an empty array, and anything lower throws
		// NegativeArraySizeException.
		String[] items = new String[(end-start)+1];
		for(int i=0;i<items.length;i++){
			items[i] = String.valueOf(start+i);
		}
		return items;
	}
	
	//字符串拼接，用空格分隔
	public static String joinTypeNames(ArrayList<CommonTypeEntity> list){
		return joinTypeNames(list," ");
	}
	
	//字符串拼接
	public static String joinTypeNames(ArrayList<CommonTypeEntity> list,String separator){
		String joinString = "";
		// A null separator counts as empty and a null list yields "". The separator goes only
		// between names, so ["A","B","C"] with "," gives "A,B,C". A null name is printed as "null"
		// by String.format.
		separator = separator == null ? "" : separator;
		if(list != null){
			for(int i=0;i<list.size();i++){
				joinString = String.format("%s%s", joinString,list.get(i).getName());
				if(i+1 < list.size()){
					joinString = joinString.concat(separator);					
				}
			}
		}
		return joinString;
	}
	
	//枚举属性值相加返回
	public static int sumTypeValues(ArrayList<CommonTypeEntity> list){
		int sumValue = 0;
		if(list != null){
			for(int i=0;i<list.size();i++){
				// When each type is a distinct power of two, the sum is a bitmask that
				// selectTypesByBitmask can read back. For example, types 1 and 4 give 5.
				sumValue += list.get(i).getType();
			}
		}
		return sumValue;
	}
	
	public static String[] createNumberOptions(){
		// Holds the 99 strings "1" through "99".
		String[] items = new String[99];
		for(int i=0;i<items.length;i++){
			items[i] = String.valueOf(i+1);
		}
		return items;
	}
	
	public static CommonParams buildUserParams(){
		CommonParams params = new CommonParams();
		// With no logged-in user, the params go out without user_id and user_token.
		if(MMApplication.getInstance().getCurrentUser() != null){
			params.putParam("user_id",MMApplication.getInstance().getCurrentUser().getUid());
			params.putParam("user_token",MMApplication.getInstance().getCurrentUser().getToken());		
		}
		
		return params;
	}
	
	//调整图片尺寸
	public static boolean resizeImageTo(String sourcePath,String targetPath,int maxSize){
		boolean result = false;
		try{
			long startTime = System.currentTimeMillis();
			// The bitmap is decoded with its longest side capped at maxSize and written to
			// targetPath as JPEG at quality 100.
			Bitmap bitmap = BitmapUtil.decodeByMaxSide(sourcePath,maxSize);
			if(bitmap != null){
				result = BitmapUtil.compressToFile(bitmap, targetPath, 100, false, Bitmap.CompressFormat.JPEG);
			}
			LogUtil.log("change image size: %s time:%d  path:%s", result ? "success" : "failed",System.currentTimeMillis() - startTime,targetPath);
		}
		catch(OutOfMemoryError e){
			LogUtil.log(e.getMessage());
		}
		catch(Exception e){
			LogUtil.log(e.getMessage());
		}
		return result;
	}
	
	//根据条件判定是否需要调整图片
	public static String compressImageFile(String originPath){
		// 3*1024*1024/2 is 1572864 bytes, i.e. 1.5 MB.
		final int compressThreshold = 3*1024*1024/2;

		//判断是否需要调整尺寸并作缓存
		String savePath = getScaledPathIfNeeded(originPath,2200);
		if(StringUtil.isNotEmpty(savePath)){
			LogUtil.log("need change image size and cache to :%s",savePath);
			boolean resizeResult = resizeImageTo(originPath, savePath, 2200);
			originPath = resizeResult ? savePath : originPath;
		}
		
		//判断图片大小是否处于压缩范围
		try{
			File originFile = new File(originPath);
			// Stage two runs on whatever file stage one left, if it is over 1.5 MB: the file is
			// decoded again and re-encoded at quality 80. For example, a 3000x2000 photo is first
			// written at 2200 px and quality 100; if that copy is still over the threshold, it is
			// re-encoded.
			if(originFile != null && originFile.length() > compressThreshold){
				Bitmap bitmap = BitmapUtil.decodeByMaxSide(originPath,2200);
				// When stage one succeeded, originPath equals savePath and the cached copy is
				// overwritten in place. Otherwise a new scale path is made, so the user's original
				// file is never rewritten here.
				String targetPath = originPath.equals(savePath) ? originPath : createScaledImagePath();
				if(targetPath != null && BitmapUtil.compressToFile(bitmap, targetPath, 80, false, Bitmap.CompressFormat.JPEG)){
					originPath = targetPath;
				}
			}
		}
		catch(OutOfMemoryError e){
			LogUtil.log(e.getMessage());
		}
		catch(Exception e){
			LogUtil.log(e.getMessage());
		}
		
		// Returns the last path that was written successfully, or the input path if nothing was
		// written.
		return originPath;
	}
	
	//判断图片是否需要进行尺寸调整,返回null分别表示不需要进行调整尺寸
	public static String getScaledPathIfNeeded(String originPath,int maxSize){
		String scalePath = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inJustDecodeBounds fills only outWidth and outHeight without allocating pixels. An
		// unreadable file leaves them at -1, so it counts as not needing a resize.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(originPath, opts);
		
		//需要调整尺寸的图片创建缓存地址,格式为 /TellaNia/image/scale/
		if(Math.max(opts.outHeight, opts.outWidth) > maxSize){
			scalePath = String.format("%s%s%s.jpg", Environment.getExternalStorageDirectory(),"/TellaNia/image/scale/",System.currentTimeMillis());
		}
		
		return scalePath;
	}
	
	public static String createScaledImagePath(){
		String scalePath = null;
		try {
			// The file is named by the current millisecond, so two calls in the same millisecond
			// produce the same path.
			scalePath = String.format("%s%s%s.jpg", Environment.getExternalStorageDirectory(),"/TellaNia/image/scale/",System.currentTimeMillis());
			File scaledParentFile = new File(scalePath);
			// The parent folders are created so the compressor can write the file. Any exception
			// yields null, which compressImageFile checks before writing.
			if(!scaledParentFile.getParentFile().exists()){
				scaledParentFile.getParentFile().mkdirs();
			}
		} catch (Exception e) {
			scalePath = null;
			LogUtil.log(e.getMessage());
		}
		
		return scalePath;
	}
	
	//scaled为true时处理image/scale文件夹，否则处理image文件夹
	public static boolean createImageDir(boolean scaled){
		// Deletes, rather than creates: the scale folder when scaled is true, otherwise the whole
		// image folder. Returns FileUtil.delete's result, or false if it throws.
		boolean result = false;
		try {
			String sdcard = Environment.getExternalStorageDirectory().toString();
			result = FileUtil.delete(String.format("%s%s", sdcard,
					scaled ? "/TellaNia/image/scale/" : "/TellaNia/image/"));
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		
		return result;
	}
	
	public static boolean copyToCameraAlbum(File file){
		// Keeps the source file name inside DCIM/Camera. A null file throws on getName, which is
		// caught, so false is returned.
		boolean result = false;
		try {
			String name = file.getName();
			String dest = String.format("%s/%s/Camera/%s", Environment.getExternalStorageDirectory(),Environment.DIRECTORY_DCIM,name);
			result = FileUtil.copyFile(file.getPath(),dest);
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		
		return result;
	}
	
	public static boolean isValidPhone(String phone){
		boolean result = false;
		try {
			// Matches exactly 11 digits starting with 1, e.g. "13800000000". A null phone throws
			// inside matcher, which is caught, so false is returned.
			String regex="^1\\d{10}$";
			result = Pattern.compile(regex).matcher(phone).matches();
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		
		return result;
	}
	
	public static UserEntity loadCurrentUser(){
		UserEntity user = null;
		
		String uid = PreferenceUtil.getString("userInfo", "userIdKey");
		String token = PreferenceUtil.getString("userInfo", "userTokenKey");
		// With no stored uid or token there is no session and null is returned.
		if(StringUtil.isNotEmpty(uid) && StringUtil.isNotEmpty(token)){
			// The stored type picks the subclass: 3 for BizEntity, 2 for CameraManEntity, 1 for
			// ModelEntity.
			int userType = PreferenceUtil.getInt("userInfo", "userTypeKey");
			if(userType == 3){
				user = new BizEntity();
			}
			else if(userType == 2){
				user = new CameraManEntity();
			}
			else if(userType == 1){
				user = new ModelEntity();
			}
			
			user.setUid(uid);
			user.setToken(token);
			user.setName(PreferenceUtil.getString("userInfo", "userNameKey"));
			user.setChatName(PreferenceUtil.getString("userInfo", "chatNameKey"));
			user.setAvatar(PreferenceUtil.getString("userInfo", "userAvatarKey"));
			user.setRegisterType(PreferenceUtil.getInt("userInfo", "userRegisterTypeKey"));
			user.setCertStatus(PreferenceUtil.getInt("userInfo", "userCertKey"));
			user.setUserType(userType);
		}
		
		return user;
	}
	
	public static void saveUser(UserEntity entity){
		// Every key written here is read back by loadCurrentUser; userTypeKey decides which
		// subclass is rebuilt.
		PreferenceUtil.put("userInfo", "userIdKey", entity.getUid());
		PreferenceUtil.put("userInfo", "userTokenKey", entity.getToken());
		PreferenceUtil.put("userInfo", "userNameKey", entity.getName());
		PreferenceUtil.put("userInfo", "chatNameKey", entity.getChatName());
		PreferenceUtil.put("userInfo", "userAvatarKey", entity.getAvatar());
		PreferenceUtil.put("userInfo", "userRegisterTypeKey", entity.getRegisterType());
		PreferenceUtil.put("userInfo", "userCertKey", entity.getCertStatus());
		PreferenceUtil.put("userInfo", "userTypeKey", entity.getUserType());
	}

	public static void clearUserData(){
		// Clears the whole "userInfo" store, including the chat keys, so loadCurrentUser
		// afterwards finds no uid and returns null.
		PreferenceUtil.clear("userInfo");
		// Deleting /TellaNia/image/ also removes the scale subfolder.
		String sdcard = Environment.getExternalStorageDirectory().toString();
		FileUtil.delete(String.format("%s%s", sdcard,
				 "/TellaNia/image/"));
	}
	
	public static List<AddressEntity> loadAddressList(){
		long startTime = System.currentTimeMillis();
		List<AddressEntity> addressList = null;
		// The old "AddressInfo" entry is removed before the "AddressInfos" store is read.
		PreferenceUtil.remove("AddressInfo", "AddressInfo");
		String content = PreferenceUtil.getString("AddressInfos", "AddressInfos");
		try {
			// The early return skips the timing log. The result is null both when nothing is
			// cached and when parsing fails.
			if(!StringUtil.isNotEmpty(content)){
				return addressList;
			}
			JSONObject root = new JSONObject(content);
			addressList = AddressEntity.parseProvinces(root);
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		
		long time = System.currentTimeMillis() - startTime;
		LogUtil.log("Parse address data:%d",time);
		
		return addressList;
	}
	
	public static List<AddressEntity> loadCityList(){
		long startTime = System.currentTimeMillis();
		List<AddressEntity> cityList = null;
		String content = PreferenceUtil.getString("CityInfos", "CityInfos");
		try {
			// Same flow as loadAddressList, over the "CityInfos" store and parseCityResults.
			if(!StringUtil.isNotEmpty(content)){
				return cityList;
			}
			JSONObject root = new JSONObject(content);
			cityList = AddressEntity.parseCityResults(root);
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		
		long time = System.currentTimeMillis() - startTime;
		LogUtil.log("Parse city data:%d",time);
		
		return cityList;
	}
	
	public static List<AddressEntity> loadHotCityList(){
		List<AddressEntity> cityList = null;
		String content = PreferenceUtil.getString("HotCityInfos", "HotCityInfos");
		try {
			// Hot cities are parsed with parseCities; null comes back when nothing is cached or
			// parsing throws.
			if(StringUtil.isNotEmpty(content)){
				cityList = AddressEntity.parseCities(new JSONObject(content));
			}
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}

		return cityList;
	}
	
	public static LinkedHashMap<String,CommonTypeEntity> loadModelTags(){
		LinkedHashMap<String,CommonTypeEntity> tagMap = null;
		String content = PreferenceUtil.getString("ModelTag", "ModelTag");
		try {
			if(StringUtil.isNotEmpty(content)){
				// The map is filled in a local first and published only after the loop, so a JSON
				// error returns null rather than a partial map.
				LinkedHashMap<String,CommonTypeEntity> items = new LinkedHashMap<String,CommonTypeEntity>();
				JSONObject root = new JSONObject(content);
				JSONArray ary = root.getJSONArray("modelLabels");
				for(int i=0;i<ary.length();i++){
					JSONObject item = ary.getJSONObject(i);
					CommonTypeEntity entity = new CommonTypeEntity(item.optInt("type"),item.optString("name"));
					// Keys are the type as a string, in array order. A repeated type replaces the
					// earlier value but keeps its first position, and a missing type gives key ""
					// and type 0.
					items.put(item.optString("type"), entity);
				}
				tagMap = items;
			}
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}

		return tagMap;
	}
	
	public static LinkedHashMap<String,CommonTypeEntity> loadModelTypes(){
		LinkedHashMap<String,CommonTypeEntity> typeMap = null;
		String content = PreferenceUtil.getString("ModelType", "ModelType");
		try {
			if(StringUtil.isNotEmpty(content)){
				LinkedHashMap<String,CommonTypeEntity> items = new LinkedHashMap<String,CommonTypeEntity>();
				JSONObject root = new JSONObject(content);
				// Same parsing as loadModelTags, over the "modelTypes" array of the "ModelType"
				// store.
				JSONArray ary = root.getJSONArray("modelTypes");
				for(int i=0;i<ary.length();i++){
					JSONObject item = ary.getJSONObject(i);
					CommonTypeEntity entity = new CommonTypeEntity(item.optInt("type"),item.optString("name"));
					items.put(item.optString("type"), entity);
				}
				typeMap = items;
			}
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		
		return typeMap;
	}
	
	public static LinkedHashMap<String,CommonTypeEntity> loadCameraManTypes(){
		LinkedHashMap<String,CommonTypeEntity> typeMap = null;
		String content = PreferenceUtil.getString("CameraMan_Type", "CameraMan_Type");
		try {
			if(StringUtil.isNotEmpty(content)){
				LinkedHashMap<String,CommonTypeEntity> items = new LinkedHashMap<String,CommonTypeEntity>();
				JSONObject root = new JSONObject(content);
				// Same parsing as loadModelTags, over the "photoTypeList" array of the
				// "CameraMan_Type" store.
				JSONArray ary = root.getJSONArray("photoTypeList");
				for(int i=0;i<ary.length();i++){
					JSONObject item = ary.getJSONObject(i);
					CommonTypeEntity entity = new CommonTypeEntity(item.optInt("type"),item.optString("name"));
					items.put(item.optString("type"), entity);
				}
				typeMap = items;
			}
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		
		return typeMap;
	}
	
	public static long parseTimeToSeconds(String timeString){
		long seconds = 0;
		try{
			// Returns epoch seconds, not milliseconds; any parse failure gives 0.
			seconds = DateUtils.parseDate("yyyy-MM-dd HH:mm", timeString).getTime()/1000;
		}
		catch(Exception e){
			LogUtil.log(e.getMessage());
		}
		
		return seconds;
	}
	
	/**
	 * Takes milliseconds, so a value from parseTimeToSeconds must be multiplied by 1000 first.
	 * Returns null on failure.
	 */
	public static String formatTime(long milli){
		String time = null;
		try {
			time = DateUtils.formatDate("yyyy-MM-dd HH:mm", new Date(milli));
		} catch (Exception e) {
			LogUtil.log(e.getMessage());
		}
		
		return time;
	}
	
	/**
	 * Reads back up to three set bits of a bitmask and returns the entities whose type matches one
	 * of them. typeV becomes the highest power of two not above bitmask, restV the highest power
	 * of two not above the remainder, and the third value is what is left. For example, with 4
	 * types and bitmask 13, typeV goes 16 to 8, restV goes 8 to 4 and the rest is 1, so types 8, 4
	 * and 1 are chosen. With bitmask 0 all three values end at 0, so only a type-0 entity matches.
	 */
	public static  ArrayList<CommonTypeEntity> selectTypesByBitmask(int bitmask,LinkedHashMap<String, CommonTypeEntity> typeMap){
		ArrayList<CommonTypeEntity> list = new ArrayList<CommonTypeEntity>();
		
		if(typeMap != null){
			int typeV = 0;
			int typeSize = 0;
			if(typeMap != null){
				typeSize = typeMap.size(); 
				typeV = (int) Math.pow(2, typeSize);
			}	
			
			while (typeV > 0 && typeV > bitmask) {
				typeV = typeV/2;
			}
			
			int restV = typeV;
			while (restV > 0 && restV > bitmask-typeV) {
				restV = restV/2;
			}

			// Output follows the map's insertion order, not the order of the bits.
			for(String key:typeMap.keySet()){
				CommonTypeEntity entity = typeMap.get(key);
				int typeValue = entity.getType();
				if(typeValue == typeV || typeValue == restV || typeValue == bitmask - typeV - restV){
					list.add(entity);
				}
			}
		}
		
		return list;
	}

	public static void bindImageViews(List<String> imageUrls,LinearLayout imageLayout){
		AsyncLoadImageView imageView = null;
		String url = null;
		String variantUrl = null;
		// The loop runs over the child views, not the URLs: extra children are hidden, extra URLs
		// are ignored, and a null list hides every child. Each child must be an
		// AsyncLoadImageView, or the cast throws.
		for(int i=0;i<imageLayout.getChildCount();i++){
			imageView = (AsyncLoadImageView) imageLayout.getChildAt(i);
			if(imageUrls == null || i >= imageUrls.size()){
				imageView.setVisibility(View.GONE);
				continue;
			}
			
			imageView.setDefaultImage(R.drawable.model_default_avatar);
			imageView.setVisibility(View.VISIBLE);
			url = imageUrls.get(i);
			// The thumbnail size comes from the view's layout params, not its measured size.
			variantUrl = buildThumbnailUrl(url, imageView.getLayoutParams().width, imageView.getLayoutParams().height);
			imageView.setImageUrl(variantUrl);
			imageView.loadImage();
		}
	}
	
	public static Bitmap toRoundBitmap(Bitmap origin){				
		Bitmap roundBitmap = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundBitmap);		
		Paint paint = new Paint();
		
		int x = origin.getWidth(); 				
		int y = origin.getHeight();
		int left,top,right,bottom;
		
		// Takes the centred square of the shorter side. For example, a 200x300 bitmap gives top
		// 50, bottom 250, left 0 and right 200.
		if (x <= y) {
			top = (y - x) / 2;			
			bottom = top + x;
			left = 0;
			right = x;
		}
		else {
			left = (x - y) / 2;
			right = left + y;
			top = 0;
			bottom = y;
		}
		
		//源区域与目标区域相同
		final Rect src = new Rect(left, top, right, bottom);
		final RectF rectF = new RectF(src);
		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent, so everything outside the circle stays clear.
		canvas.drawARGB(0, 0, 0, 0);
				
		// The radius is side*sqrt(2)/2: a side of 200 gives 141.42, cast to 141. Being at least
		// half the side, it turns the rounded rectangle into a full circle.
		double radius = Math.sqrt((right-left)*(right-left)*2.0)/2.0;
		
		canvas.drawRoundRect(rectF, (int)radius, (int)radius, paint);		
		// The circle has to be drawn first: SRC_IN then keeps bitmap pixels only where the circle
		// already is. Using src as both source and destination leaves the crop where it was, and
		// the output keeps the original size.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(origin, src, src, paint);
		return roundBitmap;		
	}
	
	//正则表达式校验
	public static boolean matchesRegex(String key,String regex){
		// String.matches must match the whole key, not part of it; a null key throws.
		return key.matches(regex);
	}
	
	public static void openImagePicker(Activity act){
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} 
		else {
		    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		act.startActivityForResult(intent, 22);
	}
	
	/**
	 * 根据url和imageView的宽高构建缩略图url
	 */
	public static String buildThumbnailUrl(String imageUrl,int viewWidth,int viewHeight){
		String buildUrl = imageUrl;
		String key = null;
		if(viewWidth == 0 || viewHeight == 0){
			if(viewHeight == 0 && StringUtil.isNotEmpty(imageUrl) && imageUrl.startsWith("http://7")){
				key = "imageView2/0/w/" + viewWidth;
				buildUrl = String.format("%s?%s", imageUrl,key);
			}
		}
		else{
			if(StringUtil.isNotEmpty(imageUrl) && imageUrl.startsWith("http://7")){
				key = "imageView2/1/w/" + viewWidth + "/h/" + viewHeight;
				buildUrl = String.format("%s?%s", imageUrl,key);
			}
		}
		
		return buildUrl;
	}
	
	/**
	 * 获取目录大小
	 * @param filemanage :目录路径(绝对路径)
	 * @return : 目录大小(M)
	 */
	public static long getDirectorySizeMb(String filemanage){
		long size =0;  
		if(StringUtil.isNotEmpty(filemanage)){
			File file = new File(filemanage);
			if(file.exists()){
				size = getDirectoryBytes(file);
				
				// Integer division truncates, so a folder of 1.5 MB reports 1. A missing or empty
				// path returns 0.
				return size/(1024*1024);
			}
		}
		
		return size;
	}

	// Bytes of the files under the folder; a subfolder adds its bytes, not its whole megabytes.
	private static long getDirectoryBytes(File file){
		long size =0;
		File[] fileArray = file.listFiles();  
		for (int i = 0; i < fileArray.length; i++) {  
			if (fileArray[i].isDirectory()) {  
				size += getDirectoryBytes(fileArray[i]);
			} else {  
				size += fileArray[i].length();  
			}  
		}
		return size;
	}
	
	public static String addWatermarkUrl(String imageUrl){
		String resultUrl = imageUrl;
		if(StringUtil.isNotEmpty(imageUrl)){
			// The parameter embeds f.a applied to a fixed watermark image address. A null or empty
			// URL comes back unchanged.
			String key = "watermark/1/image/"+f.a("http://www.app.example/jsp/img/watermark.png");
			resultUrl = String.format("%s?%s", imageUrl,key);
		}

		return resultUrl;
	}
	
	public static void saveImageToAlbum(Context context, String imagePath){
		if(!StringUtil.isNotEmpty(imagePath)){
			MessageToast.showResource(R.string.save_fail);
			return;
		}
		
		// The copy is named by the current millisecond rather than the source name, unlike
		// copyToCameraAlbum, so saving the same image twice gives two files.
		String imageName = String.format("%s.jpg", System.currentTimeMillis());
		String targetPath = String.format("%s/%s/Camera/%s", Environment.getExternalStorageDirectory(),Environment.DIRECTORY_DCIM,imageName);
		if(FileUtil.copyFile(imagePath, targetPath)){
			MessageToast.showResource(R.string.save_sucess);
		}
		else{
			MessageToast.showResource(R.string.save_fail);
		}
	}
	
	public static void cacheCity(AddressEntity cityEntity){
		// Writes only while the "sort" key is absent, so only the first city is stored and later
		// calls change nothing. For example, code 5 stores 5 mapped to its name, and "sort"
		// becomes "5,".
		if(PreferenceUtil.getString("CityCache", "sort") == null){
			PreferenceUtil.put("CityCache", String.valueOf(cityEntity.getCode()), cityEntity.getName());
			PreferenceUtil.put("CityCache", "sort", cityEntity.getCode()+",");
		}
	}
	
	public static List<ConditionEnitity> buildSortConditions(){
		List<ConditionEnitity> conditions = new ArrayList<ConditionEnitity>();
		// The three entries differ only in the fifth argument, 2, 1 and 0, in that order; all
		// other arguments are zero or null.
		conditions.add(new ConditionEnitity(0,0,null,null,2,0));
		conditions.add(new ConditionEnitity(0,0,null,null,1,0));
		conditions.add(new ConditionEnitity(0,0,null,null,0,0));

		return conditions;
	}
	
	public static List<ConditionEnitity> buildAgeConditions(){
		List<ConditionEnitity> conditions = new ArrayList<ConditionEnitity>();
		// The first entry is all zeros. In the entries after it, each second argument equals the
		// first argument of the entry before, e.g. (2,1) follows (1,0), and the list ends with
		// (0,10).
		conditions.add(new ConditionEnitity(0,0,null,null,0,3));
		conditions.add(new ConditionEnitity(1,0,"年",null,0,3));
		conditions.add(new ConditionEnitity(2,1,"年",null,0,3));
		conditions.add(new ConditionEnitity(3,2,"年",null,0,3));
		conditions.add(new ConditionEnitity(4,3,"年",null,0,3));
		conditions.add(new ConditionEnitity(5,4,"年",null,0,3));
		conditions.add(new ConditionEnitity(10,5,"年",null,0,3));
		conditions.add(new ConditionEnitity(0,10,"年",null,0,3));
		
		return conditions;
	}
	
	public static List<ConditionEnitity> buildHeightConditions(){
		List<ConditionEnitity> conditions = new ArrayList<ConditionEnitity>();
		// After the all-zero first entry, only the second argument changes, rising from 155 to 190
		// cm.
		conditions.add(new ConditionEnitity(0,0,null,null,0,3));
		conditions.add(new ConditionEnitity(0,155,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,160,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,165,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,168,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,170,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,175,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,178,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,180,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,185,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,190,"cm",null,0,3));
		
		return conditions;
	}
	
	public static List<ConditionEnitity> buildWeightConditions(){
		List<ConditionEnitity> conditions = new ArrayList<ConditionEnitity>();
		// Built like the age list: (40,0), (45,40) and so on up to (0,70), each entry sharing a
		// boundary with the one before.
		conditions.add(new ConditionEnitity(0,0,null,null,0,3));
		conditions.add(new ConditionEnitity(40,0,"kg",null,0,3));
		conditions.add(new ConditionEnitity(45,40,"kg",null,0,3));
		conditions.add(new ConditionEnitity(50,45,"kg",null,0,3));
		conditions.add(new ConditionEnitity(55,50,"kg",null,0,3));
		conditions.add(new ConditionEnitity(60,55,"kg",null,0,3));
		conditions.add(new ConditionEnitity(65,60,"kg",null,0,3));
		conditions.add(new ConditionEnitity(70,65,"kg",null,0,3));
		conditions.add(new ConditionEnitity(0,70,"kg",null,0,3));
		
		return conditions;
	}
	
	public static List<ConditionEnitity> buildBustConditions(){
		List<ConditionEnitity> conditions = new ArrayList<ConditionEnitity>();
		// After (80,0), the entries vary only the second argument, from 90 to 120 cm.
		conditions.add(new ConditionEnitity(0,0,null,null,0,3));
		conditions.add(new ConditionEnitity(80,0,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,90,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,100,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,110,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,120,"cm",null,0,3));
		
		return conditions;
	}
	
	public static List<ConditionEnitity> buildWaistConditions(){
		List<ConditionEnitity> conditions = new ArrayList<ConditionEnitity>();
		// Chained like the weight list, from (60,0) to the closing (0,70).
		conditions.add(new ConditionEnitity(0,0,null,null,0,3));
		conditions.add(new ConditionEnitity(60,0,"cm",null,0,3));
		conditions.add(new ConditionEnitity(65,60,"cm",null,0,3));
		conditions.add(new ConditionEnitity(70,65,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,70,"cm",null,0,3));
		
		return conditions;
	}
	
	public static List<ConditionEnitity> buildHipConditions(){
		List<ConditionEnitity> conditions = new ArrayList<ConditionEnitity>();
		// Same shape as the bust list, but it opens with (90,0).
		conditions.add(new ConditionEnitity(0,0,null,null,0,3));
		conditions.add(new ConditionEnitity(90,0,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,90,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,100,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,110,"cm",null,0,3));
		conditions.add(new ConditionEnitity(0,120,"cm",null,0,3));
		
		return conditions;
	}
	
	public static List<ConditionEnitity> buildModelTagConditions(){
		List<ConditionEnitity> conditions = new ArrayList<ConditionEnitity>();
		// The leading entry has no type entity; each later one wraps a value of the application's
		// second type map, in that map's iteration order.
		conditions.add(new ConditionEnitity(0,0,null,null,0,2));
		
		List<CommonTypeEntity> entities = new ArrayList<CommonTypeEntity>(MMApplication.getInstance().getSecondCommonTypeMap().values());
		for(int i=0;i<entities.size();i++){
			conditions.add(new ConditionEnitity(0,0,null,entities.get(i),0,2));
		}
		
		return conditions;
	}
	
	public static List<ConditionEnitity> buildModelTypeConditions(){
		List<ConditionEnitity> conditions = new ArrayList<ConditionEnitity>();
		// Same construction as buildModelTagConditions, drawing on getCommonTypeMap.
		conditions.add(new ConditionEnitity(0,0,null,null,0,2));
		
		List<CommonTypeEntity> entities = new ArrayList<CommonTypeEntity>(MMApplication.getInstance().getCommonTypeMap().values());
		for(int i=0;i<entities.size();i++){
			conditions.add(new ConditionEnitity(0,0,null,entities.get(i),0,2));
		}
		
		return conditions;
	}
	
	public static List<ConditionEnitity> buildCameraManTypeConditions(){
		List<ConditionEnitity> conditions = new ArrayList<ConditionEnitity>();
		// Same construction as buildModelTagConditions, drawing on getThirdCommonTypeMap.
		conditions.add(new ConditionEnitity(0,0,null,null,0,2));
		
		List<CommonTypeEntity> entities = new ArrayList<CommonTypeEntity>(MMApplication.getInstance().getThirdCommonTypeMap().values());
		for(int i=0;i<entities.size();i++){
			conditions.add(new ConditionEnitity(0,0,null,entities.get(i),0,2));
		}
		
		return conditions;
	}

	public static List<ActivityConditionEntity> buildGenderOptions(){
		List<ActivityConditionEntity> conditions = new ArrayList<ActivityConditionEntity>();
		// The first entry has code 2 and resource 0, i.e. no string resource; the others pair a
		// code with a label.
		conditions.add(new ActivityConditionEntity(2,0));
		conditions.add(new ActivityConditionEntity(0,R.string.girl));
		conditions.add(new ActivityConditionEntity(1,R.string.boy));
		
		return conditions;
	}
	
	public static List<ActivityConditionEntity> buildUserTypeOptions(){
		List<ActivityConditionEntity> conditions = new ArrayList<ActivityConditionEntity>();
		// The first entry has code 0 and no label resource; the codes 2 and 3 match the user types
		// in loadCurrentUser.
		conditions.add(new ActivityConditionEntity(0,0));
		conditions.add(new ActivityConditionEntity(2,R.string.camera_man));
		conditions.add(new ActivityConditionEntity(3,R.string.biz));
		
		return conditions;
	}
	
	public static List<ActivityConditionEntity> buildModelOptions(){
		List<ActivityConditionEntity> conditions = new ArrayList<ActivityConditionEntity>();
		conditions.add(new ActivityConditionEntity(0,0));
		conditions.add(new ActivityConditionEntity(1,R.string.model));
		
		return conditions;
	}
	
	/**
	 * The codes are 0, 1, 2 and 4; the first has no label resource.
	 */
	public static List<ActivityConditionEntity> buildActivityStatusOptions(){
		List<ActivityConditionEntity> conditions = new ArrayList<ActivityConditionEntity>();
		conditions.add(new ActivityConditionEntity(0,0));
		conditions.add(new ActivityConditionEntity(1,R.string.no_start));
		conditions.add(new ActivityConditionEntity(2,R.string.starting));
		conditions.add(new ActivityConditionEntity(4,R.string.already_end));
		
		return conditions;
	}
	
	/**
	 * Keeps a most-recent-first address list in the "CommentType" store: the key list is read, the
	 * given address is moved or inserted at the front, and everything is rewritten. For example,
	 * stored "5,7,9" plus code 9 becomes "9,5,7". Addresses are matched by code, and the new
	 * entity's name replaces the stored one.
	 */
	public static void saveRecentAddress(AddressEntity addressEntity){
		if(addressEntity == null){
			return;
		}
		
		//取出本地存储的地址关键字
		List<AddressEntity> addresses = new ArrayList<AddressEntity>();
		
		int index = -1;
		String keyString = PreferenceUtil.getString("CommentType", "AddressSortKey");
		if(StringUtil.isNotEmpty(keyString)){
			String[] keys = keyString.split(",");
			for(int i=0;i<keys.length;i++){
				AddressEntity entity = new AddressEntity();
				entity.setName(PreferenceUtil.getString("CommentType", keys[i]));
				// Each stored key must be a numeric code; Integer.parseInt throws otherwise, and
				// that is not caught.
				entity.setCode(Integer.parseInt(keys[i]));
				if(addressEntity.getCode() == entity.getCode()){
					index = i;
				}
				addresses.add(entity);
			}
		}

		if(index != -1){
			//当前的已经是最新的了,无须重新刷新
			if(index == 0){
				return;
			}
			
			addresses.remove(index);
		}
		
		addresses.add(0,addressEntity);
		
		//重新排序刷新
		keyString = "";
		// Clearing the whole store drops the names of codes that fall off the end. It also means
		// "CommentType" must hold nothing but this list.
		PreferenceUtil.clear("CommentType");
		// Only the first TypeEntity.KEY_MAX_COUNT entries are kept.
		int size = addresses.size() < TypeEntity.KEY_MAX_COUNT ? addresses.size() : TypeEntity.KEY_MAX_COUNT;
		for(int i=0;i<size;i++){
			AddressEntity entity = addresses.get(i);
			String numberKey = String.valueOf(entity.getCode());
			PreferenceUtil.put("CommentType", numberKey, entity.getName());
			keyString = keyString.concat(numberKey);
			// Commas go only between codes, so the key list never ends with one.
			if(i != size -1 ){
				keyString = keyString.concat(",");
			}
		}
		
		PreferenceUtil.put("CommentType", "AddressSortKey", keyString);
	}
	
	public static List<AddressEntity> loadRecentAddresses(){
		List<AddressEntity> addresses = null;
		
		// Returns null when no list is stored; otherwise the entries come back in stored order,
		// most recent first.
		String keyString = PreferenceUtil.getString("CommentType", "AddressSortKey");
		if(StringUtil.isNotEmpty(keyString)){
			addresses = new ArrayList<AddressEntity>();
			String[] keys = keyString.split(",");
			for(int i=0;i<keys.length;i++){
				AddressEntity entity = new AddressEntity();
				entity.setName(PreferenceUtil.getString("CommentType", keys[i]));
				entity.setCode(Integer.parseInt(keys[i]));
				addresses.add(entity);
			}
		}
		
		return addresses;
	}
}
