/*
 * Names the stages of a game and converts each to and from text. toString gives the form that
 * parseGamePhase reads back, and toShortString gives a compact label. Every phase round-trips
 * through toString and parseGamePhase. This includes Unknown, because its empty string matches no
 * label and falls back to Unknown.
 */
package valrarix._syvavo.data;

import java.util.Locale;

public enum GamePhase
{
	Unknown,
	Pregame,
	FirstPeriod,
	SecondPeriod,
	Halftime,
	ThirdPeriod,
	FourthPeriod,
	Overtime,
	Final;
	
	/**
	 * Compact display label, e.g. ThirdPeriod gives "3RD" and Pregame gives "vs."; Unknown gives
	 * an empty string.
	 */
	public String toShortString()
	{
		switch(this)
		{
		case Unknown:
			return "";
		case Pregame:
			return "vs.";
		case FirstPeriod:
			return "1ST";
		case SecondPeriod:
			return "2ND";
		case Halftime:
			return "HALF";
		case ThirdPeriod:
			return "3RD";
		case FourthPeriod:
			return "4TH";
		case Overtime:
			return "OT";
		case Final:
			return "FINAL";
		}
		return "";
	}
	
	@Override
	public String toString()
	{
		switch(this)
		{
		case Unknown:
			return "";
		case Pregame:
			return "PREGAME";
		case FirstPeriod:
			return "1";
		case SecondPeriod:
			return "2";
		case Halftime:
			return "HALFTIME";
		case ThirdPeriod:
			return "3";
		case FourthPeriod:
			return "4";
		case Overtime:
			return "OVERTIME";
		case Final:
			return "FINAL";
		}
		return "";
	}
	
	public static GamePhase parseGamePhase(String phaseString)
	{
		// Trimming and upper-casing make input like " halftime " match "HALFTIME". The English
		// locale keeps the case mapping independent of the device language.
		phaseString = phaseString.trim().toUpperCase(Locale.ENGLISH);
		return (phaseString.contentEquals("PREGAME") 		? GamePhase.Pregame :
			   (phaseString.contentEquals("1") 				? GamePhase.FirstPeriod :
			   (phaseString.contentEquals("2") 				? GamePhase.SecondPeriod :
			   (phaseString.contentEquals("HALFTIME")		? GamePhase.Halftime :
			   (phaseString.contentEquals("3")				? GamePhase.ThirdPeriod :
			   (phaseString.contentEquals("4")				? GamePhase.FourthPeriod :
			   (phaseString.contentEquals("OVERTIME")		? GamePhase.Overtime :
			   (phaseString.contentEquals("FINAL")			? GamePhase.Final :
			   GamePhase.Unknown))))))));
	}
}
