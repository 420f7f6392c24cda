/*
 * Fetches feed data over HTTP and skips the download when the server copy is unchanged. getData()
 * first asks cachedDataValid(), which sends a HEAD request and compares the server's Last-Modified
 * date with the one stored from the previous GET. If the server copy is not newer, the cached
 * payload is returned. Otherwise a GET runs through HeaderCheckResponseHandler, which records the
 * new Last-Modified date and returns the body for processData(). Request failures set the network
 * error flag so the base class retries sooner.
 */
package valrarix._datafeed;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

abstract public class HttpCachingDataRetriever extends DataRetriever
{
    abstract protected URI getUri() throws URISyntaxException;
    /**
     * Hook for subclasses to transform the downloaded body before it is sent; the default returns
     * it unchanged.
     */
    protected String processData( String data )
    {
        return data;
    }
    
    protected static final String HEADER_LAST_MODIFIED = "Last-Modified";
    /**
     * Parses HTTP dates such as the Last-Modified header; Locale.US keeps English day and month
     * names parseable on any device locale.
     */
    protected static final SimpleDateFormat LAST_MODIFIED_DATE_PARSER = new SimpleDateFormat( "EEE',' dd MMM yyyy HH:mm:ss zzz", Locale.US );
    /**
     * Stays null until a GET response carries a parseable Last-Modified header; while it is null,
     * every getData() downloads in full.
     */
    protected Date lastModifiedDate = null;
    
    @Override
    public String getData()
    {
        String data = null;
        URI uri = null;
        try
        {
            uri = getUri();
        }
        catch ( URISyntaxException exception )
        {
            // A missing or malformed URI returns null without setting the network error, so the
            // base class treats it as a normal result with no data.
            return data;
        }
        if ( uri == null )
        {
            return data;
        }

        // Reuse the cached data if the server copy hasn't been modified since
        try
        {
            if ( cachedDataValid( uri ) )
            {
                return getCachedData();
            }
        }
        catch ( HttpException exception )
        {
            setNetworkError( true );
            return null;
        }

        // If data was modified, then initiate the full download
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet( uri );
        HeaderCheckResponseHandler responseHandler = new HeaderCheckResponseHandler();
        try
        {
            String responseBody = httpClient.execute( httpGet, responseHandler );
            // Stored even when null, so a response without the header disables the HEAD check on
            // the next call.
            lastModifiedDate = responseHandler.getLastModifiedDate();
            data = processData( responseBody );
        }
        catch ( Exception exception )
        {
            setNetworkError( true );
            data = null;
        }
        finally
        {
            // Each call builds its own client and shuts its connection manager down here, whether
            // the request succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }
        return data;
    }
    
    protected String getLastModifiedHeaderName()
    {
        return HEADER_LAST_MODIFIED;
    }
    
    protected SimpleDateFormat getLastModifiedDateParser()
    {
        return LAST_MODIFIED_DATE_PARSER;
    }
    
    private class HeaderCheckResponseHandler extends BasicResponseHandler 
    {
        Date lastModifiedDate = null;
        
        public Date getLastModifiedDate()
        {
            return lastModifiedDate;
        }
        
        /**
         * The first Last-Modified header that parses wins; an unparseable one leaves the date null
         * and scanning continues. Header names are matched case-sensitively. The status check and
         * body reading are left to BasicResponseHandler.
         */
        @Override
        public String handleResponse( HttpResponse response ) throws ClientProtocolException, IOException 
        {
            Header[] headers = response.getAllHeaders();
            lastModifiedDate = null;
            for ( int i = 0; i < headers.length; ++i )
            {
                Header h = headers[i];                      
                if ( TextUtils.equals( h.getName(), getLastModifiedHeaderName() ) )
                {
                    String lastModifiedDateString = h.getValue();
                    try
                    {
                        lastModifiedDate = getLastModifiedDateParser().parse( lastModifiedDateString );
                        break;
                    }
                    catch ( Exception exception )
                    {
                        lastModifiedDate = null;
                    }
                }
            }
            return super.handleResponse( response );
        }
    }
    
    /**
     * Returns true only when a stored date exists and the HEAD response reports a date that is not
     * after it, so equal timestamps count as unchanged. A missing header on the HEAD response
     * forces a download. Any HEAD failure, including an error status raised by
     * BasicResponseHandler, becomes an HttpException.
     */
    private boolean cachedDataValid( URI uri ) throws HttpException
    {
        if ( lastModifiedDate != null )
        {
            HttpClient httpClient = new DefaultHttpClient();
            HttpHead httpHead = new HttpHead( uri );
            HeaderCheckResponseHandler headResponseHandler = new HeaderCheckResponseHandler();
            Date modifiedDate = null;
            try
            {
                httpClient.execute( httpHead, headResponseHandler );
                modifiedDate = headResponseHandler.getLastModifiedDate();
            }
            catch ( Exception exception )
            {
                throw new HttpException();
            }
            finally
            {
                httpClient.getConnectionManager().shutdown();
            }
            if ( modifiedDate != null )
            {
                if ( !modifiedDate.after( lastModifiedDate ) )
                {
                    return true;
                }
            }
        }
        return false;
    }
}
