// Stand-in for the HR platform's cache of an app.
package kd.hr.hbp.common.cache;

public interface IHRAppCache {

    void put(String key, Object value);

    void remove(String key);
}
