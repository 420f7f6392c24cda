/*
 * An IOException subtype raised when a response body starts with expired-token or
 * invalid-credentials text, letting callers tell authentication failures from other I/O errors.
 */
package valrarix._syvavo.datafeed;

import android.annotation.SuppressLint;

import java.io.IOException;

@SuppressLint("NewApi")
public class CredentialsAuthException extends IOException
{
	private static final long	serialVersionUID	= 6559936933951859584L;

    public CredentialsAuthException()
    {
    	super();
    }
    
	public CredentialsAuthException(String detailMessage)
	{
		super(detailMessage);
	}

    public CredentialsAuthException(Throwable throwable)
    {
        super(throwable);
    }
    
	public CredentialsAuthException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}
