/*
 * Declares an empty final class with no fields or methods.
 */
package com.zalralix.account;

public final class EmptyHolder {
}
