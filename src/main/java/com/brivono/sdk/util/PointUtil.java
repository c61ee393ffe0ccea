/*
 * Point-in-shape tests in plane coordinates that share no state and close each outline by joining
 * the last vertex to the first. Most use a ray and even-odd crossing count, with points on an edge
 * reported separately, while the triangle test compares areas instead. Inputs come either as a
 * list of x,y arrays, as separate x and y arrays, or as one flat x,y array, and results are a
 * boolean, 1 or 0, or -1, 0 and 1.
 */
package com.brivono.sdk.util;

import java.util.ArrayList;
import java.util.List;

public class PointUtil {
	static String TAG = PointUtil.class.getSimpleName();
	
		private void test(){
		List<double[]> mList=new ArrayList<>();
		mList.add(new double[]{2,4});
		mList.add(new double[]{4,4});
		mList.add(new double[]{2,6});
		mList.add(new double[]{4,7});
		System.out.println(ptInPolygon(mList,new double[]{3,8})?"里面":"外面");
	}
	
     //判断点是否在多边形内，如果点位于多边形的顶点或边上，也算做点在多边形内，直接返回true  
	   
    public static boolean ptInPolygon(List<double[]> mList,double[]fPoint) {  
    	double[] x=fPoint;
    	int nCross = 0;  
        for (int i = 0; i < mList.size(); i++)
        {  
            double[] p1 = mList.get(i); 
            // The modulo closes the polygon by pairing the last vertex with the first.
            double[] p2 = mList.get((i + 1) % mList.size()); 
            // Horizontal edges never count as crossings; they only decide whether the point lies
            // on them.
            if (p1[1] == p2[1])
            {
                if (x[1] == p1[1] && (x[0] >= Math.min(p1[0], p2[0]))
                						&& (x[0] <= Math.max(p1[0], p2[0])))
                {
                	return true;
                }
            }
            else if (x[1] >= Math.min(p1[1], p2[1]) && x[1] <= Math.max(p1[1], p2[1]))
            {  
            	// x of the edge at the point's height by linear interpolation; the branch above
            	// rules out a zero denominator.
            	double tempX = (x[1] - p1[1]) * (p2[0] - p1[0]) / (p2[1] - p1[1]) + p1[0];
                // Counting only below the edge's upper end makes a vertex shared by two edges
                // count once. Example, square (0,0),(4,0),(4,4),(0,4) and point (2,2): only edge
                // (4,0)-(4,4) gives tempX 4 > 2, so nCross is 1, odd, inside.
                if (tempX > x[0] && x[1] < Math.max(p1[1], p2[1]))
                {
                	nCross++; 
                }
                else if(tempX == x[0]){
                	return true;
                }
            }  
        }  
          
        // An empty list skips the loop and gives false.
        return nCross % 2 == 1;  
    } 
    
    private  void test1(){
    	
    	try {
		List<double[]> mList=new ArrayList<>();
		  mList.add(new double[]{1,1});
		  mList.add(new double[]{5,10});
		  mList.add(new double[]{10,1});
		  System.out.println(panduan(mList,new double[]{5,11})?"里面":"外面");
		}catch (NumberFormatException e) {
			 e.printStackTrace();
		}
	}
    
    // 通过三角形面积判断点是否在三角形内
    public static boolean panduan(List<double[]> mList,double[] Mp) {		   
		  boolean result = false;
		  // A list that is null or does not hold exactly three points yields false.
		  if (mList != null && mList.size() == 3) {
		   double[] A = mList.get(0);
		   double[] B = mList.get(1);
		   double[] C = mList.get(2);
		   
		   // Example: A(0,0), B(4,0), C(0,4) and point (1,1) give a full area of 8 and sub-areas
		   // 2, 2 and 4, which sum to 8, so the point is inside.
		   double tarea = triangleArea(A, B, C);
		   double parea = triangleArea(A, B, Mp) + triangleArea(A, C, Mp) + triangleArea(B, C,
		                  Mp);
		   // The three sub-areas sum to the full area only when the point is inside or on the
		   // triangle, up to the rounding of fractional coordinates.
		   result = Math.abs(tarea - parea) <= 1e-9 * tarea;
		  } 
		   return result;
		 }

		 /**
		  * 三角形面积计算
		  */
		 private static double triangleArea(double[] a, double[] b, double[] c) {
		  // Shoelace formula for three vertices; the absolute value makes the result independent
		  // of vertex order.
		  double result = Math.abs((a[0] * b[1] + b[0] * c[1] + c[0] * a[1] - b[0] * a[1]
		             - c[0] * b[1] - a[0] * c[1]) / 2.0);
		  return result;
		 }

	  // 射线法判断点是否在多边形内，在内返回 1，否则返回 0
	  public static int pnpoly(int nvert, double[] vertx, double[] verty, double x, double y) 
	  { 
	      int i, j; 
	      int c = 0; 
	    // j trails i, so the first pass tests the closing edge from the last vertex to the first.
	    for (i = 0, j = nvert-1; i < nvert; j = i++) { 
	     Common.println(TAG, "(verty[i] > y):"+(verty[i] > y));
	     Common.println(TAG, "(verty[j] > y):"+(verty[j] > y));
	     Common.println(TAG, "((verty[i] > y) != (verty[j] > y)):"+((verty[i] > y) != (verty[j] > y)));
	     Common.println(TAG, "(y - verty[i]) :" + (y - verty[i]) );
	     Common.println(TAG, "(verty[j] - verty[i]) :" + (verty[j] - verty[i]) );
	     Common.println(TAG, "vertx[i]:" + vertx[i]  );
	     Common.println(TAG, "(vertx[j] - vertx[i]) * (y - verty[i]) / (verty[j] - verty[i]):" + ((vertx[j] - vertx[i]) * (y - verty[i]) / (verty[j] - verty[i])));
	     Common.println(TAG, "(x < (vertx[j] - vertx[i]) * (y - verty[i]) / (verty[j] - verty[i]) + vertx[i]):"+(x < (vertx[j] - vertx[i]) * (y - verty[i]) / (verty[j] - verty[i]) + vertx[i]));
	     Common.println(TAG, "/nI:"+i+"J"+j);
	      // The edge must straddle y with exactly one end strictly above, which also keeps the
	      // divisor non-zero; each edge crossed to the right of x flips c between 0 and 1.
	      if (((verty[i] > y) != (verty[j] > y)) && x < (vertx[j] - vertx[i]) * (y - verty[i]) / (verty[j] - verty[i]) + vertx[i]) { 
	        c = c == 0 ? 1 : 0;
	         }
	      }
	         return c; 
	   }
	  
	  // 返回值 -1：外部，0：边上，1：内部
	  public static int PolygonIsContainPoint(double[] point, double[] polyline){

          int count = 0;
          double maxX=0,minX=0,maxY=0,minY=0;
          int pointcount = 0;
          int result = -1;
          // A null polyline leaves the box at the origin with no edges, so the result is -1.
          if (polyline != null)
          {
              // Pairs are read as x then y; an odd trailing value is ignored, and a non-null array
              // needs at least one pair because the box starts from it.
              pointcount = polyline.length / 2;
              minX = polyline[0];
              maxX = minX;
              minY = polyline[1];
              maxY = minY;
              for (int i = 0; i < pointcount; i = i + 1)
              {
                  if (maxX < polyline[i+i])
                      maxX = polyline[i + i];
                  if (minX > polyline[i + i])
                      minX = polyline[i + i];
                  if (maxY < polyline[i + i + 1])
                      maxY = polyline[i + i + 1];
                  if (minY > polyline[i + i + 1])
                      minY = polyline[i + i + 1];
              }
          }
          if (point != null)
          {
              double[] p = point;
              // Points outside the bounding box skip the crossing test and keep count 0, which
              // maps to -1.
              if (p[0] >= minX && p[0] <= maxX && p[1] >= minY && p[1] <= maxY)
              {
                  int j = pointcount - 1;                  
                  for (int i = 0; i < pointcount; i = i + 1)
                  {
                      double[] p1 = new double[2];
                      double[] p2 = new double[2];
                      p1[0] = polyline[i+i]; p1[1] = polyline[i + i+1];
                      p2[0] = polyline[j+j]; p2[1] = polyline[j + j+1];
                      // Only edges straddling the point's x pass, with one end strictly left of
                      // it, so vertical edges never do.
                      if (p1[0] < p[0] && p2[0] >= p[0] || p2[0] < p[0] && p1[0] >= p[0])
                      {
                          // y of the edge at the point's x; crossings are counted below the point.
                          // Example, flat square {0,0,4,0,4,4,0,4} and point (2,2): only the
                          // bottom edge gives 0 < 2, so count is 1 and the result is 1.
                          double tempvalue = p1[1] + (p[0] - p1[0]) / (p2[0] - p1[0]) * (p2[1] - p1[1]);
                          if (tempvalue < p[1])
                          {
                              count++;
                          }
                          else if (tempvalue == p[1])
                          {
                              // -1 marks a point on an edge and stops the scan; it is mapped to 0
                              // below.
                              count = -1;
                              break;
                          }
                      }
                      j = i;
                  }
              }
          }
          if (count == -1)
              result = 0;
          else
              result = (count % 2 == 0)?-1:1;
          return  result;
    }
	  

}
