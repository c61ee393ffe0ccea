package com.brivono.sdk.util;

import java.util.Arrays;
import java.util.Random;

public class SimulationLoc {


	public static int randomFloor(int[] floorids) {
		int floor = 0;
	   // Sorts the caller's array in place.
	   if(floorids!=null&&floorids.length>0)
        {
			//升序
			Arrays.sort(floorids);
			//最大楼层
			int max = floorids[floorids.length-1];
            //最小楼层
            int min = floorids[0];
        	Random random = new Random();
        	// A random index picks one of the given floor ids, so the result is always
        	// an id present in the array.
        	int s = floorids[random.nextInt(floorids.length)];
         	floor = s;
        }

		return floor;
	}

	public static int randomX(int locationMaskWidth) {
		int x = 0;

		if(locationMaskWidth>0)
		{
			//最大值
			int    max = locationMaskWidth;
			//最小值
			int   min = 0;
			Random random = new Random();
			// The modulo by width+1 never changes a value from 0..width-1, so x lies in
			// 0..width-1.
			int s = random.nextInt(max)%(max-min+1) + min;
			x = s;
		}
		return x;
	}

	public static int randomY(int locationMaskHeight) {
		int y = 0;

		if(locationMaskHeight>0)
		{
			//最大值
			int max = locationMaskHeight;
			//最小值
			int   min = 0;

			Random random = new Random();

			// As in randomX, y lies in 0..height-1.
			int s = random.nextInt(max)%(max-min+1) + min;
			y=s;
		}
		return y;
	}
	
	
}
