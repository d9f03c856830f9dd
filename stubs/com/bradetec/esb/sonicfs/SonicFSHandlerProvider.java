/*
 * Stand-in for the ESB container's sonicfs: file system, which is not rebuilt here:
 * sonicfs:///X opens the file X under the folder named by the system property sonicfs.root
 * (the working folder when it is not set).
 */
package com.bradetec.esb.sonicfs;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

public class SonicFSHandlerProvider extends URLStreamHandlerProvider
{
    public URLStreamHandler createURLStreamHandler(String protocol_)
    {
        if (!"sonicfs".equals(protocol_))
        {
            return null;
        }
        return new URLStreamHandler()
        {
            protected URLConnection openConnection(URL url_) throws IOException
            {
                File file = new File(System.getProperty("sonicfs.root", "."), url_.getPath());
                return file.toURI().toURL().openConnection();
            }
        };
    }
}
