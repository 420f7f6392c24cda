/*
 * Holds a live score snapshot for one game: the schedule fields plus both scores, the phase and a
 * clock in minutes and seconds. It converts to and from JSON, using the same short keys as the
 * schedule class for the shared fields. A score object's JSON therefore carries everything a
 * schedule reads. The phase travels as GamePhase.toString text and is read back through
 * GamePhase.parseGamePhase.
 */
package valrarix._syvavo.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class GameScore
{
	public GameScore()
	{
		gameId = "";
		homeTeam = "";
		awayTeam = "";
		matchType = "";
		status = "";
		phase = GamePhase.Unknown;
	}
	/**
	 * Copies every field. gameTime is cloned because Date is mutable, so changing the copy's time
	 * leaves the source untouched. Strings and the phase enum are shared, since neither can be
	 * modified.
	 */
	public GameScore(GameScore copy)
	{
		gameId = copy.gameId;
		homeTeam = copy.homeTeam;
		awayTeam = copy.awayTeam;
		
		if(copy.gameTime != null)
			gameTime = (Date)copy.gameTime.clone();
		else
			gameTime = null;
		
		matchType = copy.matchType;
		status = copy.status;
		
		homeScore = copy.homeScore;
		awayScore = copy.awayScore;
		
		phase = copy.phase;
		
		gameTimeMinutes = copy.gameTimeMinutes;
		gameTimeSeconds = copy.gameTimeSeconds;
	}
	/**
	 * Keys are read in order, and any failure stops reading silently. If "hs" is missing, the
	 * schedule fields are already set, but both scores and the clock stay 0 and phase stays
	 * Unknown. A phase string that is present but unrecognised gives Unknown rather than an error.
	 */
	public GameScore(JSONObject gameScore)
	{
		this();
		try
		{
			if(gameScore != null)
			{
				this.gameId = gameScore.getString(JSON_NAME_GAME_ID);	
				this.homeTeam = gameScore.getString(JSON_NAME_HOME_TEAM);
				this.awayTeam = gameScore.getString(JSON_NAME_AWAY_TEAM);
				
				if(gameScore.has(JSON_NAME_GAME_TIME))
					this.gameTime = gameTimeFormat.parse(gameScore.getString(JSON_NAME_GAME_TIME));
	
				this.matchType = gameScore.getString(JSON_NAME_MATCH_TYPE);
				
				this.status = gameScore.getString(JSON_NAME_STATUS);
				
				this.homeScore = gameScore.getInt(JSON_NAME_HOME_SCORE);
				this.awayScore = gameScore.getInt(JSON_NAME_AWAY_SCORE);
				
				this.phase = GamePhase.parseGamePhase(gameScore.getString(JSON_NAME_PHASE));
				
				this.gameTimeMinutes = gameScore.getInt(JSON_NAME_TIME_MINUTES);
				this.gameTimeSeconds = gameScore.getInt(JSON_NAME_TIME_SECONDS);
			}
		}
		catch (Exception e)
		{
		}
	}
	public JSONObject toJSONObject()
	{
		JSONObject gameSchedule = new JSONObject();
		try
		{
			gameSchedule.put(JSON_NAME_GAME_ID, gameId);
			gameSchedule.put(JSON_NAME_HOME_TEAM, homeTeam);
			gameSchedule.put(JSON_NAME_AWAY_TEAM, awayTeam);
			
			if(gameTime != null)
			{
				String formattedTime = gameTimeFormat.format(gameTime);
				gameSchedule.put(JSON_NAME_GAME_TIME, formattedTime);
			}
				
			gameSchedule.put(JSON_NAME_MATCH_TYPE, matchType);
			gameSchedule.put(JSON_NAME_STATUS, status);
			
			gameSchedule.put(JSON_NAME_HOME_SCORE, homeScore);
			gameSchedule.put(JSON_NAME_AWAY_SCORE, awayScore);
			
			// Written as toString text, e.g. Overtime becomes "OVERTIME", which the JSON
			// constructor turns back into Overtime.
			gameSchedule.put(JSON_NAME_PHASE, phase.toString());
			
			gameSchedule.put(JSON_NAME_TIME_MINUTES, gameTimeMinutes);
			gameSchedule.put(JSON_NAME_TIME_SECONDS, gameTimeSeconds);
		} 
		catch (Exception e)
		{
		}
		return gameSchedule;
	}
	
	public String gameId;
	public String awayTeam;
	public String homeTeam;
	public Date gameTime;
	public String matchType;
	public String status;
	
	public int homeScore;
	public int awayScore;
	
	public GamePhase phase;
	
	/**
	 * The game clock is split in two, and the JSON form stores each part under its own key.
	 */
	public int gameTimeMinutes;
	public int gameTimeSeconds;
	
	protected static final String JSON_NAME_GAME_ID = "gid";
	protected static final String JSON_NAME_HOME_TEAM = "ht";
	protected static final String JSON_NAME_AWAY_TEAM = "at";
	protected static final String JSON_NAME_GAME_TIME = "gt";
	protected static final String JSON_NAME_MATCH_TYPE = "mt";
	protected static final String JSON_NAME_STATUS = "s";
	protected static final String JSON_NAME_HOME_SCORE = "hs";
	protected static final String JSON_NAME_AWAY_SCORE = "as";
	protected static final String JSON_NAME_PHASE = "p";
	protected static final String JSON_NAME_TIME_MINUTES = "tm";
	protected static final String JSON_NAME_TIME_SECONDS = "ts";
	
	protected static final SimpleDateFormat gameTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ", Locale.US);
}
