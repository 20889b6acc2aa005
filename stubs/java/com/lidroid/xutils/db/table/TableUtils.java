// Stand-in for xUtils' TableUtils (com.lidroid.xutils.db.table.TableUtils): getTableName(Class) gives the
// table name of an entity class (its full name with '.' as '_').
// xUtils 2 is not served on Maven Central.
package com.lidroid.xutils.db.table;

public class TableUtils {

    public static String getTableName(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }
}
