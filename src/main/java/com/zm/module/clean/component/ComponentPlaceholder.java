/*
 * Declares an empty public class with no fields or methods.
 */
package com.zm.module.clean.component;

public class ComponentPlaceholder {
}
