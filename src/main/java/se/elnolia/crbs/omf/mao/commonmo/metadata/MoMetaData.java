package se.elnolia.crbs.omf.mao.commonmo.metadata;

import java.util.Map;

import se.elnolia.cello.moframework.Struct;

/**
 * An MO type of the model.
 */
public class MoMetaData {

    private final int swRevision;
    private final String serviceName;
    private final int froType;
    private final String specialisedClassName;
    /**
     * The map is held as given. Changes the caller makes to it later show up in
     * getAlarmClassification.
     */
    private final Map alarmClassifications;
    private final Struct replacedBy;

    /**
     * @param alarmClassifications
     *            alarm id to classification
     * @param replacedBy
     *            a struct with the member "moName", null when the type is not deprecated
     */
    public MoMetaData(final int swRevision, final String serviceName, final int froType,
            final String specialisedClassName, final Map alarmClassifications, final Struct replacedBy) {
        this.swRevision = swRevision;
        this.serviceName = serviceName;
        this.froType = froType;
        this.specialisedClassName = specialisedClassName;
        this.alarmClassifications = alarmClassifications;
        this.replacedBy = replacedBy;
    }

    /**
     * This is 0 when the model gives no swRevision. The same holds for froType.
     */
    public int getSwRevision() {
        return swRevision;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getFroType() {
        return froType;
    }

    /**
     * @return the class that implements this MO type instead of the generic one, null when none
     */
    public String getSpecialisedClassName() {
        return specialisedClassName;
    }

    /**
     * @return the classification of the alarm, null when the id is unknown
     */
    public String getAlarmClassification(final String alarmId) {
        // alarmClassifications must not be null.
        return (String) alarmClassifications.get(alarmId);
    }

    /**
     * @return a struct with the member "moName" naming the replacing MO type, null when the type is not
     *         deprecated
     */
    public Struct getReplacedBy() {
        return replacedBy;
    }
}
