// Stand-in for the platform's business-event service plug-in: the platform calls it for each event
// it is registered for (the runner: verb bizevent).
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    Object handleEvent(KDBizEvent evt);
}
