// Stand-in for xUtils' TableUtils (com.lidroid.xutils.db.table.TableUtils, called com.lidroid.xutils.db.c.i
// in this app's code): a(Class) gives the table name of an entity class (its full name with '.' as '_').
// xUtils 2 is not served on Maven Central.
package com.lidroid.xutils.db.c;

public class i {

    public static String a(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }
}
