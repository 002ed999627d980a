// Stand-in for the platform's operation-log service (kd.bos.service.ServiceFactory gives it).
package kd.bos.log.api;

public interface ILogService {

    void addLog(OpLogAppInfo info);
}
