package com.solvidor.infrastructure.network;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.infrastructure.util.StringUtils;

/**
 * Server addresses and server-side switches. The account server (ARS) is Pref's testing server
 * URL, which QA server selection, the tests and the start runner set; the other servers come from
 * the remote configuration and default to paths on the ARS.
 */
public class ServerConfig {

	private static final ServerConfig instance = new ServerConfig();

	private static final String PREFKEY_ALWAYS_ALLOW_OFFNET = "PREFKEY_ALWAYS_ALLOW_OFFNET";
	private static final String PREFKEY_DOWNLOAD_IN_BACKGROUND = "PREFKEY_DOWNLOAD_IN_BACKGROUND";

	public static ServerConfig getInstance() {
		return instance;
	}

	public String getUrl(ServerUrl url) {
		return getValue(url.name());
	}

	/** Messaging server, without a trailing "/". */
	public static String getBaseUrl() {
		return remoteUrl("MWS_URL", "mws");
	}

	public static String getServerUrl() {
		return getBaseUrl();
	}

	public static String getWmpyUrl() {
		return remoteUrl("WMPY_URL", "wmpy");
	}

	/** Token for the Authorization header of the messaging requests. */
	public String getAuthToken() {
		return AccountManager2.getInstance().getAuthToken();
	}

	public String getAuthorization() {
		return getAuthToken();
	}

	public boolean isCloudStorageEnabled() {
		return RemoteConfig.getInstance().getSettings().getBoolean("USE_AMAZON_ATTACHMENT", false);
	}

	public boolean isAlwaysAllowOffnet() {
		return Pref.getInstance().getBooleanByKey(PREFKEY_ALWAYS_ALLOW_OFFNET);
	}

	public void setAlwaysAllowOffnet(boolean allow) {
		Pref.getInstance().putBooleanByKey(PREFKEY_ALWAYS_ALLOW_OFFNET, allow);
	}

	public boolean isDownloadInBackgroundEnabled() {
		return Pref.getInstance().getBooleanByKey(PREFKEY_DOWNLOAD_IN_BACKGROUND);
	}

	public void setDownloadInBackgroundEnabled(boolean enabled) {
		Pref.getInstance().putBooleanByKey(PREFKEY_DOWNLOAD_IN_BACKGROUND, enabled);
	}

	/**
	 * Value of a server setting by key name: ARS_SERVER_URL (ending with "/"), ARS_SERVER_URL_TYPE
	 * (the name of the server in use) or CMS_SERVER_URL. Empty for an unknown name.
	 */
	String getValue(String name) {
		String ars = Pref.getInstance().getTestingUrl();
		if ("ARS_SERVER_URL".equals(name)) {
			return ars.endsWith("/") ? ars : ars + "/";
		} else if ("ARS_SERVER_URL_TYPE".equals(name)) {
			return StringUtils.isEmpty(ars) ? "" : "TESTING";
		} else if ("CMS_SERVER_URL".equals(name)) {
			return remoteUrl("CMS_URL", "cms");
		}
		return "";
	}

	/** The remote configuration's URL, else path on the ARS. */
	private static String remoteUrl(String configName, String path) {
		String url = RemoteConfig.getInstance().getSettings().getString(configName, "");
		return StringUtils.isEmpty(url) ? instance.getValue("ARS_SERVER_URL") + path : url;
	}
}
