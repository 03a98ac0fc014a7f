/*
 * Custom view that draws a line chart of numeric strings against date labels on the x axis and
 * preset labels on the y axis. The constructor derives the spacing from the total width and the
 * label counts. onDraw draws the y axis, horizontal grid lines, ticks and labels. Then, for each x
 * label, it draws a vertical grid line, a date, a circled point with its value when the data entry
 * is non-empty, and a segment to the previous point when both points exist. All geometry and data
 * sit in public fields, so changing a field changes the next draw.
 */
package com.company.ydxty.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.company.ydxty.R;
import com.company.ydxty.util.DateUtil;

public class LineChart extends View {

    /**
     * YPoint is the pixel row of the x axis. The plot rises YLength pixels above it, so with 300
     * and 300 the top of the y axis is at row 0.
     */
    public int YPoint = 300;
    public int YLength = 300;
    public int YScale;
    /**
     * This field initializer runs before the constructor body, which relies on it when it computes
     * XLength.
     */
    public int XPoint = getResources().getDimensionPixelSize(R.dimen.margin_xh);
    /**
     * Radius of each data circle. Connecting segments are also pulled in by this many pixels
     * horizontally at both ends.
     */
    public int radius = 8;
    public int XLength;
    public int XScale;
    public String[] Data;
    public String[] XLabel;
    public String[] YLabel;
    /**
     * Data value per y grid step: a value v is plotted YScale * v / value pixels above the axis.
     * For example, with YScale 50 and value 20, a value of 40 sits 100 pixels above YPoint.
     */
    public int value;

    // pXLength：图表总宽度；size：Y轴每个刻度所代表的数值
    public LineChart(Context context, int pXLength, String[] pYLabel,
                     String[] pData, String[] pXLabel, int size) {
        super(context);
        // The axis length is the total width minus the origin offset and two margins.
        XLength = pXLength - XPoint - getResources().getDimensionPixelSize(R.dimen.margin_h) * 2;
        // With pXLength 700 and 7 labels, columns are 700 / 7 - 10 = 90 pixels apart; integer
        // division drops any remainder. An empty label array throws ArithmeticException.
        XScale = pXLength / pXLabel.length - 10;
        // With YLength 300 and 6 y labels, grid rows are 50 pixels apart.
        YScale = YLength / pYLabel.length;
        Data = pData;
        XLabel = pXLabel;
        YLabel = pYLabel;
        value = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画文字
        Paint pt = new Paint();
        pt.setStyle(Paint.Style.STROKE);
        pt.setAntiAlias(true);
        pt.setColor(Color.BLACK);
        // This paint draws the tick marks and arrowheads as well as the text.
        pt.setTextSize(24);
        //画线
        Paint pl = new Paint();
        pl.setStyle(Paint.Style.STROKE);
        pl.setStrokeWidth(3);
        pl.setAntiAlias(true);
        pl.setColor(getResources().getColor(R.color.orange));
        //圆
        Paint pc = new Paint();
        pc.setStyle(Paint.Style.STROKE);
        pc.setStrokeWidth(3);
        pc.setAntiAlias(true);
        pc.setColor(getResources().getColor(R.color.green));
        //X轴Y轴
        Paint pxy = new Paint();
        pxy.setStyle(Paint.Style.STROKE);
        pxy.setStrokeWidth(5);
        pxy.setAntiAlias(true);
        pxy.setColor(getResources().getColor(R.color.black));
        //网格线
        Paint pd = new Paint();
        pd.setStyle(Paint.Style.STROKE);
        pd.setAntiAlias(true);
        pd.setColor(getResources().getColor(R.color.lightgray));

        //画Y轴（需要绘制的点数）
        for (int i = 0; i < YLabel.length; i++) {
            // Row 0 lies on the x axis itself, so the first pass draws the y axis instead of a
            // grid line.
            if (i == 0) {
                //画Y轴
                canvas.drawLine(XPoint, YPoint - YLength, XPoint, YPoint, pxy);
            } else {
                //画平行于X轴的浅灰色线
                canvas.drawLine(XPoint,  YPoint - YScale * i, XPoint + XLength, YPoint  - YScale * i, pd);
            }

            //画Y轴上的刻度线段（5px）  参数分别为：
            // 起始点横坐标, 纵坐标, 结束点横坐标, 纵坐标
            canvas.drawLine(XPoint, YPoint - YScale * i, XPoint - 5, YPoint - YScale * i, pt);

            //画Y轴上的数值，textSize设定为不同大小，会对画到图上的坐标值产生影响
            canvas.drawText(YLabel[i], XPoint - 30, YPoint - YScale * i + 5, pt);
        }

        //画Y轴上的箭头
        canvas.drawLine(XPoint, YPoint - YLength, XPoint - 5, YPoint - YLength + 9, pt);
        canvas.drawLine(XPoint, YPoint - YLength, XPoint + 5, YPoint - YLength + 9, pt);

        // The loop is driven by XLabel, so Data needs at least XLabel.length entries. Index i is
        // drawn at x = XPoint + XScale * i.
        for (int i = 0; i < XLabel.length; i++) {
            if (i == 0) {
                //画X轴
                canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, pxy);
            } else {
                //画平行于Y轴的浅灰色线
                canvas.drawLine(XPoint + XScale * i, YPoint - YLength, XPoint + XScale * i, YPoint, pd);
            }
            //画X轴上需要表示的点
            canvas.drawLine(XPoint + XScale * i, YPoint, XPoint + XScale * i, YPoint + 5, pt);

            //X轴上的数值（实际表示将值绘制到图上）
            canvas.drawText(DateUtil.toMMddDate(XLabel[i]), XPoint + XScale * i - 10, YPoint + 30, pt);


            //数据点及其数值
            if (!TextUtils.isEmpty(Data[i])) {
                // Text that is not a float throws NumberFormatException and aborts the draw.
                float value1 = Float.parseFloat(Data[i]);
                canvas.drawCircle(XPoint + XScale * i, YPoint - YScale * value1 / value, radius, pc);
                // The label of the first point starts at the axis, not 16 pixels to its left.
                if (i != 0)
                    canvas.drawText(Data[i], XPoint + XScale * i - 16, YPoint - YScale * value1 / value - 16, pt);
                else
                    canvas.drawText(Data[i], XPoint + XScale * i, YPoint - YScale * value1 / value - 16, pt);
            }

            if (i > 0) {
                // An empty entry on either side leaves this segment out, so a gap in Data breaks
                // the line.
                if (!TextUtils.isEmpty(Data[i - 1]) && !TextUtils.isEmpty(Data[i])) {
                    float value1 = Float.parseFloat(Data[i - 1]);
                    float value2 = Float.parseFloat(Data[i]);
                    // Each end moves radius pixels inward so the segment runs between the circles,
                    // not from their centres.
                    canvas.drawLine(XPoint + XScale * (i - 1) + radius, YPoint - YScale * value1 / value,
                            XPoint + XScale * i - radius, YPoint - YScale * value2 / value, pl);
                }
            }


        }

        //画X轴上的箭头
        canvas.drawLine(XPoint + XLength, YPoint, XPoint + XLength - 9, YPoint - 5, pt);
        canvas.drawLine(XPoint + XLength, YPoint, XPoint + XLength - 9, YPoint + 5, pt);

        pt.setTextSize(16);
    }
}
