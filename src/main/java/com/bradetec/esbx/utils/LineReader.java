package com.bradetec.esbx.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the lines of an input stream.
 */
public final class LineReader implements Enumeration
{
    /**
     * Number of characters read per call; a longer line builds up across several reads.
     */
    private static final int BUFSIZE = 200;

    private InputStream is_ = null;
    private Reader reader_ = null;
    private String buf_ = null;
    private String next_ = null;

    public LineReader( InputStream is_ )
    {
        this.is_ = is_;
        this.reader_ = (is_ == null) ? null : new InputStreamReader(is_);
        this.buf_ = "";
    }

    public boolean hasMoreElements()
    {
        if (next_ == null)
        {
            next_ = calcNext();
        }

        return next_ != null;
    }

    public Object nextElement()
    {
        if (next_ == null)
        {
            next_ = calcNext();
        }
        Object erg = next_;
        next_ = null;
        if (erg == null)
        {
            throw new NoSuchElementException();
        }
        return erg;
    }


    protected String calcNext()
    {
        if (is_ == null)
            return null;

        // Reads block after block until the buffer holds a whole line or the stream ends.
        while (buf_.indexOf('\n') == -1 && this.read())
        {
        }

        // An empty buffer after a read means end of stream (or a read error); the stream is closed
        // and stays null from then on.
        if (buf_.equals(""))
        {
            try
            {
                is_.close();
            }
            catch (IOException ie_)
            {
                return null;
            }
            finally
            {
                is_ = null;
            }

            return null;
        }

        // Returns the last line when it has no trailing newline.
        if (buf_.indexOf('\n') == -1)
        {
            String erg = buf_;
            buf_ = "";
            return erg;
        }

        String erg = buf_.substring(0, buf_.indexOf('\n'));
        buf_ = buf_.substring(buf_.indexOf('\n') + 1);

        return erg;
    }

    /**
     * @return whether anything was read
     */
    protected boolean read()
    {
        char[] b = new char[BUFSIZE];
        if (is_ != null)
        {
            try
            {
                int nb = reader_.read(b);
                if (nb > 0)
                {
                    // The reader decodes with the platform charset and keeps a multi-byte
                    // character that is split across reads whole.
                    buf_ = buf_ + new String(b, 0, nb);
                    return true;
                }
            }
            catch (IOException ie)
            {
                // pass
            }
        }
        return false;
    }
}
