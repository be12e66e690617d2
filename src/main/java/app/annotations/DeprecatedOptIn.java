/*
 * Declares a Java annotation that Kotlin marks deprecated, with an IDE replacement pointing to
 * androidx.annotation.OptIn. Retention and targets are stated twice, once through the Java
 * meta-annotations and once through their Kotlin counterparts, so each compiler reads its own set
 * and changing one list leaves the other untouched; both keep the annotation in class files but
 * not for runtime reflection.
 */
package app.annotations;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.Deprecated;
import kotlin.ReplaceWith;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@Deprecated(
    message = "This annotation has been replaced by `@OptIn`",
    replaceWith = @ReplaceWith(expression = "OptIn", imports = {"androidx.annotation.OptIn"})
)
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER, ElementType.CONSTRUCTOR,
    ElementType.LOCAL_VARIABLE})
@kotlin.annotation.Target(allowedTargets = {AnnotationTarget.CLASS, AnnotationTarget.PROPERTY, AnnotationTarget.LOCAL_VARIABLE,
    AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FILE, AnnotationTarget.TYPEALIAS})
public @interface DeprecatedOptIn {
    // Has no default, so every use must name it, though an empty array still compiles.
    Class<? extends Annotation>[] markerClass();
}
