/*
 * Empty final class with no fields, methods or declared constructor.
 */
package com.zalralix.res;

public final class ResourceStub {

}
