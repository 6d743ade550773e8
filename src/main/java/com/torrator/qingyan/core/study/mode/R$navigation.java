/*
 * Holds one navigation constant, nav_graph, distinct from the id of that name.
 */
package com.torrator.qingyan.core.study.mode;

public final class R$navigation {
    public static int nav_graph = 2131755008;

    private R$navigation() {
    }
}
