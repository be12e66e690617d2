/*
 * Declares an empty final class with no members in the push package.
 */
package com.tms.sdk.push;

public final class PushConstants {
}
