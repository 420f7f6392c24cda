/*
 * Carries one scheduled game (id, teams, start time, match type and status) and converts it to and
 * from a compact JSON object with short keys. Start time is optional in both directions: it is
 * written only when set and read only when present. Parsing and formatting share one date pattern,
 * so a written time reads back.
 */
package valrarix._syvavo.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class GameSchedule
{
	public GameSchedule()
	{
		gameId = "";
		homeTeam = "";
		awayTeam = "";
		matchType = "";
		status = "";
	}
	/**
	 * Reads keys in order. If a required key is missing or a value fails to parse, the exception
	 * is swallowed: fields read before it keep their values and the rest stay at their defaults.
	 * For example, a missing "mt" leaves matchType and status empty. Null input gives the default
	 * object.
	 */
	public GameSchedule(JSONObject gameSchedule)
	{
		this();
		try
		{
			if(gameSchedule != null)
			{
				this.gameId = gameSchedule.getString(JSON_NAME_GAME_ID);	
				this.homeTeam = gameSchedule.getString(JSON_NAME_HOME_TEAM);
				this.awayTeam = gameSchedule.getString(JSON_NAME_AWAY_TEAM);
				
				if(gameSchedule.has(JSON_NAME_GAME_TIME))
					this.gameTime = gameTimeFormat.parse(gameSchedule.getString(JSON_NAME_GAME_TIME));
	
				this.matchType = gameSchedule.getString(JSON_NAME_MATCH_TYPE);
				
				this.status = gameSchedule.getString(JSON_NAME_STATUS);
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
	
	protected static final String JSON_NAME_GAME_ID = "gid";
	protected static final String JSON_NAME_HOME_TEAM = "ht";
	protected static final String JSON_NAME_AWAY_TEAM = "at";
	protected static final String JSON_NAME_GAME_TIME = "gt";
	protected static final String JSON_NAME_MATCH_TYPE = "mt";
	protected static final String JSON_NAME_STATUS = "s";
	
	/**
	 * Date, 24-hour time and a numeric zone offset. The US locale keeps output from varying with
	 * device settings.
	 */
	protected static final SimpleDateFormat gameTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ", Locale.US);
}
