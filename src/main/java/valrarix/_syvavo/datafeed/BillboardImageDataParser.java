package valrarix._syvavo.datafeed;

import android.text.TextUtils;
import android.util.Xml;

import valrarix._syvavo.URIParser;
import valrarix._syvavo.data.Billboard;
import valrarix._datafeed.DataFeedListener;
import valrarix._datafeed.DataParser;

import java.net.URI;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BillboardImageDataParser extends DataParser {
		
	@Override
	public void parse(String data, ArrayList<DataFeedListener> listeners) {
		// billboards is null when data is null or the feed could not be parsed. Listeners are
		// notified either way, so they must handle a null list.
		ArrayList<Billboard> billboards = null;
		String team = "";
		if (data != null) {
			billboards = new ArrayList<Billboard>();
			try {
				BillboardImageDataXmlHandler handler = new BillboardImageDataXmlHandler(billboards);
				Xml.parse(data, handler);
				// Read only after a full parse. If parsing throws, team stays "" and listeners
				// get a null list so they can tell the feed could not be parsed.
				team = handler.getTeam();
			} catch (Exception e) {
				billboards = null;
			}
		}
		if (listeners != null) {
			for (DataFeedListener l : listeners) {
				if (l != null && l instanceof BillboardImageDataFeedListener) {
					((BillboardImageDataFeedListener) l).onBillboardImageDataRetrieved(team, billboards);
				}
			}
		}
	}

	private class BillboardImageDataXmlHandler extends DefaultHandler {

		final private ArrayList<Billboard> billboards;
		private Billboard currentBillboard;
		private String team = "";
		
		public BillboardImageDataXmlHandler(ArrayList<Billboard> billboards) {
			super();
			this.billboards = billboards;
		}

		public String getTeam() {
			return team;
		}
		
		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void endDocument() throws SAXException {
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			// Attributes.getValue returns null when the attribute is absent, so a root element
			// without a team attribute makes team null.
			if (TextUtils.equals(localName, BillboardImageDataRetriever.XML_ELEMENT_BILLBOARD_IMAGES)) {
				team = atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_TEAM);
			} else if (TextUtils.equals(localName, BillboardImageDataRetriever.XML_ELEMENT_BILLBOARD_IMAGE)) {
				boolean downloadComplete = Boolean.parseBoolean(atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_DOWNLOAD_COMPLETE));
				boolean removed = Boolean.parseBoolean(atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_REMOVED));
				// Only entries whose image was saved and not marked removed become billboards. All
				// others in the log are skipped.
				if (downloadComplete && !removed) {
					URI billboardURI = null;
					try {
						// An unparsable link URI leaves the billboard with a null URI instead of
						// dropping it.
						billboardURI = URIParser.parse(atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_URI));
					} catch (Exception e) { }
					// Enum.valueOf throws on a missing or unknown type or class name. Such an
					// entry is skipped and the remaining entries are still read.
					try {
					currentBillboard = new Billboard(
						atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_TEAM), 
						Enum.valueOf(Billboard.Type.class, atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_BILLBOARD_TYPE)), 
						Enum.valueOf(Billboard.Class.class, atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_BILLBOARD_CLASS)),						
						atts.getValue(BillboardImageDataRetriever.XML_ATTRIBUTE_FILENAME),
						billboardURI
					);				
					billboards.add(currentBillboard);
					} catch (IllegalArgumentException | NullPointerException e) { }
				}
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName)
				throws SAXException {
		}

		@Override
		public void characters(char[] ch, int start, int length) {
		}
		
	}
}
