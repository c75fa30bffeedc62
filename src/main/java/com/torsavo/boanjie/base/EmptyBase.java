/*
 * An empty public class with no fields, methods or behaviour.
 */
package com.torsavo.boanjie.base;

public class EmptyBase {
}
