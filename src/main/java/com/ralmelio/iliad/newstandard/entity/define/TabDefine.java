/*
 * TabPageAdapter uses title as the page title and url as the page argument.
 */
package com.ralmelio.iliad.newstandard.entity.define;

/** One tab: its title and the url of its page. */
public class TabDefine {
	public String title;
	public String url;
}
