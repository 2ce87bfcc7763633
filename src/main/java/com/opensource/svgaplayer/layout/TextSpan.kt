/*
 * Holds a text range as a start location and a length.
 */
package com.opensource.svgaplayer.layout

class TextSpan(val location: Int, val length: Int)
