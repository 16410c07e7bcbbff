/*
 * Checked exception signalling that free external storage does not exceed the requested size.
 */
package com.zalralix.cache;

public final class SdNotEnoughSpaceException extends Exception
{

    private String message;

    public SdNotEnoughSpaceException(String message)
    {
        this.message = message;
    }

    public final String getMessage()
    {
        return message;
    }
}
