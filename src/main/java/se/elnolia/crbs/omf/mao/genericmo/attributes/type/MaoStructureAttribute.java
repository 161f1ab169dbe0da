/*
 * Wraps one struct-valued attribute of a managed object as a StructAttribute of typed member
 * attributes, converting between plain Java values and framework attribute objects. init must run
 * before any other method: it creates the StructAttribute, registers it for persistence and fills
 * it from the creation attribute list, and recover can later replace it. setValue and
 * setTypeOfValue build or update members through objectToAttribute, reserving referenced MOs for
 * the owning MO as they are stored and releasing the previous ones as they are replaced. delete
 * releases every reference still held, and getValue rebuilds a Struct, putting empty typed arrays
 * in place of null members by consulting the struct's metadata.
 */
package se.elnolia.crbs.omf.mao.genericmo.attributes.type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import se.elnolia.cello.mao.Reservable;
import se.elnolia.cello.moframework.AttrList;
import se.elnolia.cello.moframework.Attribute;
import se.elnolia.cello.moframework.BooleanAttribute;
import se.elnolia.cello.moframework.IntegerAttribute;
import se.elnolia.cello.moframework.ManagedObject;
import se.elnolia.cello.moframework.MoAccessException;
import se.elnolia.cello.moframework.NotHandledAttributeTypeException;
import se.elnolia.cello.moframework.ReferenceAttribute;
import se.elnolia.cello.moframework.SequenceAttribute;
import se.elnolia.cello.moframework.SoftwareErrorException;
import se.elnolia.cello.moframework.StringAttribute;
import se.elnolia.cello.moframework.Struct;
import se.elnolia.cello.moframework.StructAttribute;
import se.elnolia.cello.moframework.StructImpl;
import se.elnolia.cello.swmanagement.LoadModuleMoImpl;
import se.elnolia.cello.transaction.Coordinator;
import se.elnolia.crbs.logging.AbstractLogger;
import se.elnolia.crbs.logging.LoggingService;
import se.elnolia.crbs.omf.mao.commonmo.ProcessingFailureException;
import se.elnolia.crbs.omf.mao.commonmo.metadata.StructMetaData;
import se.elnolia.crbs.omf.mao.commonmo.metadata.finder.MoMetaDataFinder;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.AttributeDataType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.MoRefType;
import se.elnolia.crbs.omf.mao.commonmo.metadata.types.StructRefType;
import se.elnolia.crbs.omf.mao.wrappers.MoDataWrapper;

public class MaoStructureAttribute implements LocalAttribute
{

	private static final Class THIS_CLASS = MaoStructureAttribute.class;

	private static AbstractLogger logger = LoggingService.getLogger(THIS_CLASS.getName());

	/**
	 * Null until init or recover runs; every other method dereferences it, so calling them earlier
	 * throws NullPointerException.
	 */
	private StructAttribute attributeValue = null;

	private final String attributeName;

	private final boolean isAvcNotifier;

	private final MoMetaDataFinder finder;

	/**
	 * Read once in the constructor; its referenced struct name drives the metadata lookups in
	 * getValue and lookupAttribute.
	 */
	private final StructRefType structMetaData;

	/**
	 * These strings are matched against a struct member's Java return type from the metadata, only
	 * when getValue meets a null member value.
	 */
	private static final String JAVA_TYPE_STRING_ARRAY = "String[]";

	private static final String JAVA_TYPE_INTEGER_ARRAY = "Integer[]";

	private static final String JAVA_TYPE_MANAGED_OBJECT_ARRAY = "ManagedObject[]";

	private static final String JAVA_TYPE_MANAGED_OBJECT = "ManagedObject";

	private static final String JAVA_TYPE_BOOLEAN_ARRAY = "Boolean[]";

	private static final String JAVA_TYPE_STRUCT_ARRAY = "struct[]";

	public MaoStructureAttribute(String moName, String attributeName,
	        boolean isAvcNotifier, MoMetaDataFinder finder)
	                throws MoAccessException
	{

		this.attributeName = attributeName;
		this.isAvcNotifier = isAvcNotifier;
		this.finder = finder;

		// The cast assumes the metadata of this attribute is a struct reference; any other data
		// type fails here with ClassCastException.
		structMetaData = (StructRefType) finder.getMoAttributes(moName,
		        attributeName).getData();
	}

	/**
	 * Releases myMo's reservation on each MO referenced by a direct reference member or by a
	 * reference element of a sequence member; null references are skipped, and sequences nested
	 * inside sequences are not searched.
	 */
	public void delete(ManagedObject myMo, Coordinator coordinator)
	        throws MoAccessException
	{
		final Attribute[] attributes = attributeValue
		        .getElements(coordinator);

		for (int i = 0; i < attributes.length; i++)
		{
			if (attributes[i] instanceof ReferenceAttribute)
			{
				ManagedObject referencedMo = ((ReferenceAttribute) attributes[i])
				        .getValue(coordinator);
				if (referencedMo != null)
				{
					((Reservable) referencedMo).release(myMo, coordinator);
				}
			}
			else if (attributes[i] instanceof SequenceAttribute)
			{
				final Attribute[] sequenceAttributes = ((SequenceAttribute) attributes[i])
				        .getValue(coordinator);
				for (int j = 0; j < sequenceAttributes.length; j++)
				{
					if (sequenceAttributes[j] instanceof ReferenceAttribute)
					{
						final ReferenceAttribute referenceAttribute = (ReferenceAttribute) sequenceAttributes[j];
						final ManagedObject referencedMo = referenceAttribute
						        .getValue(coordinator);
						if (referencedMo != null)
						{
							((Reservable) referencedMo).release(myMo,
							        coordinator);
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the stored struct member by member into a new StructImpl with the same names, so
	 * callers get a fresh Struct rather than the stored one.
	 */
	public Object getValue(Coordinator coord) throws MoAccessException
	{

		final StructImpl readStruct = (StructImpl) attributeValue
		        .getValue(coord);
		final String[] names = readStruct.getNames();
		final Object[] outputValues = new Object[names.length];
		for (int i = 0; i < names.length; i++)
		{
			final Object valueFromCppStruct = readStruct.getValue(names[i]);
			if (valueFromCppStruct == null)
			{
				// if the value read is null, we still want to get an array
				// which is empty not null, look up the type in the metadata
				// to extract the array type

				String refStructName = structMetaData.getReferencedStruct();
				// The member metadata is found by the referenced struct name and then scanned for
				// the entry whose attribute name equals the null member's name.
				StructMetaData refStructMetaData = (StructMetaData) finder
				        .getStructmap().get(refStructName);
				for (final Iterator structMemberIter = refStructMetaData
				        .getMembers().values().iterator(); structMemberIter
				                .hasNext();)
				{
					final AttributeDataType attrDataType = (AttributeDataType) structMemberIter
					        .next();
					final String attrName = attrDataType.getAttributeName();
					final String attrType = attrDataType.getJavaReturnType();
					// If no metadata member matches the name, outputValues[i] stays null and the
					// loop moves on.
					if (names[i].equals(attrName))
					{
						if (JAVA_TYPE_MANAGED_OBJECT_ARRAY.equals(attrType))
						{
							outputValues[i] = new ManagedObject[0];
						}
						else if (JAVA_TYPE_INTEGER_ARRAY.equals(attrType))
						{
							outputValues[i] = new Integer[0];
						}
						else if (JAVA_TYPE_BOOLEAN_ARRAY.equals(attrType))
						{
							outputValues[i] = new Boolean[0];
						}
						else if (JAVA_TYPE_STRING_ARRAY.equals(attrType))
						{
							outputValues[i] = new String[0];
						}
						else if (JAVA_TYPE_STRUCT_ARRAY.equals(attrType))
						{
							outputValues[i] = new StructImpl[0];
						}
						// we have an individual ManagedObject type which is
						// null,
						else if (JAVA_TYPE_MANAGED_OBJECT.equals(attrType))
						{
							// A single MO member is the one case where a null value is returned as
							// null rather than an empty array.
							outputValues[i] = valueFromCppStruct;
						}
						else
						{
							// Any other return type for a null member, for example a plain
							// Integer, stops the whole read with this exception.
							final String msg = "Mao structure attribute containing arrays of type other than ManagedObject, Integer, String, Boolean, Struct not implemented! JavaReturnType="
							        + attrType;
							logger.traceError(THIS_CLASS, msg);
							throw new ProcessingFailureException(msg);
						}
						// Stops scanning the metadata once the matching member has been handled.
						break;
					}
				}
			}
			else
			{

				outputValues[i] = valueFromCppStruct;
			}
		}

		return new StructImpl(names, outputValues);

	}

	public void init(AttrList attributes, MoDataWrapper mMoData,
	        ManagedObject managedObject,
	        Coordinator coordinator) throws MoAccessException
	{
		// The attribute is created and registered before the input is checked, so an MO created
		// without this attribute still holds an empty, persistent struct.
		attributeValue = new StructAttribute(attributeName, isAvcNotifier);
		mMoData.registerPersistentAttr(attributeValue);

		if (attributes.contains(new String[] { attributeName }))
		{
			final Struct structValues = (Struct) attributes
			        .getValue(attributes
			                .indexOf(attributeName));

			if (structValues != null)
			{
				final String[] structMemberName = structValues.getNames();
				final Object[] structMemberValuesArray = structValues
				        .getValues();

				// Names and values are paired by index, so the Struct must supply both arrays with
				// equal length; each member value is converted and may reserve a referenced MO for
				// managedObject.
				for (int i = 0; i < structMemberValuesArray.length; i++)
				{
					attributeValue.addElement(objectToAttribute(
					        structMemberValuesArray[i], structMemberName[i],
					        managedObject, coordinator));
				}
			}
		}
	}

	/**
	 * Converts one member value into a framework attribute named after the member, recursing into
	 * arrays. For example, int[]{3, 5} for member "ids" becomes a SequenceAttribute "ids" holding
	 * two IntegerAttributes, each also named "ids", with values 3 and 5.
	 */
	private Attribute objectToAttribute(Object structIndexValue,
			String structMemberName, ManagedObject myMo, Coordinator coordinator)
			throws MoAccessException
	{
		Attribute requiredAttribute = null;

		if (structIndexValue == null)
		{
			// A null value is accepted only for MO reference members, which lookupAttribute
			// decides from the metadata.
			requiredAttribute = lookupAttribute(structMemberName);
		}
		else if ("class java.lang.Integer"
				.equals(structIndexValue.getClass().toString()))
		{
			requiredAttribute = new IntegerAttribute(structMemberName,
					isAvcNotifier);
			((IntegerAttribute) requiredAttribute)
					.setValue(((Integer) structIndexValue));
		}
		else if ("class java.lang.String"
				.equals(structIndexValue.getClass().toString()))
		{
			requiredAttribute = new StringAttribute(structMemberName,
					isAvcNotifier);
			((StringAttribute) requiredAttribute)
					.setValue((String) structIndexValue);
		}
		else if ("class java.lang.Boolean"
				.equals(structIndexValue.getClass().toString()))
		{
			requiredAttribute = new BooleanAttribute(structMemberName,
					isAvcNotifier, (Boolean) structIndexValue);
		}
		else if (structIndexValue instanceof ManagedObject)
		{
			requiredAttribute = new ReferenceAttribute(structMemberName,
					isAvcNotifier);
			((ReferenceAttribute) requiredAttribute)
					.setValue((ManagedObject) structIndexValue);

			// References to LoadModuleMoImpl objects are stored without being reserved, so delete
			// and setTypeOfValue later call release on them too.
			if (!(structIndexValue instanceof LoadModuleMoImpl)
					&& structIndexValue != null)
			{
				((Reservable) structIndexValue).reserve(myMo, coordinator);
			}
		}
		else if (structIndexValue instanceof Object[])
		{
			// The sequence itself is created with false for the AVC flag, while its elements use
			// isAvcNotifier.
			SequenceAttribute seqAttribute = new SequenceAttribute(
					structMemberName, false);
			Object[] newArray = (Object[]) structIndexValue;

			for (int i = 0; i < newArray.length; i++)
			{
				// Each element goes through the same conversion, so a null element becomes an
				// empty reference and an MO element is reserved.
				final Attribute newAttribute = objectToAttribute(
						newArray[i], structMemberName, myMo, coordinator);
				seqAttribute.addElement(newAttribute);
			}
			requiredAttribute = seqAttribute;

		}
		else if (structIndexValue instanceof int[])
		{
			SequenceAttribute seqAttribute = new SequenceAttribute(
					structMemberName, false);
			int[] newArray = (int[]) structIndexValue;

			for (int i = 0; i < newArray.length; i++)
			{

				final Attribute newAttribute = objectToAttribute(
						new Integer(newArray[i]), structMemberName, myMo,
						coordinator);
				seqAttribute.addElement(newAttribute);
			}
			requiredAttribute = seqAttribute;
		}
		else if (structIndexValue instanceof boolean[])
		{
			SequenceAttribute seqAttribute = new SequenceAttribute(
					structMemberName, false);
			boolean[] newArray = (boolean[]) structIndexValue;

			for (int i = 0; i < newArray.length; i++)
			{

				// Each boolean is autoboxed to Boolean and so lands in the Boolean branch of the
				// recursive call.
				final Attribute newAttribute = objectToAttribute(
						newArray[i], structMemberName, myMo, coordinator);
				seqAttribute.addElement(newAttribute);
			}
			requiredAttribute = seqAttribute;
		}
		else
		{
			// Values of any other type, including a nested Struct, are rejected.
			throw new NotHandledAttributeTypeException();
		}

		return requiredAttribute;
	}

	/**
	 * Returns an empty ReferenceAttribute when the named member is an MO reference in the struct
	 * metadata; any other member type, or a name not found, throws
	 * NotHandledAttributeTypeException, and a metadata read failure is rethrown as
	 * SoftwareErrorException.
	 */
	private Attribute lookupAttribute(String structMemberName)
			throws MoAccessException
	{
		Attribute attribute = null;

		try
		{
			final AttributeDataType[] structMembers = structMetaData
					.getStructMembers(finder);

			for (int i = 0; i < structMembers.length; i++)
			{
				// Only MO reference members are supported for null values
				if (structMembers[i].getAttributeName()
						.equals(structMemberName)
						&& structMembers[i] instanceof MoRefType)
				{
					attribute = new ReferenceAttribute(structMemberName,
							isAvcNotifier);
					break;
				}
			}
		}
		catch (IOException e)
		{
			throw new SoftwareErrorException(e);
		}

		if (attribute == null)
		{
			throw new NotHandledAttributeTypeException();
		}

		return attribute;

	}

	public void recover(Attribute newValue)
	{
		// Replaces the stored struct as it is, without reserving or releasing any referenced MO.
		attributeValue = (StructAttribute) newValue;
	}

	/**
	 * A struct with no stored members is built; otherwise it is updated in place. Values are
	 * paired with names by index.
	 */
	public void setValue(Object newValue, Coordinator coord,
	        ManagedObject myMo)
	                throws MoAccessException
	{
		final Struct structValues = (Struct) newValue;

		final String[] structNames = structValues.getNames();

		final Object[] newValues = structValues.getValues();

		// Only filled in the first branch; the attributes are also added straight to
		// attributeValue, so this array is scratch storage.
		final Attribute[] newValueAttributes = new Attribute[newValues.length];

		//If no previous value is there
		if (attributeValue.getElements(coord).length == 0)
		{
			for (int i = 0; i < newValues.length; i++)
			{
				newValueAttributes[i] = objectToAttribute(newValues[i],
						structNames[i], myMo, coord);
				attributeValue.addElement(newValueAttributes[i]);
			}
		}
		else
		{
			// Each named member is updated in place; stored members absent from the new Struct
			// keep their old values.
			for (int i = 0; i < newValues.length; i++)
			{
				setTypeOfValue(newValues[i], structNames[i], coord, myMo);
			}
		}
	}

	/**
	 * Picks the update by the new value's runtime type and casts the stored element to the
	 * matching attribute class, so a value whose type differs from the stored member's type fails
	 * with ClassCastException.
	 */
	private void setTypeOfValue(Object newValue, String structName,
			Coordinator coord, ManagedObject myMo) throws MoAccessException
	{
		// A member not stored yet is added.
		if (attributeValue.getElement(structName, coord) == null)
		{
			attributeValue.addElement(objectToAttribute(newValue, structName, myMo, coord));
			return;
		}
		// A null value for a non-reference member drops through to the type checks, matches none
		// of them and ends in NotHandledAttributeTypeException.
		if (newValue == null)
		{
			final Attribute attribute = attributeValue.getElement(structName,
					coord);
			if (attribute instanceof ReferenceAttribute)
			{
				ReferenceAttribute structElement = (ReferenceAttribute) attribute;
				ManagedObject referencedMO = structElement.getValue(coord);
				if (referencedMO != null)
				{
					((Reservable) referencedMO).release(myMo, coord);
				}
				// The reference is cleared only after the old MO is released.
				structElement.setValue(null);

				return;
			}
		}

		if (newValue instanceof Integer)
		{
			IntegerAttribute structElement = (IntegerAttribute) attributeValue
			        .getElement(structName, coord);
			structElement.setValue((Integer) newValue);
		}
		else if (newValue instanceof String)
		{
			StringAttribute structElement = (StringAttribute) attributeValue
			        .getElement(structName, coord);
			structElement.setValue((String) newValue);
		}
		else if (newValue instanceof Boolean)
		{
			BooleanAttribute structElement = (BooleanAttribute) attributeValue
			        .getElement(structName, coord);
			structElement.setValue((Boolean) newValue);
		}
		else if (newValue instanceof ManagedObject)
		{
			// The old reference is released before the new one is reserved; when both are the same
			// MO it is released and then reserved again.
			ReferenceAttribute structElement = (ReferenceAttribute) attributeValue
			        .getElement(structName, coord);
			ManagedObject referencedMO = structElement.getValue(coord);
			if (referencedMO != null)
			{
				((Reservable) referencedMO).release(myMo, coord);
			}
			((Reservable) newValue).reserve(myMo, coord);
			structElement.setValue((ManagedObject) newValue);
		}
		else if (newValue instanceof Object[])
		{
			SequenceAttribute structElement = (SequenceAttribute) attributeValue
		        .getElement(structName, coord);
			// The existing sequence is kept and its contents are replaced wholesale by newly
			// converted elements. The MOs of the old reference elements are released, and
			// reference elements in the new array are reserved during that conversion.
			final Attribute[] oldElements = structElement.getValue(coord);
			for (int j = 0; j < oldElements.length; j++)
			{
				if (oldElements[j] instanceof ReferenceAttribute
						&& ((ReferenceAttribute) oldElements[j]).getValue(coord) != null)
				{
					((Reservable) ((ReferenceAttribute) oldElements[j]).getValue(coord)).release(myMo, coord);
				}
			}
			// The new elements are converted only after the old ones are released, so an MO
			// present in both arrays ends up reserved once again.
			ArrayList newAttributeArray = new ArrayList();
			Object[] newArray = (Object[]) newValue;

			for (int j = 0; j < newArray.length; j++)
			{
				Attribute newAttribute = objectToAttribute(newArray[j],
				        structName, myMo, coord);
				newAttributeArray.add(newAttribute);
			}
			
			Attribute[] newAttributes = (Attribute[]) newAttributeArray
			        .toArray(new Attribute[newAttributeArray.size()]);
			structElement.setValue(newAttributes);
		}
		else if (newValue instanceof int[])
		{
			// Integer and boolean sequences hold no MO references, so the old elements are simply
			// replaced without any release.
			SequenceAttribute structElement = (SequenceAttribute) attributeValue
					.getElement(structName, coord);
			int[] newArray = (int[]) newValue;
			ArrayList newAttributeArray = new ArrayList();
			
			for (int j = 0; j < newArray.length; j++)
			{
				Attribute newAttribute = objectToAttribute(
						new Integer(newArray[j]), structName, myMo, coord);
				newAttributeArray.add(newAttribute);
			}

			Attribute[] newAttributes = (Attribute[]) newAttributeArray
					.toArray(new Attribute[newAttributeArray.size()]);
			structElement.setValue(newAttributes);
		}
		else if (newValue instanceof boolean[])
		{
			SequenceAttribute structElement = (SequenceAttribute) attributeValue
					.getElement(structName, coord);
			boolean[] newArray = (boolean[]) newValue;
			ArrayList newAttributeArray = new ArrayList();

			for (int j = 0; j < newArray.length; j++)
			{
				Attribute newAttribute = objectToAttribute(newArray[j],
						structName, myMo, coord);
				newAttributeArray.add(newAttribute);
			}

			Attribute[] newAttributes = (Attribute[]) newAttributeArray
					.toArray(new Attribute[newAttributeArray.size()]);
			structElement.setValue(newAttributes);
		}

		else if (newValue instanceof Struct)
		{
			// Nested struct members cannot be updated; this is the same exception as the fallback
			// below.
			throw new NotHandledAttributeTypeException();
		}
		else
		{
			throw new NotHandledAttributeTypeException();
		}
	}

	public String toString()
	{
		// The attribute value is printed through the StructAttribute's own toString.
		return "Name: " + attributeName + " Value: " + attributeValue
		        + " AVCNotifier " + isAvcNotifier;
	}
}
