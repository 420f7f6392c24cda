/*
 * Tracks a user's picks on scheduled games, keeps them as JSON in shared preferences, and decides
 * when the host should fetch live scores and when a game's outcome counts as settled. Callers pass
 * schedules to onReceiveData and scores to onReceiveResult, and call update on a regular tick.
 * Schedules, settled scores and user edits go to one low-priority worker thread, which merges them
 * into the in-memory predictions list and writes changed entries back to preferences. The
 * predictions list is guarded by predictionsLock, while the games awaiting scores and their score
 * counters share the pendingPredictions monitor. Request and cancel callbacks run on the caller's
 * thread, and data-updated callbacks are posted to the main looper.
 */
package valrarix._syvavo.prediction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * The constructor starts a worker thread and registers for preference changes, so each instance
 * needs a matching destroy call to stop the thread and unregister.
 */
@SuppressLint("NewApi")
public class PredictionManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * onRequestResults asks the host to start fetching scores for a game, and
     * onCancelResultsRequest asks it to stop, either because the game left the candidate set or
     * because its result is settled. Both run on whichever thread called update, onReceiveResult,
     * setAllowDataRequests or destroy. onPredictionDataUpdated is posted to the main thread after
     * each reload or write.
     */
    public static interface PredictionDataListener {
        public void onRequestResults(Prediction prediction);
        public void onCancelResultsRequest(Prediction prediction);
        public void onPredictionDataUpdated();
    }

    public static final String PREDICTION_SHARED_PREFS_NAME = "kf_predictions";
    /**
     * MODE_MULTI_PROCESS is added only from API 11, where the flag exists.
     */
    public static final int PREDICTION_SHARED_PREFS_MODE = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS;
    /**
     * onReceiveResult settles a game once this many final score reports in a row have arrived; the
     * counter stops at this value.
     */
    public static final int PREDICTION_MAX_GAME_FINAL_COUNT = 10;
    /**
     * update never starts a new score request while this many are outstanding.
     */
    public static final int PREDICTION_MAX_SIMULTANEOUS_DOWNLOADS = 5;
    /**
     * A score that arrives more than 8 hours after the scheduled game time settles the game, even
     * before enough final reports have been counted.
     */
    public static final long PREDICTION_VALID_AFTER_MS = DateUtils.HOUR_IN_MILLIS * 8;
    /**
     * update reloads from preferences once this much time has passed since its last reload.
     */
    public static final long PREDICTION_REFRESH_MS = DateUtils.HOUR_IN_MILLIS * 12;
    /**
     * getLaunchPredictionForTeam only offers games that start within this window.
     */
    public static final long PREDICTION_REMINDER_MS_BEFORE = DateUtils.HOUR_IN_MILLIS * 2;
    /**
     * getLaunchPredictionResultForTeam only offers games whose start time lies within this long in
     * the past.
     */
    public static final long PREDICTION_RESULT_MS_AFTER = DateUtils.DAY_IN_MILLIS;

    /**
     * Holds a comma-separated list of stored game IDs. Each game's JSON is stored under
     * PREF_PREDICTION, an underscore and the ID, so game g7 lives under pref_stored_prediction_g7.
     */
    protected static final String PREF_PREDICTIONS = "pref_stored_prediction_game_ids";
    protected static final String PREF_PREDICTION = "pref_stored_prediction";

    protected final PredictionFactory factory;
    protected final PredictionDataListener listener;
    protected final Context context;
    protected final Handler handler;
    /**
     * Guarded by predictionsLock. The worker replaces its contents as a whole, and the Prediction
     * objects inside are shared with the snapshots handed to callers, so field changes are made
     * under the lock.
     */
    protected final ArrayList<Prediction> predictions = new ArrayList<Prediction>();
    protected final Lock predictionsLock = new ReentrantLock();
    /**
     * Games whose scores the host has been asked to fetch, keyed in practice by gameID. Its
     * monitor also guards predictionResults.
     */
    protected final ArrayList<Prediction> pendingPredictions = new ArrayList<Prediction>();
    /**
     * Latest score and final-report count per gameID. Entries are created by onReceiveResult and
     * pruned by update, onReceiveResult and cancelPendingDataRequests.
     */
    protected final HashMap<String, ScoreResult> predictionResults = new HashMap<String, ScoreResult>();
    private final PredictionThread predictionThread = new PredictionThread();
    /**
     * When non-empty, only this game is loaded, merged or updated by the worker; the
     * three-argument constructor passes null, which means every game.
     */
    protected final String gameID;
    /**
     * Starts at 0, so the first update call with wall-clock time always triggers a reload.
     */
    protected long lastPredictionRefreshMS = 0;
    /**
     * While false, update issues no score requests; it is switched through setAllowDataRequests.
     */
    protected boolean allowDataRequests = false;

    public PredictionManager(Context context, PredictionDataListener listener, PredictionFactory factory, String gameID) {
        this.context = context;
        this.listener = listener;
        this.factory = factory;
        // Bound to the main looper so that onPredictionDataUpdated always reaches the listener on
        // the UI thread, even though the worker produces it.
        this.handler = new Handler(this.context.getMainLooper());
        this.gameID = gameID;
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        this.predictionThread.start();
        // Queues the first load from preferences. It runs on the worker, so getPredictions can
        // return an empty list until the listener is told the data has been updated.
        this.predictionThread.refreshPredictions();
    }

    public PredictionManager(Context context, PredictionDataListener listener, PredictionFactory factory) {
        this(context, listener, factory, null);
    }

    /**
     * Outstanding score requests are cancelled only when requests are allowed, because
     * setAllowDataRequests(false) has already cancelled them.
     */
    public void destroy() {
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (this.allowDataRequests) {
            cancelPendingDataRequests();
        }
        // shutdown lets the worker finish its current pass, including any queued user edits, and
        // join blocks until it exits. An interrupt during the join is swallowed, and destroy then
        // returns without waiting.
        this.predictionThread.shutdown();
        try {
            this.predictionThread.join();
        } catch (InterruptedException e) {

        }
    }

    /**
     * Drives refreshes and score requests and is meant to be called repeatedly. Each call
     * recomputes the candidate set: games with a pick, whose prediction window has closed and that
     * have no result yet. It then starts requests for new candidates up to the cap, cancels
     * requests for games that are no longer candidates, and drops stored scores for them.
     */
    public void update(long currentTimeMS) {
        // With the 12-hour interval, a call at time T triggers a reload when more than 12 hours
        // have passed since the last one, and the stored time moves to T.
        if ((currentTimeMS - this.lastPredictionRefreshMS) > getRefreshMS()) {
            this.lastPredictionRefreshMS = currentTimeMS;
            this.predictionThread.refreshPredictions();
        }

        if (this.allowDataRequests) {
            ArrayList<Prediction> pendingPredictions = new ArrayList<Prediction>();
            boolean acquiredLock = false;
            // tryLock keeps a tick from blocking while the worker holds the list; if the lock is
            // busy, this tick skips all request bookkeeping and the next tick tries again.
            if (this.predictionsLock.tryLock()) {
                acquiredLock = true;
                for (Prediction p : this.predictions) {
                    // A game is a candidate once the user has picked, picking is closed and no
                    // result is attached.
                    if (!p.isResultAvailable() && !p.canPredict(currentTimeMS) && p.hasPrediction()) {
                        pendingPredictions.add(p);
                    }
                }
                this.predictionsLock.unlock();
            }

            if (acquiredLock) {
                synchronized (this.pendingPredictions) {
                    ArrayList<Prediction> removePredictions = new ArrayList<Prediction>();
                    // Example with cap 5: if there are 7 candidates and nothing is pending, the
                    // first 5 in list order get onRequestResults and the other 2 wait until
                    // earlier requests are settled or cancelled. When 5 are already pending, no
                    // new request starts.
                    if (this.pendingPredictions.size() < getMaxSimultaneousDownloads()) {
                        for (Prediction p : pendingPredictions) {
                            boolean exists = false;
                            for (Prediction pendingPrediction : this.pendingPredictions) {
                                if (TextUtils.equals(pendingPrediction.gameID, p.gameID)) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) {
                                if (this.listener != null) {
                                    this.listener.onRequestResults(p);
                                }
                                this.pendingPredictions.add(p);
                                // Stops as soon as the cap is reached, so a tick that starts with
                                // 3 pending adds at most 2.
                                if (this.pendingPredictions.size() >= getMaxSimultaneousDownloads()) {
                                    break;
                                }
                            }
                        }
                    }
                    // A pending game that is not a candidate this tick, for example because a
                    // result is now attached, is cancelled and removed. Removal happens in a
                    // second loop so that pendingPredictions is not modified while it is being
                    // iterated.
                    for (Prediction pendingPrediction : this.pendingPredictions) {
                        boolean exists = false;
                        for (Prediction p : pendingPredictions) {
                            if (TextUtils.equals(p.gameID, pendingPrediction.gameID)) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            removePredictions.add(pendingPrediction);
                        }
                    }
                    for (Prediction removePrediction : removePredictions) {
                        if (this.listener != null) {
                            this.listener.onCancelResultsRequest(removePrediction);
                        }
                        this.pendingPredictions.remove(removePrediction);
                    }
                    // Scores are kept only for current candidates, so the final-report count for a
                    // game restarts if it stops being a candidate and later returns.
                    ArrayList<String> removePredictionResults = new ArrayList<String>();
                    for (String gameID : this.predictionResults.keySet()) {
                        boolean exists = false;
                        for (Prediction p : pendingPredictions) {
                            if (TextUtils.equals(p.gameID, gameID)) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists && !TextUtils.isEmpty(gameID)) {
                            removePredictionResults.add(gameID);
                        }
                    }
                    for (String removePrediction : removePredictionResults) {
                        this.predictionResults.remove(removePrediction);
                    }
                }
            }
        }
    }

    /**
     * Cancellation happens only on a true-to-false change; enabling just lets the next update tick
     * start requests.
     */
    public void setAllowDataRequests(boolean allowDataRequests) {
        // XOR is true only when the value changes: true then false gives changed, and false then
        // false does not.
        boolean changed = this.allowDataRequests ^ allowDataRequests;
        this.allowDataRequests = allowDataRequests;
        if (changed && !this.allowDataRequests) {
            cancelPendingDataRequests();
        }
    }

    /**
     * Returns a new list holding the same Prediction objects, so later changes made by the worker
     * show through the returned elements but not through the list itself.
     */
    public List<Prediction> getPredictions() {
        ArrayList<Prediction> predictions = new ArrayList<Prediction>();
        this.predictionsLock.lock();
        for (Prediction p : this.predictions) {
            predictions.add(p);
        }
        this.predictionsLock.unlock();
        return predictions;
    }

    /**
     * An empty or null team returns an empty list without taking the lock.
     */
    public List<Prediction> getPredictionsForTeam(String team) {
        ArrayList<Prediction> predictions = new ArrayList<Prediction>();
        if (!TextUtils.isEmpty(team)) {
            this.predictionsLock.lock();
            for (Prediction p : this.predictions) {
                if (p.schedule != null && (TextUtils.equals(p.schedule.getHomeTeam(), team) || TextUtils.equals(p.schedule.getAwayTeam(), team))) {
                    predictions.add(p);
                }
            }
            this.predictionsLock.unlock();
        }
        return predictions;
    }

    /**
     * Looks for a game involving the team that starts within the reminder window. It returns that
     * game only if no pick was made and the prompt was not shown yet, and returns null otherwise.
     */
    public Prediction getLaunchPredictionForTeam(String team, long currentTimeMS) {
        Prediction prediction = null;
        this.predictionsLock.lock();
        for (Prediction p : this.predictions) {
            if (p.schedule != null && (TextUtils.equals(p.schedule.getHomeTeam(), team) || TextUtils.equals(p.schedule.getAwayTeam(), team))) {
                Date gameTime = p.schedule.getGameTime();
                if (gameTime != null) {
                    long difference = gameTime.getTime() - currentTimeMS;
                    // Example: a game 90 minutes away gives a difference of 5,400,000 ms, which is
                    // inside the 7,200,000 ms window; a game that has already started gives a
                    // negative difference and is skipped.
                    if (difference > 0 && difference < getPredictionReminderBeforeMS()) {
                        if (!p.hasPrediction() && !p.predictionShown) {
                            prediction = p;
                        }
                        // The first game of the team inside the window ends the search even when
                        // it is not returned, so a later game of the same team inside the window
                        // is never offered.
                        break;
                    }
                }
            }
        }
        this.predictionsLock.unlock();
        return prediction;
    }

    /**
     * Mirror of getLaunchPredictionForTeam for outcomes. It picks the first game of the team that
     * started within the last 24 hours and returns it only if the user picked, a result is
     * attached and the result was not shown yet.
     */
    public Prediction getLaunchPredictionResultForTeam(String team, long currentTimeMS) {
        Prediction prediction = null;
        this.predictionsLock.lock();
        for (Prediction p : this.predictions) {
            if (p.schedule != null && (TextUtils.equals(p.schedule.getHomeTeam(), team) || TextUtils.equals(p.schedule.getAwayTeam(), team))) {
                Date gameTime = p.schedule.getGameTime();
                if (gameTime != null) {
                    long difference = currentTimeMS - gameTime.getTime();
                    if (difference > 0 && difference < getPredictionResultAfterMS()) {
                        if (p.hasPrediction() && p.isResultAvailable() && !p.predictionResultShown) {
                            prediction = p;
                        }
                        break;
                    }
                }
            }
        }
        this.predictionsLock.unlock();
        return prediction;
    }

    public void makePrediction(String gameID, String predictedTeam, long currentTimeMS) {
        makePrediction(gameID, predictedTeam, currentTimeMS, false);
    }

    /**
     * Records the pick in memory under the lock, then hands the same object to the worker to
     * persist. The pick is ignored when either argument is empty, the game is not found, the team
     * is neither home nor away, or canPredict rejects the time.
     */
    public void makePrediction(String gameID, String predictedTeam, long currentTimeMS, boolean setPredictionShown) {
        Prediction prediction = null;
        if (!TextUtils.isEmpty(gameID) && !TextUtils.isEmpty(predictedTeam)) {
            this.predictionsLock.lock();
            for (Prediction p : this.predictions) {
                if (TextUtils.equals(p.gameID, gameID)) {
                    if (p.schedule != null && (TextUtils.equals(p.schedule.getHomeTeam(), predictedTeam) || TextUtils.equals(p.schedule.getAwayTeam(), predictedTeam)) && p.canPredict(currentTimeMS)) {
                        prediction = p;
                        p.predictedTeam = predictedTeam;
                        if (setPredictionShown) {
                            p.predictionShown = true;
                        }
                    }
                    // Only the first entry with a matching gameID is considered, even when its
                    // checks fail.
                    break;
                }
            }
            this.predictionsLock.unlock();
        }
        // Persistence is queued after the lock is released, so the worker's own locking cannot
        // interleave with this method.
        if (prediction != null && prediction.canPredict(currentTimeMS)) {
            this.predictionThread.updatePrediction(prediction);
        }
    }

    /**
     * Marks the pick prompt as seen in memory and queues the object so that the flag is written to
     * preferences by the worker.
     */
    public void setPredictionShown(String gameID) {
        Prediction prediction = null;
        if (!TextUtils.isEmpty(gameID)) {
            this.predictionsLock.lock();
            for (Prediction p : this.predictions) {
                if (TextUtils.equals(p.gameID, gameID)) {
                    prediction = p;
                    p.predictionShown = true;
                    break;
                }
            }
            this.predictionsLock.unlock();
        }
        if (prediction != null) {
            this.predictionThread.updatePrediction(prediction);
        }
    }

    /**
     * Same as setPredictionShown but for the result prompt, so getLaunchPredictionResultForTeam
     * stops returning this game.
     */
    public void setPredictionResultShown(String gameID) {
        Prediction prediction = null;
        if (!TextUtils.isEmpty(gameID)) {
            this.predictionsLock.lock();
            for (Prediction p : this.predictions) {
                if (TextUtils.equals(p.gameID, gameID)) {
                    prediction = p;
                    p.predictionResultShown = true;
                    break;
                }
            }
            this.predictionsLock.unlock();
        }
        if (prediction != null) {
            this.predictionThread.updatePrediction(prediction);
        }
    }

    /**
     * Looked up on each call with the name and mode hooks, so a subclass that overrides them
     * changes both reads and the change listener.
     */
    public SharedPreferences getSharedPreferences() {
        return this.context.getSharedPreferences(getSharedPrefsName(), getSharedPrefsMode());
    }

    /**
     * Schedules are only queued here; the worker merges them into stored predictions on its next
     * pass.
     */
    public void onReceiveData(List<? extends PredictionGameSchedule> schedules) {
        this.predictionThread.addPredictions(schedules);
    }

    /**
     * Counts consecutive final reports for a game and settles a pending game when enough final
     * reports have arrived or its start time is more than 8 hours past. A settled score goes to
     * the worker to be attached and saved, and the game leaves the pending set with an
     * onCancelResultsRequest. A score for a game that is not pending is still counted, and update
     * later drops that entry.
     */
    public void onReceiveResult(PredictionGameScore result) {
        long currentTimeMS = System.currentTimeMillis();
        if (result != null && !TextUtils.isEmpty(result.getGameID())) {
            // The predictions lock is taken inside this monitor further down; in this class the
            // two are never taken the other way round, which keeps their ordering consistent.
            synchronized (this.pendingPredictions) {
                ScoreResult ScoreResult;
                if (this.predictionResults.containsKey(result.getGameID())) {
                    ScoreResult = this.predictionResults.get(result.getGameID());
                } else {
                    ScoreResult = new ScoreResult();
                    this.predictionResults.put(result.getGameID(), ScoreResult);
                }
                ScoreResult.result = result;
                // Example with a limit of 10: ten final reports in a row bring the count to 10 and
                // settle the game, while a non-final report in between resets the count to 0.
                if (ScoreResult.result.isFinal()) {
                    if (ScoreResult.finalCount < getMaxGameFinalCount()) {
                        ScoreResult.finalCount++;
                    }
                } else {
                    ScoreResult.finalCount = 0;
                }
                Prediction validPrediction = null;
                for (Prediction pendingPrediction : this.pendingPredictions) {
                    if (TextUtils.equals(pendingPrediction.gameID, ScoreResult.result.getGameID())) {
                        Prediction prediction = null;
                        this.predictionsLock.lock();
                        for (Prediction p : this.predictions) {
                            if (TextUtils.equals(p.gameID, pendingPrediction.gameID)) {
                                prediction = p;
                                break;
                            }
                        }
                        this.predictionsLock.unlock();
                        if (prediction != null) {
                            // Example: a game scheduled at 18:00 with a non-final score received
                            // at 03:00 the next day is 9 hours past, which exceeds 8 hours, so it
                            // settles anyway.
                            boolean predictionValid = ScoreResult.finalCount == getMaxGameFinalCount();
                            if (!predictionValid && prediction.schedule != null) {
                                Date gameTime = prediction.schedule.getGameTime();
                                if (gameTime != null) {
                                    predictionValid = (currentTimeMS - gameTime.getTime()) > getPredictionValidAfterMS();
                                }
                            }
                            if (predictionValid) {
                                validPrediction = pendingPrediction;
                                break;
                            }
                        }
                    }
                }
                // Removing the score entry here keeps a later update tick from treating the game
                // as pending again, because the attached score makes isResultAvailable decide the
                // candidate test from then on.
                if (validPrediction != null) {
                    this.predictionThread.addPredictionResult(ScoreResult.result);
                    this.pendingPredictions.remove(validPrediction);
                    this.predictionResults.remove(validPrediction.gameID);
                    if (this.listener != null) {
                        this.listener.onCancelResultsRequest(validPrediction);
                    }
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (TextUtils.equals(key, PREF_PREDICTIONS) || (key != null && key.startsWith(PREF_PREDICTION))) {
            this.predictionThread.refreshPredictions();
        }
    }

    /**
     * Tuning values are read through these overridable hooks rather than the constants, so
     * subclasses can change timing, caps and storage without editing the logic.
     */
    protected long getPredictionValidAfterMS() {
        return PREDICTION_VALID_AFTER_MS;
    }

    protected long getRefreshMS() {
        return PREDICTION_REFRESH_MS;
    }

    protected int getMaxSimultaneousDownloads() {
        return PREDICTION_MAX_SIMULTANEOUS_DOWNLOADS;
    }

    protected int getMaxGameFinalCount() {
        return PREDICTION_MAX_GAME_FINAL_COUNT;
    }

    protected long getPredictionReminderBeforeMS() {
        return PREDICTION_REMINDER_MS_BEFORE;
    }

    protected long getPredictionResultAfterMS() {
        return PREDICTION_RESULT_MS_AFTER;
    }

    protected String getSharedPrefsName() {
        return PREDICTION_SHARED_PREFS_NAME;
    }

    protected int getSharedPrefsMode() {
        return PREDICTION_SHARED_PREFS_MODE;
    }

    /**
     * Tells the host to stop every outstanding fetch, drops the scores counted for those games,
     * and empties the pending set, all under the same monitor that update and onReceiveResult use.
     */
    protected void cancelPendingDataRequests() {
        synchronized (this.pendingPredictions) {
            for (Prediction pendingPrediction : this.pendingPredictions) {
                if (this.listener != null) {
                    this.listener.onCancelResultsRequest(pendingPrediction);
                }
                this.predictionResults.remove(pendingPrediction.gameID);
            }
            this.pendingPredictions.clear();
        }
    }

    /**
     * Single background worker that owns all preference reads and writes. Public methods only drop
     * work into its inbox under requestEvent and wake it; run takes the whole inbox in one step
     * and processes it outside the monitor, so callers never wait on disk access.
     */
    protected class PredictionThread extends Thread {
        /**
         * Monitor that guards the inbox fields below and is used for wait and notify.
         */
        private final Object requestEvent = new Object();
        protected boolean shutdownRequested = false;
        protected boolean refreshRequested = false;
        protected final ArrayList<PredictionGameSchedule> schedules = new ArrayList<PredictionGameSchedule>();
        protected final ArrayList<PredictionGameScore> results = new ArrayList<PredictionGameScore>();
        protected final ArrayList<Prediction> predictions = new ArrayList<Prediction>();

        public PredictionThread() {
            setName(getClass().getName());
            setPriority(Thread.MIN_PRIORITY);
        }

        /**
         * Requests are merged, so several calls before the worker wakes produce a single reload.
         */
        public void refreshPredictions() {
            synchronized (this.requestEvent) {
                this.refreshRequested = true;
                this.requestEvent.notifyAll();
            }
        }

        /**
         * Schedules accumulate across calls until the worker takes them, so none are lost if
         * several batches arrive in quick succession.
         */
        public void addPredictions(List<? extends PredictionGameSchedule> schedules) {
            synchronized (this.requestEvent) {
                for (PredictionGameSchedule gs : schedules) {
                    this.schedules.add(gs);
                }
                this.requestEvent.notifyAll();
            }
        }

        public void addPredictionResult(PredictionGameScore result) {
            synchronized (this.requestEvent) {
                this.results.add(result);
                this.requestEvent.notifyAll();
            }
        }

        /**
         * Only the latest queued edit per gameID is kept, so repeated edits to one game before the
         * worker wakes are written once.
         */
        public void updatePrediction(Prediction prediction) {
            synchronized (this.requestEvent) {
                Prediction oldPrediction = null;
                for (Prediction p : this.predictions) {
                    if (TextUtils.equals(p.gameID, prediction.gameID)) {
                        oldPrediction = p;
                        break;
                    }
                }
                if (oldPrediction != null) {
                    this.predictions.remove(oldPrediction);
                }
                this.predictions.add(prediction);
                this.requestEvent.notifyAll();
            }
        }

        /**
         * The flag is read in run only after queued user edits have been applied.
         */
        public void shutdown() {
            synchronized (this.requestEvent) {
                this.shutdownRequested = true;
                this.requestEvent.notifyAll();
            }
        }

        /**
         * Each pass handles user edits first, then exits if shutdown was requested; refreshes,
         * schedules and scores taken in that same pass are dropped. Otherwise it reloads, merges
         * schedules and attaches scores, in that order.
         */
        @Override
        public void run() {
            ArrayList<PredictionGameSchedule> schedules = new ArrayList<PredictionGameSchedule>();
            ArrayList<PredictionGameScore> results = new ArrayList<PredictionGameScore>();
            ArrayList<Prediction> predictions = new ArrayList<Prediction>();

            while (true) {
                boolean refreshRequested;
                boolean shutdownRequested;
                synchronized (this.requestEvent) {
                    // Waits only when the inbox is empty. A wakeup without work just makes an
                    // empty pass, since every step below checks for something to do.
                    if (!this.refreshRequested && this.schedules.size() == 0 && this.results.size() == 0 && this.predictions.size() == 0 && !this.shutdownRequested) {
                        try {
                            this.requestEvent.wait();
                        } catch (InterruptedException e) {

                        }
                    }
                    // Copies and clears the inbox in one synchronized block, so work queued while
                    // this pass runs is kept for the next pass.
                    refreshRequested = this.refreshRequested;
                    schedules.clear();
                    for (PredictionGameSchedule gs : this.schedules) {
                        schedules.add(gs);
                    }
                    results.clear();
                    for (PredictionGameScore s : this.results) {
                        results.add(s);
                    }
                    predictions.clear();
                    for (Prediction p : this.predictions) {
                        predictions.add(p);
                    }
                    shutdownRequested = this.shutdownRequested;
                    this.refreshRequested = false;
                    this.schedules.clear();
                    this.results.clear();
                    this.predictions.clear();
                    this.shutdownRequested = false;
                }
                if (predictions.size() > 0) {
                    update(predictions);
                }
                if (shutdownRequested) {
                    break;
                }
                if (refreshRequested) {
                    refresh();
                }
                if (schedules.size() > 0) {
                    add(schedules);
                }
                if (results.size() > 0) {
                    addResults(results);
                }
            }
        }

        /**
         * Rebuilds the in-memory list from preferences: it splits the ID list, loads each game's
         * JSON (filtered by the manager's gameID when set), replaces the shared list and notifies
         * the main thread.
         */
        protected void refresh() {
            SharedPreferences prefs = getSharedPreferences();
            ArrayList<Prediction> predictions = new ArrayList<Prediction>();
            String predictionGameIDsString = prefs.getString(PREF_PREDICTIONS, "");
            if (predictionGameIDsString == null) {
                predictionGameIDsString = "";
            }
            // Example: a stored value of g1,,g2 splits into g1, an empty entry and g2, and the
            // empty entry is skipped; an empty stored value yields one empty entry and no
            // predictions.
            String[] predictedGameIDs = predictionGameIDsString.split(",");
            for (int i = 0; i < predictedGameIDs.length; i++) {
                if (!TextUtils.isEmpty(predictedGameIDs[i])) {
                    if (TextUtils.isEmpty(PredictionManager.this.gameID) || TextUtils.equals(PredictionManager.this.gameID, predictedGameIDs[i])) {
                        String predictionData = prefs.getString(PREF_PREDICTION + "_" + predictedGameIDs[i], "");
                        Prediction prediction = null;
                        if (!TextUtils.isEmpty(predictionData)) {
                            // An entry whose JSON fails to parse or convert is left out of the
                            // reload without any report; its stored data stays in preferences.
                            try {
                                JSONObject predictionObject = new JSONObject(predictionData);
                                prediction = new Prediction();
                                prediction.fromJSONObject(predictionObject, PredictionManager.this.factory);
                            } catch (Exception e) {

                            }
                        }
                        if (prediction != null) {
                            predictions.add(prediction);
                        }
                    }
                }
            }
            // The list is replaced in one locked step, so readers see either the old set or the
            // new one and never a partial load.
            PredictionManager.this.predictionsLock.lock();
            PredictionManager.this.predictions.clear();
            for (Prediction p : predictions) {
                PredictionManager.this.predictions.add(p);
            }
            PredictionManager.this.predictionsLock.unlock();
            PredictionManager.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (PredictionManager.this.listener != null) {
                        PredictionManager.this.listener.onPredictionDataUpdated();
                    }
                }
            });
        }

        /**
         * Merges incoming schedules: existing predictions for the same game take the new schedule
         * data when it differs, and schedules for unknown games with a non-empty ID become new
         * predictions. Both kinds go to updatePredictions to be saved.
         */
        protected void add(List<PredictionGameSchedule> schedules) {
            List<Prediction> predictions = getExistingPredictions();
            ArrayList<Prediction> updatePredictions = new ArrayList<Prediction>();
            PredictionManager.this.predictionsLock.lock();
            for (Prediction p : predictions) {
                for (PredictionGameSchedule s : schedules) {
                    if (TextUtils.equals(p.gameID, s.getGameID())) {
                        if (TextUtils.isEmpty(PredictionManager.this.gameID) || TextUtils.equals(PredictionManager.this.gameID, s.getGameID())) {
                            // Games whose schedule already equals the stored data are not
                            // rewritten, which avoids a commit and a reload for repeated identical
                            // schedules.
                            if (!p.equals(s)) {
                                p.copyFrom(s);
                                updatePredictions.add(p);
                            }
                        }
                    }
                }
            }
            PredictionManager.this.predictionsLock.unlock();
            // Runs outside the lock because it only creates new objects and reads the snapshot.
            for (PredictionGameSchedule s : schedules) {
                boolean exists = false;
                if (!TextUtils.isEmpty(s.getGameID())) {
                    for (Prediction p : predictions) {
                        if (TextUtils.equals(s.getGameID(), p.gameID)) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists && (TextUtils.isEmpty(PredictionManager.this.gameID) || TextUtils.equals(PredictionManager.this.gameID, s.getGameID()))) {
                        Prediction prediction = new Prediction();
                        prediction.copyFrom(s);
                        updatePredictions.add(prediction);
                    }
                }
            }
            updatePredictions(predictions, updatePredictions);
        }

        /**
         * Attaches each settled score to the first prediction with the same gameID and saves it; a
         * score for an unknown game is ignored.
         */
        protected void addResults(List<PredictionGameScore> results) {
            List<Prediction> predictions = getExistingPredictions();
            ArrayList<Prediction> updatePredictions = new ArrayList<Prediction>();
            PredictionManager.this.predictionsLock.lock();
            for (PredictionGameScore result : results) {
                for (Prediction p : predictions) {
                    if (TextUtils.equals(p.gameID, result.getGameID())) {
                        p.score = result;
                        updatePredictions.add(p);
                        break;
                    }
                }
            }
            PredictionManager.this.predictionsLock.unlock();
            updatePredictions(predictions, updatePredictions);
        }

        /**
         * Applies queued user edits, meaning the pick and both shown flags. A reload may have
         * replaced the list with freshly parsed objects since the edit was queued, so the fields
         * are copied onto whichever object now carries the gameID. Edits for games not in the list
         * are dropped.
         */
        protected void update(List<Prediction> newPredictions) {
            List<Prediction> predictions = getExistingPredictions();
            ArrayList<Prediction> updatePredictions = new ArrayList<Prediction>();
            PredictionManager.this.predictionsLock.lock();
            for (Prediction newPrediction : newPredictions) {
                for (Prediction p : predictions) {
                    if (TextUtils.equals(p.gameID, newPrediction.gameID) && (TextUtils.isEmpty(PredictionManager.this.gameID) || TextUtils.equals(PredictionManager.this.gameID, p.gameID))) {
                        p.predictedTeam = newPrediction.predictedTeam;
                        p.predictionShown = newPrediction.predictionShown;
                        p.predictionResultShown = newPrediction.predictionResultShown;
                        updatePredictions.add(p);
                        break;
                    }
                }
            }
            PredictionManager.this.predictionsLock.unlock();
            updatePredictions(predictions, updatePredictions);
        }

        /**
         * Snapshot of the shared list; its elements are the shared objects, so changes to them
         * still need the lock.
         */
        protected List<Prediction> getExistingPredictions() {
            ArrayList<Prediction> predictions = new ArrayList<Prediction>();
            PredictionManager.this.predictionsLock.lock();
            for (Prediction p : PredictionManager.this.predictions) {
                predictions.add(p);
            }
            PredictionManager.this.predictionsLock.unlock();

            return predictions;
        }

        /**
         * Writes each changed prediction to its own key and adds unseen IDs to the ID list, merges
         * it into the snapshot, then commits. It then publishes the snapshot as the new shared
         * list and notifies the main thread. Entries with an empty gameID are skipped, and nothing
         * is committed when none remain.
         */
        protected void updatePredictions(List<Prediction> existingPredictions, List<Prediction> updatePredictions) {
            SharedPreferences prefs = getSharedPreferences();
            String predictionGameIDsString = prefs.getString(PREF_PREDICTIONS, "");
            SharedPreferences.Editor editor = prefs.edit();
            boolean update = false;
            if (predictionGameIDsString == null) {
                predictionGameIDsString = "";
            }
            String[] predictionGameIDs = predictionGameIDsString.split(",");
            for (Prediction updatePrediction : updatePredictions) {
                if (!TextUtils.isEmpty(updatePrediction.gameID)) {
                    boolean idExists = false;
                    update = true;
                    for (int i = 0; i < predictionGameIDs.length; i++) {
                        if (TextUtils.equals(updatePrediction.gameID, predictionGameIDs[i])) {
                            idExists = true;
                            break;
                        }
                    }

                    // Serialized before the merge below, so the stored JSON reflects the incoming
                    // object exactly.
                    JSONObject predictionObject = updatePrediction.toJSONObject();

                    boolean foundPrediction = false;
                    for (Prediction p : existingPredictions) {
                        if (TextUtils.equals(p.gameID, updatePrediction.gameID)) {
                            foundPrediction = true;
                            // Locked because the target object is shared with readers of the
                            // manager's list.
                            PredictionManager.this.predictionsLock.lock();
                            p.copyFrom(updatePrediction);
                            PredictionManager.this.predictionsLock.unlock();
                            break;
                        }
                    }
                    if (!foundPrediction) {
                        existingPredictions.add(updatePrediction);
                    }
                    // Example: a stored list of g1,g2 plus new game g3 becomes g1,g2,g3; an empty
                    // list becomes g3; a list g1, ending in a comma becomes g1,g3 with no doubled
                    // separator.
                    if (!idExists) {
                        if (!TextUtils.isEmpty(predictionGameIDsString) && !predictionGameIDsString.endsWith(",")) {
                            predictionGameIDsString += ",";
                        }
                        predictionGameIDsString += updatePrediction.gameID;
                    }

                    editor.putString(PREF_PREDICTION + "_" + updatePrediction.gameID, predictionObject.toString());
                }
            }
            if (update) {
                editor.putString(PREF_PREDICTIONS, predictionGameIDsString);
                // commit writes synchronously, which is acceptable on this worker thread. A commit
                // that changes a stored key is reported through onSharedPreferenceChanged, which
                // queues another reload.
                editor.commit();
                PredictionManager.this.predictionsLock.lock();
                PredictionManager.this.predictions.clear();
                for (Prediction p : existingPredictions) {
                    PredictionManager.this.predictions.add(p);
                }
                PredictionManager.this.predictionsLock.unlock();
                PredictionManager.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PredictionManager.this.listener != null) {
                            PredictionManager.this.listener.onPredictionDataUpdated();
                        }
                    }
                });
            }
        }
    }

    /**
     * Per-game score state for onReceiveResult: the most recent score and how many final reports
     * in a row arrived, up to getMaxGameFinalCount.
     */
    protected class ScoreResult {
        public PredictionGameScore result = null;
        public int finalCount = 0;
    }
}
