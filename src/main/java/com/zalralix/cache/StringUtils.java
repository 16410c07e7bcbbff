/*
 * Splits a string into its non-empty tokens with one of three scanners chosen by the delimiter:
 * CR, LF and tab when it is null, one character, or a whole multi-character string. Each scanner
 * tracks where the current token began and whether it holds any character yet, emitting a
 * substring when a delimiter closes a non-empty run.
 */
package com.zalralix.cache;

import java.util.Vector;
import java.util.regex.Pattern;

public final class StringUtils
{
    private static final Pattern bracketPattern = Pattern.compile("\\[(\\S+?)\\]");

    /**
     * Splits text on the delimiter, skipping empty tokens.
     * A null delimiter splits on CR, LF and tab.
     */
    public static String[] split(String text, String delimiter)
    {
        String[] result;
        // Null text gives null rather than an empty array.
        if(text == null)
        {
            result = null;
        } else
        {
            int length = text.length();
            if(length == 0)
            {
                // Empty text is the one case that yields an empty token: a one-element array
                // holding an empty string.
                result = new String[]{""};
            } else
            {
                Vector tokens = new Vector();
                int inToken;
                int start;
                int pos;
                if(delimiter == null)
                {
                    inToken = 0;
                    start = 0;
                    pos = 0;
                    int count = 1;
                    while(pos < length)
                    {
                        if(text.charAt(pos) != '\r' && text.charAt(pos) != '\n' && text.charAt(pos) != '\t')
                        {
                            pos++;
                            inToken = 1;
                            continue;
                        }
                        if(inToken != 0)
                        {
                            int nextCount = count + 1;
                            if(count == -1)
                                pos = length;
                            tokens.addElement(text.substring(start, pos));
                            count = nextCount;
                            inToken = 0;
                        }
                        // Moving start past a separator without emitting drops leading and
                        // repeated separators, so ab, two line feeds, then cd gives ab and cd.
                        start = pos + 1;
                        pos = start;
                    }
                } else if(delimiter.length() == 1)
                {
                    char delimiterChar = delimiter.charAt(0);
                    inToken = 0;
                    start = 0;
                    pos = 0;
                    int count = 1;
                    while(pos < length)
                    {
                        // For a comma delimiter, a,,b, yields a and b: the second comma and the
                        // trailing one close no token.
                        if(text.charAt(pos) == delimiterChar)
                        {
                            if(inToken != 0)
                            {
                                int nextCount = count + 1;
                                if(count == -1)
                                    pos = length;
                                tokens.addElement(text.substring(start, pos));
                                count = nextCount;
                                inToken = 0;
                            }
                            start = pos + 1;
                            pos = start;
                            continue;
                        }
                        pos++;
                        inToken = 1;
                    }
                } else
                {
                    inToken = 0;
                    start = 0;
                    pos = 0;
                    int count = 1;
                    while(pos < length)
                    {
                        // end is capped at the text length so substring stays in range; near the
                        // tail the slice is shorter than the delimiter and cannot match, so ab:
                        // with delimiter :: stays one token.
                        int end = delimiter.length() + pos < length ? delimiter.length() + pos : length;
                        // The indexOf test rejects positions whose character appears nowhere in
                        // the delimiter before any substring is built.
                        if(delimiter.indexOf(text.charAt(pos)) >= 0 && delimiter.equals(text.substring(pos, end)))
                        {
                            int nextCount;
                            if(inToken != 0)
                            {
                                nextCount = count + 1;
                                if(count == -1)
                                    pos = length;
                                tokens.addElement(text.substring(start, pos));
                                inToken = 0;
                            } else
                            {
                                nextCount = count;
                            }
                            // A match skips the whole delimiter, so a::b with delimiter :: gives
                            // a, then b is added after the loop.
                            start = pos + delimiter.length();
                            pos = start;
                            count = nextCount;
                            continue;
                        }
                        pos++;
                        inToken = 1;
                    }
                }
                // A final run has no delimiter after it, so it is added here.
                if(inToken != 0)
                {
                    tokens.addElement(text.substring(start, pos));
                }
                result = new String[tokens.size()];
                tokens.copyInto(result);
            }
        }
        return result;
    }

}
