/*
 * Result of one native update; Inertial reads only DeltaXE and DeltaYN from it.
 */
package com.brivono.sdk.inertia;

public class INSOutputData {
	public double StepLength;
	public double DeltaH;
	public double DeltaXE;
	public double DeltaYN;
	public int StepNumber;
	public double HumanHeading;
}
