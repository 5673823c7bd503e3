/*
 * Serializable holder for an ad's title, subtitle and extras Bundle, filled and read through plain
 * setters and getters.
 */
package com.ixtania.myplay.activity.data.dao.ads;

import android.os.Bundle;

import java.io.Serializable;

public class AdData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	String title;
	String subtitle;
	/**
	 * The setter stores the caller's Bundle reference as given, and the getter returns that same
	 * reference.
	 */
	private Bundle extras;
	
	public String getTitle() {
		return title;
	}
	public void setExtras(Bundle extras) {
		this.extras = extras;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public Bundle getExtras() {
		return extras;
	}
}
