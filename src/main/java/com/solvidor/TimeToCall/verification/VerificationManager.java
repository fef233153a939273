package com.solvidor.TimeToCall.verification;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.solvidor.TimeToCall.credentials.Credentials;
import com.solvidor.TimeToCall.credentials.CredentialsEventType;
import com.solvidor.TimeToCall.credentials.CredentialsManager;
import com.solvidor.TimeToCall.credentials.CredentialsResult;
import com.solvidor.TimeToCall.credentials.PhoneNumber;
import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.network.HttpMethod;
import com.solvidor.infrastructure.util.StringUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone number verification with the account server: the server sends a PIN to the number (by
 * SMS, or by a call), and the PIN comes back to sign up or to confirm the number. Results go to
 * CredentialsManager's listeners.
 */
public class VerificationManager {

	private static final VerificationManager instance = new VerificationManager();

	private Context context;

	public static VerificationManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/** forAccount: the number is for an existing account, so it may not be free yet. Reports GetPinFinished. */
	public void requestPin(PhoneNumber phoneNumber, boolean byCall, boolean forAccount) {
		try {
			JSONObject body = new JSONObject().put("phoneNumber", phoneNumber.getNumber()).put("byCall", byCall).put("forAccount", forAccount);
			CredentialsManager.getInstance().send(CredentialsEventType.GetPinFinished, "GetPinRequest", HttpMethod.POST, "3/pin", body);
		} catch (JSONException e) {
			CredentialsManager.getInstance().notifyListeners(CredentialsEventType.GetPinFinished, CredentialsResult.GeneralError);
		}
	}

	/** Confirms the number with its PIN; for a signed-in account it becomes the account's number. Reports PutPinFinished. */
	public void putPin(PhoneNumber phoneNumber, String pin) {
		try {
			JSONObject body = new JSONObject().put("phoneNumber", phoneNumber.getNumber()).put("pin", pin);
			CredentialsManager.getInstance().send(CredentialsEventType.PutPinFinished, "PutPinRequest", HttpMethod.PUT, "3/pin", body);
		} catch (JSONException e) {
			CredentialsManager.getInstance().notifyListeners(CredentialsEventType.PutPinFinished, CredentialsResult.GeneralError);
		}
	}

	/** Creates the account with the credentials and their PIN, and signs it in. Reports SignupFinished. */
	public void signUp(Credentials credentials) {
		try {
			JSONObject body = AccountManager2.getInstance().clientFields(new JSONObject())
					.put("email", credentials.getEmail())
					.put("password", credentials.getPassword())
					.put("phoneNumber", credentials.getPhoneNumber().getNumber())
					.put("pin", credentials.getPin())
					.put("countryCode", getCountry());
			CredentialsManager.getInstance().send(CredentialsEventType.SignupFinished, "SignUpRequest", HttpMethod.POST, "3/signup", body);
		} catch (JSONException e) {
			CredentialsManager.getInstance().notifyListeners(CredentialsEventType.SignupFinished, CredentialsResult.GeneralError);
		}
	}

	/** ISO country of the SIM, else of the device's locale, upper case. */
	public String getCountry() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = tm == null ? null : tm.getSimCountryIso();
		if (StringUtils.isEmpty(country)) {
			country = Locale.getDefault().getCountry();
		}
		return country.toUpperCase(Locale.US);
	}
}
