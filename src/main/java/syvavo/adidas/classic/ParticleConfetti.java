/*
 * Defines a confetti particle emitter whose particles are tinted meshes that fall along negative
 * z, drift and change speed sideways, and spin while fading out. The constructor fixes the spawn
 * timing, the spawn area and a single tint colour, and particleSetup gives each new particle a
 * random size, velocity and rotation after the base class setup has run.
 */
package syvavo.adidas.classic;

import valrarix._syvavo.GlobalRand;
import valrarix._engine30.ParticleSystem;
import valrarix._engine20.RenderManager;

public class ParticleConfetti extends ParticleSystem{

	
	public ParticleConfetti( float R , float G , float B )
	{
		spawnRate = 0.25f;
		spawnRateVariance = 0.1f;
		
		meshName = "confetti";
		texName = "white";
		
		// The start and end colours share the same RGB, so only alpha changes over a particle's
		// life, from 5.0 down to 0.0.
		startColor.set( R , G , B , 5.0f );
		destColor.set( R , G , B , 0.0f );
		
		spawnRangeX = 8.0f;
		spawnRangeY = 8.0f;
	}
	
	@Override
	public void particleSetup( Particle p )
	{
		super.particleSetup(p);
		p.lifetime = 5.0f;
		
		float startSize = GlobalRand.floatRange( 1.73f , 1.95f );
		float destSize = GlobalRand.floatRange( 1.73f , 1.95f );
		
		p.startScale.set( startSize );
		p.destScale.set( destSize );
		
		
		float startVelX = GlobalRand.floatRange( -8.0f, 8.0f );
		float destVelX = GlobalRand.floatRange( -12.00f, 12.00f );

		float startVelY = GlobalRand.floatRange( -4.00f, 4.00f );
		float destVelY = GlobalRand.floatRange( -4.00f, 4.00f );

		float falling_speed_min = 12.0f;
		float falling_speed_max = 15.0f;
		// The range is negated, so z speed always lands between -15 and -12. The same value is
		// used for the start and end velocity, so the fall speed stays constant while the x and y
		// drift change.
		float falling_speed = GlobalRand.floatRange( -falling_speed_max , -falling_speed_min );
		
		p.startVelocity.set( startVelX , startVelY , falling_speed );
		p.destVelocity.set( destVelX , destVelY , falling_speed );

		p.startAngle = -180.0f;
		p.destAngle = 180.0f;
	}
	
	@Override
	public void update(float timeDelta)
	{
		super.update(timeDelta);
	}
	
	@Override
	public void renderStart( RenderManager rm )
	{
		
	}
	
	@Override
	public void renderEnd( RenderManager rm )
	{
		
	}
	
	
}
