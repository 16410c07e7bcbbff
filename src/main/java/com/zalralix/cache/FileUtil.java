package com.zalralix.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

public final class FileUtil
{

    public FileUtil()
    {
    }

    public static Uri getRealPathUri(Context context, Uri uri)
    {
        if(uri == null)
            return null;
        if(!"content".equals(uri.getScheme()))
            return uri;
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(uri, new String[] {
                "_data"
            }, null, null, null);
            if(cursor != null && cursor.moveToFirst())
            {
                String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                if(path != null)
                    return Uri.fromFile(new File(path));
            }
        }
        catch(Exception exception) { }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return null;
    }

    public static boolean deleteFile(String path)
    {
        if(path == null)
            return false;
        File file = new File(path);
        if(file.exists())
            return file.delete();
        else
            return false;
    }

    public static int write(RandomAccessFile file, byte data[])
        throws SdNotEnoughSpaceException, SdUnavailableException
    {
        SdCardUtils.checkSpace(data);
        try
        {
            file.seek(file.length());
            file.write(data);
        }
        catch(IOException e)
        {
            return -1;
        }
        return data.length;
    }

    public static byte[] ungzip(byte data[])
        throws IOException
    {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        int len;
        while((len = in.read(buffer)) != -1) 
            out.write(buffer, 0, len);
        in.close();
        return out.toByteArray();
    }

    public static File getFile(String path)
    {
        File file = new File(path);
        File parent = file.getParentFile();
        if(parent != null && !parent.exists())
            parent.mkdirs();
        return file;
    }
}
