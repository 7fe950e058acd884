package com.tellania.entity;

import com.tellania.application.MMApplication;

import org.json.JSONObject;

/**
 * 认证信息
 */
public class CertInfo {
	/**
	 * 认证状态
	 */
	private int certStatus;
	/**
	 * 认证图片地址
	 */
	private String certImgUrl;
	/**
	 * 营业执照地址
	 */
	private String certBizUrl;
	/**
	 * 代码证地址
	 */
	private String certCodeUrl;
	/**
	 * 税务登记地址
	 */
	private String certTaxUrl;
	/**
	 * 认证失败原因
	 */
	private String authFailureReason;

	/**
	 * 获取认证状态
	 * 
	 * @return 认证状态
	 */
	public int getCertStatus() {
		return certStatus;
	}

	/**
	 * 设置认证状态
	 * 
	 * @param certStatus
	 *            认证状态
	 */
	public void setCertStatus(int certStatus) {
		this.certStatus = certStatus;
	}

	/**
	 * 获取认证图片地址
	 * 
	 * @return 认证图片地址
	 */
	public String getCertImgUrl() {
		return certImgUrl;
	}

	/**
	 * 设置认证图片地址
	 * 
	 * @param certImgUrl
	 *            认证图片地址
	 */
	public void setCertImgUrl(String certImgUrl) {
		this.certImgUrl = certImgUrl;
	}

	/**
	 * 获取营业执照地址
	 * 
	 * @return 营业执照地址
	 */
	public String getCertBizUrl() {
		return certBizUrl;
	}

	/**
	 * 设置营业执照地址
	 * 
	 * @param certBizUrl
	 *            营业执照地址
	 */
	public void setCertBizUrl(String certBizUrl) {
		this.certBizUrl = certBizUrl;
	}

	/**
	 * 获取代码证地址
	 * 
	 * @return 代码证地址
	 */
	public String getCertCodeUrl() {
		return certCodeUrl;
	}

	/**
	 * 设置代码证地址
	 * 
	 * @param certCodeUrl
	 *            代码证地址
	 */
	public void setCertCodeUrl(String certCodeUrl) {
		this.certCodeUrl = certCodeUrl;
	}

	/**
	 * 获取税务登记地址
	 * 
	 * @return 税务登记地址
	 */
	public String getCertTaxUrl() {
		return certTaxUrl;
	}

	/**
	 * 设置税务登记地址
	 * 
	 * @param certTaxUrl
	 *            税务登记地址
	 */
	public void setCertTaxUrl(String certTaxUrl) {
		this.certTaxUrl = certTaxUrl;
	}

	/**
	 * 获取认证失败原因
	 * 
	 * @return 认证失败原因
	 */
	public String getAuthFailureReason() {
		return authFailureReason;
	}

	/**
	 * 设置认证失败原因
	 * 
	 * @param authFailureReason
	 *            认证失败原因
	 */
	public void setAuthFailureReason(String authFailureReason) {
		this.authFailureReason = authFailureReason;
	}

	/**
	 * 解析认证信息
	 * 
	 * @param json
	 *            JSONObject
	 *
	 * @return 认证信息
	 */
	public static CertInfo parseCertInfo(JSONObject json) {
		// Only cert_status is always read; every other field stays null unless the status is 2 and
		// the current user type is 1, 2 or 3.
		CertInfo certInfo = new CertInfo();
		certInfo.setCertStatus(json.optInt("cert_status"));

		// 仅在状态为 2 时按当前用户类型读取图片地址与失败原因
		if (certInfo.getCertStatus() == 2) {
			// The result depends on the logged-in user, not only on json; the current user must be
			// non-null here, since it is dereferenced directly.
			int userType = MMApplication.getInstance().getCurrentUser()
					.getUserType();
			switch (userType) {
			// Types 1 and 2 read the same image key and differ only in which failure-reason key
			// fills authFailureReason.
			case 1:
				certInfo.setCertImgUrl(json.optString("cert_img_url"));
				certInfo.setAuthFailureReason(json
						.optString("model_auth_failure_reason"));
				break;
			case 2:
				certInfo.setCertImgUrl(json.optString("cert_img_url"));
				certInfo.setAuthFailureReason(json
						.optString("cameraman_auth_failure_reason"));
				break;
			case 3:
				// For type 3, cert_biz_url, cert_code_url and cert_tax_url fill certBizUrl,
				// certCodeUrl and certTaxUrl in that order, and certImgUrl stays null.
				certInfo.setCertBizUrl(json.optString("cert_biz_url"));
				certInfo.setCertCodeUrl(json.optString("cert_code_url"));
				certInfo.setCertTaxUrl(json.optString("cert_tax_url"));
				certInfo.setAuthFailureReason(json
						.optString("biz_auth_failure_reason"));
				break;
			default:
				break;
			}
		}

		return certInfo;
	}
}
