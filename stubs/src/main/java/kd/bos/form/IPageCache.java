// Stand-in for the platform's page cache: texts kept by key for one open form.
package kd.bos.form;

import java.util.Map;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);

    Map<String, String> getAll();
}
