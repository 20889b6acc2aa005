/*
 * Declares a runtime-visible field annotation carrying a tag string, empty by default, and an
 * integer priority, default zero.
 */
package com.belrevex.util.view_helper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Inject {
    String tag() default "";

    int priority() default 0;
}
