/*
 * Checks DrawView's drawing and aim geometry under Robolectric with native graphics, so drawing
 * sets real pixels. table() places a fixed table and cue ball and takes only the aim point. The
 * first test saves a style, draws, and reads pixels and the clipped aim point back. The second
 * test checks clipping at the top cushion, the parallel-segment case and the bounce angle near a
 * cushion.
 */
package com.game.eightball;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawViewTest {

	Application app = RuntimeEnvironment.getApplication();
	DrawView view = new DrawView(app);

	// A table from 10,10 to 210,110, the cue ball at 60,60.
	void table(int angleX, int angleY) {
		// Corners at 10,10 and 210,110 give a 200 by 100 table; mid is the cue ball and angle is
		// the aim end.
		view.setStartX(10);
		view.setStartY(10);
		view.setEndX(210);
		view.setEndY(110);
		view.setMidX(60);
		view.setMidY(60);
		view.setAngleX(angleX);
		view.setAngleY(angleY);
	}

	@Test
	public void drawsTheLinesInTheSavedStyleWithTheAimCutAtTheCushion() {
		// Committed before drawing because DrawView reads the style from the default preferences
		// when it draws.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lineColor", "#0000FF")
				.putInt("lineAlpha", 200).putInt("lineSize", 9).commit();
		table(260, 60);
		Bitmap bitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		int style = Color.argb(200, 0, 0, 255);
		// The top cushion is at y = 10. A 9 px stroke centred on it covers about 5.5 to 14.5, so y
		// = 6 is painted and y = 4 is not.
		assertEquals(style, bitmap.getPixel(40, 10)); // outline
		assertEquals(style, bitmap.getPixel(40, 6)); // 9 px wide
		assertEquals(0, bitmap.getPixel(40, 4));
		// 35,35 lies on the diagonal from the corner 10,10 to the cue ball 60,60.
		assertEquals(style, bitmap.getPixel(35, 35)); // pocket line
		// The aim runs right from 60,60 towards 260,60. It passes 85,60, stops at the cushion x =
		// 210, and draw stores that crossing as the new aim point.
		assertEquals(style, bitmap.getPixel(85, 60)); // aim line
		assertEquals(0, bitmap.getPixel(230, 60)); // cut at the right cushion
		assertEquals(210, view.angleX);
		assertEquals(60, view.angleY);
	}

	@Test
	public void aimRules() {
		// Aiming up through the top cushion cuts the aim there.
		table(60, -40);
		// Aiming straight up from 60,60 to 60,-40 crosses the top cushion at 60,10, which becomes
		// the aim point.
		view.draw(new Canvas(Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888)));
		assertEquals(60, view.angleX);
		assertEquals(10, view.angleY);

		// Parallel segments move nothing.
		assertEquals(0, view.get_line_intersection(0, 0, 10, 0, 0, 5, 10, 5));
		assertEquals(10, view.angleY);

		// The bounce turns half a turn within 20 px of the top or bottom cushion.
		assertEquals(Math.PI / 2 + Math.atan2(30, -150) + Math.PI, view.angleBetween2Lines(60, 60, 210, 30, 10, 10, 210, 10), 1e-6);
		assertEquals(Math.PI / 2 + Math.atan2(29, -150), view.angleBetween2Lines(60, 60, 210, 31, 10, 10, 210, 10), 1e-6);
		assertEquals(Math.PI / 2 + Math.atan2(-30, -150) + Math.PI, view.angleBetween2Lines(60, 60, 210, 90, 10, 10, 210, 10), 1e-6);
	}
}
