/*
 * Downloads billboard images for one team and keeps an XML log of them in app-private storage.
 * getData loads the previous log and deletes files of tasks flagged removed. It flags every other
 * surviving task removed until the feed lists it again, then fetches credentials, the zone list
 * and each zone's image list. It merges feed images into the old tasks by image URI and type,
 * downloads images not yet complete, and both saves and returns the merged list as XML. Subclasses
 * supply credentials, request URIs, the zone-to-type mapping, group filtering and per-task
 * adjustments; the team set by initialize prefixes both the log and the image file names.
 */
package valrarix._syvavo.datafeed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import valrarix._syvavo.URIParser;
import valrarix._syvavo.data.Billboard;
import valrarix._datafeed.DataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * BillboardImageDataRetriever is an abstract class.
 * It needs to be subclassed and the abstract methods implemented.
 * It should not be instantiated on its own.
 *
 */
public abstract class BillboardImageDataRetriever extends DataRetriever {
	
	/**
	 * A billboard plus the image source URI and two flags that drive the lifecycle in getData:
	 * downloadComplete stops a re-download, and removed marks the image file for deletion on the
	 * next run.
	 */
	public class BillboardImageTask extends Billboard {
		private URI imageUri;
		private boolean downloadComplete = false;
		private boolean removed = false;		
		
		public BillboardImageTask(String team, String filename, URI uri, Billboard.Type billboardType, URI imageUri, boolean downloadComplete, boolean removed, Billboard.Class billboardClass) {
			super(team, billboardType, billboardClass, filename, uri, null);
			this.imageUri = imageUri;
			this.downloadComplete = downloadComplete;
			this.removed = removed;
		}
		
		public URI getImageUri() { return imageUri; }
		public boolean getDownloadComplete() { return downloadComplete; }
		public boolean getRemoved() { return removed; }
		public void setImageUri(URI imageUri) { this.imageUri = imageUri; }
		public void setDownloadComplete(boolean downloadComplete) { this.downloadComplete = downloadComplete; }
		public void setRemoved(boolean removed) { this.removed = removed; }
	}
	
	/**
	 * Rebuilds tasks from the saved log, one task per billboardImage element, appended to the
	 * caller's list in document order.
	 */
	private class BillboardImageTaskXmlHandler extends DefaultHandler {

		private BillboardImageTask currentBillboardImageTask;
		private ArrayList<BillboardImageTask> billboardImageTasks;
		
		public BillboardImageTaskXmlHandler(ArrayList<BillboardImageTask> billboardImageTasks) {
			super();
			this.billboardImageTasks = billboardImageTasks;
		}

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void endDocument() throws SAXException {
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			if (TextUtils.equals(localName, BillboardImageDataRetriever.XML_ELEMENT_BILLBOARD_IMAGE)) { 
				URI billboardURI = null;
				URI imageURI = null;
				try {
					billboardURI = URIParser.parse(atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_URI));
					imageURI = URIParser.parse(atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_IMAGE_URI));
				} catch (Exception e) { }
				// Enum.valueOf throws on a missing or unknown type or class; that ends the whole
				// parse, and the loader keeps only the tasks added before it.
				currentBillboardImageTask = new BillboardImageTask(
					atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_TEAM), 
					atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_FILENAME),
					billboardURI,
					Enum.valueOf(Billboard.Type.class, atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_BILLBOARD_TYPE)), 
					imageURI,
					Boolean.parseBoolean(atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_DOWNLOAD_COMPLETE)),
					Boolean.parseBoolean(atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_REMOVED)),
					Enum.valueOf(Billboard.Class.class, atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_BILLBOARD_CLASS))
				);
				billboardImageTasks.add(currentBillboardImageTask);
				currentBillboardImageTask = null;
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		}

		@Override
		public void characters(char[] ch, int start, int length) {
		}
	}
	
	/**
	 * Element and attribute names shared by the log written here and by the parser that reads it,
	 * so renaming one changes the stored format.
	 */
	public static final String XML_ELEMENT_BILLBOARD_IMAGES = "billboardImages";
	public static final String XML_ELEMENT_BILLBOARD_IMAGE = "billboardImage";
	public static final String XML_ATTRIBUTE_TEAM = "team";
	public static final String XML_ATTRIBUTE_FILENAME = "filename";
	public static final String XML_ATTRIBUTE_URI = "uri";
	public static final String XML_ATTRIBUTE_IMAGE_URI = "imageUri";
	public static final String XML_ATTRIBUTE_BILLBOARD_TYPE = "billboardType";
	public static final String XML_ATTRIBUTE_DOWNLOAD_COMPLETE = "downloaded";
	public static final String XML_ATTRIBUTE_REMOVED = "removed";
	public static final String XML_ATTRIBUTE_BILLBOARD_CLASS = "billboardClass";
	
	/**
	 * Appended to the team, giving a log name such as "common-billboards.log", so each team keeps
	 * its own log.
	 */
	private static final String BILLBOARD_IMAGE_LOG = "-billboards.log";
	
	/**
	 * Stays "common" only when initialize gets no feed info; a bundle without a team gives "".
	 */
	private String team = "common";
	/**
	 * Set after an authentication failure so the next getData forces a credential refresh; cleared
	 * once a refresh succeeds.
	 */
	protected boolean forceCredentialsRefresh = false;	
	
	/**
	 * Must run before getData, since team names the log file and prefixes every downloaded image
	 * file.
	 */
	@Override
	public void initialize(Messenger reportingMessenger, Bundle feedInfo) {
		super.initialize(reportingMessenger, feedInfo);
		if (this.feedInfo != null) {
			team = this.feedInfo.getString("team");
			if (team == null) {
				team = "";
			}
		}
	}
	
	@Override
	public boolean doesFeedMatch(int feedType, Bundle feedInfo) {
		// A bundle on only one side never matches; two bundles match when their team strings are
		// equal, TextUtils.equals counting two nulls as equal.
		if (feedType == getFeedType()) {
			// Billboard feeds also have to match on the team.
			if (feedInfo != null && this.feedInfo != null) {
				String newTeam = feedInfo.getString("team");
				String currentTeam = this.feedInfo.getString("team");
				return TextUtils.equals(newTeam, currentTeam);
			} else if (feedInfo == null && this.feedInfo == null) {
				return true;
			}
		}
		return false;
	}	
	
	@SuppressLint("WorldReadableFiles")
	@Override
	public String getData() {
		// Stays null on every early exit, so a failed run returns null and writes no new log.
		String downloaded = null;
		ArrayList<BillboardImageTask> currentBillboardImageTasks = new ArrayList<BillboardImageTask>();		
		ArrayList<BillboardImageTask> oldBillboardImageTasks = new ArrayList<BillboardImageTask>();

		// Load the old list and try to delete remnants.
		loadBillboardImageTasksFromFile(oldBillboardImageTasks);
		// A task flagged removed is dropped once its file is gone; if deletion fails it is kept
		// for another try. Any other task whose file still exists is flagged removed here and
		// revived only if the feed lists it again below. A task whose file is missing is dropped.
		for (BillboardImageTask bit : oldBillboardImageTasks) {
			if (bit.getRemoved()) {
				if (deleteFileIfExists(bit.getFilename())) {
					// We were able to delete this file, don't add this tasks to the new tasks list.
					continue;
				} // Otherwise we weren't able to delete the image, add this to the new tasks list to try again.
			} else if (fileExists(bit.getFilename())){
				bit.setRemoved(true);
			} else {
				// The image file is gone, drop the task.
				continue;
			}
			currentBillboardImageTasks.add(bit);
		}		
		
		String apiKey;
		String sig;
		String token;
			
		Credentials credentials = getCredentials();
		try {
			// Any failure here ends the run as a network error before any request is made.
			credentials.refreshCredentials(forceCredentialsRefresh);
		} catch (Exception e) {
			setNetworkError(true);
			return downloaded;
		}
		forceCredentialsRefresh = false;
		apiKey = credentials.getAPIKey();
		sig = credentials.getSignature();
		token = credentials.getToken();			

		URI zoneListUri;
		try {
			zoneListUri = getZoneListURI(apiKey, sig, token);
		} catch (URISyntaxException e) {
			return downloaded;
		}
		
		// Each request uses its own client, shut down in finally whether the request succeeds or
		// throws.
		HttpClient httpClientZones = new DefaultHttpClient();
		HttpGet httpGetZones = new HttpGet(zoneListUri);
		ResponseHandler<String> responseHandlerZones = new CredentialsCheckResponseHandler();
		
		String dataZones;
					
		// The query carries the credentials, so it is left out of the log.
		Log.d("valrarix._syvavo", "Request Zone Feed URL: " + zoneListUri.getHost() + zoneListUri.getPath());
		try {
			dataZones = httpClientZones.execute(httpGetZones, responseHandlerZones);
		} catch (CredentialsAuthException e) {
			// CredentialsAuthException is caught before the general case so the next run forces a
			// credential refresh.
			setNetworkError(true);
			forceCredentialsRefresh = true;
			return downloaded;		
		} catch (Exception e) {
			setNetworkError(true);
			return downloaded;
		} finally {
			httpClientZones.getConnectionManager().shutdown();
		}
		
		// Maps each billboard type to one zone id; if two zones give the same type, the later
		// zone's id overwrites the earlier one.
		HashMap<Billboard.Type, Integer> billboardZoneIDs = new HashMap<Billboard.Type, Integer>();				
		try {
			JSONObject zonesObject = new JSONObject(dataZones);
			JSONArray zones = zonesObject.getJSONArray("zones");
	    	for (int i=0; i < zones.length(); i++) {
	    		JSONObject zone = zones.getJSONObject(i);
		    	Billboard.Type type = getBillboardTypeFromZoneName(getStringFromJSON(zone, "zoneName", ""));
		    	// Zones the subclass maps to None are skipped; a missing zoneId is stored as -1
		    	// and skipped in the loop below.
		    	if (type != Billboard.Type.None) {
		    		billboardZoneIDs.put(type, getIntFromJSON(zone, "zoneId", -1));
		    	}
	    	}
    	} catch (Exception e) {
    		return downloaded;
    	}
    	
    	for (Map.Entry<Billboard.Type, Integer> entry : billboardZoneIDs.entrySet()) {
    		int zoneId = entry.getValue().intValue();
    		if (zoneId > -1) {
				URI uri;
				try {
					uri = getImageListURI(apiKey, sig, token, zoneId);
				} catch (URISyntaxException e) {
					// A bad image list URI ends the whole run, even if earlier zones were already
					// fetched.
					return downloaded;
				}		
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(uri);
				ResponseHandler<String> responseHandler = new CredentialsCheckResponseHandler();
				
				String data;
				
				Log.d("valrarix._syvavo", "Requesting Feed URL: " + uri.getHost() + uri.getPath());
				try {
					data = httpClient.execute(httpGet, responseHandler);
				} catch (CredentialsAuthException e) {
					setNetworkError(true);
					forceCredentialsRefresh = true;
					return downloaded;
				} catch (Exception e) {
					setNetworkError(true);
					return downloaded;
				} finally {
					httpClient.getConnectionManager().shutdown();
				}	
				
				ArrayList<BillboardImageTask> feedTasks = getBillboardImageTasksFromImageListData(data);
				for (BillboardImageTask newTask : feedTasks) {
					boolean matched = false;
					for (BillboardImageTask currentTask : currentBillboardImageTasks) {
						// A feed image matches an existing task on image URI and billboard type.
						// The match keeps its filename and download flag, so it is not fetched
						// again, and only its click URI is refreshed.
						if (URIParser.isURIEqual(currentTask.getImageUri(), newTask.getImageUri()) && (currentTask.getBillboardType() == newTask.getBillboardType())) {
							matched = true;
							currentTask.setRemoved(false); // Just to make sure.
							currentTask.setUri(newTask.getUri());
							break;
						}
					}
					// Unmatched feed images join the list with downloadComplete false, so they are
					// downloaded below.
					if (!matched) {
						currentBillboardImageTasks.add(newTask);						
					}
				}
			}
		} 
		
		if (currentBillboardImageTasks != null && currentBillboardImageTasks.size() > 0) {
			for (BillboardImageTask bit : currentBillboardImageTasks) {
				// On cancel the remaining tasks stay not downloaded but are still logged, so the
				// next run retries them.
				if (isCanceled()) {
					break;
				}
				if (!bit.getDownloadComplete() && !bit.getRemoved()) {
					try {
						// Download the image
						String imageUri = "";
						URL url = null;
						if (bit.getImageUri() != null) {
							imageUri = bit.getImageUri().toString();
							url = bit.getImageUri().toURL();
						}
						
						// The name is team, type and last path segment of the image URI; team
						// "east" with image path "/img/a.jpg" gives "east-" + type + "-a.jpg".
						// With no '/' the whole URI string is used.
						bit.setFilename(team + "-" + bit.getBillboardType().toString() + "-" + imageUri.substring(imageUri.lastIndexOf('/')+1));
						
						HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
						
						httpConnection.connect();
						
						Bitmap bitmap = null;
						InputStream inStream = httpConnection.getInputStream();
						try {
							bitmap = BitmapFactory.decodeStream(inStream);
						} catch (Exception e) {
							// A task that fails to decode or save is skipped with its flag unset,
							// so the next run tries it again.
							continue;
						} finally {
							inStream.close();
							httpConnection.disconnect();
						}
						if (bitmap == null) {
							continue;
						}
						
						// Save the bitmap
						FileOutputStream fos = getContext().openFileOutput(bit.getFilename(), Context.MODE_WORLD_READABLE);
						// The image is always re-encoded as JPEG at quality 95, whatever format
						// was downloaded.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
						
			        	fos.close();
			        	bitmap.recycle();
			        	bitmap = null;
					} catch (Exception e) {
						continue;
					}
					// Reached only after the file is written and closed.
					bit.setDownloadComplete(true);
				}
			}
		}
		
		// Null when the list is empty; then the log write below throws into the empty catch and
		// the old log file is left in place.
		downloaded = getXmlFromBillboardImageTasks(currentBillboardImageTasks);
		
		// Save new log.
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces the previous log rather than appending to it.
			fos = getContext().openFileOutput(team + BILLBOARD_IMAGE_LOG, Context.MODE_PRIVATE);
			fos.write(downloaded.getBytes());
		} catch (Exception e) {
			
		} finally {
			try {
				fos.close();
			} catch (Exception e) {}
		}

		return downloaded;
	}

	@Override
	protected int getFeedType() {
		return 1;
	}

	@Override
	protected long getIntervalMillis() {
		return 43200000L; // 12 hours.
	}

	
	/**
	 * A missing or unreadable log adds nothing; malformed XML keeps the tasks parsed before the
	 * error.
	 */
	private void loadBillboardImageTasksFromFile(ArrayList<BillboardImageTask> billboardImageTasks) {
		String input;
		if (billboardImageTasks == null) {
			return;
		}
		FileInputStream infile = null;
		try {
			infile = getContext().openFileInput(team + BILLBOARD_IMAGE_LOG);
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];

            int i;
            // Reads the whole file in 512-byte chunks before parsing, since Xml.parse takes a
            // string.
            while ( (i = infile.read(buffer)) != -1) {
                sb.write(buffer, 0, i);
            }
            input = sb.toString();
            infile.close();
            if (input != null) {
            	Xml.parse(input, new BillboardImageTaskXmlHandler(billboardImageTasks));
            }
		} catch (Exception e) {
		} finally {
			if (infile != null) {
				try {
					infile.close();
				} catch (Exception e) {}
			}
		}
	}
	
	
	/**
	 * Does not delete folders, only files.
	 */
	private boolean deleteFileIfExists(String filename) {
		// Returns true when the file is already absent, so the caller treats it as deleted and
		// drops the task.
		Context context = getContext();
		if (!fileExists(filename)) { // Doesn't exist
			return true; // Deleted because it doesn't exist.
		} else {
			return context.deleteFile(filename);
		}
	}

	/**
	 * Existence is tested by opening the file in app-private storage; only FileNotFoundException
	 * means it is absent.
	 */
	private boolean fileExists(String filename) {
		Context context = getContext();
		FileInputStream fis = null;
		boolean exists = false;
		try {
			fis = context.openFileInput(filename);
			exists = true;
		} catch (FileNotFoundException e) {
			// Doesn't exist
		} finally {
			try {
				fis.close();
			} catch (Exception e) {}
		}
		return exists;
	}
	
	/**
	 * All images share the zone named at the top level. Each new task starts with no filename, no
	 * click URI, class None and both flags false. Any JSON error ends parsing and returns the
	 * tasks built so far.
	 */
	private ArrayList<BillboardImageTask> getBillboardImageTasksFromImageListData(String imageListData) {
		ArrayList<BillboardImageTask> bits = new ArrayList<BillboardImageTask>();
		try {
			JSONObject imagesObject = new JSONObject(imageListData);
			String zone = getStringFromJSON(imagesObject, "zone", "");
	    	JSONArray groups = imagesObject.getJSONArray("group");
	    	for (int i=0; i < groups.length(); i++) {
	    		JSONObject group = groups.getJSONObject(i);
	    		String groupName = getStringFromJSON(group, "groupName", "");
	    		// The subclass decides which groups apply to this team and zone; images in other
	    		// groups are ignored.
	    		if (isValidGroup(groupName, team, zone)) {
		    		JSONArray images = group.getJSONArray("img");
		    		for (int j=0; j < images.length(); j++) {
		    			JSONObject image = images.getJSONObject(j);
		    			URI imageUri = null;
		    			try {
		    				imageUri = URIParser.parse(getStringFromJSON(image, "imgUrl", ""));
		    			} catch (Exception e) {}
		    			BillboardImageTask bit = new BillboardImageTask(team, "", null, getBillboardTypeFromZoneName(zone), imageUri, false, false, Billboard.Class.None);
		    			// A click URI is set only when clickType equals "url", ignoring case;
		    			// other click types leave it null.
		    			if (getStringFromJSON(image, "clickType", "").toLowerCase(Locale.ENGLISH).contentEquals("url")) {
		    				URI uri = null;
			    			try {
			    				uri = URIParser.parse(getStringFromJSON(image, "clickValue", ""));			    				
			    			} catch (Exception e) {}
			    			bit.setUri(uri);
		    			}
		    			// Runs last, after the click URI is set, so the subclass sees the task in
		    			// its final form before it is added.
		    			updateBillboardImageTask(bit, team, groupName, zone);
		    			bits.add(bit);
		    		}
	    		}
	    	}
    	} catch (Exception e) {}
		return bits;
	}
	
	/**
	 * Writes the same format BillboardImageTaskXmlHandler reads back, with the team on the root
	 * element and null URIs written as "".
	 */
	private String getXmlFromBillboardImageTasks(ArrayList<BillboardImageTask> billboardImageTasks) {
		String returnString = null;
		
		if (billboardImageTasks != null && billboardImageTasks.size() > 0) {
			
			// Saving this log is not critical for the functionality of this feed,
			// so all exceptions are swallowed and ignored.
			
			try {
				XmlSerializer xmlSerializer = Xml.newSerializer();
				StringWriter writer = new StringWriter();
				xmlSerializer.setOutput(writer);
				xmlSerializer.startDocument("UTF-8", true);
				xmlSerializer.startTag("", XML_ELEMENT_BILLBOARD_IMAGES);
				xmlSerializer.attribute("", XML_ATTRIBUTE_TEAM, team);
				for (BillboardImageTask bit : billboardImageTasks) {
					xmlSerializer.startTag("", XML_ELEMENT_BILLBOARD_IMAGE);
					xmlSerializer.attribute("", XML_ATTRIBUTE_FILENAME, bit.getFilename());
					xmlSerializer.attribute("", XML_ATTRIBUTE_TEAM, bit.getTeam());
					// toASCIIString writes non-ASCII characters percent-encoded in the saved log.
					xmlSerializer.attribute("", XML_ATTRIBUTE_URI, bit.getUri() != null ? bit.getUri().toASCIIString() : "");
					xmlSerializer.attribute("", XML_ATTRIBUTE_IMAGE_URI, bit.getImageUri() != null ? bit.getImageUri().toASCIIString() : "");
					xmlSerializer.attribute("", XML_ATTRIBUTE_BILLBOARD_TYPE, bit.getBillboardType().toString());
					xmlSerializer.attribute("", XML_ATTRIBUTE_DOWNLOAD_COMPLETE, String.valueOf(bit.getDownloadComplete()));
					xmlSerializer.attribute("", XML_ATTRIBUTE_REMOVED, String.valueOf(bit.getRemoved()));
					xmlSerializer.attribute("", XML_ATTRIBUTE_BILLBOARD_CLASS, bit.getBillboardClass().toString());
					xmlSerializer.endTag("", XML_ELEMENT_BILLBOARD_IMAGE);
				}
				xmlSerializer.endTag("", XML_ELEMENT_BILLBOARD_IMAGES);
				xmlSerializer.endDocument();
				returnString = writer.toString();
			} catch (Exception e) {}
		}
		return returnString;
	}	
	
	/**
	 * Returns defValue whenever the lookup throws, such as when the key is missing.
	 */
	private String getStringFromJSON(JSONObject json, String name, String defValue) {
		try {
			return json.getString(name);
		} catch (Exception e) {
			return defValue;
		}
	}
	
	/**
	 * Returns defValue whenever the lookup throws; getData relies on -1 here to skip zones without
	 * an id.
	 */
	private int getIntFromJSON(JSONObject json, String name, int defValue) {
		try {
			return json.getInt(name);
		} catch (Exception e) {
			return defValue;
		}
	}	
	
	
	/*
	 * Abstract function(s)
	 */
	
	protected abstract Credentials getCredentials();
	/**
	 * Builds the zone list request from the refreshed credentials.
	 */
	protected abstract URI getZoneListURI(String apiKey, String sig, String token) throws URISyntaxException;
	/**
	 * Builds one zone's image list request, called once per zone id that is not negative.
	 */
	protected abstract URI getImageListURI(String apiKey, String sig, String token, int zoneId) throws URISyntaxException;
	/**
	 * Returning None excludes a zone; the same mapping sets each image task's type.
	 */
	protected abstract Billboard.Type getBillboardTypeFromZoneName(String zoneName);
	protected abstract boolean isValidGroup(String groupName, String team, String zoneName);
	/**
	 * Hook for the subclass to adjust each feed task before it is added.
	 */
	protected abstract void updateBillboardImageTask(BillboardImageTask task, String team, String groupName, String zoneName);
}
