/*
 * Declares an empty interface with no methods; PoaCreatorImpl implements it.
 */
package se.elnolia.crbs.omf.mao.wrappers;

public interface PoaCreator {
}
