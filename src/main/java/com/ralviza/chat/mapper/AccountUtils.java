package com.ralviza.chat.mapper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.ralviza.chat.R;

import org.jivesoftware.smack.util.StringUtils;

public class AccountUtils
{
    private static final String logTag = AccountUtils.class.getSimpleName();

    /**
     * Returns whichever account of the configured account_type the AccountManager lists first, or
     * null when there is none.
     */
    public static Account getFirstAccount(Context context)
    {
        final Account[] available = AccountManager.get(context).getAccountsByType(context.getResources().getString(R.string.account_type));
        return 0 < available.length ? available[0] : null;
    }

    public static Account getAccountByName(Context context, String accountName)
    {
        final Account[] available = AccountManager.get(context).getAccountsByType(context.getResources().getString(R.string.account_type));
        Account account = null;
        for (Account a : available)
        {
            // Names match case-insensitively. The first match wins, and null is returned when
            // nothing matches.
            if (a.name.equalsIgnoreCase(accountName))
            {
                account = a;
                break;
            }
        }
        return account;
    }

    public static String normalizeUsername(String username)
    {
        String t = org.jxmpp.util.XmppStringUtils.parseLocalpart(username);
        // Falls back to the untouched input when the result is null or empty.
        return !StringUtils.isNullOrEmpty(t) ? t : username;
    }

    public static String getPassword(Context context, String accountName)
    {
        // Stays empty when no account matches or when decoding throws.
        String password = "";

        AccountManager accountManager = AccountManager.get(context);

        final Account account = getAccountByName(context, accountName);

        if (account != null)
        {
            String storedPassword = accountManager.getPassword(account);
            try
            {
                password = Codec.decode(storedPassword);
            }
            catch (Exception e)
            {
                Log.e(logTag, e.getLocalizedMessage(), e);
            }
        }

        return password;
    }

    /**
     * Builds a bare jid from the local part and domain of the given address.
     *
     * @param user xmpp address
     * @return String jid build
     */
    public static String buildJid(String user)
    {
        String t = org.jxmpp.util.XmppStringUtils.parseLocalpart(user) + "@" + org.jxmpp.util.XmppStringUtils.parseDomain(user);
        return t != null ? t : user;
    }

    /**
     * Returns the resource from a FullJid. If no resource is found, an empty
     * string is returned. </p>
     *
     * @param fullJid FullJid
     * @return The resource found or an empty string if there's none
     */
    public static String getResource(String fullJid)
    {
        String t = org.jxmpp.util.XmppStringUtils.parseResource(fullJid);
        // A missing resource yields an empty string rather than null.
        return t != null ? t : "";
    }

}
