/*
 * Carries a list of experiment group names, which is null until assigned.
 */
package com.torrator.qingyan.bean;

import java.util.ArrayList;

public class ExperimentGroupData {

    public ArrayList<String> group_names;

}
