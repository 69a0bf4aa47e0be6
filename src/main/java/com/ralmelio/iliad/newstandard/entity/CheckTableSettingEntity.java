/*
 * Holds a single RGGStatus value; it is null until set.
 */
package com.ralmelio.iliad.newstandard.entity;

import com.ralmelio.iliad.newstandard.enums.RGGStatus;

/** One state a MultimodeButton cycles through. */
public class CheckTableSettingEntity {
	public RGGStatus value;
}
