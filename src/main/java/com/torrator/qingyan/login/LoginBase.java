/*
 * Empty abstract base class with no members or constructors declared.
 */
package com.torrator.qingyan.login;

public abstract class LoginBase {
}
