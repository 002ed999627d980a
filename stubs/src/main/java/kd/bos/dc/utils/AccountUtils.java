// Stand-in for the platform's account helpers: the account of the request.
package kd.bos.dc.utils;

import kd.bos.dc.api.model.Account;

public class AccountUtils {

    private AccountUtils() {
    }

    public static Account getCorrectAccount(String accountId, String tenantId) {
        return new Account(accountId, tenantId);
    }
}
