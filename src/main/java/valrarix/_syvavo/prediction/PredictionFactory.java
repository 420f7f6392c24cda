package valrarix._syvavo.prediction;

/**
 * Base class for prediction factories. Subclasses must implement 
 * static/final constructors for primary prediction classes. The
 * factory pattern allows webservices to work against broad
 * prediction and score classes which can then be implemented
 * with application-specific functionality.
 */
public abstract class PredictionFactory
{
	/**
	 * Supplies empty instances that Prediction.fromJSONObject fills from the score and schedule
	 * keys.
	 */
	public abstract PredictionGameScore createPredictionGameScore();
	public abstract PredictionGameSchedule createPredictionGameSchedule();
}
