/*
 * Marker annotation for types, kept at runtime so reflection can read it; it declares no elements.
 */
package cn.dalbevia.marsroom.tools.toast.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Watched {
}
