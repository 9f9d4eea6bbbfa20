/*
 * Maps four integer axis-type codes to a display label, image resource paths and two feature
 * flags, all held in parallel arrays that are indexed by the code.
 */
package com.r4p.youdrive.impl;

public class YoudriveAxisTypes {

	/**
	 * Codes 0 to 3 double as indices into the four-entry arrays below, so their order must match
	 * the array order.
	 */
	public static int TYPE_AXIS_NOT_DEFINED = 0;
	public static int ROTATING_TABLE = 1;
	public static int CONVEYOR_BELT = 2;
	public static int LINEAR_AXIS = 3;
	
	public static String[] descriptionArray = {"Select Axis Type","Rotating Table", "Conveyor Belt", "Linear Axis" };
	/**
	 * Eight paths: entries 0 to 3 sit under the eSeries folder and 4 to 7 under CB3, each group in
	 * type-code order, so CONVEYOR_BELT (2) is entry 2 or 6.
	 */
	public static String[] imgResourceArray={
		"/com/r4p/youdrive/impl/images/eSeries/youdrive-logo.png",
		"/com/r4p/youdrive/impl/images/eSeries/tavola-rotante.png",
		"/com/r4p/youdrive/impl/images/eSeries/flat-belts-conveyor.png",
		"/com/r4p/youdrive/impl/images/eSeries/guida-lineare.png",
		"/com/r4p/youdrive/impl/images/CB3/youdrive-logo.png",
		"/com/r4p/youdrive/impl/images/CB3/tavola-rotante.png",
		"/com/r4p/youdrive/impl/images/CB3/flat-belts-conveyor.png",
		"/com/r4p/youdrive/impl/images/CB3/guida-lineare.png"};
	public static String[] bigImgResourceArray={
		"/com/r4p/youdrive/impl/images/eSeries/youdrive-logo.png",
		"/com/r4p/youdrive/impl/images/eSeries/tavola-rotante-big.png",
		"/com/r4p/youdrive/impl/images/eSeries/flat-belts-conveyor-big.png",
		"/com/r4p/youdrive/impl/images/eSeries/guida-lineare-big.png",
		"/com/r4p/youdrive/impl/images/CB3/youdrive-logo.png",
		"/com/r4p/youdrive/impl/images/CB3/tavola-rotante-big.png",
		"/com/r4p/youdrive/impl/images/CB3/flat-belts-conveyor-big.png",
		"/com/r4p/youdrive/impl/images/CB3/guida-lineare-big.png"};
	
	/**
	 * Indexed by type code: only LINEAR_AXIS (3) has a limit switch, while homing is true for
	 * ROTATING_TABLE (1) and LINEAR_AXIS.
	 */
	public static boolean[] hasLimitSwitch = {false,false,false,true};
	public static boolean[] hasHoming = {false,true,false,true};
	
}
