/*
 * Groups two string identifiers, Serial and UID, with one image view and two text views for the
 * same entry.
 */
package com.braletor.wallpaddevservice.driver;

import kr.co.evnoto.wallpadsupport.WpadImageView;
import kr.co.evnoto.wallpadsupport.WpadTextView;

class UkeyInfo{
	public String Serial;
	public String UID;
	public WpadImageView AreaBtn;
	public WpadTextView CardNumText;
	public WpadTextView NumText;

    public UkeyInfo(){
    };
}
