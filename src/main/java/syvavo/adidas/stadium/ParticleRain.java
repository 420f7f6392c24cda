/*
 * Sets up a rain particle emitter. The constructor picks the spawn settings, with a range that is
 * wider in X or in Y depending on the mesh name. particleSetup gives each drop a random uniform
 * size and a velocity that grows over its 2-second life. renderStart turns on blending and turns
 * off culling, and renderEnd turns culling back on.
 */
package syvavo.adidas.stadium;

import android.text.TextUtils;

import valrarix._engine30.GL20;
import valrarix._syvavo.GlobalRand;
import valrarix._engine30.ParticleSystem;
import valrarix._engine20.RenderManager;

public class ParticleRain extends ParticleSystem {
	
	public ParticleRain(String aMeshName) {
		this.spawnRate = 0.05f;
		this.spawnRateVariance = 0.05f;
		this.texName = "raindrop";		
		this.meshName= aMeshName;
		// Only the mesh named "rain" gets the 30-by-10 range; any other name swaps it to 10-by-30.
		if (TextUtils.equals(aMeshName, "rain")) {
			this.spawnRangeX = 30f;
			this.spawnRangeY = 10f;
		}
		else {
			this.spawnRangeX = 10f;
			this.spawnRangeY = 30f;
		}
	}

	@Override
	public void particleSetup(Particle aPart) {
		super.particleSetup(aPart);

		aPart.lifetime = 2f;
		
		float sizeRandom = GlobalRand.floatRange(1.75f, 3.75f);
		aPart.startScale.set(sizeRandom, sizeRandom, sizeRandom);
		aPart.destScale.set(sizeRandom, sizeRandom, sizeRandom);

		// One factor scales both destination axes, so the x:z ratio stays 0.2; with 1.05 the
		// destination is (9.92, 0, -49.61).
		float particleMod = GlobalRand.floatRange(0.95f, 1.05f);
		aPart.startVelocity.set(8f, 0f, -35f);
		aPart.destVelocity.set(9.45f * particleMod, 0f, -47.25f * particleMod);
		
		setUsageFlags();
	}

	@Override
	public void update(float aDelta) {
		super.update(aDelta);
	}

	@Override
	public void renderStart(RenderManager aRenderManager) {
		GL20.gl.glEnable(GL20.GL_BLEND);
		// Source colour is added at full weight while the destination is scaled by one minus the
		// source alpha.
		GL20.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		GL20.gl.glDisable(GL20.GL_CULL_FACE);
	}

	@Override
	public void renderEnd(RenderManager aRenderManager) {
		GL20.gl.glDisable(GL20.GL_BLEND);
		GL20.gl.glEnable(GL20.GL_CULL_FACE);
	}

}
