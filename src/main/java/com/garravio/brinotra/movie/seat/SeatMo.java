/*
 * Plain mutable holder for one seat: its ids, grid row and column with display names, type and
 * status.
 */
package com.garravio.brinotra.movie.seat;

public class SeatMo {
	//座位ID
	public String id;
	//座位号
	public String sno;
	//row
	public int row;
	public String rowName;
	
	//column
	public int column;
	public String columnName;
	
	public String seatName;
	
	//种类
	public int type;
	//状态
	public int status;
	
	public int typeBackup;
	
	public SeatMo(){
		
	}

}
