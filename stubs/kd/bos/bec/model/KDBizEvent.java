// Stand-in for the platform's business event: its id, number and source, set by the host.
package kd.bos.bec.model;

public class KDBizEvent {
    private Long eventId;
    private String eventNumber;
    private String source;

    public KDBizEvent() {
    }

    public KDBizEvent(Long eventId, String eventNumber, String source) {
        this.eventId = eventId;
        this.eventNumber = eventNumber;
        this.source = source;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getEventNumber() {
        return eventNumber;
    }

    public void setEventNumber(String eventNumber) {
        this.eventNumber = eventNumber;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
