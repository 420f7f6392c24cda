/*
 * Callback a data feed listener implements to receive a team name and its list of billboards.
 */
package valrarix._syvavo.datafeed;

import valrarix._syvavo.data.Billboard;
import valrarix._datafeed.DataFeedListener;

import java.util.List;

public interface BillboardImageDataFeedListener extends DataFeedListener {
	public void onBillboardImageDataRetrieved(String team, List<Billboard> billboards);
}
