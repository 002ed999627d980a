// Stand-in for the HR web extension's guest URL helpers: the guest login page's URL and the
// guest user id kept in the login logs.
package kd.bos.ext.hr.web.util;

import kd.bos.url.UrlService;

public class HrGuestUrlUtil {

    private HrGuestUrlUtil() {
    }

    /** {domain context}/mobile.html?form=hbss_commonlogin&accountId=..&loginConfigNumber=..&bizUserId=..[&bizCustomParam=..] */
    public static String getMobileHtmlUrl(String accountId, String loginConfigNumber, String bizUserId, String bizCustomParam) {
        String url = UrlService.getDomainContextUrl() + "/mobile.html?form=hbss_commonlogin&accountId=" + accountId
                + "&loginConfigNumber=" + loginConfigNumber + "&bizUserId=" + bizUserId;
        return bizCustomParam == null || bizCustomParam.isEmpty() ? url : url + "&bizCustomParam=" + bizCustomParam;
    }

    /** The guest user id of a business user signing in by a login type: Guest_TYPE_ID. */
    public static String transFromUserID(String bizUserId, String loginType) {
        return "Guest_" + loginType + "_" + bizUserId;
    }
}
