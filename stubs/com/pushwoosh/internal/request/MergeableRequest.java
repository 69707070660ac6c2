/*
 * Stand-in for the push SDK: queued requests of one such class go to the API in one call.
 */
package com.pushwoosh.internal.request;

public interface MergeableRequest {
}
