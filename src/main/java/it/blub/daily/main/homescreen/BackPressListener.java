/*
 * Lets the fragment on screen consume a back press; returning true skips the activity's own back
 * handling.
 */
package it.blub.daily.main.homescreen;

public interface BackPressListener
{
	boolean onBackPressed();
}
