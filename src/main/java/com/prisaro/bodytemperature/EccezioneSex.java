/*
 * Checked exception that only passes its message string up to Exception.
 */
package com.prisaro.bodytemperature;

public class EccezioneSex extends Exception {
  public EccezioneSex(String s) {
    super(s);
  }
}
