/*
 * Immutable pair of source type and event type, used as a value key: equality compares both
 * numbers and the hash is derived from them.
 */
package com.allemex.tsm.service.event.process;

public class EventType {
    private long sourceType;
    private long eventType;

    private EventType() {
    }

    /**
     * The only way to build an instance; the private constructor keeps both fields fixed after
     * creation.
     */
    public static EventType makeEventType(long sourceType, long eventType)
    {
        EventType ret = new EventType();
        ret.sourceType = sourceType;
        ret.eventType = eventType;
        return ret;
    }

    public long getSourceType() {
        return sourceType;
    }

    public long getEventType() {
        return eventType;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EventType))
            return false;
        if (this.sourceType == ((EventType) obj).sourceType && this.eventType == ((EventType) obj).eventType)
            return true;

        return false;
    }

    @Override
    public int hashCode () {
        // Example: sourceType 2 and eventType 5 give 2*113+5 = 231. Equal pairs always give equal
        // hashes, and the cast to int keeps only the low 32 bits.
        return (int)(sourceType * 113 + eventType);
    }
}
