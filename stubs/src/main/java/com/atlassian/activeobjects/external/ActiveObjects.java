// Stand-in for the ActiveObjects service interface (not served by Maven Central); the host's
// implementation hands on to net.java.ao's EntityManager.
package com.atlassian.activeobjects.external;

import net.java.ao.DBParam;
import net.java.ao.RawEntity;

public interface ActiveObjects {
    <T extends RawEntity<K>, K> T[] find(Class<T> type);

    <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params);
}
