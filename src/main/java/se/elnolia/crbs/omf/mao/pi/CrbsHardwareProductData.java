package se.elnolia.crbs.omf.mao.pi;

import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.transaction.Coordinator;

/**
 * The product data of a hardware MO, as the host's product inventory reads it.
 */
public interface CrbsHardwareProductData {

    /**
     * @return the production date as yyyyMMdd
     */
    String getProductionDate(Coordinator coordinator) throws MoAccessException;

    /**
     * The serial number of the hardware unit.
     */
    String getSerialNumber(Coordinator coordinator) throws MoAccessException;

    /**
     * The position of the hardware's slot in its subrack.
     */
    int getSlotPosition(Coordinator coordinator) throws MoAccessException;

    /**
     * The id of the subrack that holds the hardware.
     */
    String getSubrackId(Coordinator coordinator) throws MoAccessException;

    String getProductName(Coordinator coordinator) throws MoAccessException;

    String getProductNumber(Coordinator coordinator) throws MoAccessException;

    /**
     * @return the product revision
     */
    String getRState(Coordinator coordinator) throws MoAccessException;

    /**
     * Removes the hardware from the product inventory.
     */
    void delete(Coordinator coordinator);
}
