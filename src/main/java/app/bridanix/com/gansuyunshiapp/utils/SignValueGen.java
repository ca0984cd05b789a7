/*
 * Declares a class with no members.
 */
package app.bridanix.com.gansuyunshiapp.utils;

public class SignValueGen {
}
