// Stand-in for the platform's entity type of base data (the metadata's "kind": "base").
package kd.bos.entity;


public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType(String name) {
        super(name);
    }
}
