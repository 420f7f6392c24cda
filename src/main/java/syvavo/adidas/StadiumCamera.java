/*
 * Moves a camera along an optional scripted path and blends it with a destination pose that
 * subclasses refresh each frame through updateDest. startPath restarts the path clock. Each update
 * advances the clock, samples the path, lets the subclass set the destination, then mixes path and
 * destination position, target, up vector and field of view by a weight read from the
 * destInfluence curve. Until the first startPath the clock sits at its end with no path, so the
 * camera follows the destination pose.
 */
package syvavo.adidas;

import valrarix._engine30.Camera;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector3;

public class StadiumCamera extends Camera {
        
    private static final float[] destInfluence = new float[]{
    	0f,0f,0f,0.2f, 1f
    };
	
	private float pathTime = 1.0f, pathDuration = 1.0f;
	private Vector3[] pathPositions = null;
	
    protected final Vector3 pathPosition = new Vector3();
    protected final Vector3 pathTarget = new Vector3();
    protected final Vector3 pathUp = new Vector3();
    
    protected final Vector3 destPosition = new Vector3();
    protected final Vector3 destTarget = new Vector3();
    protected final Vector3 destUp = new Vector3();
	
	private final Vector3 position = new Vector3();
	private final Vector3 target = new Vector3();
	private final Vector3 up = new Vector3();

	private float fovStart = 45;
	private float fovDest = 45;
    
    public StadiumCamera() {
    	super(1);
    }

    public void startPath(Vector3[] aPathPos, float duration) {
    	this.pathPositions = aPathPos;
    	this.pathDuration = duration;
    	this.pathTime = 0.0f;
    }
    
    public void setStartFOV(float angle) {
    	this.fovStart = angle;
    }

    public void setDestFOV(float angle) {
    	this.fovDest = angle;
    }
    
    public void setDestPosition(float x, float y, float z) {
    	destPosition.set(x, y, z);
    }
    
    public void setDestTarget(float x,  float y, float z) {
    	destTarget.set(x, y, z);
    }
    
    public void setDestUp(float x, float y, float z) {
    	destUp.set(x, y, z);
    }

    public void update(float timeDeltaS) {
        // Update path
        pathTime = Math.min((1.0f / pathDuration) * timeDeltaS + pathTime,1.0f);
        if(pathTime<1.0f && this.pathPositions!=null) {
	    	Utility.vec3FromGraph(pathPosition, Utility.lerpSmooth(pathTime), this.pathPositions, true);
	    	pathTarget.set(destTarget);
	    	// up serves as scratch space for the look direction here. pathUp becomes the part of
	    	// destUp perpendicular to it.
	    	Vector3.subtract(up, pathTarget, pathPosition);
	    	up.normalize();
	    	pathUp.set(destUp);
	    	Vector3.crossProduct(pathUp, pathUp, up);
	    	Vector3.crossProduct(pathUp, up, pathUp);
        }
        else {
        	// Outside a path, the path position equals the destination, so the blend below returns
        	// destPosition whatever the weight.
        	pathPosition.set(destPosition);
        }
        
        // Runs after the path step so subclasses can read this frame's pathPosition. As a result,
        // pathTarget above copied destTarget from the previous update.
        updateDest();
        
        // Combine dest and path
    	float t = Utility.floatFromGraph(pathTime, destInfluence, true);
    	position.x = Utility.lerp(destPosition.x, pathPosition.x, t);
    	position.y = Utility.lerp(destPosition.y, pathPosition.y, t);
    	// Height comes from the path value alone and is not blended.
    	position.z = pathPosition.z;
    	Vector3.lerp(target, destTarget, pathTarget, t);
    	Vector3.lerp(up, destUp, pathUp, t);
    	up.normalize();    	
        
        // Update camera
	    this.setPosition(position.x, position.y, position.z);
	    this.setUp(up.x, up.y, up.z);
	    this.setLook(target.x, target.y, target.z);
	    
	    float fov = Utility.lerp(fovDest, fovStart, t);
	    this.setLensPerspective(fov, 1.0f, 200.0f);
    }
    
    protected void updateDest() {
    }
}
