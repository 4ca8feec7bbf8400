/*
 * A map overlay that draws one mark per instance, chosen by the mode number passed to the
 * constructor. Mode 1 draws a blue dot at gp1, mode 2 a translucent black line to gp2, mode 3 a
 * translucent blue line plus an opaque dot at gp2, mode 4 a red dot at gp1, and mode 5 a bitmap
 * centred on gp1 with optional text lines. Both points are projected to pixels on every draw, so
 * the marks follow panning and zooming. Only the seven-argument constructor loads the bitmap and
 * text that mode 5 needs, and any other mode draws nothing.
 */
package com.zalravex.wodegps.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

public class MyOverLay extends Overlay {

	private GeoPoint gp1;// 起始点
	private GeoPoint gp2;// 终止点

	private int mRadius = 6;
	private int mode = 0;// 画画的模式
	/**
	 * Reused on every draw as the pixel target for gp2, which avoids allocating a new Point each
	 * frame.
	 */
	private Point point2 = new Point();

	private BitmapDrawable currentTarget;// 目标图片
	private int targetWidth=25;
	private int targetHeight=25;
	
	private int messageFont=20;
	private List<String> text;// 文字信息
	private boolean showText;// 显示文字
	private int targetID;// 图像ID
	
	public MyOverLay(Resources resources,GeoPoint gp1, GeoPoint gp2, int mode,
			List<String> text, boolean showText,int targetID) {
		this.gp1 = gp1;
		this.gp2 = gp2;
		this.mode = mode;

		this.text=text;
		this.showText=showText;
		this.targetID=targetID;

		// The cast throws ClassCastException if targetID names a drawable that is not a bitmap.
		currentTarget=(BitmapDrawable)resources.getDrawable(this.targetID);
	}

	public MyOverLay(GeoPoint gp1, GeoPoint gp2, int mode) {

		this.gp1 = gp1;
		this.gp2 = gp2;
		this.mode = mode;
	}

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long when) {

		Projection projection = mapView.getProjection();
		// Draws only in the non-shadow pass, so each mark is painted once per frame.
		if (shadow == false) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLUE);
			Point point = new Point();
			projection.toPixels(gp1, point);
			// 画运动轨迹
			if (mode == 1) {
				RectF oval = new RectF(point.x - mRadius, point.y - mRadius,
						point.x + mRadius, point.y + mRadius);
				canvas.drawOval(oval, paint);
			}
			// 绘制线
			else if (mode == 2) {

				projection.toPixels(gp2, point2);
				paint.setColor(Color.BLACK);
				paint.setStrokeWidth(5);
				paint.setAlpha(120);
				canvas.drawLine(point.x, point.y, point2.x, point2.y, paint);
			}
			// 绘制结束点
			else if (mode == 3) {

				projection.toPixels(gp2, point2);
				paint.setStrokeWidth(5);
				paint.setAlpha(120);
				canvas.drawLine(point.x, point.y, point2.x, point2.y, paint);
				RectF oval = new RectF(point2.x - mRadius, point2.y - mRadius,
						point2.x + mRadius, point2.y + mRadius);
				paint.setAlpha(255);
				canvas.drawOval(oval, paint);
			}
			// 绘制途径点
			else if (mode == 4) {
				paint.setColor(Color.RED);
				RectF oval = new RectF(point.x - mRadius, point.y - mRadius,
						point.x + mRadius, point.y + mRadius);
				canvas.drawOval(oval, paint);
			}
			// 绘制目标点
			else if (mode == 5) {
				paint.setStrokeWidth(5);
				paint.setAlpha(255);
				paint.setTextSize(messageFont);
				int x = point.x;
				int y = point.y;
				// With 25-pixel sizes, integer halving gives 12, so the bitmap spans x-12 to x+12
				// and is 24 pixels wide.
				currentTarget.setBounds(x - targetWidth / 2, y - targetHeight / 2,
						x + targetWidth / 2, y + targetHeight / 2);
				if (showText) {
					for (int i = 0; i < text.size(); i++) {
						canvas.drawText(text.get(i), x + targetWidth / 2,
								y + targetHeight / 2 + messageFont * i, paint);

					}
				}
				
				// The icon is drawn after the text, so it covers any text that overlaps it.
				currentTarget.draw(canvas);
			}
		}
		return super.draw(canvas, mapView, shadow, when);

	}

}
