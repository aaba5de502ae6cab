/*
 * Declares a final class with no fields, constructors or methods of its own.
 */
package com.daltavio.lighterkf;

public final class EmptyHolder {
}
