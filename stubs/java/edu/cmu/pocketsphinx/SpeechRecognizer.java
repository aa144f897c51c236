// Stand-in for pocketsphinx (keyphrase recognizer): its decoder is native and cannot run here.
// A test or host hands in what was heard through hear(String).
package edu.cmu.pocketsphinx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {

    private final List<RecognitionListener> listeners = new ArrayList<RecognitionListener>();
    /** Keyphrase searches: search name to keyphrase. */
    private final Map<String, String> keyphrases = new HashMap<String, String>();
    private String searchName;
    private boolean listening;
    private Hypothesis lastHypothesis;

    SpeechRecognizer() {
    }

    public void addListener(RecognitionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void addKeyphraseSearch(String name, String keyphrase) {
        keyphrases.put(name, keyphrase);
    }

    /** Starts listening to the named search; false when already listening. */
    public boolean startListening(String searchName) {
        if (listening) {
            return false;
        }
        this.searchName = searchName;
        lastHypothesis = null;
        listening = true;
        return true;
    }

    /** Stops listening and gives the listeners the final result (null when nothing was spotted). */
    public boolean stop() {
        if (!listening) {
            return false;
        }
        listening = false;
        Hypothesis result = lastHypothesis;
        for (RecognitionListener listener : copyOfListeners()) {
            listener.onResult(result);
        }
        return true;
    }

    /** Stops listening with no result. */
    public boolean cancel() {
        boolean was = listening;
        listening = false;
        return was;
    }

    public void shutdown() {
        listening = false;
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public String getSearchName() {
        return searchName;
    }

    /**
     * Delivery point for what the microphone heard: while listening to a keyphrase search, text
     * equal to that keyphrase is spotted and handed to the listeners' onPartialResult.
     * Returns whether it was spotted.
     */
    public boolean hear(String text) {
        String keyphrase = keyphrases.get(searchName);
        if (!listening || keyphrase == null || !keyphrase.equals(text)) {
            return false;
        }
        lastHypothesis = new Hypothesis(keyphrase);
        for (RecognitionListener listener : copyOfListeners()) {
            listener.onPartialResult(lastHypothesis);
        }
        return true;
    }

    private List<RecognitionListener> copyOfListeners() {
        synchronized (listeners) {
            return new ArrayList<RecognitionListener>(listeners);
        }
    }
}
