package com.garvotro.loc.inertialNav;

/** jni数出结果 */
public class INSOutputData {
	/**
	 * The native code fills these fields by name, so they must keep their exact spelling and
	 * types.
	 */
	public int StepNumber;  /// 当前步号
	public double HumanHeading; /// 人体指向
	public double DeltaXE; /// XE轴方向位移
	public double DeltaYN; /// YN轴方向位移
	public double DeltaH; //  高度方向位移
}
