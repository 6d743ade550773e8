/*
 * Empty abstract marker class in the home package; it cannot be instantiated directly.
 */
package com.torrator.qingyan.home;

public abstract class HomeSectionB {}
