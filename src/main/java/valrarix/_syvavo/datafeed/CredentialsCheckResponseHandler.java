/*
 * Turns an HTTP response into a string while detecting authentication failures in the body. Status
 * 300 or above is rejected with HttpResponseException. Otherwise the entity is wrapped so that
 * getContent hands EntityUtils.toString a CredentialsCheckInputStream, which throws
 * CredentialsAuthException when the body starts with expired-token or invalid-credentials text.
 * The remaining entity methods delegate to the wrapped entity.
 */
package valrarix._syvavo.datafeed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

public class CredentialsCheckResponseHandler implements ResponseHandler<String>
{

    private class CredentialsCheckHttpEntity implements HttpEntity
    {
    	final HttpEntity source;
    	
    	public CredentialsCheckHttpEntity(HttpEntity source)
    	{
    		this.source = source;
    	}

		@Override
		public void consumeContent() throws IOException
		{
			if (source != null)
			{
				source.consumeContent();
			}
		}

		@Override
		public InputStream getContent() throws IOException, IllegalStateException
		{
			// Each call builds a fresh checking stream, and building it reads the first bytes, so
			// the credentials check happens here.
			return source != null ? new CredentialsCheckInputStream(source.getContent()) : null;
		}

		@Override
		public Header getContentEncoding()
		{
			return source != null ? source.getContentEncoding() : null;
		}

		@Override
		public long getContentLength()
		{
			// The length is unchanged because the buffered bytes are replayed in full.
			return source != null ? source.getContentLength() : 0;
		}

		@Override
		public Header getContentType()
		{
			return source != null ? source.getContentType() : null;
		}

		@Override
		public boolean isChunked()
		{
			return source != null ? source.isChunked() : false;
		}

		@Override
		public boolean isRepeatable()
		{
			return source != null ? source.isRepeatable() : false;
		}

		@Override
		public boolean isStreaming()
		{
			return source != null ? source.isStreaming() : false;
		}

		@Override
		public void writeTo(OutputStream outstream) throws IOException
		{
			if (source != null)
			{
				// Writes straight from the wrapped entity, so this path does not pass through the
				// credentials check.
				source.writeTo(outstream);
			}
		}
    }

    final String encoding;

    public CredentialsCheckResponseHandler()
    {
        // EntityUtils.toString uses this charset only when the response's content type declares
        // none.
        this("ISO-8859-1");
    }

    public CredentialsCheckResponseHandler(final String encoding)
    {
        this.encoding = encoding;
    }

    @Override
    public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException
    {
        final StatusLine statusLine = response.getStatusLine();
        // Example: 302 throws with its reason phrase, while 200 goes on to read the body.
        if (statusLine.getStatusCode() >= 300)
        {
            throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
        }

        final HttpEntity entity = response.getEntity();
        // A response without an entity yields null.
        return (entity == null ? null : EntityUtils.toString(new CredentialsCheckHttpEntity(entity), encoding));
    }
}
