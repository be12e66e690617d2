/*
 * Annotation for methods and constructors with optional elements: two strings defaulting to empty
 * and a pure flag defaulting to false, kept in class files only.
 */
package app.metadata;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Contract {
    @Description
    String value() default "";

    boolean pure() default false;

    @Description
    String mutates() default "";
}
