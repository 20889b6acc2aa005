/*
 * Runtime-kept field marker read by ViewHelper. A viewId of 0 and an empty tag both mean unset,
 * and a nonzero viewId wins over tag.
 */
package com.belrevex.util.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int viewId() default 0;
    String tag() default "";
}
