/*
 * View that draws a ring chart from a list of entities. Each entity becomes a filled wedge of 360
 * * scale degrees. The wedges are laid end to end from the 3 o'clock direction inside a fixed
 * circle centred at (180, 200) with radius 160. Afterwards a circle of radius 80 in the background
 * color covers the centre. Scales that sum to 1 close the ring exactly.
 */
package com.company.ydxty.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.company.ydxty.R;
import com.company.ydxty.model.PieEntity;
import com.company.ydxty.util.LogUtil;

import java.util.List;

public class PieChart extends View {

	/**
	 * Stored by reference; a null list makes the for-each loop in onDraw throw.
	 */
	private List<PieEntity> pieEntities = null;

	public PieChart(Context context, List<PieEntity> entities) {
		super(context);
		pieEntities = entities;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float cirX = 180; // 圆点x坐标
		float cirY = 200; // 圆点y坐标
		float radius = 160; // 圆半径

		float left = cirX - radius; // 包含此饼状图的矩形左上角x坐标
		float top = cirY - radius; // 包含此饼状图的矩形左上角y坐标
		float right = cirX + radius; // 包含此饼状图的矩形右下角x坐标
		float bottom = cirY + radius; // 包含此饼状图的矩形右下角y坐标
		RectF rectf0 = new RectF(left, top, right, bottom);

		float startAngle = 0; // 扇形起始位置，直角坐标系0度是在3点钟方向
		float pAngle = 0;
		for (PieEntity en : pieEntities) {
			LogUtil.logd(getClass(), "scale =" + en.getScale());
			Paint p = new Paint();
			p.setColor(en.getColor());
			p.setStyle(Paint.Style.FILL);
			p.setAntiAlias(true);
			// For example, a scale of 0.25 gives a 90 degree wedge, and the next wedge starts 90
			// degrees further on.
			pAngle = (float) (360 * en.getScale());
			canvas.drawArc(rectf0, startAngle, pAngle, true, p);
			startAngle += pAngle;
		}

		Paint p1 = new Paint();
		p1.setColor(getResources().getColor(R.color.background));
		p1.setStyle(Paint.Style.FILL);
		p1.setAntiAlias(true);
		// Drawn after the wedges so that it hides their inner parts.
		canvas.drawCircle(cirX, cirY, radius - 80, p1);
	}
}
