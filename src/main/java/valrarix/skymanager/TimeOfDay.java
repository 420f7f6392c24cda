package valrarix.skymanager;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The time of day at a place: the sun's height at a minute of the local day, and the phase of the
 * day it makes, as an index 0 night, 1 dawn, 2 day, 3 dusk with a blend towards the next phase.
 * The sun is below the horizon at night, within 6 degrees of it at dawn and dusk (night blends into
 * them, they blend into day) and higher by day.
 */
public class TimeOfDay {
	public static final int NIGHT = 0;
	public static final int DAWN = 1;
	public static final int DAY = 2;
	public static final int DUSK = 3;
	private static final float TWILIGHT_DEGREES = 6f;

	/** The sun's elevation (degrees) for each minute of today at the place. */
	private final float[] elevations = new float[24 * 60];
	private int mainIndex = DAY;
	private int blendIndex = DAY;
	private float blendAmount = 0f;
	private float sunPosition = 1f;

	public TimeOfDay() {
		calculateTimeTable(0f, 0f);
	}

	/**
	 * Works out today's course of the sun, minute by minute of the local clock (the default time
	 * zone), at the latitude and longitude (degrees).
	 */
	public void calculateTimeTable(float latitude, float longitude) {
		Calendar now = Calendar.getInstance();
		double zoneMinutes = TimeZone.getDefault().getOffset(now.getTimeInMillis()) / 60000.0;
		double year = 2 * Math.PI / 365 * (now.get(Calendar.DAY_OF_YEAR) - 1);
		double equationOfTime = 229.18 * (0.000075 + 0.001868 * Math.cos(year) - 0.032077 * Math.sin(year)
				- 0.014615 * Math.cos(2 * year) - 0.040849 * Math.sin(2 * year));
		double declination = 0.006918 - 0.399912 * Math.cos(year) + 0.070257 * Math.sin(year)
				- 0.006758 * Math.cos(2 * year) + 0.000907 * Math.sin(2 * year)
				- 0.002697 * Math.cos(3 * year) + 0.00148 * Math.sin(3 * year);
		double lat = Math.toRadians(latitude);
		for (int minute = 0; minute < elevations.length; minute++) {
			double solarMinute = minute + equationOfTime + 4 * longitude - zoneMinutes;
			double hourAngle = Math.toRadians(solarMinute / 4 - 180);
			double cosZenith = Math.sin(lat) * Math.sin(declination) + Math.cos(lat) * Math.cos(declination) * Math.cos(hourAngle);
			elevations[minute] = (float) (90 - Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosZenith)))));
		}
	}

	/**
	 * Takes up the minute of the day (0 to 1439): the sun's height and the phase. Without blend the
	 * phase is the main one alone.
	 */
	public void update(int minuteOfDay, boolean blend) {
		int minute = ((minuteOfDay % elevations.length) + elevations.length) % elevations.length;
		float elevation = elevations[minute];
		boolean morning = elevations[(minute + 1) % elevations.length] > elevation;
		int twilight = morning ? DAWN : DUSK;
		sunPosition = (float) Math.sin(Math.toRadians(elevation));
		if (elevation <= -TWILIGHT_DEGREES) {
			set(NIGHT, NIGHT, 0f);
		} else if (elevation < 0f) {
			set(NIGHT, twilight, (elevation + TWILIGHT_DEGREES) / TWILIGHT_DEGREES);
		} else if (elevation < TWILIGHT_DEGREES) {
			set(twilight, DAY, elevation / TWILIGHT_DEGREES);
		} else {
			set(DAY, DAY, 0f);
		}
		if (!blend) {
			blendAmount = 0f;
		}
	}

	private void set(int main, int next, float amount) {
		mainIndex = main;
		blendIndex = next;
		blendAmount = amount;
	}

	public int getMainIndex() {
		return mainIndex;
	}

	public int getBlendIndex() {
		return blendIndex;
	}

	/** How far (0 to 1) the phase has gone from the main index towards the blend index. */
	public float getBlendAmount() {
		return blendAmount;
	}

	/** The sine of the sun's elevation: 1 overhead, negative below the horizon. */
	public float getSunPosition() {
		return sunPosition;
	}
}
