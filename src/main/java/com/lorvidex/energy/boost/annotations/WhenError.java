/*
 * Marks a method with an array of classes for its error case, kept at runtime so reflection can
 * read it.
 */
package com.lorvidex.energy.boost.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface WhenError {

    public Class[] errorHandlers();

}
