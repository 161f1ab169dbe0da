// Stand-in for the host MO framework's description of a sequence change (sequence delta notification).
package se.elnolia.cello.moframework;

public class SequenceDiffInfo {
    private final Object[] added;
    private final Object[] removed;

    public SequenceDiffInfo(Object[] added, Object[] removed) {
        this.added = added;
        this.removed = removed;
    }

    public String toString() {
        return "added=" + NotificationSender.render(added) + " removed=" + NotificationSender.render(removed);
    }
}
