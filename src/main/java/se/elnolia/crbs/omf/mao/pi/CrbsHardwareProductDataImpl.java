package se.elnolia.crbs.omf.mao.pi;

import se.elnolia.cello.mao.ConvertWeekOfYearToDate;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.Struct;
import se.elnolia.cello.productinventory.ProductRepository;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.commonmo.mo.GenericManagedObject;

/**
 * This class extends the fragment for each CrbsHardware MO, i.e. when create new MO, there is also
 * register HW, when delete MO, there is also deregister HW.
 * 
 */
public class CrbsHardwareProductDataImpl implements CrbsHardwareProductData {
	private static final String PRODUCT_REVISION = "productRevision";
	private static final String PRODUCT_NUMBER = "productNumber";
	private static final String PRODUCT_NAME = "productName";
	private static final String SERIAL_NUMBER = "serialNumber";
	private static final String PRODUCTION_DATE = "productionDate";

	private static final Class THIS_CLASS = CrbsHardwareProductDataImpl.class;
	private final transient GenericManagedObject genericMao;
	private static AbstractLogger logger = LoggingService.getLogger(THIS_CLASS.getName());
	private ProductData productData = null;

	/**
	 * Constructs a CrbsHardwareProductDataImpl class and register Hardware to Product Repository
	 * 
	 * @param genericMao
	 *            Framework managed object
	 * @param coordinator
	 *            Coordinator instance, can hold multiple MO operations
	 */
	public CrbsHardwareProductDataImpl(GenericManagedObject genericMao, Coordinator coordinator) {
		logger.traceEnter(THIS_CLASS, "CrbsHardwareProductDataImpl( " + genericMao.getLocalDistinguishedName()
				+ ", coordinator)");
		this.genericMao = genericMao;
		// Registration happens inside the constructor, so every instance is registered in the
		// product repository as soon as it exists, within the given coordinator.
		ProductRepository.instance().registerHw(this, coordinator);
		logger.traceReturn(THIS_CLASS, "CrbsHardwareProductDataImpl( " + genericMao.getLocalDistinguishedName()
				+ ", coordinator)");
	}

	/**
	 * Constructs a CrbsHardwareProductDataImpl class and register Hardware to Product Repository
	 * 
	 * @param genericMao
	 *            Framework managed object
	 */
	public CrbsHardwareProductDataImpl(GenericManagedObject genericMao) {
		logger.traceEnter(THIS_CLASS, "CrbsHardwareProductDataImpl( " + genericMao.getLocalDistinguishedName() + ")");
		this.genericMao = genericMao;
		ProductRepository.instance().registerHw(this);
		logger.traceReturn(THIS_CLASS, "CrbsHardwareProductDataImpl( " + genericMao.getLocalDistinguishedName() + ")");
	}

	/**
	 * Deregister Hardware from Product Repository.
	 * 
	 * @param coordinator
	 *            Coordinator instance, can hold multiple MO operations
	 */
	public void delete(Coordinator coordinator) {
		logger.traceEnter(THIS_CLASS, "delete()");
		// Deregistration is tied to the same coordinator as the surrounding MO operations.
		ProductRepository.instance().deregisterHw(this, coordinator);
		logger.traceReturn(THIS_CLASS, "delete()");
	}

	/**
	 * Retrieves the crbsHardwareProductData productionDate attribute. Can be formatted as abbreviated ISO string
	 * (yyyymmdd) or syyww (manufacturer format, where yy is year and ww is week number).
	 * 
	 * @int coordinator A Coordinator instance
	 * @throws MoAccessException
	 *             in case of error
	 * @return String
	 */
	public String getProductionDate(Coordinator coordinator) throws MoAccessException {
		logger.traceEnter(THIS_CLASS, "getProductionDate()");
		String productionDate = getPid(coordinator, PRODUCTION_DATE);
		// An eight character value is taken as yyyymmdd and returned unchanged; any other length,
		// such as a five character syyww value, is passed to ConvertWeekOfYearToDate. A missing
		// value stays null.
		if (productionDate != null && productionDate.length() != 8) {
			productionDate = ConvertWeekOfYearToDate.weekOfYearToDate(productionDate);
		}
		logger.traceReturn(THIS_CLASS, "getProductionDate(): " + productionDate);
		return productionDate;
	}

	/**
	 * Retrieves the crbsHardwareProductData serialNumber attribute
	 * 
	 * @int coordinator A Coordinator instance
	 * @throws MoAccessException
	 *             in case of error
	 * @return String
	 */
	public String getSerialNumber(Coordinator coordinator) throws MoAccessException {
		logger.traceEnter(THIS_CLASS, "getSerialNumber()");
		String serialNumber = getPid(coordinator, SERIAL_NUMBER);
		logger.traceReturn(THIS_CLASS, "getSerialNumber(): " + serialNumber);
		return serialNumber;
	}

	/**
	 * Retrieves the crbsHardwareProductData slotPosition attribute. This attribute is not handled any more.
	 * 
	 * @int coordinator A Coordinator instance
	 * @throws MoAccessException
	 *             in case of error
	 * @return int
	 */
	public int getSlotPosition(Coordinator coordinator) throws MoAccessException {
		logger.traceEnter(THIS_CLASS, "getSlotPosition()");
		int slotPosition = 0;
		logger.traceReturn(THIS_CLASS, "getSlotPosition(): " + slotPosition);
		// Always returns 0 whatever the managed object holds.
		return 0;
	}

	/**
	 * Retrieves the crbsHardwareProductData subrackId attribute. This attribute is not handled any more.
	 * 
	 * @int coordinator A Coordinator instance
	 * @throws MoAccessException
	 *             in case of error
	 * @return String
	 */
	public String getSubrackId(Coordinator coordinator) throws MoAccessException {
		logger.traceEnter(THIS_CLASS, "getSubrackId()");
		// Always returns an empty string whatever the managed object holds.
		String subrackId = "";
		logger.traceReturn(THIS_CLASS, "getSubrackId(): " + subrackId);
		return subrackId;
	}

	/**
	 * Retrieves the crbsHardwareProductData productName attribute
	 * 
	 * @int coordinator A Coordinator instance
	 * @throws MoAccessException
	 *             in case of error
	 * @return String
	 */
	public String getProductName(Coordinator coordinator) throws MoAccessException {
		logger.traceEnter(THIS_CLASS, "getProductName()");
		String productName = getPid(coordinator, PRODUCT_NAME);
		logger.traceReturn(THIS_CLASS, "getProductName(): " + productName);
		return productName;
	}

	/**
	 * Retrieves the crbsHardwareProductData productNumber attribute
	 * 
	 * @int coordinator A Coordinator instance
	 * @throws MoAccessException
	 *             in case of error
	 * @return String
	 */
	public String getProductNumber(Coordinator coordinator) throws MoAccessException {
		logger.traceEnter(THIS_CLASS, "getProductNumber()");
		String productNumber = getPid(coordinator, PRODUCT_NUMBER);
		logger.traceReturn(THIS_CLASS, "getProductNumber(): " + productNumber);
		return productNumber;
	}

	/**
	 * Retrieves the crbsHardwareProductData rState attribute
	 * 
	 * @int coordinator A Coordinator instance
	 * @throws MoAccessException
	 *             in case of error
	 * @return String
	 */
	public String getRState(Coordinator coordinator) throws MoAccessException {
		logger.traceEnter(THIS_CLASS, "getRState()");
		String productRevision = getPid(coordinator, PRODUCT_REVISION);
		logger.traceReturn(THIS_CLASS, "getRState(): " + productRevision);
		return productRevision;
	}

	private Struct getProductData(Coordinator coordinator) throws MoAccessException {
		logger.traceEnter(THIS_CLASS, "getProductData()");
		Struct productDataAtr = (Struct) genericMao.getAttribute("productData", coordinator);
		logger.traceReturn(THIS_CLASS, "getProductData(): " + productDataAtr);
		return productDataAtr;
	}

	private String getPid(Coordinator coordinator, String pidName) throws MoAccessException {
		logger.traceEnter(THIS_CLASS, "getPid( " + pidName + ")");
		// The cache is refilled when nothing is cached yet or when the requested value was already
		// handed out and cleared, so each value is served from the cached struct at most once.
		if (productData == null || productData.getValue(pidName) == null) {
			Struct data = getProductData(coordinator);
			// All five values are read in one attribute fetch, so a later getter for a different
			// value uses this snapshot instead of fetching again.
			productData = new ProductData((String) data.getValue(PRODUCTION_DATE), (String) data.getValue(PRODUCT_NAME),
					(String) data.getValue(PRODUCT_NUMBER), (String) data.getValue(PRODUCT_REVISION), (String) data
							.getValue(SERIAL_NUMBER));
		}
		// Null if the struct held no value for this name.
		String pidValue = productData.getValue(pidName);
		// Clearing the value marks it as consumed, so the next call for the same name fetches
		// fresh data from the managed object.
		productData.setValue(pidName, null);
		logger.traceReturn(THIS_CLASS, "getPid( " + pidName + "): " + pidValue);
		return pidValue;
	}

	/**
	 * Per-instance cache of the product data struct; a field set to null means it has been
	 * consumed or was never present.
	 */
	private class ProductData {
		private String productionDate = null;
		private String productName = null;
		private String productNumber = null;
		private String productRevision = null;
		private String serialNumber = null;

		protected ProductData(String inProductionDate, String inProductName, String inProductNumber,
				String inProductRevision, String inSerialNumber) {
			productionDate = inProductionDate;
			productName = inProductName;
			productNumber = inProductNumber;
			productRevision = inProductRevision;
			serialNumber = inSerialNumber;
		}

		protected String getValue(String name) {
			// An unknown name returns an empty string rather than null, so getPid does not refetch
			// for it.
			String value = "";
			if (name.equals(PRODUCTION_DATE)) {
				value = productionDate;
			} else if (name.equals(PRODUCT_NAME)) {
				value = productName;
			} else if (name.equals(PRODUCT_NUMBER)) {
				value = productNumber;
			} else if (name.equals(PRODUCT_REVISION)) {
				value = productRevision;
			} else if (name.equals(SERIAL_NUMBER)) {
				value = serialNumber;
			}
			return value;
		}

		/**
		 * An unknown name is ignored.
		 */
		protected void setValue(String name, String value) {
			if (name.equals(PRODUCTION_DATE)) {
				productionDate = value;
			} else if (name.equals(PRODUCT_NAME)) {
				productName = value;
			} else if (name.equals(PRODUCT_NUMBER)) {
				productNumber = value;
			} else if (name.equals(PRODUCT_REVISION)) {
				productRevision = value;
			} else if (name.equals(SERIAL_NUMBER)) {
				serialNumber = value;
			}
		}
	}
}
