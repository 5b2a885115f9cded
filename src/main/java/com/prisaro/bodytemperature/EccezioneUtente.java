package com.prisaro.bodytemperature;

/**
 * Checked exception carrying a message about a user-related condition.
 */
public class EccezioneUtente  extends Exception{
    public EccezioneUtente(String s) {
        // Call constructor of parent Exception
        super(s);
    }
}
