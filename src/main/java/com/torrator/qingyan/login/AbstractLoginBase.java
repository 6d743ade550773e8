/*
 * Empty abstract base class in the login package with no members.
 */
package com.torrator.qingyan.login;

public abstract class AbstractLoginBase {
}
