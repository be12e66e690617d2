/*
 * Declares a meta-annotation that Kotlin marks deprecated in favour of
 * androidx.annotation.RequiresOptIn; its Java and Kotlin targets both allow only annotation types,
 * and it stays in class files but not at runtime.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.Deprecated;
import kotlin.ReplaceWith;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@Deprecated(
    message = "This annotation has been replaced by `@RequiresOptIn`",
    replaceWith = @ReplaceWith(expression = "RequiresOptIn", imports = {"androidx.annotation.RequiresOptIn"})
)
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.ANNOTATION_TYPE})
@kotlin.annotation.Target(allowedTargets = {AnnotationTarget.ANNOTATION_CLASS})
public @interface DeprecatedRequiresOptIn {
    // Uses that omit level get ERROR rather than WARNING.
    Level level() default Level.ERROR;

    public enum Level {
        WARNING,
        ERROR
    }
}
