/*
 * Draws a tab cell with a label whose left corners can be rounded. onDraw takes size, stroke width
 * and colours from RoundedRectangleUtil. When Common.checkMall is not 27, the frame and rounded
 * corners are on; when it is 27, square fills and a bottom box strip are used instead. Filled mode
 * paints a solid shape in the select colour. Unfilled mode strokes an outline in the frame colour,
 * or draws nothing when the frame is off. setText and setViewFill store state and invalidate so
 * that onDraw repaints.
 */
package com.garravio.brinotra.widget.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LeftRoundedRectangleWidget extends View{
    
    private Context context;
    private String str = "";
    private String color = "";
    private boolean isFill;

	public LeftRoundedRectangleWidget(Context context, AttributeSet attrs) {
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
        // newSize is the diameter of the corner arcs, twice the radius size; with density 2 that
        // gives a radius of 10 px and a diameter of 20 px.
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
                    canvas.drawLine(size, gap, width, gap, p);
                    canvas.drawLine(gap, size, gap, height-size, p);
                    canvas.drawLine(size, height, width, height, p);
                    canvas.drawLine(width, height, width, gap, p);
                    
                    // With useCenter true and the default FILL style, these arcs paint solid
                    // quarter-circle wedges: the top-left corner from 180 to 270 degrees and the
                    // bottom-left corner from 90 to 180 degrees.
                    RectF oval1 =   new RectF(gap, gap, newSize, newSize);
                    canvas.drawArc(oval1, 180, 90, true, p);
                    
                    RectF oval2 =   new RectF(gap, height - newSize, newSize, height);
                    canvas.drawArc(oval2, 90, 90, true, p);
                    
                    // The two rects fill everything outside the corner squares. The first spans
                    // the full height from x=size rightwards; the second is the left strip between
                    // the corners, stretched one pixel down by +1 so it overlaps the lower wedge.
                    canvas.drawRect(size, gap, width, height, p);
                    canvas.drawRect(gap, size, width, height - size + 1, p);
                }else{
                    // Square-cornered fill. The second rect lies inside the first, so the result
                    // is a single solid block.
                    canvas.drawRect(gap, gap, width, height, p);
                    canvas.drawRect(gap, gap, width, height - size + 1, p);
                }
            }else{
                canvas.drawRect(gap, gap, width, height, p);
                canvas.drawRect(gap, gap, width, height - size + 1, p);
            }
            if(isBox){
                p.setColor(RoundedRectangleUtil.getBoxColor(context));
                // Bottom band size tall in the box colour, painted over the fill down to the
                // view's edge; this is only reached when Common.checkMall is 27.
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
                    // Each corner is a quadratic curve whose control point is the true corner. The
                    // top-left one runs from (gap,size) to (size,gap), and the straight edges
                    // start at size so they join the curve ends.
                    Path path1 = new Path();
                    path1.moveTo(gap, size);
                    path1.quadTo(gap, gap, size, gap);
                    canvas.drawPath(path1, p);
                    
                    Path path2 = new Path();
                    path2.moveTo(gap, height - size);
                    path2.quadTo(gap, height, size, height);
                    canvas.drawPath(path2, p);
                    
                    canvas.drawLine(size, gap, width, gap, p);
                    canvas.drawLine(gap, size, gap, height - size, p);
                    canvas.drawLine(size, height, width, height, p);
                    canvas.drawLine(width, height, width, gap, p);
                }else{
                    // Square outline on all four sides; the left edge stops at height - gap rather
                    // than height.
                    canvas.drawLine(gap, gap, width, gap, p);
                    canvas.drawLine(gap, gap, gap, height - gap, p);
                    canvas.drawLine(gap, height, width, height, p);
                    canvas.drawLine(width, height, width, gap, p);
                }
            }
        }
        
        Rect r =new Rect(50,50,1000,200);  
        // Drawn after the shapes so the label stays visible over the fill.
        RoundedRectangleUtil.drawText(context, this, canvas, str, isFill);
    }
	
	/**
	 * Switches between the filled and outline renderings and schedules a redraw.
	 */
	public void setViewFill(boolean isFill){
	    this.isFill = isFill;
	    invalidate();
	}
	
	public void setText(String str){
        this.str = str;
        invalidate();
    }
	
	

}
