// Stand-in for the HR web extension's login operation record: who, which operation, what, from which client.
package kd.bos.ext.hr.web.dto;

public class LoginOpDTO {

    private final String userId;
    private final String opType;
    private final String opDetailType;
    private final String clientType;

    public LoginOpDTO(String userId, String opType, String opDetailType, String clientType) {
        this.userId = userId;
        this.opType = opType;
        this.opDetailType = opDetailType;
        this.clientType = clientType;
    }

    public String getUserId() {
        return userId;
    }

    public String getOpType() {
        return opType;
    }

    public String getOpDetailType() {
        return opDetailType;
    }

    public String getClientType() {
        return clientType;
    }
}
