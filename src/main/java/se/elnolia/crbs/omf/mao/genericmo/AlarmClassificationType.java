package se.elnolia.crbs.omf.mao.genericmo;

/**
 * The classification the model gives an alarm of an MO type.
 */
public enum AlarmClassificationType {
    /**
     * The names must equal the model's classification strings in upper case; see
     * GenericMaoHelper.getAlarmClassification.
     */
    PRIMARY,
    SECONDARY
}
