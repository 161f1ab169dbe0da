package se.elnolia.crbs.logging;

/**
 * The groups of trace messages; a trace line shows its group by name.
 */
public enum TraceGroup {
    /**
     * Renaming a constant changes the group name that trace lines show.
     */
    ABNORMAL, DEBUG, GENERAL, TIMER
}
