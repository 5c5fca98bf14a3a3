/*
 * Draws a guide overlay: a rectangle between the start and end corners, lines from its corners and
 * its top and bottom edge midpoints to the mid point, dots on those points, an aim line from mid
 * to the angle point, and one bounce segment. Callers set the int coordinate fields and then
 * invalidate. onDraw reads those fields and the line style from the default shared preferences,
 * and may move the angle point onto a wall before it draws the aim line.
 */
package com.game.eightball;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

public class DrawView extends View {
	Paint paint = new Paint();
	Paint pointPaint = new Paint();
	int startX, startY, endX, endY, midX, midY, angleX, angleY;
	private Context context;

	public DrawView(Context context) {
		super(context);
		this.context = context;
		pointPaint.setColor(Color.argb(150, 200, 10, 10));
		pointPaint.setStrokeWidth(7);
	}

	public int getAngleY() {
		return angleY;
	}

	public void setAngleY(int angleY) {
		this.angleY = angleY;
	}

	public int getAngleX() {
		return angleX;
	}

	public void setAngleX(int angleX) {
		this.angleX = angleX;
	}

	@Override
	public void onDraw(Canvas canvas) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		int color = Color.parseColor(sp.getString("lineColor", "#000000"));
		// The saved alpha replaces the colour's own alpha, so "#FF0000" with lineAlpha 127 gives
		// argb(127, 255, 0, 0).
		paint.setColor(Color.argb(sp.getInt("lineAlpha", 127), Color.red(color), Color.green(color), Color.blue(color)));
		paint.setStrokeWidth(sp.getInt("lineSize", 4));
		canvas.drawLine(startX, startY, midX, midY, paint);
		canvas.drawLine(endX, startY, midX, midY, paint);
		canvas.drawLine(endX, endY, midX, midY, paint);
		canvas.drawLine(startX, endY, midX, midY, paint);
		canvas.drawLine(startX, endY, midX, midY, paint);
		canvas.drawLine((startX + endX) / 2, startY, midX, midY, paint);
		canvas.drawLine((startX + endX) / 2, endY, midX, midY, paint);

		canvas.drawLine(startX, startY, endX, startY, paint);
		canvas.drawLine(startX, startY, startX, endY, paint);
		canvas.drawLine(startX, endY, endX, endY, paint);
		canvas.drawLine(endX, endY, endX, startY, paint);

		canvas.drawPoint(startX, startY, pointPaint);
		canvas.drawPoint(endX, endY, pointPaint);
		canvas.drawPoint(startX, endY, pointPaint);
		canvas.drawPoint(endX, startY, pointPaint);
		canvas.drawPoint(midX, midY, pointPaint);
		canvas.drawPoint((startX + endX) / 2, startY, pointPaint);
		canvas.drawPoint((startX + endX) / 2, endY, pointPaint);

		// Only one vertical wall is tested: the left one when the angle point is at or left of
		// startX, otherwise the right one. The angle point is clipped only if the mid-to-angle
		// segment actually crosses that wall.
		if (angleX <= startX) // left wall
		{
			get_line_intersection(midX, midY, angleX, angleY, startX, startY, startX, endY);
		} else if (angleX > startX) // right wall
		{
			get_line_intersection(midX, midY, angleX, angleY, endX, startY, endX, endY);
		}

		// When the angle point lies between startY and endY, no horizontal wall is tested.
		if (angleY <= startY)// top wall
		{
			get_line_intersection(midX, midY, angleX, angleY, startX, startY, endX, startY);
		} else if (angleY > endY)// down wall
		{
			get_line_intersection(midX, midY, angleX, angleY, startX, endY, endX, endY);
		}

		canvas.drawLine(midX, midY, angleX, angleY, paint);

		// For mid (100,100), angle (100,0) and startY 0, atan2 gives PI/2 and the edge fix adds
		// PI, so the result is 2*PI. The bounce segment, as long as the table height, then runs
		// straight down.
		double bounceAngle = angleBetween2Lines(midX, midY, angleX, angleY, startX, startY, endX, startY);
		canvas.drawLine(angleX, angleY, (float) (angleX + (endY - startY) * Math.sin(bounceAngle)), (float) (angleY + (endY - startY) * Math.cos(bounceAngle)), paint);
	}

	public int getStartX() {
		return startX;
	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

	public int getStartY() {
		return startY;
	}

	public void setStartY(int startY) {
		this.startY = startY;
	}

	public int getEndX() {
		return endX;
	}

	public void setEndX(int endX) {
		this.endX = endX;
	}

	public int getEndY() {
		return endY;
	}

	public void setEndY(int endY) {
		this.endY = endY;
	}

	public int getMidY() {
		return midY;
	}

	public void setMidY(int midY) {
		this.midY = midY;
	}

	public int getMidX() {
		return midX;
	}

	public void setMidX(int midX) {
		this.midX = midX;
	}

	/**
	 * Returns the angle from 0 to PI between the vectors m->t and b->s, computed as the dot
	 * product over the product of their lengths. A zero-length vector yields NaN.
	 */
	double findAngle(int mx, int my, int tx, int ty, int bx, int by, int sx, int sy) {
		int dx1 = tx - mx;
		int dy1 = ty - my;

		int dx2 = sx - bx;
		int dy2 = sy - by;

		double up = ((dx1) * (dx2)) + ((dy1) * (dy2));
		double down = Math.sqrt(((dx1 * dx1) + (dy1 * dy1)) * ((dx2 * dx2) + (dy2 * dy2)));

		return Math.acos(up / down);
	}

	public double angleBetween2Lines(int m_x, int m_y, int a_x, int a_y, int s_x, int s_y, int e_x, int e_y) {
		double angle1 = Math.atan2(m_y - a_y, m_x - a_x);
		double angle2 = Math.atan2(s_y - e_y, s_x - e_x);

		// near the top or bottom wall the reflection is flipped by half a turn
		double fix = 0;
		if ((a_y <= (startY + 20)) || (a_y >= (endY - 20)))
			fix = Math.PI;

		return (Math.PI / 2 + angle1 + fix);
	}

	/**
	 * Solves p0 + t*(p1-p0) = p2 + s*(p3-p2). When both s and t lie in [0, 1], it writes the
	 * crossing point into angleX and angleY and returns 1; otherwise it returns 0. Parallel
	 * segments give a zero denominator, so s and t become NaN or infinite and fail the range test.
	 */
	char get_line_intersection(float p0_x, float p0_y, float p1_x, float p1_y, float p2_x, float p2_y, float p3_x, float p3_y) {
		float s1_x, s1_y, s2_x, s2_y;
		s1_x = p1_x - p0_x;
		s1_y = p1_y - p0_y;
		s2_x = p3_x - p2_x;
		s2_y = p3_y - p2_y;

		float s, t;
		s = (-s1_y * (p0_x - p2_x) + s1_x * (p0_y - p2_y)) / (-s2_x * s1_y + s1_x * s2_y);
		t = (s2_x * (p0_y - p2_y) - s2_y * (p0_x - p2_x)) / (-s2_x * s1_y + s1_x * s2_y);

		// For p0 (100,100), p1 (-20,50) and the wall from (0,0) to (0,200), the denominator is
		// -24000, t is about 0.833 and s is about 0.29, giving the point (0, 58).
		if (s >= 0 && s <= 1 && t >= 0 && t <= 1) {
			angleX = (int) (p0_x + (t * s1_x));
			angleY = (int) (p0_y + (t * s1_y));
			Log.i("Pt. of Intersectoin", angleX + " , " + angleY);
			return 1;
		}
		return 0;
	}
}
