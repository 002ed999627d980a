// Stand-in for a business app's IHrBizLoginService (the app that owns the guest users): checks a
// user's phone, e-mail or user name and password, and finds the user of one, from the rows of
// hr_bizuser (number: the user id, phone, email, username, password).
package kd.hr.hbp.business.service.login;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HrBizLoginService {

    private static final String[] FIELDS = {"", "phone", "email", "username"};

    public boolean checkUserIdAndPhone(String userId, String phone) {
        return !users(new QFilter("number", "=", userId), new QFilter("phone", "=", phone)).isEmpty();
    }

    public boolean checkUserIdAndEmail(String userId, String email) {
        return !users(new QFilter("number", "=", userId), new QFilter("email", "=", email)).isEmpty();
    }

    public boolean checkUserIdAndUserNamePassword(String userId, String userName, String password) {
        return !users(new QFilter("number", "=", userId), new QFilter("username", "=", userName), new QFilter("password", "=", password)).isEmpty();
    }

    /** The user whose phone (login type 1), e-mail (2) or user name (3) it is; "" where none. */
    public String getRealBizUserId(String bizUserId, String loginType, String value) {
        int type = "2".equals(loginType) ? 2 : "3".equals(loginType) ? 3 : 1;
        List<DynamicObject> found = users(new QFilter(FIELDS[type], "=", value));
        return found.isEmpty() ? "" : found.get(0).getString("number");
    }

    private static List<DynamicObject> users(QFilter... filters) {
        return Store.query("hr_bizuser", filters);
    }
}
