package com.solvidor.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObservable;

import com.solvidor.TimeToCall.Contacts.implementation.authentication.SolvidorAccountManager;
import com.solvidor.TimeToCall.SolvidorMobile;
import com.solvidor.TimeToCall.userinfo.UserInfoManager;
import com.solvidor.account.response.SignInResponse;
import com.solvidor.api.account.IAccountData;
import com.solvidor.api.account.SIPData;
import com.solvidor.infrastructure.broadcast.BroadcastHelper;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseRequest;
import com.solvidor.infrastructure.network.HttpMethod;
import com.solvidor.infrastructure.util.StringUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in account: its data from the account server, kept in the "account" preferences,
 * and the account requests (sign in, sign out, reset password, user info). Each request reports
 * its SignInResponse by a broadcast (BroadcastHelper). Status and credit are held for the
 * process only, so the first user info request after a start asks the server. Observers are told
 * when the account data changes.
 */
public class AccountManager2 extends DataSetObservable implements IAccountData {

	public static final String ACTION_SIGN_IN = "com.solvidor.account.AccountManager.signIn";
	public static final String ACTION_SIGN_OUT = "com.solvidor.account.AccountManager.signout";
	public static final String ACTION_RESET_PASSWORD = "com.solvidor.account.AccountManager.ressetPassword";
	public static final String ACTION_USER_INFO = "com.solvidor.account.AccountManager.userInfo";

	private static final String PREFKEY_DEVICE_ID = "deviceId";

	private static final AccountManager2 instance = new AccountManager2();

	private Context context;
	private SharedPreferences prefs;
	/** Shown for a missing display name. */
	private String missingValue;
	private ProductVersion productVersion;
	private String status;
	private double credit;

	public static AccountManager2 getInstance() {
		return instance;
	}

	public void init(Context context, String missingValue) {
		this.context = context.getApplicationContext();
		this.prefs = this.context.getSharedPreferences("account", Context.MODE_PRIVATE);
		this.missingValue = missingValue;
	}

	public void setProductVersion(ProductVersion productVersion) {
		this.productVersion = productVersion;
	}

	public Context getContext() {
		return context;
	}

	// ---------------------------------------------------------------------------------------
	// Account data

	private String get(String field) {
		return prefs == null ? null : prefs.getString(field, null);
	}

	public boolean isRegistered() {
		return !StringUtils.isEmpty(getAuthToken());
	}

	/** Null when signed out. */
	public String getAuthToken() {
		return get("authToken");
	}

	/** Made on first use and kept across sign outs. */
	public String getDeviceId() {
		String id = prefs.getString(PREFKEY_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(PREFKEY_DEVICE_ID, id).apply();
		}
		return id;
	}

	/** The account's language, else the device's. */
	public String getLanguage() {
		String language = get("language");
		return StringUtils.isEmpty(language) ? Locale.getDefault().getLanguage() : language;
	}

	@Override
	public String getAccountId() {
		return get("accountId");
	}

	/** Name of the Android account: the email, or the phone number when there is none. */
	@Override
	public String getAccountName() {
		String email = getEmail();
		return StringUtils.isEmpty(email) ? getPhoneNumber() : email;
	}

	@Override
	public String getApiKey() {
		return get("apiKey");
	}

	@Override
	public String getSecondaryEmail() {
		return get("secondaryEmail");
	}

	/** ISO country of the account, e.g. "US". */
	@Override
	public String getCountryCode() {
		return get("countryCode");
	}

	public String getRegion() {
		return getCountryCode();
	}

	/** Calling code of the account's country, 0 when the server gave none. */
	public int getDialingCode() {
		String code = get("dialingCode");
		return code == null || code.isEmpty() ? 0 : Integer.parseInt(code);
	}

	@Override
	public String getPhoneNumber() {
		return get("phoneNumber");
	}

	public void setPhoneNumber(String phoneNumber) {
		prefs.edit().putString("phoneNumber", phoneNumber).apply();
		notifyChanged();
	}

	/** Null when the account has none. */
	public String getEmail() {
		return get("email");
	}

	@Override
	public String getTimeZone() {
		return get("timeZone");
	}

	@Override
	public SIPData getSipData() {
		return new SIPData(get("solvidorId"), get("username"), get("sipPassword"), get("sipProxy"));
	}

	public String getSolvidorId() {
		return get("solvidorId");
	}

	public String getSessionId() {
		return get("sessionId");
	}

	@Override
	public String getSecurityToken() {
		return get("securityToken");
	}

	public String getDisplayName() {
		String name = get("displayName");
		return StringUtils.isEmpty(name) ? missingValue : name;
	}

	public String getWifoneNumber() {
		return get("wifoneNumber");
	}

	public IAccountData getAccountData() {
		return this;
	}

	public IAccountData.eAccountStatus getAccountStatus() {
		return IAccountData.eAccountStatus.fromString(status);
	}

	/** The status as the server named it, null until known. */
	public String getStatus() {
		return status;
	}

	public double getCredit() {
		return credit;
	}

	/**
	 * Keeps the account of a sign in, sign up or upgrade reply: every string field it holds, and
	 * its status and credit.
	 */
	public void setAccount(JSONObject account) {
		SharedPreferences.Editor editor = prefs.edit();
		Iterator<String> keys = account.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = account.opt(key);
			if (value instanceof String) {
				editor.putString(key, (String) value);
			}
		}
		editor.apply();
		setUserInfo(account);
		new SolvidorAccountManager(context).addAccount();
		refreshSession();
	}

	private void setUserInfo(JSONObject info) {
		status = info.optString("status", status);
		credit = info.optDouble("credit", credit);
		notifyChanged();
	}

	/** Forgets the account; the device id stays. */
	private void clear() {
		String deviceId = getDeviceId();
		prefs.edit().clear().putString(PREFKEY_DEVICE_ID, deviceId).apply();
		status = null;
		credit = 0;
		notifyChanged();
		refreshSession();
	}

	private void refreshSession() {
		if (SolvidorMobile.getInstance() != null) {
			SolvidorMobile.refreshAccountData();
		}
	}

	/** Fields that identify this device and client in sign in and sign up. */
	public JSONObject clientFields(JSONObject body) throws JSONException {
		body.put("deviceId", getDeviceId());
		body.put("product", productVersion == null ? null : productVersion.name());
		body.put("language", Locale.getDefault().getLanguage());
		body.put("timeZone", TimeZone.getDefault().getID());
		return body;
	}

	// ---------------------------------------------------------------------------------------
	// Requests

	private void broadcast(String action, SignInResponse response) {
		Logger.getInstance().info(LogCategory.ACCOUNT, "AccountManager2 " + action + " " + response);
		BroadcastHelper.send(context, action, response, null);
	}

	private static SignInResponse toSignInResponse(AccountResponse response) {
		return response.isOK() ? SignInResponse.NoError : SignInResponse.fromCode(response.getError());
	}

	/** Signs in; the result comes by the signIn broadcast. */
	public void signIn(Context context, String email, String password) {
		JSONObject body;
		try {
			body = clientFields(new JSONObject().put("email", email).put("password", password));
		} catch (JSONException e) {
			broadcast(ACTION_SIGN_IN, SignInResponse.GeneralError);
			return;
		}
		new AccountRequest("SignInRequest", HttpMethod.POST, "3/signin", body).executeAsync(new BaseRequest.Listener<AccountResponse>() {
			@Override
			public void onResponse(AccountResponse response) {
				if (response.isOK()) {
					setAccount(response.getData());
				}
				broadcast(ACTION_SIGN_IN, toSignInResponse(response));
			}
		});
	}

	/** Signs out; on success the account is forgotten. The result comes by the signout broadcast. */
	public void signOut() {
		new AccountRequest("SignOutRequest", HttpMethod.POST, "3/signout", null).executeAsync(new BaseRequest.Listener<AccountResponse>() {
			@Override
			public void onResponse(AccountResponse response) {
				if (response.isOK()) {
					clear();
				}
				broadcast(ACTION_SIGN_OUT, toSignInResponse(response));
			}
		});
	}

	/** Asks the server to send a new password to email; the result comes by the ressetPassword broadcast. */
	public void resetPassword(String email) {
		JSONObject body = new JSONObject();
		try {
			body.put("email", email);
		} catch (JSONException e) {
			Logger.getInstance().logException(LogCategory.ACCOUNT, "AccountManager2.resetPassword", e);
		}
		new AccountRequest("ResetPasswordRequest", HttpMethod.POST, "3/password/reset", body).executeAsync(new BaseRequest.Listener<AccountResponse>() {
			@Override
			public void onResponse(AccountResponse response) {
				broadcast(ACTION_RESET_PASSWORD, toSignInResponse(response));
			}
		});
	}

	/**
	 * Fetches status, credit, phone number and email. The result comes by the userInfo broadcast
	 * and to UserInfoManager's listeners.
	 */
	public void requestUserInfo() {
		new AccountRequest("UserInfoRequest", HttpMethod.GET, "3/userinfo", null).executeAsync(new BaseRequest.Listener<AccountResponse>() {
			@Override
			public void onResponse(AccountResponse response) {
				SignInResponse result = toSignInResponse(response);
				if (response.isOK()) {
					JSONObject info = response.getData();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("phoneNumber", info.optString("phoneNumber", getPhoneNumber()));
					editor.putString("email", info.optString("email", getEmail()));
					editor.apply();
					setUserInfo(info);
				}
				broadcast(ACTION_USER_INFO, result);
				UserInfoManager.getInstance().onUserInfo(result);
			}
		});
	}
}
