/*
 * Stand-in for the push SDK: a queued request class so marked is sent without the service delay.
 */
package com.pushwoosh.internal.request;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Immediate {
}
