// Local stand-in for com.crashlytics.android.answers.Answers (Fabric Answers, not on Maven Central): events are dropped, nothing is sent.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers instancia = new Answers();

    public static Answers getInstance() {
        return instancia;
    }

    public void logSearch(SearchEvent event) {
    }
}
