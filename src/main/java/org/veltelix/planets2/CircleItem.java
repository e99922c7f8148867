/*
 * Holds the position, radius and angle of one animated circle, used both for start circles and for
 * planet circles that keep a parent index and an angle. The radius setters store the new value and
 * set the completed flag once it leaves its allowed range. The animation loop reads that flag to
 * know a growth or shrink step has finished. resetCompleted and resetCircle clear the flag and
 * restore values so the same item can run again.
 */
package org.veltelix.planets2;

public class CircleItem {

	float xPoint;
	float yPoint;
	/**
	 * Copies of the centre taken at construction; only resetCircle reads them, to move the circle
	 * back to where it began.
	 */
	float xPointStart;
	float yPointStart;
	float radius;
	/**
	 * Upper limit used by setLargeRadius(float); the six-argument planet constructor never sets
	 * it, so it stays 0 until resetEndRadius assigns one.
	 */
	float endRadius;
	float innerRadius;
	int circleType;
	/**
	 * Set true by the range checks in the radius setters; cleared only by setCompleted(false),
	 * resetCompleted or resetCircle.
	 */
	boolean completed;
	
	// for Planets ONLY
	int parentNo;
	/**
	 * Current angle, kept under 360 by setDegrees when passed values below 720; startDegrees holds
	 * the constructed angle for resetCircle.
	 */
	double degrees;
	double startDegrees;
	
	private static final int RADIUS_START = 0;
	/**
	 * Computed once when the class loads from the MyImageMap density factor; with a factor of 2
	 * the limit is 56.
	 */
	private static final int RADIUS_END = 
			(MyImageMap.getDensity() * 28);
	/**
	 * Smaller limit for starburst minor circles; with a factor of 2 it is 44.
	 */
	private static final int MINOR_RADIUS_END = 
			(MyImageMap.getDensity() * 22);
	
	// to be used by start circles
	protected CircleItem(float xPoint, float yPoint, float radius, 
			float endRadius, int circleType) {
		// Start circles get parentNo -1 and angle 0, which marks them as having no parent planet.
		super();
		this.xPoint = xPoint;
		this.xPointStart = xPoint;
		this.yPoint = yPoint;
		this.yPointStart = yPoint;
		this.radius = radius;
		this.endRadius = endRadius;
		this.innerRadius = 0;
		this.circleType = circleType;
		this.completed = false;
		this.parentNo = -1;
		this.degrees = 0;
		this.startDegrees = 0;
	}	// constructor for startCircle items
	
	// to be used by planet items
	protected CircleItem(float xPoint, float yPoint, float radius, 
			int circleType, int parent, double degrees) {
		super();
		this.xPoint = xPoint;
		this.xPointStart = xPoint;
		this.yPoint = yPoint;
		this.yPointStart = yPoint;
		this.radius = radius;
		this.innerRadius = 0;
		this.circleType = circleType;
		this.completed = false;
		this.parentNo = parent;
		this.degrees = degrees;
		this.startDegrees = degrees;
	}	// constructor for planet items
	
	/**
	 * Takes both an end radius and a parent angle; it never assigns innerRadius, which keeps
	 * Java's default of 0.
	 */
	protected CircleItem(float xPoint, float yPoint, float radius, 
			float endRadius, int circleType, 
			int parent, double degrees) {
		super();
		this.xPoint = xPoint;
		this.xPointStart = xPoint;
		this.yPoint = yPoint;
		this.yPointStart = yPoint;
		this.radius = radius;
		this.endRadius = endRadius;
		this.circleType = circleType;
		this.parentNo = parent;
		this.completed = false;
		this.degrees = degrees;
		this.startDegrees = degrees;
	}	// constructor for planet items

	protected float getXPoint() {
		return this.xPoint;
	}
	protected float getYPoint() {
		return this.yPoint;
	}
	protected void setXPoint(float x) {
		this.xPoint = x;
	}
	protected void setYPoint(float y) {
		this.yPoint = y;
	}
	protected float getXPointStart() {
		return this.xPointStart;
	}
	protected float getYPointStart() {
		return this.yPointStart;
	}
	protected float getRadius() {
		return this.radius;
	}
	protected float getEndRadius() {
		return this.endRadius;
	}
	protected float getInnerRadius() {
		return this.innerRadius;
	}
	protected int getCircleType() {
		return this.circleType;
	}
	
	// Method to set radius for Start Circle
	protected void setRadius(float radius) {
		this.radius = radius;
		// The first check tests the argument and the second tests the stored value, so the result
		// always ends in 0..RADIUS_END: with a limit of 56, setRadius(60) stores 56 and
		// setRadius(-3) stores 0, and both set completed.
		if (radius > RADIUS_END){
			// Set radius limit
			this.completed = true;
			this.radius = RADIUS_END;
		}
		if (this.radius < 0) {
			this.completed = true;
			this.radius = 0;
		}
	}
	// Method to set radius for Planet
	protected void setRadius(float radius, 
			float planetRadiusEnd) {
		this.radius = radius;
		// Same clamping as the start-circle version but against the caller's limit, so different
		// planets can stop at different sizes.
		if (radius > planetRadiusEnd){
			// Set radius limit
			this.completed = true;
			this.radius = planetRadiusEnd;
		}
		if (this.radius < 0) {
			this.completed = true;
			this.radius = 0;
		}
	}
	// Starburst - Minor Circles
	protected void setMinorRadius(float radius) {
		this.radius = radius;
		// Unlike setRadius, the value is not clamped: with a limit of 44, setMinorRadius(46)
		// stores 46 and only sets completed, so callers must stop on the flag.
		if (radius > MINOR_RADIUS_END){
			// Set radius limit
			this.completed = true;
		}
		if (radius < 0) {
			this.completed = true;
		}
	}
	// Starburst - Large Circles
	protected void setLargeRadius(float radius) {
		this.radius = radius;
		// Uses >=, so reaching endRadius exactly completes; when endRadius is still 0, any
		// non-negative radius completes on the first call.
		if (radius >= this.endRadius){
			// Set radius limit
			this.completed = true;
		}
		if (radius < 0) {
			this.completed = true;
		}
	}
	// Starburst - Large Planet Circles
	protected void setLargeRadius(float radius, int planetRadiusEnd) {
		this.radius = radius;
		// Strict >, so a radius equal to planetRadiusEnd does not yet complete, and the stored
		// value is not clamped.
		if (radius > planetRadiusEnd){
			// Set radius limit; ONLY for Starburst Planets
			this.completed = true;
		}
		if (radius < 0) {
			this.completed = true;
		}
	}
	protected void setInnerRadius(float radius) {
		this.innerRadius = radius;
	}
	protected void setInnerRadius(float radius, int planetInner) {
		this.innerRadius = radius;
		// Same unclamped check as the radius setters, applied to the inner ring against
		// planetInner.
		if (radius > planetInner){
			// Set inner radius limit
			this.completed = true;
		}
		if (radius < 0) {
			this.completed = true;
		}
	}
	protected boolean getCompleted() {
		return this.completed;
	}
	protected void setCompleted(boolean complete) {
		this.completed = complete;
	}
	protected void resetCompleted(float radius) {
		// Only the flag and radius change; position and angle stay where the animation left them,
		// unlike resetCircle.
		this.completed = false;
		this.radius = radius;
	}
	protected void resetCircle(int radius) {
		this.completed = false;
		this.radius = radius;
		// Restores the centre and angle saved at construction so the circle replays from its
		// starting state.
		this.xPoint = this.xPointStart;
		this.yPoint = this.yPointStart;
		this.degrees = this.startDegrees;
	}
	protected void resetEndRadius(int planetRadius) {
		this.endRadius = planetRadius;
	}
	protected void setDegrees(double degrees) {
		// Subtracts 360 once, so 365 becomes 5; negative values are stored as given.
		if (degrees >= 360) {
			degrees -= 360;
		}	// adjust to max degrees
		this.degrees = degrees;
	}
	protected double getDegrees() {
		return this.degrees;
	}
	protected int getParentNo() {
		return this.parentNo;
	}
}
