package app.metadata;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Both bounds are required, since neither from nor to has a default.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE_USE)
public @interface LongRange {
    /**
     * Lower bound of the range.
     */
    long from();

    /**
     * Upper bound of the range.
     */
    long to();
}
