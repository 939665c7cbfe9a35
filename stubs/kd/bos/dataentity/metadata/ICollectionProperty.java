// Stand-in for the platform's metadata of a property holding a collection of rows.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
}
