/*
 * Plain mutable pair of float coordinates with package-level field access.
 */
package ixroza;

public final class Point2{
	float x;
	float y; 

	public Point2() 
	{ 
	}
};
