/*
 * Parses a user profile when getCode() is 0, picking the UserEntity subtype from
 * extra.userInfo.user_type and then filling the shared fields. Every read uses getString or
 * getInt, which throw on a missing key. The exception is logged and parsing stops, so getUser()
 * may be null or partly filled.
 */
package com.tellania.api.response;

import com.tellania.api.base.PagedResponse;
import com.tellania.entity.BizEntity;
import com.tellania.entity.CameraManEntity;
import com.tellania.entity.ModelEntity;
import com.tellania.entity.UserEntity;

import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**解析用户个人具体信息的响应实体
 * 
 *
 */
public class UserInfoResponse2 extends PagedResponse {

	private UserEntity user;

	public UserInfoResponse2(String rawData) {
		super(rawData);
	}

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		if (getCode() == 0) {
			try {
				JSONObject userInfoObject = json.getJSONObject("extra").getJSONObject("userInfo");
				// Codes 3, 2 and 1 give BizEntity, CameraManEntity and ModelEntity, each reading
				// its summary and name from its own keys; any other code gives a plain UserEntity
				// with neither set.
				int userType = userInfoObject.getInt("user_type");
				if (userType == 3) { //组织
					user = new BizEntity();
					user.setSummary(userInfoObject.getString("description"));
					user.setName(userInfoObject.getString("name"));
				} else if (userType == 2) { //摄影师
					user = new CameraManEntity();
					user.setSummary(userInfoObject.getString("sign"));
					user.setName(userInfoObject.getString("name"));
				} else if (userType == 1) { //模特
					user = new ModelEntity();
					user.setSummary(userInfoObject.getString("sign"));
					user.setName(userInfoObject.getString("nick"));
				} else {
					user = new UserEntity();
				}
				user.setUid(userInfoObject.getString("id"));
				// The chat name is derived from the uid set just above, so uid 42 gives mmuser_42.
				user.setChatName(String.format("mmuser_%s", user.getUid()));
				user.setUserType(userType);
				user.setToken(userInfoObject.getString("user_token"));
				user.setAvatar(userInfoObject.getString("url"));
				user.setCertStatus(userInfoObject.getInt("cert_status"));
				user.setRegisterType(userInfoObject.getInt("login_type"));
				user.setAvatar(userInfoObject.getString("url"));
			} catch (JSONException e) {
				LogUtil.log(e.getMessage());
			}
		}
	}

	public UserEntity getUser() {
		return user;
	}
}
