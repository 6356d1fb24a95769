package com.valtatec.duterte.activities.listeners;

public interface ActionListener {
    public void onPrimary(String message);
    public void onSecondary(String message);
}
