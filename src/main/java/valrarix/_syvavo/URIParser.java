package valrarix._syvavo;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

public class URIParser
{
    // Simple splitter for scheme://host/path?query#fragment strings into a java.net.URI;
    // subclasses may post-process each component.
    
    protected String processHost(String host) {
        return host;
    }
    
    protected String processPath(String path) {
        return path;
    }

    protected String processQuery(String query) {
        return query;
    }

    protected String processFragment(String fragment) {
        return fragment;
    }
    
    /**
     * Builds the URI from the raw parts with no post-processing.
     */
    public static URI parse(String uriString) throws URISyntaxException { 
        return parse(uriString, null);
    }
    
    public static URI parse(String uriString, URIParser parser) throws URISyntaxException 
    {
        URI uri = null;
        
        // The limit of 2 splits only at the first "://"; input without it leaves one element, and
        // reading schemeSections[1] then throws ArrayIndexOutOfBoundsException.
        String[] schemeSections = uriString.split("://", 2);
        
        String host, path = "", query = "", fragment = "";
        
        int firstSlashIndex = schemeSections[1].indexOf("/");
        int fragmentDividerIndex;
        int queryDividerIndex;
        
        if (firstSlashIndex > -1)
        {
            host = schemeSections[1].substring(0, firstSlashIndex);
            path = schemeSections[1].substring(firstSlashIndex);
            fragmentDividerIndex = path.indexOf("#");
            
            if (fragmentDividerIndex > -1) 
            {
                fragment = path.substring(fragmentDividerIndex + 1);
                path = path.substring(0, fragmentDividerIndex);
                
                queryDividerIndex = path.indexOf("?");
                if (queryDividerIndex > -1)
                {
                    query = path.substring(queryDividerIndex + 1);
                    path = path.substring(0, queryDividerIndex);
                }
                queryDividerIndex = query.length() == 0 ? fragment.indexOf("?") : -1;
                if (queryDividerIndex > -1) 
                {
                    query = fragment.substring(queryDividerIndex + 1);
                    fragment = fragment.substring(0, queryDividerIndex);
                }
            }
            else
            {
                queryDividerIndex = path.indexOf("?");
                if (queryDividerIndex > -1) 
                {
                    query = path.substring(queryDividerIndex + 1);
                    path = path.substring(0, queryDividerIndex);
                }
            }
        }
        else
        {
            // Without a slash the whole remainder is the host, including any "?" or "#" in it.
            host = schemeSections[1];
        }
        
        // Empty parts become null so the URI constructor leaves them out rather than writing empty
        // delimiters.
        if (path != null && path.length() == 0) path = null;
        if (query != null && query.length() == 0) query = null;
        if (fragment != null && fragment.length() == 0) fragment = null;

        // A port after the host ("host:8080") is passed on as the port, not as part of the host.
        int port = -1;
        // Matches a plain host or a bracketed literal followed by ":digits", so "[::1]:80" yields
        // host "[::1]" and port 80 while "::1" is left alone; a digit run too large for int makes
        // parseInt throw NumberFormatException.
        if (host.matches("([^:\\[]*|\\[.*\\]):\\d+"))
        {
            port = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
            host = host.substring(0, host.lastIndexOf(':'));
        }

        // perform any cleanup
        if (parser != null)
        {
            // Passes no user info, and port -1 when there is none. This constructor quotes illegal
            // characters and may still throw URISyntaxException.
            uri = new URI(schemeSections[0], null, 
                    parser.processHost(host), 
                    port, 
                    parser.processPath(path), 
                    parser.processQuery(query),
                    parser.processFragment(fragment));
        }
        else
        {
            uri = new URI(schemeSections[0], null, 
                    host, 
                    port, 
                    path, 
                    query,
                    fragment);
        }
        
        return uri;
    }

    /**
     * Copies the raw, already-encoded parts so escapes that URI added are not encoded a second
     * time; null in gives null out.
     */
    public static Uri getAndroidUriFromURI(URI uri)
    {
        Uri uriOut = null;

        if (uri != null)
        {
            Uri.Builder builder = new Uri.Builder();
            uriOut = builder.scheme(uri.getScheme())
                    .encodedAuthority(uri.getRawAuthority())
                    .encodedPath(uri.getRawPath())
                    .encodedQuery(uri.getRawQuery())
                    .encodedFragment(uri.getRawFragment())
                    .build();
        }

        return uriOut;
    }
    
    /**
     * Two nulls are equal and one null is unequal; otherwise the decoded scheme, authority
     * (including user info and port), path, query and fragment must all match, with matching null
     * parts counting as equal.
     */
    public static boolean isURIEqual(URI uriA, URI uriB) 
    {
        boolean equal = true;
        
        if (uriA != null || uriB != null) 
        {
            if (uriA != null && uriB != null) 
            {
                equal = equal && TextUtils.equals(uriA.getScheme(), uriB.getScheme());
                equal = equal && TextUtils.equals(uriA.getAuthority(), uriB.getAuthority());
                equal = equal && TextUtils.equals(uriA.getPath(), uriB.getPath());
                equal = equal && TextUtils.equals(uriA.getQuery(), uriB.getQuery());
                equal = equal && TextUtils.equals(uriA.getFragment(), uriB.getFragment());
            }
            else 
            {
                equal = false;
            }
        }
        
        return equal;
    }
}
