/*
 * A plain holder for one navigation entry. It stores the text and drawable resource ids, the
 * Activity class to open, a sort order, an alert count and a public click listener. It also keeps
 * a map from AnimationType to an animation resource id, which callers read and write by key.
 */
package net.miredex.ui;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

public class Link {
	
	private int textId;
	private int drawableId;
	private int alertCount = 0;
	
	public View.OnClickListener onClickListener;
	
	private int sortOrder = 0;
	
	private Class<? extends Activity> activityClass;
	/**
	 * Holds at most one id per AnimationType; keys with no entry are reported by getAnimation as
	 * Integer.MIN_VALUE rather than null.
	 */
	private HashMap<AnimationType, Integer> animations = new HashMap<AnimationType, Integer>();

	public enum AnimationType {
		MainActivity,
		ImageView,
		AlertCount,
		TextView
	}
	
	/**
	 * Returns Integer.MIN_VALUE for a key that was never set, so callers must test for that
	 * sentinel before using the value as a resource id.
	 */
	public int getAnimation(AnimationType key) {
		if (animations.containsKey(key)) {
			return animations.get(key);
		} else {
			return Integer.MIN_VALUE;
		}
	}
	
	/**
	 * A later call with the same key replaces the earlier id.
	 */
	public void setAnimationId(AnimationType key, int animationid) {
		if (animations.containsKey(key)) {
			animations.remove(key);
		}
		
		animations.put(key, animationid);
	}
	
	public int getAlertCount() {
		return alertCount;
	}
	
	/**
	 * With this constructor alertCount keeps its field default of 0.
	 */
	public Link(int text, int drawable, Class<? extends Activity> activityClass, int sortOrder) {
		this.textId = text;
		this.drawableId = drawable;
		this.activityClass = activityClass;
		this.sortOrder = sortOrder;
	}
	
	public Link(int text, int drawable, Class<? extends Activity> activityClass, int sortOrder, int alertCount) {
		this.textId = text;
		this.drawableId = drawable;
		this.activityClass = activityClass;
		this.alertCount = alertCount;
		this.sortOrder = sortOrder;
	}

	public int getTextId() {
		return textId;
	}

	public void setTextId(int textId) {
		this.textId = textId;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public Class<? extends Activity> getActivityClass() {
		return activityClass;
	}

	public void setActivityClass(Class<? extends Activity> activityClass) {
		this.activityClass = activityClass;
	}

	public void setSortOrder(int s) { this.sortOrder = s; }
	public int getSortOrder() { return this.sortOrder; }
}
