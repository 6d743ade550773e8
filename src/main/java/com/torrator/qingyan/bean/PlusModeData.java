/*
 * Holds one flag, read through isPlus_model_available and false unless set.
 */
package com.torrator.qingyan.bean;

public class PlusModeData {

    private boolean plus_model_available;


    public boolean isPlus_model_available() {
        return plus_model_available;
    }
}
