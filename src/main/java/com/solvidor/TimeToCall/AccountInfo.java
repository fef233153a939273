package com.solvidor.TimeToCall;

import com.solvidor.api.account.IAccountData;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * The signed-in account's data with the client version, as handed to the messaging session.
 */
public class AccountInfo {

    private final IAccountData accountData;
    private final String clientVersion;

    public AccountInfo(IAccountData accountData, String clientVersion) {
        this.accountData = accountData;
        this.clientVersion = clientVersion;
    }

    public IAccountData getAccountData() {
        return accountData;
    }

    public IAccountData getAccountInfo() {
        return accountData;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    /**
     * The device's first IPv4 address that is not the loopback one, "" when it has none.
     */
    public String getDeviceIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface nif : interfaces == null ? new ArrayList<NetworkInterface>() : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // no interfaces to read
        }
        return "";
    }
}
