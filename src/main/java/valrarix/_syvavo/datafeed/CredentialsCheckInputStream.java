/*
 * Wraps a stream and, while being constructed, reads up to 32 bytes from it and throws
 * CredentialsAuthException if Credentials.checkTokenExpired matches them. Otherwise those buffered
 * bytes are replayed to the reader before any further bytes are taken from the source, so the
 * consumer sees the full body unchanged. currentByte walks the buffer up to initialBytesRead,
 * after which every read, skip and available call goes straight to the source. mark and reset save
 * and restore the buffer position alongside the source's own mark.
 */
package valrarix._syvavo.datafeed;

import java.io.IOException;
import java.io.InputStream;

/**
 * CredentialsCheckInputStream
 * 
 * InputStream implementation for checking if the server provided a response
 * specifying that server credentials have expired or are invalid.
 *
 */
public class CredentialsCheckInputStream extends InputStream
{
    private final InputStream     source;
    private final byte[]          initialBytes        = new byte[Credentials.CREDENTIAL_CHECK_STRING_LENGTH];
    /**
     * Next buffered byte to hand out; once it reaches initialBytesRead the buffer is exhausted.
     */
    private int                   currentByte         = 0;
    /**
     * Result of the single source read: may be under 32 when the source returns a short read, or
     * -1 at end of stream, in which case no byte is ever served from the buffer.
     */
    private int                   initialBytesRead    = 0;
    /**
     * Buffer position saved by mark and restored by reset.
     */
    private int                   markedByte          = 0;
    
    /**
     * Used by clone; the copy shares the same source stream and has its own copy of the buffer and
     * positions.
     */
    private CredentialsCheckInputStream(CredentialsCheckInputStream credentialsCheckInputStream)
    {
    	this.source = credentialsCheckInputStream.source;
    	for (int i = 0; i < initialBytes.length; i++)
    	{
    		this.initialBytes[i] = credentialsCheckInputStream.initialBytes[i];
    	}
    	this.currentByte = credentialsCheckInputStream.currentByte;
    	this.initialBytesRead = credentialsCheckInputStream.initialBytesRead;
    	this.markedByte = credentialsCheckInputStream.markedByte;
    }
    
    public CredentialsCheckInputStream(InputStream source) throws IOException, CredentialsAuthException
    {
    	this.source = source;
    	
    	for (int i = 0; i < initialBytes.length; i++)
    	{
    		this.initialBytes[i] = 0;
    	}
    	
    	// Running the check here means an authentication failure surfaces before the caller can
    	// consume any bytes.
    	checkCredentialsExceptionAndThrow();
    }
    
    @Override
    public int available() throws IOException
    {
        // Adds the unread buffered bytes. Example: 32 buffered, 10 already read, source reporting
        // 100 gives 122.
        return (source != null ? (currentByte < initialBytesRead ? (source.available() + initialBytesRead - currentByte) : source.available()) : 0);
    }

    @Override
    public void close() throws IOException
    {
    	if (source != null)
    	{
    		source.close();
    	}
    }

    @Override
    public void mark(int readlimit)
    {
    	markedByte = currentByte;
    	if (source != null)
    	{
    		source.mark(readlimit);
    	}
    }

    @Override
    public boolean markSupported()
    {
        return (source != null ? source.markSupported() : false);
    }

    @Override
    public int read() throws IOException
    {
        // Masking with 0xFF keeps buffered bytes in 0..255 so none is mistaken for the -1
        // end-of-stream value.
        return (source != null ? (currentByte < initialBytesRead ? (initialBytes[currentByte++] & 0xFF) : source.read()) : 0);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException
    {
    	int count = 0;
    	if (source != null)
    	{
    		if (currentByte < initialBytesRead)
    		{
    			// A request strictly smaller than what remains in the buffer is served from the
    			// buffer alone; otherwise the buffer is drained and the rest requested from the
    			// source. Example: 32 buffered, currentByte 30, byteCount 10 copies 2 and asks the
    			// source for 8; if the source is at its end the result is 2.
    			if (byteCount < initialBytesRead - currentByte)
    			{
    				for(int i = 0; i < byteCount; i++)
    				{
    					buffer[i + byteOffset] = initialBytes[currentByte + i];
    				}
    				currentByte += byteCount;
    				count = byteCount;
    			}
    			else
    			{
    				count = initialBytesRead - currentByte;
    				for(int i = 0; i < count; i++)
    				{
    					buffer[i + byteOffset] = initialBytes[currentByte + i];
    				}
    				currentByte = initialBytesRead;
					int sourceCount = source.read(buffer, byteOffset + count, byteCount - count);
					// end of stream (-1) must not reduce the buffered byte count
					if (sourceCount > 0)
					{
						count += sourceCount;
					}
    			}
    		}
    		else
    		{
    			// The source's result, including -1 at end of stream, is returned unchanged.
    			count = source.read(buffer, byteOffset, byteCount);
    		}
    	}
    	return count;
    }

    @Override
    public int read(byte[] buffer) throws IOException
    {
        return read(buffer, 0, buffer.length);
    }

    /**
     * Returns to the position saved by mark. Buffered bytes from that position are replayed
     * before source is read again from wherever its reset left it.
     */
    @Override
    public synchronized void reset() throws IOException
    {
    	if (source != null)
    	{
    		source.reset();
    	}
    	
    	currentByte = markedByte;
    }

    @Override
    public long skip(long byteCount) throws IOException
    {
    	long count = 0;
    	if (source != null)
    	{
    		if (currentByte < initialBytesRead)
    		{
    			// Example: currentByte 5, 32 buffered, skip 10 moves currentByte to 15 without
    			// touching the source; skipping 30 from position 30 takes 2 from the buffer and
    			// asks the source to skip 28.
    			if (currentByte + byteCount < initialBytesRead)
    			{
    				currentByte += byteCount;
    				count = byteCount;
    			}
    			else
    			{
    				byteCount = currentByte + byteCount - initialBytesRead; // update byteCount to skip to the the amount left to skip
    				count = initialBytesRead - currentByte;
    	            count += source.skip(byteCount);
    	            currentByte = initialBytesRead;
    			}
    		}
    		else
    		{
    			count = source.skip(byteCount);
    		}
    	}
    	return count;
    }
    
    @Override
    protected Object clone() throws CloneNotSupportedException
    {
    	return new CredentialsCheckInputStream(this);
    }
    
    private void checkCredentialsExceptionAndThrow() throws IOException, CredentialsAuthException
    {
    	// Reads only when nothing has been buffered yet.
    	if (initialBytesRead == 0 && source != null)
    	{
    		initialBytesRead = source.read(initialBytes, 0, initialBytes.length);
    	}
    	if (initialBytesRead > 0)
    	{
    		// The window is decoded as UTF-8 before being matched.
    		String credentialsString = new String(initialBytes, 0, initialBytesRead, "utf-8");
    		if (Credentials.checkTokenExpired(credentialsString))
    		{
    			throw new CredentialsAuthException();
    		}
    	}
    }
}
