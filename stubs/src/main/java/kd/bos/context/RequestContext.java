// Stand-in for the platform's request context: the user, language and account that the runner sets.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static RequestContext current = new RequestContext();

    private long currUserId;
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return current;
    }

    public static void reset() {
        current = new RequestContext();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    /** The account (data center), tenant and session of the request: this machine's one. */
    public String getAccountId() {
        // This value is fixed here, whereas the platform returns the current request's account.
        return "1";
    }

    public String getTenantId() {
        return "1";
    }

    public String getGlobalSessionId() {
        return "session1";
    }
}
