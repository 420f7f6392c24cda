package valrarix._syvavo.prediction;

import org.json.JSONObject;

/**
 * Score for one game. Prediction treats results as available only once isFinal is true, and
 * matches the predicted team against getHomeTeam and getAwayTeam.
 */
public interface PredictionGameScore
{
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
	 * Get the home team score.
	 * @return The home team score.
	 */
	public int getHomeTeamScore();
	
	/**
	 * Get the away team score.
	 * @return The away team score.
	 */
	public int getAwayTeamScore();
	
	/**
	 * Test if the game is final.
	 * @return True if the game is final.
	 */
	public boolean isFinal();
	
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
}
