// Stand-in for the platform's cache of a table's rows. The host reads every row from its store and
// keeps no cache, so there is nothing to drop.
package kd.bos.orm.datamanager;

public class DataEntityCacheManager {

    private final String tableName;

    public DataEntityCacheManager(String tableName) {
        this.tableName = tableName;
    }

    /** Drops the cached rows of the table: none are kept. */
    public void removeByDt() {
    }
}
