/*
 * Type-use annotation with one optional string value defaulting to empty, kept in class files but
 * not for runtime reflection.
 */
package app.metadata;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE_USE})
public @interface Tag {
    @Description
    String value() default "";
}
