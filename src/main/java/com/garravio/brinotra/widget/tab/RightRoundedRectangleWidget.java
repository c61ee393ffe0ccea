package com.garravio.brinotra.widget.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a tab cell with a label whose right corners can be rounded, mirroring the left-rounded
 * cell. Geometry, colours and the rounded, frame and box flags come from RoundedRectangleUtil on
 * every onDraw. In filled mode the shape is painted solid in the select colour, with an optional
 * bottom box strip. In unfilled mode, when the frame flag is on, the outline is stroked in the
 * frame colour. setText and setViewFill store state and invalidate, and onDraw repaints from it.
 */
public class RightRoundedRectangleWidget extends View{
    
    private Context context;
    private String str = "";
    private boolean isFill;

	public RightRoundedRectangleWidget(Context context, AttributeSet attrs) {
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
        // Arc diameter, twice the corner radius; with density 2, size 10 gives newSize 20.
        float newSize = 2 * size;
        
        boolean isRounded = RoundedRectangleUtil.getIsRounded(context);
        boolean isFrame = RoundedRectangleUtil.getIsFrame(context);
        boolean isBox = RoundedRectangleUtil.getIsBox(context);
        
        if(isFill){
            Paint p = new Paint();
            p.setColor(RoundedRectangleUtil.getSelectColor(context));
            p.setAntiAlias(true);
            p.setStrokeWidth(paintSize);
            
            if(isFrame){
                if(isRounded){
                    
                    // These strokes stop at width - size so they do not run into the rounded right
                    // corners.
                    canvas.drawLine(gap, gap, width - size, gap, p);
                    canvas.drawLine(gap, gap, gap, height, p);
                    canvas.drawLine(gap, height, width - size, height, p);
                    canvas.drawLine(width, height - size, width, size, p);
                    canvas.drawRect(gap, gap, width - size, height, p);
                    
                    // Bottom-right wedge from 0 to 90 degrees, in a box that is newSize wide and
                    // tall at the lower right; useCenter true makes it a filled pie slice.
                    RectF oval4 =   new RectF(width - newSize, height - newSize, width, height);
                    canvas.drawArc(oval4, 0, 90, true, p);
                    
                    // Top-right wedge from 270 to 360 degrees; its box starts at y=gap and ends at
                    // y=newSize.
                    RectF oval5 =   new RectF(width - newSize, gap, width, newSize);
                    canvas.drawArc(oval5, 270, 90, true, p);
                    
                    // The two rects fill the area outside the right corner squares: a full-height
                    // band ending at width - size + 1, and a middle band between the corners
                    // reaching the right edge. The +1 makes each band overlap its neighbour by one
                    // pixel.
                    canvas.drawRect(size, gap, width - size + 1, height, p);
                    canvas.drawRect(gap, size, width, height - size + 1, p);
                }else{
                    // Square fill. The second rect spans almost the full area, so together the two
                    // rects cover everything from (gap,gap) to (width,height).
                    canvas.drawRect(gap, gap, width - size + 1, height, p);
                    canvas.drawRect(gap, gap, width,height -  gap + 1, p);
                }
            }else{
                canvas.drawRect(gap, gap, width - size + 1, height, p);
                canvas.drawRect(gap, gap, width,height -  gap + 1, p);
            }
            if(isBox){
                p.setColor(RoundedRectangleUtil.getBoxColor(context));
                // Bottom band in the box colour from height - size down to the view's edge; with
                // height 99 and size 10 it covers y 89 to 100.
                canvas.drawRect(gap, height - size, width, height + gap, p);
            }
        }else{
            if(isFrame){
                
                Paint p = new Paint();
                p.setColor(RoundedRectangleUtil.getFrameColor(context));
                p.setAntiAlias(true);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(paintSize);
                
                if(isRounded){
                    Path path3 = new Path();
                    // The bottom-right curve runs from (width - size, height) to (width, height -
                    // size) with its control point at the corner; the top-right curve mirrors it.
                    path3.moveTo(width - size, height);
                    path3.quadTo(width, height, width, height - size);
                    canvas.drawPath(path3, p);
                    
                    Path path4 = new Path();
                    path4.moveTo(width - size, gap);
                    path4.quadTo(width, gap, width, size);
                    canvas.drawPath(path4, p);
                    
                    canvas.drawLine(gap, gap, width - size, gap, p);
                    canvas.drawLine(gap, gap, gap, height, p);
                    canvas.drawLine(gap, height, width - size, height, p);
                    canvas.drawLine(width, height - size, width, size, p);
                }else{
                    // Square outline. The horizontal edges end at width - gap and the right edge
                    // spans gap to height - gap.
                    canvas.drawLine(gap, gap, width - gap, gap, p);
                    canvas.drawLine(gap, gap, gap, height, p);
                    canvas.drawLine(gap, height, width - gap, height, p);
                    canvas.drawLine(width, height - gap, width, gap, p);
                }
            }
        }
        
        // isFill chooses the selected or unselected text colour.
        RoundedRectangleUtil.drawText(context, this, canvas, str, isFill);
    }
	
	public void setViewFill(boolean isFill){
	    this.isFill = isFill;
	    invalidate();
	}
	
	public void setText(String str){
        this.str = str;
        invalidate();
    }

}
