// Stand-in for the platform's property metadata of a data entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    /** The property's position in its type; change flags are kept per ordinal. */
    int getOrdinal();

    /** The property's value on the given entity. */
    Object getValueFast(Object dataEntity);
}
