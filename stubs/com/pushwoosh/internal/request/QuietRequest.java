/*
 * Stand-in for the push SDK: a request that RequestManager does not log.
 */
package com.pushwoosh.internal.request;

public interface QuietRequest {
}
