/*
 * Checks external storage before a write: checkSpace throws SdUnavailableException unless the
 * state is exactly mounted, then SdNotEnoughSpaceException unless free space strictly exceeds the
 * requested byte count. availableBytes supplies that free space from StatFs.
 */
package com.zalralix.cache;

import android.os.Environment;
import android.os.StatFs;

public final class SdCardUtils
{

    public SdCardUtils()
    {
    }

    public static void checkSpace(int size)
        throws SdNotEnoughSpaceException, SdUnavailableException
    {
        String status = Environment.getExternalStorageState();
        if(!status.equals("mounted"))
            throw new SdUnavailableException("sd_Unavailable");
        long AvailableSize = availableBytes();
        // An equal size counts as too little: 4096 bytes requested with 4096 free throws.
        if((long)size >= AvailableSize)
        {
            throw new SdNotEnoughSpaceException("sd_NotEnoughSpace");
        } else
        {
            return;
        }
    }

    public static void checkSpace(byte data[])
        throws SdNotEnoughSpaceException, SdUnavailableException
    {
        String state = Environment.getExternalStorageState();
        if(!state.equals("mounted"))
            throw new SdUnavailableException("sd_Unavailable");
        long AvailableSizes = availableBytes();
        if((long)data.length >= AvailableSizes)
        {
            throw new SdNotEnoughSpaceException("sd_NotEnoughSpace");
        } else
        {
            return;
        }
    }

    public static boolean isMounted()
    {
        String state = Environment.getExternalStorageState();
        if(state.equals("mounted"))
            return true;
        else
            return false;
    }

    /**
     * Block counts are widened to long before multiplying, so 4096-byte blocks times 1,000,000
     * free gives 4,096,000,000 without int overflow; any failure returns 0, which makes checkSpace
     * reject every non-negative size.
     */
    private static long availableBytes()
    {
        long availableSize = 0L;
        try
        {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            long blocSize = fs.getBlockSize();
            long availaBlock = fs.getAvailableBlocks();
            availableSize = availaBlock * blocSize;
        }
        catch(Exception exception) { }
        return availableSize;
    }
}
