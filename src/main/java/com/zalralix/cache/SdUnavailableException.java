/*
 * Checked exception signalling that external storage is not in the mounted state.
 */
package com.zalralix.cache;

public final class SdUnavailableException extends Exception
{

    private String message;

    public SdUnavailableException(String message)
    {
        this.message = message;
    }

    public final String getMessage()
    {
        return message;
    }
}
