/*
 * CustomFragment resolves a url starting with "~/" against the configured server.
 */
package com.ralmelio.iliad.newstandard.entity.define;

/** A link of a detail page: its text, its url and the method to call it with. */
public class LinkDefine {
	public String text;
	public String url;
	public String method;
}
