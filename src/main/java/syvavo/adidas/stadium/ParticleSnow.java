/*
 * Drives a snowfall emitter tinted by the renderer's time-of-day colour. The constructor shares
 * the renderer's todColorFinal vector and picks the spawn range and drift axis from the mesh name.
 * particleSetup randomises each flake's size, sideways drift and fall speed. update rebuilds the
 * five-entry colour graph from that shared colour before the base update runs. The render hooks
 * wrap drawing in alpha blending with culling off.
 */
package syvavo.adidas.stadium;

import android.text.TextUtils;

import syvavo.adidas.IsolatedRenderer;

import valrarix._engine30.GL20;
import valrarix._syvavo.GlobalRand;
import valrarix._engine30.ParticleSystem;
import valrarix._engine20.RenderManager;
import valrarix._engine30.Vector4;

public class ParticleSnow extends ParticleSystem {
	
	private final IsolatedRenderer renderer;
	Vector4 color = new Vector4();
	boolean isSideSnow = false;
	
	public ParticleSnow(IsolatedRenderer aStadium, String aMeshName) {
		this.renderer = aStadium;
		this.spawnRate = 0.05f;
		this.spawnRateVariance = 0.10f;
		this.meshName = aMeshName;
		this.texName = "flakes_tex";
		// Assigns the renderer's vector by reference, so colour changes made there reach the graph
		// rebuilt in update.
		this.color = aStadium.todColorFinal;		
		this.colorGraph = new Vector4[5];
		// "flakes_side" spreads 40 along Y and drifts along Y; every other mesh spreads 40 along X
		// and drifts along X.
		if (TextUtils.equals(aMeshName, "flakes_side")) {
			this.isSideSnow = true;
		}
		else {
			this.isSideSnow = false;
		}
		if (this.isSideSnow) {
			this.spawnRangeX = 10f;
			this.spawnRangeY = 40f;
		}
		else {
			this.spawnRangeX = 40f;
			this.spawnRangeY = 10f;
		}
			
		
	}

	@Override
	public void particleSetup(Particle aPart) {
		super.particleSetup(aPart);

		aPart.lifetime = 4.5f;
		
		float sizeRandom1 = GlobalRand.floatRange(0.8f, 1.2f);
		float sizeRandom2 = GlobalRand.floatRange(0.8f, 1.2f);
		// Start and end scales are drawn separately, so a flake can grow or shrink over its life,
		// e.g. from 0.8 to 1.2.
		aPart.startScale.set(sizeRandom1);
		aPart.destScale.set(sizeRandom2);

		float horizontalVelocity1 = 0f;
		float horizontalVelocity2 = 0f;
		
		float verticalVelocity1 = 0f;
		float verticalVelocity2 = 0f;
		float zVelocity1 = 8.5f;
		float zVelocity2 = 12f;				
		// One fall speed in [-12, -8.5] is used for both start and destination, so only the
		// sideways drift changes over the flake's life.
		float zVelocity = GlobalRand.floatRange(-zVelocity2, -zVelocity1);
		
		if(this.isSideSnow) {
			verticalVelocity1 = GlobalRand.floatRange(-8f, 8f);
			verticalVelocity2 = GlobalRand.floatRange(-12f, 12f);			
		 }
		else {
			horizontalVelocity1 = GlobalRand.floatRange(-8f, 8f);
			horizontalVelocity2 = GlobalRand.floatRange(-12f, 12f);
		}
		
		aPart.startVelocity.set(horizontalVelocity1, verticalVelocity1, zVelocity);
		aPart.destVelocity.set(horizontalVelocity2, verticalVelocity2, zVelocity);
	}

	@Override
	public void update(float aDelta) {
		
		// Alpha runs 1, 1, 1, 0.75, 0, so flakes fade out only near the end of their life.
		colorGraph[0] = new Vector4(color.x, color.y, color.z, 1f);
		colorGraph[1] = new Vector4(color.x, color.y, color.z, 1f);
		colorGraph[2] = new Vector4(color.x, color.y, color.z, 1f);
		colorGraph[3] = new Vector4(color.x, color.y, color.z, 0.75f);
		colorGraph[4] = new Vector4(color.x, color.y, color.z, 0f);
			
		super.update(aDelta);
	}

	@Override
	public void renderStart(RenderManager aRenderManager) {
		GL20.gl.glEnable(GL20.GL_BLEND);
		GL20.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		GL20.gl.glDisable(GL20.GL_CULL_FACE);
	}

	@Override
	public void renderEnd(RenderManager aRenderManager) {
		GL20.gl.glDisable(GL20.GL_BLEND);
		GL20.gl.glEnable(GL20.GL_CULL_FACE);
	}

}
