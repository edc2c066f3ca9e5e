/*
 * Stand-in for the account server (a sign-in service), inside the app's process: the users, the
 * SMS codes it sends and the tickets of checked codes are kept in memory. An SMS is "sent" by
 * putting the code in the public map sms, where the phone's user (or a test) reads it.
 */
package com.qualerix.account;

import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {
    private static final AccountServer INSTANCE = new AccountServer();

    /**
     * The users: phone number -> password.
     */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    /**
     * The last code sent to each phone number and not yet checked.
     */
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    private final Map<String, String> mTickets = new ConcurrentHashMap<>();
    private final SecureRandom mRandom = new SecureRandom();

    public static AccountServer getInstance() {
        return INSTANCE;
    }

    /**
     * Sends a new 6-digit code to the number; false for an empty number.
     */
    public boolean sendCode(String areaCode, String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        }
        sms.put(phoneNum, String.format("%06d", mRandom.nextInt(1000000)));
        return true;
    }

    /**
     * Checks (and uses up) the code last sent to the number. Returns a ticket that registers or
     * resets the password of that number until a newer code is checked for it, or null for a
     * wrong code.
     */
    public String checkCode(String phoneNum, String code) {
        if (code == null || !sms.remove(phoneNum, code)) {
            return null;
        }
        String ticket = Long.toHexString(mRandom.nextLong());
        mTickets.put(phoneNum, ticket);
        return ticket;
    }

    /**
     * A new user; refused for a known number, an empty password or a wrong ticket.
     */
    public boolean register(String phoneNum, String password, String ticket) {
        if (users.containsKey(phoneNum) || TextUtils.isEmpty(password) || !isValidTicket(phoneNum, ticket)) {
            return false;
        }
        users.put(phoneNum, password);
        return true;
    }

    /**
     * A known user's new password; refused for an unknown number, an empty password or a wrong
     * ticket.
     */
    public boolean resetPassword(String phoneNum, String password, String ticket) {
        if (!users.containsKey(phoneNum) || TextUtils.isEmpty(password) || !isValidTicket(phoneNum, ticket)) {
            return false;
        }
        users.put(phoneNum, password);
        return true;
    }

    /**
     * True when the number is a user with this password.
     */
    public boolean login(String phoneNum, String password) {
        return password != null && password.equals(users.get(phoneNum));
    }

    private boolean isValidTicket(String phoneNum, String ticket) {
        return ticket != null && ticket.equals(mTickets.get(phoneNum));
    }
}
