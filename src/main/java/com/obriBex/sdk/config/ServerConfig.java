/*
 * Builds the endpoints once, when the class loads, by appending fixed paths to the configured
 * base. A missing Server_Url key reads as "", which leaves bare paths such as "/login".
 */
package com.obriBex.sdk.config;

import com.obriBex.sdk.GlobalApplication;
import com.obriBex.sdk.utils.Logger;

/**
 * The game server's addresses, from the SDK config's Server_Url.
 */
public class ServerConfig {
    public static final String SERVER_URL = Logger.getConfigValue(GlobalApplication.getAppContext(), "Server_Url");
    public static final String LOGIN_URL = SERVER_URL + "/login";
    public static final String AUTO_LOGIN_URL = SERVER_URL + "/autoLogin";
    public static final String CRASH_LOG_URL = SERVER_URL + "/crash";
}
