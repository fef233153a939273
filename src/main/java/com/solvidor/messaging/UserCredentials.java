/*
 * Wraps a signed-in session in read-only objects for message requests. The constructor copies the
 * client version and builds an Account, which builds a User over the same IAccountData. The
 * getters ask that data on each call rather than storing its values. Request code gets the token
 * through getAccount() and the Solvidor id through getAccount().getUser().
 */
package com.solvidor.messaging;

import com.solvidor.TimeToCall.AccountInfo;
import com.solvidor.api.account.IAccountData;

/**
 * The signed-in user's values that message requests send.
 */
public class UserCredentials {

    private final Account account;
    private final String clientVersion;

    UserCredentials(AccountInfo session) {
        account = new Account(session.getAccountData());
        clientVersion = session.getClientVersion();
    }

    public Account getAccount() {
        return account;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public static class Account {
        private final IAccountData data;
        private final User user;

        Account(IAccountData data) {
            this.data = data;
            user = new User(data);
        }

        public String getSecurityToken() {
            return data.getSecurityToken();
        }

        public User getUser() {
            return user;
        }
    }

    public static class User {
        private final IAccountData data;

        User(IAccountData data) {
            this.data = data;
        }

        public String getSolvidorId() {
            // With no account data the id is null instead of an exception.
            return data == null ? null : data.getSipData().getSolvidorId();
        }

        /**
         * Texting numbers outside the network is offered only where off-net is allowed.
         */
        public boolean isTextSupported() {
            // Reads the global server config on every call, so the answer follows that config
            // without rebuilding the credentials.
            return com.solvidor.infrastructure.network.ServerConfig.getInstance().isAlwaysAllowOffnet();
        }
    }
}
