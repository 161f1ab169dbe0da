/*
 * Implements PoaCreator; the class adds no fields or methods of its own.
 */
package se.elnolia.crbs.omf.mao.wrappers;

public class PoaCreatorImpl implements PoaCreator {
}
