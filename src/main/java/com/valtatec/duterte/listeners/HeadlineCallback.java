package com.valtatec.duterte.listeners;

public interface HeadlineCallback {
    void onLoadingChanged(boolean isLoading);

    boolean onHeadlinesLoaded(String response);
}
