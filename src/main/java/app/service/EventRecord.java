package app.service;

import app.util.StringFormatter;

/**
 * Immutable value that pairs an event type code with a timestamp, with equality and hashing over
 * both fields.
 */
public final class EventRecord {
    public final int eventType;
    public final long eventTimestamp;

    public EventRecord(int eventType, long eventTimestamp) {
        this.eventType = eventType;
        this.eventTimestamp = eventTimestamp;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof EventRecord) {
            EventRecord other = (EventRecord) o;
            int eventType = other.eventType;
            // Two records are equal only when both the type and the timestamp match.
            if (this.eventType == eventType && eventTimestamp == other.eventTimestamp) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long timestamp = eventTimestamp;
        // The 64-bit timestamp is folded to 32 bits by XOR-ing its two halves, then XOR-ed with
        // the type mixed with a constant and multiplied by 1000003; equal records therefore always
        // hash equally.
        return (int) (timestamp ^ timestamp >>> 32) ^ (eventType ^ 0xF4243) * 1000003;
    }

    @Override
    public final String toString() {
        // The builder, the timestamp and the closing brace are passed to
        // StringFormatter.appendAndBuild, which produces the final text.
        return StringFormatter.appendAndBuild(new StringBuilder("EventRecord{eventType=").append(eventType).append(", eventTimestamp="), eventTimestamp, "}");
    }
}
