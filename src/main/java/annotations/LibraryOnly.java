/*
 * Marks methods, parameters and fields for use only within the same library; the marker is kept in
 * source code only.
 */
package annotations;

import androidx.annotation.RestrictTo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD,
        ElementType.PARAMETER,
        ElementType.FIELD})
@RestrictTo(RestrictTo.Scope.LIBRARY)
public @interface LibraryOnly {
}
