// Stand-in for the platform's entity event: a business event naming the changed rows by their
// business keys (ids as text).
package kd.bos.bec.model;

import java.util.List;

public class EntityEvent extends KDBizEvent {
    private final List<String> businesskeys;

    public EntityEvent(Long eventId, String eventNumber, String source, List<String> businesskeys) {
        super(eventId, eventNumber, source);
        this.businesskeys = businesskeys;
    }

    public List<String> getBusinesskeys() {
        return businesskeys;
    }
}
