/*
 * Holds one reading: a user name, the reading's date as text and an integer value, with plain
 * getters and setters and a bracketed text form. Nothing is checked on input, so null names or
 * dates and any int are stored as given.
 */
package com.prisaro.bodytemperature;

public class Lettura {

    private String user;
    private String data_lettura;
    private int lettura;

    public Lettura(String v_nome, String v_data_registrazione, int v_lettura) {

        user = v_nome;
        data_lettura = v_data_registrazione;
        lettura = v_lettura;

    }

    public String get_user() {
        return user;
    }

    public String get_data_lettura() {
        return data_lettura;
    }

    public int get_lettura() {
        return lettura;
    }

    public void Set_user(String v_user) {
        user = v_user;
    }

    public void Set_data_lettura(String v_data_lettura) {
        data_lettura = v_data_lettura;
    }

    public void Set_lettura(int v_lettura) {
        lettura = v_lettura;
    }

    /**
     * For user u, date d and value 370 this returns letture [id_user=u, data_lettura=d,
     * lettura=370].
     */
    public String toString() {
        return "letture [id_user=" + user + ", data_lettura=" + data_lettura
                + ", lettura=" + lettura + "]";
    }

}
