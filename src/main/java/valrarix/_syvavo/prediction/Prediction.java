package valrarix._syvavo.prediction;

import android.text.TextUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * Base prediction class. Includes some common logic and helper methods that
 * most applications will need to use predictions effectively.
 */
public class Prediction
{
	/*
	 * Static/constant fields.
	 */
	protected static final String JSON_NAME_SCORE               = "score";
	protected static final String JSON_NAME_SCHEDULE            = "schedule";
	protected static final String JSON_NAME_PREDICTIONSHOWN     = "predictionshown";
	protected static final String JSON_NAME_PREDICTIONRESULTSHOWN = "predictionresultshown";
	protected static final String JSON_NAME_GAMEID              = "gameid";
	protected static final String JSON_NAME_PREDICTEDTEAM       = "predictedteam";
	
	/**
	 * The game score.
	 */
	public PredictionGameScore score;
	
	/**
	 * The game schedule.
	 */
	public PredictionGameSchedule schedule;
	
	/**
	 * The game ID.
	 */
	public String gameID;
	
	/**
	 * The predicted team ID.
	 */
	public String predictedTeam;
	
	/**
	 * Whether the prediction trigger is shown.
	 */
	public boolean predictionShown;
	
	/**
	 * Whether the prediction result dialog is shown.
	 */
	public boolean predictionResultShown;
	
	/**
	 * Parse a prediction from a JSON object. It is not necessary
	 * for subclasses to override this method (unless new logic
	 * needs to be implemented).
	 * @param json The JSON object.
	 * @param factory The prediction factory.
	 */
	public void fromJSONObject(JSONObject json, PredictionFactory factory)
	{
		// Everything below runs in one try, so any failure stops the parse silently. A missing
		// gameid or predictedteam, a wrong value type, or a null factory when a score or schedule
		// key exists all do this. Fields assigned before the failure keep their new values and the
		// rest keep their old ones. A null json changes nothing.
		try
		{
			if (json != null)
			{
				if (json.has(JSON_NAME_SCORE))
				{
					score = factory.createPredictionGameScore();
					score.fromJSONObject(json.getJSONObject(JSON_NAME_SCORE));
				}
				else
				{
					score = null;
				}
				
				if (json.has(JSON_NAME_SCHEDULE))
				{
					schedule = factory.createPredictionGameSchedule();
					schedule.fromJSONObject(json.getJSONObject(JSON_NAME_SCHEDULE));
				}
				else
				{
					schedule = null;
				}
				
				// getString throws when the key is absent, so gameid and predictedteam are
				// required. Score and schedule have already been replaced by this point.
				gameID        = json.getString(JSON_NAME_GAMEID);
				predictedTeam = json.getString(JSON_NAME_PREDICTEDTEAM);
				
				// An absent flag keeps its previous value rather than resetting to false.
				if (json.has(JSON_NAME_PREDICTIONSHOWN))
					predictionShown = json.getBoolean(JSON_NAME_PREDICTIONSHOWN);
				if (json.has(JSON_NAME_PREDICTIONRESULTSHOWN))
					predictionResultShown = json.getBoolean(JSON_NAME_PREDICTIONRESULTSHOWN);
			}
		}
		catch (Exception ignore) { }
	}
	
	/**
	 * Convert this prediction to a JSON object. It is not necessary
	 * for subclasses to override this method (unless new logic
	 * needs to be implemented).
	 * @return A valid JSON object (never null).
	 */
	public JSONObject toJSONObject()
	{
		// The object is created outside the try, so a partly filled object is still returned if a
		// put fails.
		JSONObject json = new JSONObject();
		
		try
		{
			if (score != null)
				json.put(JSON_NAME_SCORE, score.toJSONObject());
			if (schedule != null)
				json.put(JSON_NAME_SCHEDULE, schedule.toJSONObject());
			
			// Null IDs are written as empty strings. TextUtils.isEmpty treats both alike, so
			// hasPrediction is still false after reading the object back.
			json.put(JSON_NAME_GAMEID, gameID != null ? gameID : "");
			json.put(JSON_NAME_PREDICTEDTEAM, predictedTeam != null ? predictedTeam : "");
			json.put(JSON_NAME_PREDICTIONSHOWN, predictionShown);
			json.put(JSON_NAME_PREDICTIONRESULTSHOWN, predictionResultShown);
		}
		catch (Exception ignore) { }
		
		return json;
	}
	
	/**
	 * Test if this prediction is equal to the specified schedule. All
	 * prediction objects have an associated schedule. An example usage
	 * of this would be that the schedule is returned from a server
	 * in a separate web service call, and it can be tested
	 * against this prediction to determine if they are for the same game.
	 * Subclasses may override this method if schedules are handled
	 * differently.
	 * @param schedule
	 * @return
	 */
	public boolean equals(PredictionGameSchedule schedule)
	{
		// Two missing schedules count as equal; exactly one missing counts as unequal.
		return
			this.schedule == null && schedule == null ? true :
				this.schedule != null && schedule != null ?
					this.schedule.equals(schedule) :
					false;
	}
	
	/**
	 * Copy the values from another prediction.
	 * @param prediction The prediction to copy.
	 */
	public void copyFrom(Prediction prediction)
	{
		// The score and schedule references are shared with the source rather than duplicated.
		score                 = prediction.score;
		schedule              = prediction.schedule;
		gameID                = prediction.gameID;
		predictedTeam         = prediction.predictedTeam;
		predictionShown       = prediction.predictionShown;
		predictionResultShown = prediction.predictionResultShown;
	}
	
	/**
	 * Copy values from another schedule. Takes over the game ID
	 * of the schedule and associates the schedule with this prediction.
	 * @param schedule The schedule to copy.
	 */
	public void copyFrom(PredictionGameSchedule schedule)
	{
		// The schedule must not be null, since its game ID is read first.
		gameID   = schedule.getGameID();
		this.schedule = schedule;
	}
	
	/**
	 * Test if this game can be predicted at the specified time. Predictions
	 * may reference games that have already been played (but the prediction
	 * was made in the past). Predicting is only allowed for future games.
	 * This returns false if this prediction is not associated with a schedule.
	 * Subclasses may override this method if schedules are handled
	 * differently.
	 * @param currentTimeInMilliseconds The current time in milliseconds
	 * that can be obtained by using System.currentTimeMillis.
	 * @return True if predicting is allowed, false otherwise.
	 */
	public boolean canPredict(long currentTimeInMilliseconds)
	{
		boolean canPredict = false;
		
		if (schedule != null)
		{
			Date gameTime = schedule.getGameTime();
			// The check is inclusive. With a game time of 1000 ms, a current time of 1000 is
			// allowed and 1001 is not. A missing game time never allows predicting.
			canPredict =
				gameTime != null ? currentTimeInMilliseconds <= gameTime.getTime() : false;
		}
		
		return canPredict;
	}
	
	/**
	 * Test if this prediction contains a valid prediction.
	 * @return True if this prediction has a prediction, false otherwise.
	 */
	public boolean hasPrediction()
	{
		return !TextUtils.isEmpty(gameID) && !TextUtils.isEmpty(predictedTeam);
	}
	
	/**
	 * Test if the official results are available.
	 * @return True if this prediction has
	 * results, false otherwise.
	 */
	public boolean isResultAvailable()
	{
		return score != null && score.isFinal();
	}
	
	/**
	 * Test if the prediction was correct. This can only
	 * be tested if the prediction has a result.
	 * @return True if the prediction was correct, false otherwise.
	 */
	public boolean isPredictionCorrect()
	{
		if (isResultAvailable() && hasPrediction())
		{
			// A predicted team that matches neither the home nor the away team is never correct.
			if (TextUtils.equals(predictedTeam, score.getHomeTeam()))
				return isHomeTeamWinner();
			else if (TextUtils.equals(predictedTeam, score.getAwayTeam()))
				return isAwayTeamWinner();
		}
		
		return false;
	}
	
	/**
	 * Test if the home team is the winner. This can only be
	 * called if the result is available.
	 * @return
	 */
	public boolean isHomeTeamWinner()
	{
		if (isResultAvailable())
		{
			// Ties return false here and in isAwayTeamWinner, so a prediction for either side of a
			// tie is incorrect.
			return score.getHomeTeamScore() > score.getAwayTeamScore();
		}
		return false;
	}
	
	/**
	 * Test if the away team is the winner. This can only be
	 * called if the result is available.
	 * @return
	 */
	public boolean isAwayTeamWinner()
	{
		if (isResultAvailable())
		{
			return score.getAwayTeamScore() > score.getHomeTeamScore();
		}
		return false;
	}
}
