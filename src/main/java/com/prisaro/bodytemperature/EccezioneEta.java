/*
 * Checked exception whose only state is the message it hands to Exception.
 */
package com.prisaro.bodytemperature;

public class EccezioneEta extends Exception {
  public EccezioneEta(String s) {
    super(s);
  }
}
