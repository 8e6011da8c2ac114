/*
 * Builds AppActivity under Robolectric and checks its grid of ten apps: the tenth row's icon and
 * label, the market search a tap on that row starts, and the search that the link view starts.
 */
package com.solleno.Perfectuninstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void gridShowsTenAppsAndOpensTheMarket() {
		AppActivity screen = Robolectric.buildActivity(AppActivity.class).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.gride);
		assertEquals(10, grid.getAdapter().getCount());
		// A null convertView makes the adapter inflate a fresh row, so the checks see position 9's
		// own icon and label, not a recycled view.
		View entry = grid.getAdapter().getView(9, null, grid);
		assertNotNull(((ImageView) entry.findViewById(R.id.appicon)).getDrawable());
		assertEquals("Just Compass", ((TextView) entry.findViewById(R.id.appname)).getText().toString());

		// Position and id are both 9, the tenth entry checked above; the started intent is queued
		// on the shadow, not launched.
		grid.performItemClick(entry, 9, 9);
		Intent market = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pname:com.solleno.compass", market.getDataString());

		// getNextStartedActivity pops its queue, so only the link's intent is read here.
		screen.findViewById(R.id.link).performClick();
		assertEquals("market://search?q=solleno", shadowOf(screen).getNextStartedActivity().getDataString());
	}
}
