/*
 * Value object with one flag that the only constructor always sets to true, so any two instances
 * are equal and share one hash code.
 */
package app.epg;

/**
 * Payload for partial channel updates.
 */
public final class ChannelUpdatePayload {
    public final boolean updateProgram;

    public ChannelUpdatePayload() {
        this.updateProgram = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChannelUpdatePayload)) {
            return false;
        }
        return updateProgram == ((ChannelUpdatePayload) o).updateProgram;
    }

    /**
     * With the flag true this gives 1231 * 31 + 1237 = 39398 for every instance, which keeps
     * hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        // updateChannel vaut toujours false
        return Boolean.hashCode(updateProgram) * 31 + Boolean.hashCode(false);
    }

    @Override
    public String toString() {
        return "ChannelUpdatePayload(updateProgram=" + updateProgram + ", updateChannel=false)";
    }
}
