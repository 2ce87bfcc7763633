/*
 * Holds two coordinates x and y paired with a float value.
 */
package com.opensource.svgaplayer.layout

class Vec3(val x: Float, val y: Float, val value: Float)
