/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): the data events handed to a listener service at once.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;

public class DataEventBuffer extends ArrayList<DataEvent> {
}
