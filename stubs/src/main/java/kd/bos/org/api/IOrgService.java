// Stand-in for the platform's org service (kd.bos.service.ServiceFactory gives it): freezing and
// unfreezing orgs in an org view; each OrgParam tells afterwards whether it succeeded.
package kd.bos.org.api;

import java.util.List;

import kd.bos.org.model.OrgParam;

public interface IOrgService {

    void freeze(List<OrgParam> params);

    void unFreeze(List<OrgParam> params);
}
