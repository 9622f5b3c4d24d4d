/*
 * Declares no members, so implementing it only adds this type.
 */
package com.lorranix.android.results;

public interface
IResultDetail {
}
