// Stand-in for the platform's entity-type interface: the type of a DynamicObject.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();

    DataEntityPropertyCollection getProperties();
}
