/*
 * Draws one square-cornered tab cell that shows a text label in either a filled or an unfilled
 * state. Every onDraw asks RoundedRectangleUtil for geometry, colours and style flags, so the cell
 * follows screen density and the value of Common.checkMall. setText, setViewFill and
 * setIsRightLine store their value and call invalidate, and the next onDraw reads that state. The
 * text is drawn last so it sits on top of the shapes.
 */
package com.garravio.brinotra.widget.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garravio.brinotra.util.Common;

public class CenterRectangleWidget extends View{
    
    private Context context;
    private Canvas canvas;
    private String str = "";
    private String color = "";
    private boolean isFill = false;

	public CenterRectangleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
	
	@SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        
        // gap is a fixed 1 px inset, and width and height are the view size minus that gap, so
        // strokes at those coordinates land inside the view. For example, with density 2 and a
        // 200x100 view: size 10, stroke 2, width 199, height 99.
        float gap = RoundedRectangleUtil.getGap();
        float size = RoundedRectangleUtil.getSize(context);
        float paintSize = RoundedRectangleUtil.getPaintSize(context);
        float width = RoundedRectangleUtil.getWidth(this);
        float height = RoundedRectangleUtil.getHeight(this);
        
        boolean isFrame = RoundedRectangleUtil.getIsFrame(context);
        boolean isBox = RoundedRectangleUtil.getIsBox(context);
        
        // The filled state draws a solid select-colour block, whatever isFrame says. The unfilled
        // state draws lines only, and only when isFrame is true.
        if(isFill){
            Paint p = new Paint();
            p.setColor(RoundedRectangleUtil.getSelectColor(context));
            p.setAntiAlias(true);
            p.setStrokeWidth(paintSize);
            
            canvas.drawLine(gap, gap, width, gap, p);
            canvas.drawLine(gap, gap, gap, height, p);
            canvas.drawLine(gap, height, width, height, p);
            canvas.drawLine(width, height, width, gap, p);
            // The Paint keeps its default FILL style, so this rect paints the whole area from
            // (gap,gap) to (width,height) solid in the select colour.
            canvas.drawRect(gap, gap, width, height, p);
            if(isBox){
                p.setColor(RoundedRectangleUtil.getBoxColor(context));
                // Overpaints a bottom band size tall that reaches one gap past height to the
                // view's bottom edge; with height 99 and size 10 it covers y 89 to 100.
                canvas.drawRect(gap, height - size, width, height + gap, p);
            }
        }else{
            if(isFrame){
                Paint p = new Paint();
                p.setColor(RoundedRectangleUtil.getFrameColor(context));
                p.setAntiAlias(true);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(paintSize);
                p.setTextAlign(Paint.Align.CENTER);
                p.setTextSize(30);
                
                // Only the top and bottom edges are always stroked here. This view never draws a
                // left edge, and the right edge depends on isRightLine.
                canvas.drawLine(gap, gap, width, gap, p);
                canvas.drawLine(gap, height, width, height, p);
                
                Common.println("isRightLine:"+isRightLine);
                
                if(isRightLine){
                    canvas.drawLine(width, height, width, gap, p);
                }
                
            }
        }
        // isFill picks between the selected and the unselected text colour.
        RoundedRectangleUtil.drawText(context, this, canvas, str, isFill);
    }
    
	public void setText(String str){
        this.str = str;
        invalidate();
    }
	
	public void setViewFill(boolean isFill){
	    this.isFill = isFill;
	    invalidate();
	}
	
	/**
	 * Starts false, so the right edge is left out until setIsRightLine(true) is called.
	 */
	private boolean isRightLine = false;
	public void setIsRightLine(boolean isRightLine){
        this.isRightLine = isRightLine;
        invalidate();
    }

}
