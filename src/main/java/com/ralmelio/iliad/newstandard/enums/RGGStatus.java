/*
 * Declared in the order Gray, Green, Red, which ordinal() follows.
 */
package com.ralmelio.iliad.newstandard.enums;

/** States of a MultimodeButton: nothing, true, false. */
public enum RGGStatus {
	Gray, Green, Red
}
