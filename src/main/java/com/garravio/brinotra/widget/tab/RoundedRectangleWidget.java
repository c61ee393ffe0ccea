package com.garravio.brinotra.widget.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Strokes a rounded-rectangle outline in the frame colour on all four corners, with no fill and no
 * text. Size, stroke width and bounds come from RoundedRectangleUtil on each draw, so the radius
 * is 5 times the display density. Each corner is a separate quadratic curve, and four straight
 * edges join the curve ends.
 */
public class RoundedRectangleWidget extends View{
    
    private Context context;
    public RoundedRectangleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        float gap = RoundedRectangleUtil.getGap();
        float size = RoundedRectangleUtil.getSize(context);
        float paintSize = RoundedRectangleUtil.getPaintSize(context);
        float width = RoundedRectangleUtil.getWidth(this);
        float height = RoundedRectangleUtil.getHeight(this);
        // newSize is computed but not used by any of the calls below.
        float newSize = 2 * size;
        
        Paint p = new Paint();
        p.setColor(RoundedRectangleUtil.getFrameColor(context));
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(paintSize);
              
        //左上角
        Path path1 = new Path();
        // The curve starts at (gap,size) and ends at (size,gap), with its control point at the
        // corner (gap,gap). This gives a soft corner of radius about size.
        path1.moveTo(gap, size);
        path1.quadTo(gap, gap, size, gap);
        canvas.drawPath(path1, p);
        
        //左下角
        Path path2 = new Path();
        path2.moveTo(gap, height - size);
        path2.quadTo(gap, height, size, height);
        canvas.drawPath(path2, p);
        
        //右下角
        Path path3 = new Path();
        path3.moveTo(width - size, height);
        path3.quadTo(width, height, width, height - size);
        canvas.drawPath(path3, p);
        
        //右上角
        Path path4 = new Path();
        path4.moveTo(width - size, gap);
        path4.quadTo(width, gap, width, size);
        canvas.drawPath(path4, p);
        
        // Each straight edge starts and stops size from the corners so it meets the curve ends.
        // For example, in a 200x100 view at density 2, the top edge runs from x 10 to 189.
        canvas.drawLine(size, gap, width - size, gap, p); 
        canvas.drawLine(gap, size, gap, height-size, p);
        canvas.drawLine(size, height, width - size, height, p);
        canvas.drawLine(width, height - size, width, size, p); 
    }

}
