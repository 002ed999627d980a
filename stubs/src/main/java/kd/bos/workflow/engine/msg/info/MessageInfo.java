// Stand-in for the platform's message to send: title, content, channel, template, the business
// row it is about and its receivers (params such as phone or email).
package kd.bos.workflow.engine.msg.info;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class MessageInfo {

    private LocaleString messageTitle;
    private String type;
    private String content;
    private Date sendTime;
    private String notifyType;
    private String templateNumber;
    private String entityNumber;
    private Long bizDataId;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public LocaleString getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(LocaleString messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public void setTemplateNumber(String templateNumber) {
        this.templateNumber = templateNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }
}
