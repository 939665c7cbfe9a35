// Stand-in for the platform's business-event-center plug-in: the center hands each event to
// handleEvent.
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {
    Object handleEvent(KDBizEvent event);
}
