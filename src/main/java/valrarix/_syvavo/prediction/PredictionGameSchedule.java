package valrarix._syvavo.prediction;

import java.util.Date;

import org.json.JSONObject;

/**
 * Schedule for one game. Prediction.canPredict compares getGameTime with the current time, and
 * Prediction.copyFrom adopts getGameID as the prediction's game ID.
 */
public interface PredictionGameSchedule
{
	/**
	 * Get the game time.
	 * @return The game time.
	 */
	public Date getGameTime();
	
	/**
	 * Get the game ID.
	 * @return The game ID.
	 */
	public String getGameID();
	
	/**
	 * Get the home team ID.
	 * @return The home team ID.
	 */
	public String getHomeTeam();
	
	/**
	 * Get the away team ID.
	 * @return The away team ID.
	 */
	public String getAwayTeam();
	
	/**
	 * Load a JSON object previously written using toJSONObject.
	 * @param value The JSON object.
	 */
	public void fromJSONObject(JSONObject value);
	
	/**
	 * Write a JSON object which can be loaded using fromJSONObject.
	 * @return The JSON value.
	 */
	public JSONObject toJSONObject();
	
	/**
	 * Test if this schedule is for the same game.
	 * @param value A schedule.
	 * @return True if this schedule is for the same game.
	 */
	public boolean equals(PredictionGameSchedule value);
}
