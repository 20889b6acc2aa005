// Stand-in for xUtils' @Id annotation (com.lidroid.xutils.db.annotation.Id): marks the primary-key field
// of an entity; an int or long key is auto-increment.
// xUtils 2 is not served on Maven Central.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
